/*
 * Draws, on top of its children, a translucent disc with a wave inside whose level follows a
 * progress value from 0 to 100 set through setInfo. dispatchDraw paints the disc, builds an
 * animated wave path and clips it to the disc. It then asks for a redraw 80 ms later, so the wave
 * keeps scrolling while the view is drawn.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MyWaveProgressView extends FrameLayout {

    private Paint basePaint;
    private Paint fillPaint;
    private Paint textPaint;

    private Path clipPath;
    private Path wavePath;

    private float progress = 0.3f;
    private String subtitleText = "";
    private String titleText = "";
    private float progressFraction = 0f;
    private float waveAmplitude = 0f;
    private float waveHeight = 0f;
    private float waveLength = 0f;
    private float waveOffset = 0f;

    public MyWaveProgressView(Context context) {
        super(context);
        initPaints();
    }

    public MyWaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        basePaint = new Paint();
        basePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        clipPath = new Path();
        wavePath = new Path();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        int paddingLeft = 0;
        int paddingRight = 0;
        int paddingTop = 0;
        int paddingBottom = 0;
        int actualWidth = getWidth() - paddingLeft - paddingRight;
        int actualHeight = getHeight() - paddingTop - paddingBottom;

        // The disc's diameter is the view width and the disc sits at the top-left, so its center
        // is (radius, radius) whatever the height.
        float baseRadius = actualWidth / 2;
        float baseCenterX = paddingLeft
                + baseRadius;
        float baseCenterY = paddingTop
                + baseRadius;

        // 绘制填充
        fillPaint.setStyle(Paint.Style.FILL);

        // At exactly 100 the disc gets its completed fill colour and no wave is drawn.
        fillPaint.setColor(progress == 100 ? 0x99FF4C00 : 0x70000000);
        canvas.drawCircle(baseCenterX, baseCenterY, baseRadius,
                fillPaint);

        // 绘制波浪
        wavePath.reset();
        clipPath.reset();

        // 进度不为100时才绘制
        if (progress != 100) {
            // Wave length and height are set once, on the first draw that finds them unset: 1.8
            // times the width and 5% of the height.
            if (waveLength <= 0) {
                waveLength = actualWidth * 1.8f;
            }
            if (waveHeight <= 0) {
                waveHeight = actualHeight * 0.05f;
            }
            progressFraction = progress / 100.0f;
            // Amplitude is 4p(1 - p) times waveHeight, flat when empty or full and highest at
            // half: with waveHeight 10, progress 50 gives 10 and progress 25 gives 7.5.
            waveAmplitude = (progressFraction * progressFraction * -4f
                    + progressFraction * 4f) * waveHeight;

            // The offset advances 5 px per frame and jumps back to minus one wave length once it
            // passes one, so the wave scrolls endlessly to the right.
            if (waveOffset > waveLength) {
                waveOffset = -waveLength;
            }
            waveOffset += 5f;

            wavePath.moveTo(0 - waveLength + waveOffset,
                    (1 - progressFraction) * actualWidth + 0);
            float i;
            // Each pass adds one full wave, a crest and a trough, around the level (1 - p) times
            // the width; the waves start left of the view and run past its right edge, so no gap
            // shows as the offset moves.
            for (i = 0 - waveLength + waveOffset; i < 0 + actualWidth + waveLength;
                 i += waveLength) {
                wavePath.quadTo(i + waveLength / 4,
                        (1 - progressFraction) * actualWidth + 0
                                + waveAmplitude,
                        i + waveLength / 2,
                        (1 - progressFraction) * actualWidth + 0);
                wavePath.quadTo(i + waveLength / 4 * 3,
                        (1 - progressFraction) * actualWidth + 0
                                - waveAmplitude,
                        i + waveLength,
                        (1 - progressFraction) * actualWidth + 0);
            }
            wavePath.lineTo(i, 0 + actualHeight);
            wavePath.lineTo(0, 0 + actualHeight);
            wavePath.close();

            clipPath.addCircle(baseCenterX, baseCenterY, baseRadius,
                    Path.Direction.CCW);
            // Intersecting with the disc leaves only the water inside the circle.
            clipPath.op(wavePath, Path.Op.INTERSECT);
            fillPaint.setColor(0x5000D3FF);
            canvas.drawPath(clipPath, fillPaint);
        }

        postInvalidateDelayed(80);
        canvas.restore();
    }

    /**
     * Nothing is invalidated here; the new values appear on the next scheduled frame.
     */
    public void setInfo(float progress, String title, String des) {
        this.progress = progress;
        this.titleText = title;
        this.subtitleText = des;
    }

}
