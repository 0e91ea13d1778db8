/*
 * Indicator with a white selected underline, a selected background from the alpha colour resource,
 * a blue bar background and its own tab layout.
 */
package vip.qufenqian.crayfish.view.indicators;

import android.content.Context;
import android.util.AttributeSet;

import vip.qufenqian.netflowlibrary.R;

public class WhiteFgWhiteBgIndicator extends DefaultIndicator {
    public WhiteFgWhiteBgIndicator(Context context) {
        super(context);
    }

    public WhiteFgWhiteBgIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteFgWhiteBgIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getSelectedBottomColor() {
        return R.color.color_white_ffffff;
    }

    @Override
    protected int getSelectedBgColor() {
        return R.color.alpha;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.netflow_color_blue_2a89ff;
    }

    /**
     * Returns a fixed layout id, so setCustomView(true) skips the lookup by name used in the
     * parent class. The layout must contain android.R.id.text1.
     */
    @Override
    protected int getCustomViewResId() {
        return R.layout.netflow_tab_indicator;
    }
}
