/*
 * Base fragment whose subclasses build their view by code: onCreateView stores the inflater and
 * container, calls initViews, and returns the view that initViews registered through
 * setContentView or setContentRootView. If no view was registered, it falls back to Fragment's
 * default. Hide/show, the user-visible hint, resume and pause all feed the one onVisibleChanged
 * hook, and several lifecycle steps are also reported to SensorsDataAutoTrackHelper. getViewById,
 * initToolbar, setToolbarBackground and initSwipeLayout all search rootView, so they only find
 * views after initViews has set it and before onDestroyView clears it.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import vip.qfq.common.my.R;
import vip.qufenqian.crayfish.util.ResourceUtil;

/**
 * @Description fragment基类
 */
public class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The view returned from onCreateView; null before setContentView or setContentRootView runs
     * and again after onDestroyView, and while null getViewById returns null.
     */
    protected View rootView;
    protected SwipeRefreshLayout swipeRefreshLayout;

    private TextView toolbarTitle;
    /**
     * Valid only from onCreateView on; setContentView reads both, so it must be called from
     * initViews or later.
     */
    protected ViewGroup container;
    protected LayoutInflater layoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isVisible also requires the fragment to be added, with a view attached to the window, so
        // a fragment shown before its view exists reports false.
        onVisibleChanged(!isHidden() && isVisible());
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Combines the pager hint with real visibility, so a page marked visible before its view
        // is attached still reports false.
        onVisibleChanged(isVisibleToUser && isVisible());
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisibleChanged(isVisible());
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always reports not visible, whatever the hidden state or hint.
        onVisibleChanged(false);
    }

    /**
     * 请通过这个方法来获取Context，尽量不要直接使用this或者getActivity
     */
    public Context getAppContext() {
        // Prefers the application context, which outlives the activity; when there is no activity
        // it falls back to getContext, which can also be null.
        return getActivity() != null ? getActivity().getApplicationContext() : getContext();
    }

    /**
     * Called from onCreateView before the view is returned; subclasses call setContentView here to
     * supply rootView.
     */
    protected void initViews(Bundle savedInstanceState) {
    }

    /**
     * The one callback for every visibility source above; the default does nothing.
     */
    public void onVisibleChanged(boolean visibility) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references so the destroyed hierarchy is not held; the next onCreateView must
        // set rootView again through initViews.
        this.rootView = null;
        this.container = null;
        this.layoutInflater = null;
    }

    public void setContentView(int layoutResID) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // container only supplies layout params.
        setContentRootView(layoutInflater.inflate(layoutResID, container, false));
    }

    public void setContentRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        this.container = container;
        initViews(savedInstanceState);
        // Without a registered root, Fragment's default returns the layout given to its
        // constructor, or null.
        if (rootView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    /**
     * The generic return lets callers assign without a cast; a wrong target type fails with
     * ClassCastException at the call site.
     */
    public <T extends View> T getViewById(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * toolbar初始化设置
     */
    public Toolbar initToolbar(String title, Toolbar.OnMenuItemClickListener listener, int menuId) {
        // The listener and menu are applied only if the layout has R.id.toolbar; a menuId of 0 or
        // less skips menu inflation.
        View view = getViewById(R.id.toolbar);
        Toolbar toolbar = null;
        if (view != null) {
            toolbar = (Toolbar) view;
            if (listener != null) {
                toolbar.setOnMenuItemClickListener(listener);
            }
            if (menuId > 0) {
                toolbar.inflateMenu(menuId);
            }
        }
        // The title view is looked up on its own, so the title is set even in layouts without a
        // Toolbar, where the method returns null.
        toolbarTitle = getViewById(R.id.toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
        return toolbar;
    }

    public void setToolbarBackground(int resId) {
        View view = getViewById(R.id.toolbarRoot);
        if (null != view) {
            view.setBackgroundResource(resId);
        }
    }

    public void clearViewAnimation(View view) {
        if (view != null && view.getAnimation() != null) {
            view.getAnimation().cancel();
            view.clearAnimation();
        }
    }

    @Override
    public void onRefresh() {

    }

    protected void initSwipeLayout() {
        // Resolves the "swipeLayout" id by name at runtime; a result of 0 means no such resource
        // and leaves swipeRefreshLayout null.
        swipeRefreshLayout = ResourceUtil.getViewId(getActivity(), "swipeLayout") > 0 ? (SwipeRefreshLayout) getViewById(ResourceUtil.getViewId(getActivity(), "swipeLayout")) : null;

        if (swipeRefreshLayout != null) {
            // Starts disabled so pulling is blocked until finishRefresh enables it.
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }
    }

    protected void finishRefresh() {
        // Enables pull-to-refresh and stops the spinner; needs initSwipeLayout to have found the
        // layout first.
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * 判断当前fragment是否有效
     */
    public boolean isInvalid() {
        // Ordered so getActivity is known non-null before isDestroyed and isFinishing are called
        // on it.
        return isDetached() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing();
    }

}
