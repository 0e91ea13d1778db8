/*
 * Base for indicators drawn by a host view: subclasses draw and animate, and they read size or
 * request redraws through the view given to setView, which must be called before those methods.
 */
package vip.qufenqian.crayfish.view.progressbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Animation Indicator draw in {@link AVLoadingIndicatorView}
 */

public abstract class Indicator {
    private View view;

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract void start();

    public abstract void stop();

    public void setView(View view) {
        this.view = view;
    }

    public int getWidth() {
        return view.getWidth();
    }

    public int getHeight() {
        return view.getHeight();
    }

    public void invalidateView() {
        view.postInvalidate();
    }
}
