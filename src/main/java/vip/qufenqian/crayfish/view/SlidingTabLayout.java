/*
 * Shows one tab per ViewPager page inside a horizontal scroller. setViewPager builds the tabs from
 * the adapter's page titles and listens for page changes. select marks the chosen tab with the
 * selected state and a background colour, and remembers its index, which the strip's dispatchDraw
 * uses to draw the underline. The tab style and layout setters only affect tabs built by a later
 * setViewPager call, so they must be called first.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of tabs for a ViewPager: one tab per page titled from the adapter, the selected one
 * marked with a background and an underline; a tab tap selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Holds the tabs; the child at index i is the tab for page i.
     */
    private final LinearLayout strip;
    /**
     * The underline colour comes from setSelectedIndicatorColors. Until that is called, the paint
     * keeps its default colour.
     */
    private final Paint underline = new Paint();
    private ViewPager viewPager;
    private boolean distributeEvenly;
    private int tabLayoutId;
    private int tabTextViewId;
    private int selectedBgColor;
    /**
     * Index of the selected page, read by the strip each time it draws.
     */
    private int selected;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Makes the strip at least as wide as the scroller, so weighted tabs in distributeEvenly
        // mode can stretch to fill it.
        setFillViewport(true);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                // getChildAt returns null for an index out of range, so with no tabs no underline
                // is drawn.
                View tab = getChildAt(selected);
                if (tab != null) {
                    // 3 dp in pixels; at density 2 this is 6 px along the bottom edge of the
                    // selected tab.
                    float height = 3 * getResources().getDisplayMetrics().density;
                    // The underline is painted before super.dispatchDraw, so the tabs are drawn
                    // over it.
                    canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), underline);
                }
                super.dispatchDraw(canvas);
            }
        };
        // Clears the skip-drawing flag that a LinearLayout without a background carries.
        strip.setWillNotDraw(false);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Read only when tabs are built in setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /** Tabs are made from this layout, their title going into the view of {@code textViewId}. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // A layoutResId of 0 or less selects the built-in TextView tab. textViewId must name a
        // TextView inside the layout, because its title is set without a null check.
        tabLayoutId = layoutResId;
        tabTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int bottomColor, int bgColor) {
        underline.setColor(bottomColor);
        selectedBgColor = bgColor;
        // Applies the new background colour to the tabs that already exist.
        select(selected);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Calling this again rebuilds all tabs from the current adapter.
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gets no tabs.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            if (tabLayoutId > 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabLayoutId, strip, false);
                title = tab.findViewById(tabTextViewId);
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                // 12 dp of padding on every side, converted to pixels.
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                title.setPadding(pad, pad, pad, pad);
                tab = title;
            }
            title.setText(adapter.getPageTitle(i));
            // With distributeEvenly, each tab has width 0 and weight 1, so 4 tabs each take a
            // quarter of the strip. Otherwise each tab is as wide as its content.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            final int position = i;
            // Reads the viewPager field at click time, so the tap goes to the pager most recently
            // set.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            strip.addView(tab, params);
        }
        // Keeps the marked tab in step when the page changes by a swipe or a setCurrentItem call.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the pager's current page at once, because no page-change event fires for it.
        select(pager.getCurrentItem());
    }

    /**
     * Updates only state, background and redraw; it does not scroll the selected tab into view.
     */
    private void select(int position) {
        selected = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
            // Colour 0 is fully transparent, which clears the background of every tab that is not
            // selected.
            strip.getChildAt(i).setBackgroundColor(i == position ? selectedBgColor : 0);
        }
        // The underline is drawn by the strip itself, so the strip must be redrawn to move it.
        strip.invalidate();
    }
}
