/*
 * Custom view that draws a white 270-degree arc turned by an endlessly repeating ValueAnimator.
 * Attaching a callback starts both the spin and the step sequence. finishScan stops the spin and
 * schedules the later steps on the view's handler. The caller therefore drives progress only
 * through these two calls and reacts in onScanStep.
 */
package vip.qufenqian.cleaner.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The boost screen's scanning ring. It turns while scanning and reports its steps: 1 started,
 * 2 scanning, then after {@link #finishScan}: 3 done, 4 speeding up (after {@link #PAUSE_MILLIS}),
 * 5 finished (after the {@link #BOOST_MILLIS} speed-up).
 */
public class ScanView extends View {
    static final long PAUSE_MILLIS = 500;
    static final long BOOST_MILLIS = 3000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * One full turn every 1200 ms, linear and repeating forever, so the arc spins at a constant
     * speed.
     */
    private final ValueAnimator rotation = ValueAnimator.ofFloat(0, 360);
    private OnScanCallback callback;
    private float angle;

    public interface OnScanCallback {
        void onScanStep(int step);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 6 dp stroke converted to pixels, for example 18 px at density 3.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
        rotation.setDuration(1200);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    public void setOnScanCallback(OnScanCallback callback) {
        this.callback = callback;
        // Setting the callback also acts as the start signal; calling it again restarts the spin
        // and reports steps 1 and 2 again.
        rotation.start();
        report(1);
        // Step 2 is posted, so it arrives after the caller's current work, on a later pass of the
        // main looper.
        post(() -> report(2));
    }

    public void finishScan() {
        rotation.cancel();
        report(3);
        // Steps 4 and 5 arrive 500 ms and 3500 ms after finishScan, both measured from this call.
        postDelayed(() -> report(4), PAUSE_MILLIS);
        postDelayed(() -> report(5), PAUSE_MILLIS + BOOST_MILLIS);
    }

    private void report(int step) {
        if (callback != null) {
            callback.onScanStep(step);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by the stroke width so the thick arc is not clipped at the view's
        // edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the infinite animator so it no longer invalidates a view that has left the window.
        rotation.cancel();
        super.onDetachedFromWindow();
    }
}
