/*
 * Draws a white bottom-bar background whose top edge has a circular bump at the horizontal center,
 * outlined with a thin grey border. The size is captured in onMeasure and used in onDraw, and the
 * constructor turns drawing on for this view group. The circle is drawn first and the body
 * rectangle after it, so the rectangle covers the lower part of the circle's outline, and two
 * border lines then join the body's top edge to the bump.
 */
package vip.qfq.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import vip.qfq.component.util.QfqDensityUtil;

/**
 * 顶部中间带圆形凸起的底部背景layout.
 */
public class QfqConcaveLayout extends RelativeLayout {
    private final Paint contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint;
    private final int borderWidth;
    private int width;
    private int height;
    /**
     * Radius of the bump is 5dp plus half of 42dp, which is 26dp; at density 2 that gives 10 + 84
     * / 2 = 52 px.
     */
    private final int radius;
    private final int protrudingHeight;

    public QfqConcaveLayout(Context context) {
        this(context, null);
    }

    public QfqConcaveLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QfqConcaveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QfqConcaveLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        contentPaint.setColor(Color.WHITE);
        contentPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderWidth = QfqDensityUtil.dip2px(context, 0.5f);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.parseColor("#d8d8d8"));

        // The circle is centered at y = radius, so its top touches the view's top edge.
        radius = QfqDensityUtil.dip2px(context, 5) + QfqDensityUtil.dip2px(context, 42) / 2;
        protrudingHeight = QfqDensityUtil.dip2px(context, 23);
        // A view group skips onDraw unless told otherwise.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill first and stroke second, so the grey outline sits on top of the white disc.
        canvas.drawCircle(width / 2f, radius, radius, contentPaint);
        canvas.drawCircle(width / 2f, radius, radius, borderPaint);
        // The body starts protrudingHeight below the top (23dp, or 46 px at density 2) and paints
        // over the circle border inside the body, so only the arc above it shows.
        canvas.drawRect(0, protrudingHeight, width, height, contentPaint);

        // 绘制顶部圆形两边的横线
        float startY = 0 + protrudingHeight + borderWidth / 2f;
        canvas.drawLine(0, startY, width / 2f - radius, startY, borderPaint);
        canvas.drawLine(width / 2f + radius, startY, width, startY, borderPaint);
    }
}
