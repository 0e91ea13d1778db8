/*
 * A demo view that animates drawing a circle and then a check mark inside it. Both are contours of
 * one source path. A PathMeasure walks them while a 0-to-2 animator drives progress, and each
 * frame copies the traced part into dstPath and strokes it. The first unit of progress covers the
 * circle and the second covers the check mark.
 */
package vip.qufenqian.crayfish.view.test;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import vip.qfq.common.my.R;

public class MyGetPosTanView extends View {
    private Paint paint;
    private PathMeasure pathMeasure;

    private float circleX = 100, circleY = 100;
    private float radius = 50;

    private float progress;

    private float pos[] = new float[2];
    private float tan[] = new float[2];

    private Path dstPath;
    private Path srcPath;

    private Bitmap bitmap;

    /**
     * Marks the frame where the circle is finished and the measure moves on to the second contour;
     * that step must happen only once.
     */
    private boolean firstPassDone = false;

    public MyGetPosTanView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        init();
    }

    private void init() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_more_gray);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.BLACK);
        dstPath = new Path();
        srcPath = new Path();
        buildPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawSegment(canvas);
    }

    private void buildPath(){
        // This is the first contour; the moveTo below starts the check mark as a second contour,
        // which nextContour later steps onto.
        srcPath.addCircle(circleX, circleY, radius, Path.Direction.CW);
        srcPath.moveTo(circleX - radius / 2, circleY);
        srcPath.lineTo(circleX, circleY + radius / 2);
        srcPath.lineTo(circleX + radius / 2, circleY - radius / 3);

        pathMeasure = new PathMeasure(srcPath, false);

        // The animation starts 3 seconds after construction and runs for 2 seconds, so each
        // contour gets about one second.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                progress = (float) animator.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(2000);
        animator.setStartDelay(3000);
        animator.start();
    }

    private void drawSegment(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        Log.e("iws", "===========length:" + pathMeasure.getLength() + " " + progress);

        if (progress < 1.0f) {
            // The circle is about 314 long (2π·50), so progress 0.5 copies length 0 to 157.
            // dstPath is never reset, so segments accumulate on it.
            pathMeasure.getSegment(0, pathMeasure.getLength() * progress, dstPath, true);
        } else if (!firstPassDone) {
            firstPassDone = true;
            pathMeasure.getSegment(0, pathMeasure.getLength(), dstPath, true);
            pathMeasure.nextContour();// 抬笔
        } else {
            // The measure is now on the check mark, so progress 1.5 copies half of its length.
            pathMeasure.getSegment(0, pathMeasure.getLength() * (progress - 1.0f), dstPath, true);
        }
        canvas.drawPath(dstPath, paint);
    }
}
