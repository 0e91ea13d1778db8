/*
 * Draws three dots side by side that shrink and grow in a staggered wave. Each dot has its own
 * looping animator that writes a scale into scaleFloats, and every update asks for a redraw that
 * paints the dots at those scales.
 */
package vip.qufenqian.crayfish.view.progressbar;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ScaleDotsIndicator extends Indicator {
    private float[] scaleFloats = new float[]{1, 1, 1};
    /** The running animators, cancelled by stop() and before a new start. */
    private final ValueAnimator[] animators = new ValueAnimator[3];

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 4;
        // For a 100x100 view the radius is (100 - 8) / 8 = 11.5 and the centres fall at x = 23, 50
        // and 77, which keeps the middle dot centred.
        float radius = (Math.min(getWidth(), getHeight()) - circleSpacing * 2) / 8;
        float x = getWidth() / 2 - (radius * 2 + circleSpacing);
        float y = getHeight() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float cX = x + radius * 2 * i + circleSpacing * i;
            canvas.translate(cX, y);
            canvas.scale(scaleFloats[i], scaleFloats[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public void start() {
        // Cancels any earlier animators so that repeated starts do not stack up.
        stop();
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            // Each dot scales from 1 to 0.3 and back in 750ms, repeating forever, and each dot
            // starts 120ms after the one before it.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(animation -> updateScale(index, animation));
            scaleAnim.start();
            animators[i] = scaleAnim;
        }
    }

    @Override
    public void stop() {
        for (ValueAnimator animator : animators) {
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    private void updateScale(int index, ValueAnimator animator) {
        scaleFloats[index] = (float) animator.getAnimatedValue();
        invalidateView();
    }
}
