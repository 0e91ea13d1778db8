/*
 * Usage detail screen for one app. launch puts the package name, Wi-Fi and mobile traffic values
 * and a sort type into the intent. onCreate passes prepareData, queryUsageList and showData to
 * AsyncRunner.runAsync, and showData appends the resulting rows to the adapter. buildUsageItems
 * replays UsageEvents over the time range tied to the sort type and pairs the package's resume and
 * pause times into sessions. It builds a header, a divider, a count and total-time summary, and
 * one timeline row per session. The pending load is cancelled in onDestroy.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import vip.qufenqian.crayfish.helper.AppInfoUtils;
import vip.qufenqian.crayfish.constant.AppUsageSortConstant;
import vip.qufenqian.crayfish.entities.appusage.AppUsageDetailEventTopModel;
import vip.qufenqian.crayfish.entities.appusage.AppUsageDetailTopModel;
import vip.qufenqian.crayfish.entities.appusage.AppUsageTimeLineModel;
import vip.qufenqian.crayfish.entities.common.DividerModel;
import vip.qufenqian.crayfish.entities.common.NoDataModel;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.util.AsyncLoadTask;
import vip.qufenqian.crayfish.util.AsyncRunner;
import vip.qufenqian.netflowlibrary.R;

public class NetflowAppUsageDetailActivity extends BaseActivity {

    private NetflowAppUsageDetailActivityAdapter adapter;
    private AsyncLoadTask<ArrayList<MultiItemEntity>> loadTask;

    /**
     * Extras are read back by these names; a missing sortType defaults to 0 and missing traffic
     * values to 0.
     */
    public static void launch(Context context, String packageName, long wifi, long mobile, int sortType) {
        Intent intent = new Intent(context, NetflowAppUsageDetailActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("mobile", mobile);
        intent.putExtra("wifi", wifi);
        intent.putExtra("sortType", sortType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.netflow_activity_app_usage_detail);

        // Final so the lambda below can capture it.
        final AppUsageSortConstant sortEnum = AppUsageSortConstant.getSortEnum(getIntent().getIntExtra("sortType", 0));

        setupToolbar(sortEnum.sortValueName() + "使用详情", null, 0, true, R.id.root);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Starts empty; rows arrive through showData once loading completes.
        adapter = new NetflowAppUsageDetailActivityAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        // Kept so onDestroy can cancel the load.
        loadTask = AsyncRunner.runAsync(() -> prepareData(), () -> queryUsageList(sortEnum), arrayList -> showData(arrayList));
    }

    private static void prepareData() throws Exception {

    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    private ArrayList queryUsageList(AppUsageSortConstant sortEnum) throws Exception {
        String packageName = getIntent().getStringExtra("packageName");
        // The enum is converted to its int and back; buildUsageItems uses it only to choose the
        // query time range.
        return buildUsageItems(packageName, AppUsageSortConstant.getSortEnum(sortEnum.sortValue()));
    }

    private void showData(ArrayList arrayList) {
        if (adapter != null) {
            // addData appends, so rows from each call follow any rows already shown.
            adapter.addData(arrayList);
        }
    }

    private ArrayList<MultiItemEntity> buildUsageItems(String packageName, AppUsageSortConstant sortEnum) {
        int usageCount = 0;
        PackageManager pm = getPackageManager();
        Drawable drawable = null;
        String appName = "";
        long usageTime = 0;

        ArrayList<MultiItemEntity> list = new ArrayList<>();

        long wifi = getIntent().getLongExtra("wifi", 0);
        long mobile = getIntent().getLongExtra("mobile", 0);

        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        if (mUsageStatsManager != null) {
            // Element 0 is the range start and element 1 the end, both passed to queryEvents.
            long[] timeRange = AppInfoUtils.getTimeRange(sortEnum);
            UsageEvents events = mUsageStatsManager.queryEvents(timeRange[0], timeRange[1]);
            // One Event object is filled in place by every getNextEvent call.
            UsageEvents.Event event = new UsageEvents.Event();
            long startTime = 0;
            long endTime = 0;
            while (events.hasNextEvent()) {
                events.getNextEvent(event);

                String eventPackage = event.getPackageName();
                int eventType = event.getEventType();
                long time = event.getTimeStamp();

                if (eventPackage.equals(packageName)) {
                    // Label and icon are fetched once, on the package's first event; with no such
                    // event in range, appName stays empty and drawable null.
                    if (TextUtils.isEmpty(appName)) {
                        appName = AppInfoUtils.getAppLabel(pm, packageName);
                    }
                    if (drawable == null) {
                        try {
                            drawable = pm.getApplicationIcon(packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    if (eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                        // Only the first resume opens a session; later resumes before it closes
                        // keep the earliest start.
                        if (startTime == 0) {
                            startTime = time;
                        }
                    } else if (eventType == UsageEvents.Event.ACTIVITY_PAUSED) {
                        // A pause counts only after a resume, and each later pause in the same run
                        // moves endTime forward.
                        if (startTime > 0) {
                            endTime = time;
                        }
                    }
                } else {
                    // another app's event closes the current session of this package
                    if (endTime > 0 && startTime > 0) {
                        // Example: resume at 10:00:00, pause at 10:00:12, then another package's
                        // event gives cha = 12000 ms, which is over 5000, so it is counted. A
                        // 4-second session is dropped but still resets both times. A session still
                        // open when events run out is not added.
                        long cha = endTime - startTime;
                        if (cha > 5000) {
                            usageTime += cha;
                            usageCount++;

                            // Times use the device's default locale in 24-hour HH:mm:ss form.
                            String start = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(startTime));
                            String end = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(endTime));
                            list.add(new AppUsageTimeLineModel(2, start, end, AppInfoUtils.formatDuration(cha)));
                        }

                        startTime = 0;
                        endTime = 0;
                    }
                }
            }
        }
        // Each insert at index 0 pushes the earlier ones down, so the final order is header,
        // divider, summary, then timeline rows.
        list.add(0, new AppUsageDetailEventTopModel(1, usageCount, AppInfoUtils.formatDuration(usageTime)));
        list.add(0, new DividerModel());
        list.add(0, new AppUsageDetailTopModel(0, drawable, appName, packageName, wifi, mobile));

        // A size of 3 means only the three top rows exist and no session passed the filter, so a
        // no-data row is added.
        if (list.size() == 3) {
            list.add(new NoDataModel());
        }
        return list;
    }

    @Override
    protected int getMainThemeColor() {
        return getResources().getColor(R.color.netflow_color_blue_2a89ff);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from cancelling are caught and ignored so teardown continues.
        try {
            if (loadTask != null)
                loadTask.cancel(true);
            loadTask = null;
        } catch (Exception e) {
        }
    }
}
