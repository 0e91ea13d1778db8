/*
 * Builds a four-tab screen for today, yesterday, this week and this month. Each tab is a
 * NetflowAppUsageManagerTabFragment created with the matching AppUsageSortConstant. The tabs and
 * their titles go into a ViewPagerFragmentAdapter by index, and the indicator is then bound to the
 * pager. If overlay permission is missing it asks for it first, but it builds the tabs either way.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.ArrayList;
import java.util.List;

import vip.qufenqian.crayfish.adapter.ViewPagerFragmentAdapter;
import vip.qufenqian.crayfish.constant.AppUsageSortConstant;
import vip.qufenqian.crayfish.function.base_abstract.BaseFragment;
import vip.qufenqian.crayfish.promo.OverlayPermissionUtil;
import vip.qufenqian.crayfish.view.indicators.WhiteFgWhiteBgIndicator;
import vip.qufenqian.netflowlibrary.R;

@SensorsDataFragmentTitle(title = "NetflowAppUsageManagerFragment")
public class NetflowAppUsageManagerFragment extends BaseFragment {

    private ViewPager viewPager;
    private WhiteFgWhiteBgIndicator indicator;

    /**
     * Creates the fragment with an empty argument Bundle, so there is nothing to restore from
     * arguments.
     */
    public static NetflowAppUsageManagerFragment newInstance() {

        Bundle args = new Bundle();

        NetflowAppUsageManagerFragment fragment = new NetflowAppUsageManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setContentView(R.layout.netflow_fragment_app_usage_manager);
        initToolbar("流量使用排行", null, 0);
        setToolbarBackground(R.color.netflow_color_blue_2a89ff);
        viewPager = getViewById(R.id.viewPager);
        indicator = getViewById(R.id.indicator);

        // The request does not wait for an answer; the tabs below are built whether or not
        // permission is granted.
        if (!OverlayPermissionUtil.hasOverlayPermission(getAppContext())) {
            OverlayPermissionUtil.requestOverlayPermission(getActivity());
        }

        // The title and fragment lists must have the same length and order, because the adapter
        // pairs a title with a page by index.
        List<String> titleList = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        titleList.add("今日");
        titleList.add("昨日");
        titleList.add("本周");
        titleList.add("本月");

        fragmentList.add(NetflowAppUsageManagerTabFragment.newInstance(AppUsageSortConstant.TODAY));
        fragmentList.add(NetflowAppUsageManagerTabFragment.newInstance(AppUsageSortConstant.YESTERDAY));
        fragmentList.add(NetflowAppUsageManagerTabFragment.newInstance(AppUsageSortConstant.THIS_WEEK));
        fragmentList.add(NetflowAppUsageManagerTabFragment.newInstance(AppUsageSortConstant.MONTH));
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(adapter);
        // The limit equals the page count, so all four tabs stay alive and each one keeps its
        // loaded list instead of reloading after it is swiped off screen.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        // The pager must already have its adapter here, because the indicator reads its pages from
        // the pager it is given.
        indicator.setCustomView(false);
        indicator.setViewPager(viewPager);

    }
}
