/*
 * Image view the user can drag anywhere on screen, and that snaps to the nearer side edge when
 * released, while a plain tap still counts as a click. Moves beyond 20 px shift the view and stop
 * an animated GIF drawable, which restarts on release or cancel.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import vip.qfq.common.util.ScreenUtil;

public class DragView extends AppCompatImageView {

    private final int screenWidth;
    private final int screenHeight;
    private boolean dragging = false;
    /**
     * Raw screen coordinates of the last point the view moved to, reset on each down and each
     * accepted move, so offsets are measured step by step.
     */
    private float downX, downY;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = ScreenUtil.getScreenWidth(context);
        screenHeight = ScreenUtil.getScreenHeight(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float offsetX = event.getRawX() - downX;
        float offsetY = event.getRawY() - downY;
        float tempX = getX() + offsetX;
        float tempY = getY() + offsetY;
        // The candidate position is clamped so the view stays fully on screen; it is worked out
        // for every action but used only on move and up.
        tempX = Math.min(Math.max(0.0F, tempX), screenWidth - getWidth());
        tempY = Math.min(Math.max(0.0F, tempY), screenHeight - getHeight());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves of 20 px or less on both axes are ignored, so jitter during a tap neither
                // moves the view nor cancels the click.
                if (Math.abs(offsetX) > 20 || Math.abs(offsetY) > 20) {
                    pauseGif();
                    dragging = true;
                    setX(tempX);
                    setY(tempY);
                    downX = event.getRawX();
                    downY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resumeGif();
                break;
            case MotionEvent.ACTION_UP:
                resumeGif();
                // Compares the left edge with half the free width: on a 1080 px screen with a 200
                // px view the split is 440, so x = 500 goes to 880 and x = 300 goes to 0.
                if (tempX > (screenWidth - getWidth()) / 2f) {
                    setX(screenWidth - getWidth());
                } else {
                    setX(0);
                }
                if (!dragging) performClick();
                break;
        }
        // Always true, so the view keeps receiving the move and up events of a gesture it began.
        return true;
    }

    private void pauseGif() {
        if (this.getVisibility() != VISIBLE) return;
        GifDrawable drawable = getGifDrawable();
        if (drawable != null && drawable.isRunning()) {
            drawable.stop();
        }
    }

    private void resumeGif() {
        if (this.getVisibility() != VISIBLE) return;
        GifDrawable drawable = getGifDrawable();
        if (drawable != null && !drawable.isRunning()) {
            drawable.start();
        }
    }

    private GifDrawable gifDrawable;

    /**
     * The first GifDrawable found is cached and returned from then on.
     */
    private GifDrawable getGifDrawable() {
        if (gifDrawable == null) {
            Drawable drawable = getDrawable();
            if (drawable instanceof GifDrawable) {
                gifDrawable = (GifDrawable) drawable;
            }
        }
        return gifDrawable;
    }
}
