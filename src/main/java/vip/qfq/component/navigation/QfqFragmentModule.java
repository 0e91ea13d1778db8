/*
 * Ties a navigation module to a Fragment in R.id.fragment_container. It finds the fragment by a
 * tag unique to each module instance. The fragment is created lazily by the subclass and then
 * cached. Selection changes show, hide, or add it on first display, and preloading attaches it
 * ahead of time.
 */
package vip.qfq.component.navigation;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.evtaza.sdk.tool.inner.BrowserLauncher;

import java.util.UUID;

import vip.qfq.component.R;
import vip.qfq.component.util.QfqFragmentUtil;

public abstract class QfqFragmentModule extends QfqBaseModule {

    /**
     * Cached result of createFragment. It stays null while the subclass cannot build one, so
     * createFragment is tried again on each call.
     */
    private Fragment fragment;
    private String tag;

    @Override
    public void init(Context context, QfqModuleConfig config) {
        super.init(context, config);
        // A random UUID keeps tags distinct even when two modules use the same config name.
        tag = UUID.randomUUID().toString();
    }

    @Override
    public void onModuleSelected(Context context, boolean isSelected, boolean isScrolling) {
        // 防止重复调用
        if (isSelected == isShowing()) {
            // This override does not call super. It sets isShowing itself after this duplicate
            // check.
            return;
        }
        // The showing state is recorded before the action check, so modules with a non-zero action
        // still report isShowing correctly.
        isShowing = isSelected;
        // 如果动作不配置为切换Fragment，则跳过
        if (config.getAction() != 0) {
            return;
        }
        // 处理Fragment
        toggleFragment(context, isSelected);
        // 切换状态栏颜色
        if (context instanceof Activity) {
            BrowserLauncher.setStatusBarStyle(((Activity) context), true, null, config.isDarkTheme());
        }
    }

    /**
     * Fragment 的切换
     */
    private void toggleFragment(Context context, boolean isShow) {
        Fragment fragment = getFragment();
        if (fragment == null) {
            return;
        }
        // 内容区域 Fragment 的切换逻辑
        if (isShow) {
            // A fragment that was never added, neither preloaded nor shown before, is added now.
            // After that, selection only toggles its visibility by tag.
            if (!fragment.isAdded()) {
                attachFragment(context, false);
            } else {
                QfqFragmentUtil.show(context, tag);
            }
        } else {
            QfqFragmentUtil.hide(context, tag);
        }
    }

    @Override
    public void attachFragment(Context context, boolean preload) {
        // Preloading attaches through QfqFragmentUtil.preloading, and a direct display uses add.
        // QfqModuleManager picks preload mode for every module except the default one.
        if (preload) {
            QfqFragmentUtil.preloading(context, R.id.fragment_container, getFragment(), tag);
        } else {
            QfqFragmentUtil.add(context, R.id.fragment_container, getFragment(), tag);
        }
    }

    @Override
    public Fragment getFragment() {
        if (fragment == null) {
            fragment = createFragment();
        }
        return fragment;
    }

    @Override
    public boolean isValid() {
        // Calling this builds the fragment right away. QfqModuleManager calls it straight after
        // init, so createFragment runs during manager setup, and a module without a fragment is
        // dropped.
        return getFragment() != null;
    }

    /**
     * 需要由子类自己实现
     * 为标签对应创建一个Fragment
     */
    protected abstract Fragment createFragment();

}
