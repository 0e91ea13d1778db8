/*
 * Runs the junk-scan screen. On creation it claims the shared flowState, starts a ScanManager scan
 * with this activity as its listener, and lists each package the scan reports through a
 * JunkAdapter that shares appList. Scan callbacks are posted to the UI thread, where they update
 * the path, the progress, the running size and the rows. Ticking a box recounts the selection. The
 * clear button sends the ticked package names to CleanRomActivity, sets flowState to 2 and
 * finishes. With the "auto" extra, that button is clicked one second after the scan ends.
 */
package vip.qufenqian.cleaner.junk;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import vip.qufenqian.cleaner.SuccessActivity;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.scan.ScanManager;
import vip.qufenqian.cleaner.scan.task.ScanListener;
import vip.qufenqian.cleaner.util.FileUtils;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.permission.PermissionTarget;
import vip.qufenqian.crayfish.util.ToastUtil2;
import vip.qufenqian.netflowlibrary.R;

public class JunkActivity extends BaseActivity implements ScanListener {

    // 0: idle, 1: scanning junk, 2: handed over to cleaning
    public static int flowState;
    private TextView tvPath;
    private TextView tvRamTips;
    private ProgressBar progress;
    private Button btnClear;
    private TextView tvRomValue, tvRomUnit;
    private TextView tvBoostCount;

    private JunkAdapter adapter;
    /**
     * The adapter holds this same list, so adding or changing entries here and then calling
     * notifyDataSetChanged is what redraws the rows.
     */
    private List<JunkItem> appList = new ArrayList<>();
    /**
     * This is assigned at the end of initViews, after the scan has been started, and updateAppInfo
     * drops any result that arrives while it is still null.
     */
    private PackageManager packageManager;
    /**
     * This is set only on the refusal path in onCreate, and it tells onDestroy not to touch a
     * flowState owned by another screen.
     */
    private boolean refused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Another cleaner screen or flow is already active, so this instance closes and leaves the
        // running flow's flags and scan alone.
        if (ScanRamActivity.sActive != 0
            || flowState != 0 || SuccessActivity.sVisibleFlag != 0) {
            refused = true;
            JunkActivity.this.finish();
            super.onCreate(savedInstanceState);
            return;
        }
        // The flow is claimed before any view or scan exists, so a second launch that arrives
        // meanwhile is refused.
        flowState = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity_junk);
        initViews();
    }

    protected void initViews() {
        setupToolbar("垃圾清理", null, 0, false, R.id.root);
        tvPath = findViewById(R.id.tv_path);
        tvRamTips = findViewById(R.id.tv_ram_tips);
        progress = findViewById(R.id.progress);
        btnClear = findViewById(R.id.btn_clear);
        tvRomValue = findViewById(R.id.tv_rom_value);
        tvRomUnit = findViewById(R.id.tv_rom_unit);
        tvBoostCount = findViewById(R.id.tv_boost_count);
        tvRamTips.setText("正在扫描");
        btnClear.setOnClickListener(this::onNavigationClick);

        // Storage permission is only requested below API 30. With no rationale to show (never
        // asked yet, or asked not to ask again) a toast asks for it too. The scan starts either way
        // and runs again once access is granted.
        if (!PermissionManager.hasStoragePermission(getApplicationContext()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!PermissionManager.shouldShowRationale(this, PermissionManager.TPermission.STORAGE.stringValue())) {
                ToastUtil2.showToast(getApplicationContext(), "请授权文件读写权限");
            }
            PermissionManager.requestPermissions(PermissionTarget.ofActivity(this), new String[]{PermissionManager.TPermission.STORAGE.stringValue()});
        }

        // Passing this activity as the listener makes the scan report back through onProgress,
        // onPackageScanned and onScanFinished.
        ScanManager.getInstance().startScan(this, this);

        // Rows start empty and fill in as packages are reported.
        adapter = new JunkAdapter(this, appList);
        adapter.setOnCheckedChangeListener(this::onSelectionChanged);
        ListView appListView = findViewById(R.id.lv_app_list);
        appListView.setAdapter(adapter);

        packageManager = getPackageManager();
    }

    private void onNavigationClick(View view) {
        // Only the ticked packages are sent.
        ArrayList<String> list = new ArrayList<>();
        for (JunkItem entry : appList) {
            if (entry.isSelected()) {
                list.add(entry.getPackageName());
            }
        }
        Intent intent = new Intent(this, CleanRomActivity.class);
        intent.putStringArrayListExtra("selected", list);
        startActivity(intent);
        // flowState is set to 2 before finish(), so onDestroy, which resets only state 1, keeps
        // the hand-over for the cleaning screen.
        flowState = 2;
        this.finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Counts and size are rebuilt from the whole list on every change rather than adjusted by the
     * one toggle. For example, with 10 MB ticked and 5 MB unticked the count is 1 and the size
     * shows 10 MB. With nothing ticked the count badge is hidden.
     */
    private void onSelectionChanged(CompoundButton compoundButton, boolean isChecked) {
        long totalSize = 0;
        long selectedNum = 0;
        for (JunkItem entry : appList) {
            if (entry.isSelected()) {
                totalSize += entry.getSize();
                selectedNum++;
            }
        }
        tvBoostCount.setVisibility(selectedNum > 0 ? View.VISIBLE : View.GONE);
        tvBoostCount.setText(String.valueOf(selectedNum));
        showRomSize(totalSize);
        SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
    }

    /**
     * The formatted size is split at spaces into a value part and a unit part, so a string such as
     * "12.5 MB" fills the two views with "12.5" and "MB". If the split does not give exactly two
     * parts, both views keep their previous text.
     */
    private void showRomSize(long size) {
        String sizeStr = FileUtils.formatSize(size);
        String[] sizes = sizeStr.split(" ");
        if (sizes.length == 2) {
            tvRomValue.setText(sizes[0]);
            tvRomUnit.setText(sizes[1]);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The scan is started again whenever storage access is held after any permission result,
        // whatever the requestCode.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (PermissionManager.hasStoragePermission(getApplicationContext())) {
            ScanManager.getInstance().startScan(this, this);
        }
    }

    @Override
    protected int getToolbarColorRes() {
        return R.color.cleaner_color_yellow_FFB600;
    }

    @Override
    protected int getMainThemeColor() {
        return getResources().getColor(R.color.cleaner_color_yellow_FFB600);
    }

    /**
     * The total here is the running size found so far, and it replaces the selection total in the
     * same views until a checkbox is toggled.
     */
    @Override
    public void onProgress(int percent, String path, long total) {
        runOnUiThread(() -> updateProgress(path, percent, total));
    }

    private void updateProgress(String path, int percent, long total) {
        tvPath.setText(path);
        progress.setProgress(percent);
        showRomSize(total);
    }

    @Override
    public void onPackageScanned(String pkgName, long size, boolean completed) {
        runOnUiThread(() -> updateAppInfo(size, pkgName, completed));
    }

    /**
     * Packages reported with size 0 never get a row. The badge then shows how many rows are
     * listed, not how many are ticked.
     */
    private void updateAppInfo(final long size, final String packageName, boolean completed) {
        if (packageManager == null) {
            return;
        }
        if (size == 0) {
            return;
        }
        updateAppEntry(packageName, size, completed);

        if (tvBoostCount.getVisibility() != View.VISIBLE) {
            tvBoostCount.setVisibility(View.VISIBLE);
        }
        tvBoostCount.setText(String.valueOf(appList.size()));
    }

    @Override
    public void onScanFinished(long totalSize) {
        runOnUiThread(this::showScanDone);
    }

    /**
     * When the scan ends, the progress bar is hidden and the clear button is shown.
     */
    private void showScanDone() {
        tvRamTips.setText("建议清理");
        progress.setVisibility(View.INVISIBLE);
        btnClear.setVisibility(View.VISIBLE);
        boolean auto = getIntent().getBooleanExtra("auto", false);
        if (auto) {
            // performClick goes through the listener set in initViews, so the automatic path runs
            // the same hand-over as a manual tap.
            btnClear.postDelayed(this::triggerClear, 1000);
        }
    }

    private void triggerClear() {
        btnClear.performClick();
    }

    /**
     * Entries are keyed by package name, so repeated reports for one package update a single row.
     * A new size is stored each time, but the list is redrawn only when the finished flag changes.
     * A new package gets its label and icon from PackageManager and starts ticked. Empty names are
     * ignored, and names that PackageManager cannot find are skipped.
     */
    private void updateAppEntry(String packageName, long size, boolean finished) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        for (JunkItem entry : appList) {
            if (packageName.equals(entry.getPackageName())) {
                entry.setSize(size);
                if (entry.isFinished() != finished) {
                    entry.setFinished(finished);
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }

        ApplicationInfo appInfo;
        try {
            appInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        JunkItem item = new JunkItem();
        item.setPackageName(packageName);
        item.setFinished(finished);
        item.setSize(size);
        item.setAppName(appInfo.loadLabel(packageManager).toString());
        item.setIcon(appInfo.loadIcon(packageManager));
        item.setSelected(true);
        appList.add(item);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a running scan is cleared, and state 2 is kept for the cleaning screen. A refused
        // instance leaves the running flow's state alone.
        if (!refused && flowState == 1) {
            flowState = 0;
        }
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }
}
