/*
 * ViewPager that ignores all touches while noScroll is set, so the user cannot swipe between
 * pages.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * @ClassName NoScrollViewPager.java
 * @Description 控制viewPager左右不滑动的viewPager，具体原理就是把左右事件处理的onTouch方法给屏蔽
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * On by default; set it to false to get normal swiping back.
     */
    private boolean noScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false in both touch methods means the pager neither intercepts nor consumes
        // events, so its pages still get their own taps and setCurrentItem still changes pages.
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);

    }
}
