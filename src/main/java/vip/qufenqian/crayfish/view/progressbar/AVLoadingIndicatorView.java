/*
 * A custom View that shows an animated loading indicator. The constructors read a colour from XML
 * attributes into one fill Paint, create the indicator, and hand it this view so it can read the
 * size and ask for redraws. Measuring defaults to a 45dp square, onDraw passes the canvas and
 * paint to the indicator, and the first layout starts its animation. Detaching stops the animation
 * and clears the layout flag, so the indicator restarts when the view is laid out again.
 */
package vip.qufenqian.crayfish.view.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import vip.qfq.common.my.R;

public class AVLoadingIndicatorView extends View {

    int indicatorColor;
    int indicatorType;
    Paint paint;
    Indicator indicator;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init(null, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * All three constructors call this; with null attrs the TypedArray supplies only the defaults
     * below.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.AVLoadingIndicatorView);

        indicatorType = styledAttributes.getInt(R.styleable.AVLoadingIndicatorView_indicator, 0);
        // Without an XML colour the paint is opaque white.
        indicatorColor = styledAttributes.getColor(R.styleable.AVLoadingIndicatorView_indicator_color, 0xFFFFFFFF);

        styledAttributes.recycle();

        paint = new Paint();
        paint.setColor(indicatorColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        initIndicator();
    }

    private void initIndicator() {
        // Type 0, the scale dots, is the only indicator; any other type falls back to it.
        indicator = new ScaleDotsIndicator();
        indicator.setView(this);
    }

    /**
     * Both axes use the same 45dp default, so an unconstrained view is square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(dpToPx(45), widthMeasureSpec);
        int height = measureSize(dpToPx(45), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST caps the default at it, and UNSPECIFIED keeps the
     * default; with AT_MOST 100 and a 123px default the result is 100.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    /**
     * Set on the first layout so later layouts do not restart the animation, and cleared on
     * detach.
     */
    private boolean laidOut;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Off screen the animators stop; the next layout starts them again.
        indicator.stop();
        laidOut = false;
        super.onDetachedFromWindow();
    }

    /*
     * draw Indicator
     * */
    void drawIndicator(Canvas canvas) {
        indicator.draw(canvas, paint);
    }

    void startAnimation() {
        indicator.start();
    }

    private int dpToPx(int px) {
        // At density 2.75, 45dp gives (int) (45 * 2.75) = 123.
        return (int) (px * getContext().getResources().getDisplayMetrics().density);
    }
}
