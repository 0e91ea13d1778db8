/*
 * Lists the user-installed apps other than this one, lets the user tick rows, and opens the system
 * uninstall prompt for each ticked package. Loading is handed to AsyncRunner as three steps: show
 * a progress dialog, scan the packages, then fill the adapter and dismiss the dialog. scanTask
 * stays set while a scan is pending, so loadApps cannot start a second one. Row clicks come back
 * from the adapter to recount the selection for the button label. Each uninstall result re-checks
 * the ticked packages and drops the ones that are gone.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vip.qfq.component.util.QfqFileUtil;
import vip.qufenqian.crayfish.entities.AppUsageModel;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.helper.AppInfoUtils;
import vip.qufenqian.crayfish.util.AsyncLoadTask;
import vip.qufenqian.crayfish.util.AsyncRunner;
import vip.qufenqian.crayfish.util.ViewClicks;
import vip.qufenqian.crayfish.view.progressbar.ProgressDialogHelper;
import vip.qufenqian.netflowlibrary.R;

public class NetflowSoftwareManagerActivity extends BaseActivity {
    private NetflowSoftwareManagerActivityAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Non-null only between loadApps and onScanFinished or onDestroy, which is what keeps scans
     * from overlapping.
     */
    private AsyncLoadTask<List<AppUsageModel>> scanTask;

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netflow_activity_software_manager);
        setupToolbar("软件管理", null, 0, true, R.id.root);

        //recycler view
        adapter = new NetflowSoftwareManagerActivityAdapter(null);
        adapter.setOnItemClickListener(this::onNavigationClick);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);

        // 卸载按钮
        ViewClicks.throttleClick(findViewById(R.id.uninstallTv), this::uninstallApps);
        // Shows the bare "卸载" label before any row is ticked.
        updateUninstallText(0);

        //load data
        loadApps();
    }

    @Override
    protected int getMainThemeColor() {
        return getResources().getColor(R.color.netflow_color_blue_2a89ff);
    }

    /**
     * The adapter calls this after a row toggles, so the label tracks the current ticked count.
     */
    private void onNavigationClick(View view) {
        updateUninstallText(adapter.getSelectedCount());

        //sensor
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void uninstallApps(Object object) {
        if (adapter.getSelectedCount() > 0) {
            List<String> uninstalledPackages = adapter.getSelectedPackages();

            if (uninstalledPackages == null || uninstalledPackages.isEmpty()) {
                return;
            }

            // Opens one ACTION_DELETE prompt per package, all with request code 1, and each prompt
            // that closes brings its own onActivityResult; ticking A and B starts two prompts in a
            // row.
            for (String item : uninstalledPackages) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + item));
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An app leaves the list once its uninstall prompt has removed it; a cancelled one stays.
        if (requestCode == 1) {
            // Re-checks every ticked package, not just the one this result belongs to. With A and
            // B ticked and only A removed, A leaves the list, B stays ticked, and the button reads
            // "卸载 (1款)".
            for (String item : adapter.getSelectedPackages()) {
                if (!QfqFileUtil.isApkInstalled(this, item)) {
                    adapter.removeByPackage(item);
                }
            }
            updateUninstallText(adapter.getSelectedCount());
        }
    }

    /**
     * 先显示等待框，再异步扫描
     */
    private void loadApps() {
        if (scanTask == null) {
            scanTask = AsyncRunner.runAsync(this::showProgressDialog, this::scanInstalledApps, this::onScanFinished);
        }
    }

    private void showProgressDialog() throws Exception {
        progressDialog = ProgressDialogHelper.createProgress(getApplicationContext(),
                R.layout.netflow_progress_dialog, false);
    }

    private List<AppUsageModel> scanInstalledApps() throws Exception {
        // GET_UNINSTALLED_PACKAGES also returns packages removed while keeping their data; system
        // apps and this app are filtered out below.
        List<ApplicationInfo> pkgList = getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<AppUsageModel> appList = new ArrayList<>();

        if (pkgList != null && pkgList.size() > 0) {
            for (ApplicationInfo app : pkgList) {
                if (!AppInfoUtils.isSystemApp(app.flags) && !app.packageName.equals(this.getPackageName())) {
                    try {
                        AppUsageModel appDTO = new AppUsageModel(app.packageName);
                        appDTO.appTitle = app.loadLabel(getPackageManager()).toString();
                        appDTO.appIcon = app.loadIcon(getPackageManager());
                        // The size is only the length of the APK file at sourceDir, or 0 when that
                        // path is empty.
                        appDTO.pkgSize = TextUtils.isEmpty(app.sourceDir) ? 0 : new File(app.sourceDir).length();
                        appList.add(appDTO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return appList;
    }

    private void onScanFinished(List<AppUsageModel> models) {
        try {
            // Cleared first, so a later loadApps call can scan again even when the page is
            // closing.
            scanTask = null;

            if (isFinishing() || isDestroyed()) {
                return;
            }

            // Removed self
            for (AppUsageModel model : models) {
                if (model.packageName.equals(getApplicationContext().getPackageName())) {
                    models.remove(model);
                    break;
                }
            }

            // Updated views
            if (adapter != null) {
                adapter.replaceData(models);
            }

            // Dismissed only on this path; when the page is closing, the early return leaves the
            // dialog to onDestroy.
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新按钮
     */
    private void updateUninstallText(int uninstallCount) {
        TextView uninstallTv = findViewById(R.id.uninstallTv);
        // A count of 0 gives "卸载" and 3 gives "卸载 (3款)".
        String extraOper = uninstallCount > 0 ? String.format(" (%s款)", uninstallCount) : "";
        uninstallTv.setText(new StringBuilder()
                .append("卸载")
                .append(extraOper)
                .toString());
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        super.onDestroy();
        // Any pending scan is cancelled and the field cleared; exceptions from cancelling are
        // ignored.
        try {
            if (scanTask != null) {
                scanTask.cancel(true);
            }

            scanTask = null;
        } catch (Exception ignored) {
        }
    }
}
