/*
 * View that draws a white circle and tick that grow with progress from 0 to 1 over 600 ms once
 * show() is called. Before show, progress is 1, so the finished mark is drawn. release cancels the
 * animation and leaves progress wherever it stopped.
 */
package vip.qufenqian.cleaner.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The success screen's tick in a circle, drawn in as it shows.
 */
public class SuccessView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private ValueAnimator animator;
    /**
     * Starts at 1, so the complete mark is drawn unless show() animates it.
     */
    private float progress = 1f;

    public SuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
    }

    public void show() {
        // Cancels any running animation first, so two animators never write progress at the same
        // time.
        release();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius is half the smaller side minus the stroke width; for example, a 300 by 200 view
        // with a 15 px stroke gives 85.
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2 - paint.getStrokeWidth();
        canvas.drawCircle(w / 2, h / 2, r * progress, paint);
        // The Path is reused on every frame; reset clears the previous frame's lines.
        tick.reset();
        tick.moveTo(w * 0.3f, h * 0.5f);
        tick.lineTo(w * 0.45f, h * 0.65f);
        // The second leg grows with progress: at 0 it ends back at (0.3w, 0.65h), and at 1 it
        // reaches (0.72w, 0.35h).
        tick.lineTo(w * 0.3f + (w * 0.42f) * progress, h * 0.65f - (h * 0.3f) * progress);
        canvas.drawPath(tick, paint);
    }
}
