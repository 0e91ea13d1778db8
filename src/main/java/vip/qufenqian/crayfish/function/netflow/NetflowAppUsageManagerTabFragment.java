/*
 * Shows one tab of per-app traffic, sorted for a single period. The period is stored as an int
 * argument and turned back into an enum when the views are built. Data loads on creation, on
 * pull-to-refresh, and when a UsagePermissionGrantedEvent arrives on the main thread. Every
 * trigger goes through loadData, and the loadTask field lets only one load run at a time.
 * AsyncRunner is given the start, query and completion steps, and the completion step clears
 * loadTask so a later trigger can load again. onDestroy unregisters from EventBus and cancels any
 * running task.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vip.qufenqian.crayfish.constant.AppUsageSortConstant;
import vip.qufenqian.crayfish.entities.AppUsageModel;
import vip.qufenqian.crayfish.function.base_abstract.BaseFragment;
import vip.qufenqian.crayfish.promo.OverlayPermissionUtil;
import vip.qufenqian.crayfish.util.AsyncLoadTask;
import vip.qufenqian.crayfish.util.AsyncRunner;
import vip.qufenqian.crayfish.webbridge.UsagePermissionGrantedEvent;
import vip.qufenqian.netflowlibrary.R;

@SensorsDataFragmentTitle(title = "NetflowAppUsageManagerTabFragment")
public class NetflowAppUsageManagerTabFragment extends BaseFragment  {
    private NetflowAppUsageManagerTabFragmentAdapter adapter;

    private AsyncLoadTask<List<AppUsageModel>> loadTask;

    private AppUsageSortConstant sortConstant;

    public static NetflowAppUsageManagerTabFragment newInstance(AppUsageSortConstant sortConstant) {
        Bundle args = new Bundle();
        // The enum is stored as its int sortValue, and getSortEnum turns it back into the enum
        // when the views are built.
        args.putInt("sortType", sortConstant.sortValue());

        NetflowAppUsageManagerTabFragment fragment = new NetflowAppUsageManagerTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setContentView(R.layout.netflow_swipe_refresh_layout_recyclerview);
        // getArguments() is only non-null when the fragment was made through newInstance, so other
        // ways of creating it fail here.
        sortConstant = AppUsageSortConstant.getSortEnum(getArguments().getInt("sortType"));
        // The adapter starts with no data; onDataLoaded fills it through replaceData.
        adapter = new NetflowAppUsageManagerTabFragmentAdapter(null);
        RecyclerView recyclerView = getViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppContext()));
        recyclerView.setAdapter(adapter);

        initSwipeLayout();
        // The first load starts before this fragment registers for events, so an event sent before
        // registration is missed, but that load already covers it.
        loadData();

        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initSwipeLayout() {
        super.initSwipeLayout();
        // Turns on pull-to-refresh; a pull goes through refresh and then the same single-task
        // guard.
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(this::refresh);
    }

    /**
     * 刷新数据
     */
    private void refresh() {
        loadData();
    }

    /**
     * 加载数据，已有任务在执行时不重复加载
     */
    private void loadData() {
        // A null loadTask means nothing is running. A pull or an event that comes during a load is
        // dropped rather than queued.
        if (null == loadTask) {
            loadTask = AsyncRunner.runAsync(this::startRefreshing, this::queryUsageList, this::onDataLoaded);
        }
    }

    /**
     * 开始加载数据，显示刷新状态
     */
    private void startRefreshing() throws Exception {
        // Measuring first gives the layout a size, so the spinner can be drawn even if this runs
        // before the first layout pass.
        swipeRefreshLayout.measure(0, 0);
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * 查询使用排行
     */
    private List queryUsageList() throws Exception {
        // Returns a raw List, which onDataLoaded passes straight to the adapter.
        return OverlayPermissionUtil.queryAppUsage(getAppContext(), sortConstant);
    }

    /**
     * 数据加载完成
     */
    private void onDataLoaded(List list) {
        // Cleared first, so any later loadData call can start a new task even if what follows
        // fails.
        loadTask = null;
        // Checks that the adapter still exists before handing it the list.
        if (null != adapter) {
            adapter.replaceData(list);
        }
        finishRefresh();
    }

    /**
     * Reloads once usage permission is granted, so a tab that loaded without permission fills in.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UsagePermissionGrantedEvent event) {
        loadData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Cancels after unregistering and after super.onDestroy, and swallows any exception from
        // cancel, so destruction always completes.
        try {
            if (null != loadTask) {
                loadTask.cancel(true);
            }
            loadTask = null;
        } catch (Exception ignored) {
        }
    }
}
