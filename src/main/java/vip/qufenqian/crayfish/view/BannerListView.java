/*
 * Shows banner images that page forward by themselves every three seconds, and passes a tapped
 * banner's url to WebLauncher.openWeb. setData builds a BannerAdapter and posts the first delayed
 * advance to BannerHandler; each advance moves one page and posts the next. The adapter also
 * listens to page changes, pausing the cycle on a drag and restarting it once the pager is idle.
 * The layout must contain the pager under R.id.viewPager, because onFinishInflate looks it up and
 * swaps its scroller before any data arrives.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.crayfish.entities.redpacket.BannerModel;
import vip.qufenqian.crayfish.util.ImageLoader;
import vip.qufenqian.crayfish.util.WebLauncher;
import vip.qufenqian.redpacket.R;

public class BannerListView extends RelativeLayout {

    private Handler autoScrollHandler;
    private JazzyViewPager viewPager;

    public BannerListView(Context context) {
        super(context);
    }

    public BannerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = findViewById(R.id.viewPager);
        autoScrollHandler = new BannerHandler(new WeakReference<>(this));
        // ViewPager keeps its Scroller in a private field, so reflection replaces it and every
        // page change lasts 600 ms with an ease-out curve; if the swap fails, the stack trace is
        // printed and the default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(viewPager.getContext(), sInterpolator);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps up to four pages on each side of the current one attached, so small banner lists
        // are not rebuilt while cycling.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Back on screen, the rotation goes on.
        if (viewPager.getAdapter() != null) {
            scheduleNextPage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Off screen, the rotation stops.
        autoScrollHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void setData(ArrayList<BannerModel> beans) {
        if (beans == null||beans.size()==0) return;
        // The list is copied, so later changes to the caller's list do not alter the adapter's
        // count under the pager.
        BannerAdapter adapter = new BannerAdapter(new ArrayList<>(beans));
        viewPager.setAdapter(adapter);
        // The adapter hears the drags, which pause the rotation until the pager settles.
        viewPager.setOnPageChangeListener(adapter);
        scheduleNextPage();
    }

    private void scheduleNextPage() {
        // message 1: advance to the next page
        Message message = autoScrollHandler.obtainMessage(1);
        // The page current when the message was queued; the handler advances from the page current
        // when it runs, so a swipe in between is not undone.
        message.arg1 = viewPager.getCurrentItem();
        // Three seconds between advances, counted from this call; after a drag the delay runs from
        // the moment the pager becomes idle.
        autoScrollHandler.sendMessageDelayed(message, 3000);
    }

    private class BannerHandler extends Handler {

        private WeakReference<BannerListView> parentRef;
        private int currentPosition = 0;

        protected BannerHandler(WeakReference<BannerListView> parentRef) {
            this.parentRef = parentRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BannerListView parent = parentRef.get();
            // Once the view has been collected, the message is dropped and the cycle ends.
            if (parent == null) return;
            // Any other queued advance is cleared, so repeated scheduling from setData, attach and
            // idle leaves at most the one posted below, and a drag message cancels the pending
            // advance.
            if (parent.autoScrollHandler.hasMessages(1)) {
                parent.autoScrollHandler.removeMessages(1);
            }
            currentPosition = msg.arg1;
            switch (msg.what) {
                case 1:
                    // Advances from the pager's live position and wraps around: with 3 banners on
                    // page 2, 2 + 1 = 3 reaches the count and page 0 is shown.
                    currentPosition = parent.viewPager.getCurrentItem() + 1;
                    if (currentPosition >= BannerListView.this.viewPager.getAdapter().getCount()) {
                        currentPosition = 0;
                    }
                    parent.viewPager.setCurrentItem(currentPosition, true);
                    parent.scheduleNextPage();
                    break;
                case 3:
                    parent.scheduleNextPage();
                    break;
                case 4:
                    currentPosition = msg.arg1;
                    break;
            }
        }
    }

    private class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private ArrayList<BannerModel> models;

        public BannerAdapter(ArrayList<BannerModel> beans) {
            this.models = beans;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            final BannerModel bean = models.get(position);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            ImageLoader.loadImage(imageView.getContext(), bean.pic, imageView);
            onPageSelected(0);
            imageView.setOnClickListener(view -> onBannerClick(bean, view));
            container.addView(imageView);
            // JazzyViewPager keeps the view for each position, so destroyItem can find it again by
            // position alone.
            viewPager.setObjectForPosition(imageView, position);
            return imageView;
        }

        private void onBannerClick(BannerModel bean, View view) {
            WebLauncher.openWeb(getContext(), new MyWebConfig().setUrl(bean.url));
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is looked up by position through the pager's map rather than taken from the
            // object argument.
            View view = viewPager.findViewFromObject(position);
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return models != null ? models.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // message 2: pause auto scrolling while the user drags
                    Message message = autoScrollHandler.obtainMessage(2);
                    message.arg1 = viewPager.getCurrentItem();
                    // Sent at once; the handler clears the queued advance and, having no case for
                    // 2, posts none, so rotation stays paused until IDLE.
                    autoScrollHandler.sendMessage(message);
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // IDLE also follows each automatic slide; the extra advance it posts is
                    // cleared when the handler's own, posted earlier, runs first.
                    scheduleNextPage();
                    break;
            }
        }
    }

    private class FixedDurationScroller extends Scroller {
        private int durationMs = 600;

        public FixedDurationScroller(Context context, Interpolator inter) {
            super(context, inter);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, durationMs);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, durationMs);
        }
    }

    private static final Interpolator sInterpolator = f -> easeOutQuint(f);

    /**
     * Quintic ease-out: 0 maps to 0 and 1 to 1, while 0.5 already gives 1 - 0.5^5 = 0.96875, so a
     * slide covers most of its distance early and settles slowly.
     */
    private static float easeOutQuint(float f) {
        return ((f - 1) * (f - 1) * (f - 1) * (f - 1) * (f - 1) + 1);
    }
}
