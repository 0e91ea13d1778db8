/*
 * Draws a freehand stroke that follows touch. Each move adds a quadratic curve whose control point
 * is the previous touch point and whose end is the midpoint between the previous and current
 * points, which smooths the line. The whole track stays in one Path that is stroked on every draw,
 * and each new touch starts a new contour.
 */
package vip.qufenqian.crayfish.view.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NormalGestureTrackView extends View {
    private Path track;
    private Paint paint;
    private float midX;
    private float midY;
    private float lastX;
    private float lastY;

    public NormalGestureTrackView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        track = new Path();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setAntiAlias(true);//抗锯齿
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(track, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                midX = lastX;
                midY = lastY;
                track.moveTo(lastX, lastY);
                // Returning true claims the gesture so that the following move events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX();
                float dy = event.getY();
                float currX = (lastX + dx) / 2;
                float currY = (lastY + dy) / 2;
                // rQuadTo is relative to the path's last point, which is the previous midpoint,
                // hence the subtraction. For example, last (10,20), midpoint (5,10) and touch
                // (20,20) give rQuadTo(5, 10, 10, 10), which ends at (15,20).
                track.rQuadTo(lastX - midX, lastY - midY, currX - midX, currY - midY);
                lastX = dx;
                lastY = dy;
                midX = currX;
                midY = currY;
                postInvalidate();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
