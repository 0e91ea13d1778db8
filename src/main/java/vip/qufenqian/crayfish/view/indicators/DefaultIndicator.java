/*
 * Base sliding-tab indicator that spreads tabs evenly and takes its background and selected
 * colours from colour resource ids supplied by subclasses. applyStyle runs inside every
 * constructor, so the subclass getters are called before subclass fields are initialised and must
 * return constants.
 */
package vip.qufenqian.crayfish.view.indicators;

import android.content.Context;
import android.util.AttributeSet;

import vip.qufenqian.crayfish.util.ResourceUtil;
import vip.qufenqian.crayfish.view.SlidingTabLayout;

public abstract class DefaultIndicator extends SlidingTabLayout {

    public DefaultIndicator(Context context) {
        super(context);
        applyStyle(context, null, 0);
    }

    public DefaultIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context, attrs, 0);
    }

    public DefaultIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Style attributes are not passed on here: applyStyle receives null attrs and only
        // defStyle.
        applyStyle(context, null, defStyle);
    }

    protected void applyStyle(Context context, AttributeSet attrs, int defStyle) {
        setDistributeEvenly(true);
        // The getters return resource ids, not colour values, and they are resolved here through
        // the context's resources.
        setBackgroundColor(context.getResources().getColor(getBackgroundColor()));
        setSelectedColor(context);
    }

    /**
     * 设置的布局必须包含 android.R.id.text1
     */
    public void setCustomView(boolean custom) {
        if (custom) {
            setCustomTabView(getCustomViewResId(), android.R.id.text1);
        }
    }

    protected void setSelectedColor(Context context) {
        setSelectedIndicatorColors(context.getResources().getColor(getSelectedBottomColor()),
                context.getResources().getColor(getSelectedBgColor()));
    }

    @Override
    public void setSelectedIndicatorColors(int bottomColor, int bgColor) {
        super.setSelectedIndicatorColors(bottomColor, bgColor);
    }

    //设置完全自定义view
    protected int getCustomViewResId() {
        // Looks the layout up by name and falls back to a second name when the first lookup gives
        // a non-positive id.
        int tabId = ResourceUtil.getLayoutId(getContext(), "default_tab_indicator");
        if (tabId <= 0) {
            tabId = ResourceUtil.getLayoutId(getContext(), "custom_tab_indicator");
        }
        return tabId;
    }

    //选中后下划线颜色
    protected abstract int getSelectedBottomColor();

    //选中背景色
    protected abstract int getSelectedBgColor();

    //默认背景色
    protected abstract int getBackgroundColor();
}
