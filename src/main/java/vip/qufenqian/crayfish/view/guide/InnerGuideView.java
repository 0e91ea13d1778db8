/*
 * Draws a full-screen guide overlay that darkens the activity, cuts a hole around one target view
 * at a time, outlines it with a dashed border and places a caption with a connector line above or
 * below it. The Builder gathers the options and a map of target views to captions. The constructor
 * walks that map with two parallel iterators. Each tap on the overlay forwards the click to the
 * target when the tap lands inside it, then moves to the next pair. After the last pair the
 * overlay removes its wrapper from the content root and resets the window brightness.
 */
package vip.qufenqian.crayfish.view.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import vip.qfq.component.util.QfqDensityUtil;

public class InnerGuideView extends View {
    private int maskColor = Color.argb(180, 0, 0, 0);
    private Context context;
    private ViewGroup rootView;
    /**
     * Holds the target position: written in screen coordinates by the layout listener and by step
     * advance, then converted to root-relative coordinates during onDraw.
     */
    private int[] targetLocation = new int[2];
    /**
     * Screen position of the content root, refreshed on every global layout and subtracted in
     * onDraw so the hole lines up with this view, which fills that root.
     */
    private int[] rootLocation = new int[2];
    private View currentView;
    private String currentText;
    private int textColor = Color.WHITE;
    /**
     * Advanced in step with textIterator; both come from the same map, whose key and value
     * collections iterate in matching order, so the n-th view pairs with the n-th caption.
     */
    private Iterator<View> viewIterator;
    private Iterator<String> textIterator;
    private int shape = 0; //0表示矩形   1表示圆   2表示圆角矩形
    private boolean showBorder = true; //是否显示虚线边框
    private int cornerRadius = 10; //圆角半径
    /**
     * Position of the last ACTION_UP in this view's own coordinates, read by onViewClicked to
     * decide whether the tap hit the target.
     */
    private float[] touchPoint = new float[2];
    private int lastClickedId = 0; //上次点击的ViewId 防止点击穿透bug


    private InnerGuideView(Context context, int maskColor, Map<View, String> targets, int shape, int textColor, int cornerRadius, boolean showBorder) {
        super(context);
        this.maskColor = maskColor;
        this.context = context;
        this.shape = shape;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
        this.showBorder = showBorder;
        // Precondition: context must be an Activity, since the overlay attaches to its
        // android.R.id.content container and later changes its window brightness.
        rootView = ((Activity) context).findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this::updateRootLocation);
        // The CLEAR xfermode in onDraw erases pixels of this view's own layer; a software layer
        // keeps that erase inside the mask, so the hole shows the content beneath.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (targets != null && targets.size() > 0) {
            viewIterator = targets.keySet().iterator();
            textIterator = targets.values().iterator();
            // A null or empty map leaves currentView null, and show() then returns without
            // attaching anything.
            currentView = viewIterator.next();
            currentText = textIterator.next();
            // Re-reads the first target's position and redraws whenever layout changes, because
            // its position is not final at construction time.
            currentView.getViewTreeObserver().addOnGlobalLayoutListener(this::updateTargetLocation);
        }
        setOnClickListener(this::onViewClicked);
    }

    private void updateRootLocation() {
        rootView.getLocationOnScreen(rootLocation);
    }

    private void updateTargetLocation() {
        Log.e("igv", currentView.getMeasuredWidth() + "==" + currentView.getMeasuredWidth());
        currentView.getLocationOnScreen(targetLocation);
        invalidate();
    }

    /**
     * Runs for every tap on the overlay: it may forward the click to the current target, then
     * either moves to the next view and caption pair or tears the overlay down.
     */
    private void onViewClicked(View v) {
        float x = touchPoint[0];
        float y = touchPoint[1];
        // The target's click is forwarded only if the tap lies inside its bounds and the id
        // recorded on the previous tap differs from this target's id. Two consecutive targets that
        // share an id therefore get only the first click forwarded.
        int lastLastClickedId = lastClickedId;
        lastClickedId = currentView.getId();
        if (x >= targetLocation[0]
                && x <= (targetLocation[0] + currentView.getWidth())
                && y >= targetLocation[1]
                && y <= (targetLocation[1] + currentView.getHeight())
                && lastLastClickedId != currentView.getId()) {
            currentView.callOnClick();
        }
        // The new target's screen position is stored and invalidate() redraws; onDraw reads the
        // position again and converts it.
        if (viewIterator != null && viewIterator.hasNext()) {
            currentView = viewIterator.next();
            currentText = textIterator.next();
            currentView.getLocationOnScreen(targetLocation);
            invalidate();
        } else {
            setVisibility(GONE);
            // A negative screenBrightness tells the window to use the user's preferred brightness
            // again, undoing the full brightness set by show().
            setWindowBrightness((Activity) context, -1);
            //移除整个遮罩层: the wrapper that show() added to the root
            rootView.removeView((View) getParent());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before calling super, because super.onTouchEvent performs the click on ACTION_UP
        // and onViewClicked needs the coordinates by then.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchPoint[0] = event.getX();
            touchPoint[1] = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole view is tinted first; the shape below is then cleared out of this tint to form
        // the hole.
        canvas.drawColor(maskColor);
        // Reads the target's screen position afresh, then converts it in place to coordinates
        // relative to the content root, so a redraw does not subtract the offset twice.
        currentView.getLocationOnScreen(targetLocation);
        targetLocation[0] = targetLocation[0] - rootLocation[0];
        targetLocation[1] = targetLocation[1] - rootLocation[1];
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The hole extends 10 px beyond each side of the target, and the dashed border sits a
        // further 8 px outside the hole.
        int offset = 10;
        RectF rect = new RectF(targetLocation[0] - offset, targetLocation[1] - offset, targetLocation[0] + currentView.getWidth() + offset, targetLocation[1] + currentView.getHeight() + offset);
        // Ellipse centred on the target whose axes are 1.414 times the target's width and height,
        // so it passes through the target's corners. For a 100 px wide target it spans from 20.7
        // px left of it to 20.7 px right of it.
        RectF arcRect = new RectF(targetLocation[0] - 0.414f * (currentView.getWidth() / 2), targetLocation[1] - 0.414f * (currentView.getHeight() / 2), targetLocation[0] + 1.207f * currentView.getWidth(), targetLocation[1] + 1.207f * currentView.getHeight());
        // Any shape value other than 0, 1 or 2 draws no hole, and the border keeps a plain solid
        // rectangle.
        switch (shape) {
            case 0:
                canvas.drawRect(rect, paint);
                break;
            case 1:
                canvas.drawOval(arcRect, paint);
                break;
            case 2:
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                break;
        }
        if (showBorder) {
            Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pathPaint.setColor(Color.WHITE);
            pathPaint.setStyle(Paint.Style.STROKE);
            pathPaint.setStrokeWidth(2);
            Path path = new Path();
            path.addRect(new RectF(targetLocation[0] - offset - 8, targetLocation[1] - offset - 8, targetLocation[0] + currentView.getWidth() + offset + 8, targetLocation[1] + currentView.getHeight() + offset + 8), Path.Direction.CW);
            // Dashes of 10 px drawn, 10 px gap.
            DashPathEffect pathEffect1 = new DashPathEffect(new float[]{10, 10}, 0);
            CornerPathEffect cornerPathEffect = new CornerPathEffect(cornerRadius);
            // ComposePathEffect applies the corner rounding first and dashes the rounded path
            // afterwards, so the border of shape 2 follows the rounded hole.
            ComposePathEffect composePathEffect = new ComposePathEffect(pathEffect1, cornerPathEffect);
            if (shape == 2) {
                pathPaint.setPathEffect(composePathEffect);
            }
            if (shape == 0) {
                pathPaint.setPathEffect(pathEffect1);
            }
            if (shape == 1) {
                RectF circleArcRect = new RectF(targetLocation[0] - 0.414f * (currentView.getWidth() / 2) - 8, targetLocation[1] - 0.414f * (currentView.getHeight() / 2) - 8, targetLocation[0] + 1.207f * currentView.getWidth() + 8, targetLocation[1] + 1.207f * currentView.getHeight() + 8);
                // For the oval shape the rectangle path is discarded and replaced by an ellipse 8
                // px outside the hole.
                path.reset();
                path.addOval(circleArcRect, Path.Direction.CW);
                pathPaint.setPathEffect(pathEffect1);
            }
            canvas.drawPath(path, pathPaint);
        }
        //计算文字应该放在顶部还是底部
        int offsetTextTopBottom = QfqDensityUtil.dip2px(getContext(), 70.0f);
        float[] textLocation = new float[]{0, 0};
        int screenCenterX = getWidth() / 2;
        int screenCenterY = getHeight() / 2;
        //是否放在顶部
        boolean isTop = false;
        int targetBottom = targetLocation[1] + currentView.getHeight();
        int targetTop = targetLocation[1];
        int targetLeft = targetLocation[0];
        int targetRight = targetLocation[0] + currentView.getWidth();
        // Places the caption by where the target sits against the vertical centre. Example with
        // height 1000, centre 500 and offset 210: a target at 600..800 lies fully below centre, so
        // the caption goes above at 390. A target at 400..700 has more of itself below centre, so
        // the caption goes above at 190. A target at 100..550 has more above, so the caption goes
        // below at 760.
        if (targetBottom >= screenCenterY) {
            if (targetTop > screenCenterY) {
                textLocation[1] = targetTop - offsetTextTopBottom;
                int targetHalfWidth = (targetRight - targetLeft) / 2;
                int targetHalfHeight = shape == 1 ? currentView.getHeight() / 2 : 0;
                isTop = true;
            } else {
                if ((screenCenterY - targetTop) > (targetBottom - screenCenterY)) {
                    int distanceBottomEdge = getHeight() - targetBottom;
                    // When less than one offset remains below the target, the caption moves to two
                    // offsets under the screen centre instead of beyond the bottom edge.
                    textLocation[1] = distanceBottomEdge < offsetTextTopBottom ? screenCenterY + offsetTextTopBottom * 2 : targetBottom + offsetTextTopBottom;
                    int targetHalfWidth = (targetRight - targetLeft) / 2;
                    int targetHalfHeight = shape == 1 ? currentView.getHeight() / 2 : 0;
                } else {
                    if (targetTop < offsetTextTopBottom) {
                        textLocation[1] = screenCenterY - offsetTextTopBottom * 2;
                    } else {
                        textLocation[1] = targetTop - offsetTextTopBottom;
                    }
                    int targetHalfWidth = (targetRight - targetLeft) / 2;
                    int targetHalfHeight = shape == 1 ? currentView.getHeight() / 2 : 0;
                    isTop = true;
                }
            }
        } else {
            textLocation[1] = targetBottom + offsetTextTopBottom;
            int targetHalfWidth = (targetRight - targetLeft) / 2;
            int targetHalfHeight = shape == 1 ? currentView.getHeight() / 2 : 0;
        }
        // The longest line is chosen by character count and its measured width sets the text block
        // width used for horizontal placement.
        String[] textSplitLines = currentText.split("\n");
        String longText = "";
        for (String text : textSplitLines) {
            if (text.length() > longText.length()) {
                longText = text;
            }
        }
        Rect rectText = new Rect();
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(QfqDensityUtil.dip2px(getContext(), 24));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.getTextBounds(longText, 0, longText.length(), rectText);
        //句子显示的中心点
        int contentCenterX = (targetLeft + targetRight) / 2;
        //句子的宽度
        int contentWidth = rectText.width();
        //设计按框和句子中心点同轴线，以句子为准，当目标框比句子大，按句子中心点为中心画线，否则当句子超过右侧或左侧对齐布局
        if (currentView.getWidth() >= contentWidth || contentCenterX == screenCenterX) {
            // Centres the caption under the target when the target is at least as wide as the text
            // or sits exactly at screen centre.
            textLocation[0] = contentCenterX - contentWidth / 2;
        } else {
            //句子出现在右侧
            if (targetRight > screenCenterX) {
                int right = contentCenterX + contentWidth / 2;
                int screenWidth = getWidth();
                int offConfig = 20;
                //需要偏移的距离
                int offsetX = right + offConfig - screenWidth;
                // Shifts the text left until it leaves a 20 px right margin. Example: screen width
                // 1080, target centre 950, text width 400 gives right edge 1150, shift 90, start x
                // 660, end 1060.
                textLocation[0] = contentCenterX - contentWidth / 2 - (offsetX <= 0 ? 0 : offsetX);
            } else {
                int left = contentCenterX - contentWidth / 2;
                int offConfig = 20;
                //需要偏移的距离
                int offsetX = left - offConfig;
                // Shifts the text right until it starts at 20 px. Example: target centre 70, text
                // width 400 gives left edge -130, offsetX -150, start x 20.
                textLocation[0] = contentCenterX - contentWidth / 2 - (offsetX >= 0 ? 0 : (offsetX));
            }
        }

        Paint linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(QfqDensityUtil.dip2px(getContext(), 2));
        // Connector drawn vertically through the target's centre, leaving a 20 px gap at the
        // caption end and at the target end.
        canvas.drawLine(contentCenterX, isTop ? (textLocation[1]) + rectText.height() + 20 : targetBottom + 20, contentCenterX, isTop ? targetTop - 20 : textLocation[1] - 20, linePaint);
        if (textSplitLines.length == 1) {
            canvas.drawText(currentText, textLocation[0], isTop ? textLocation[1] : (textLocation[1]) + rectText.height(), textPaint);
        } else {
            float y = isTop ? textLocation[1] : (textLocation[1]) + rectText.height();
            for (String text : textSplitLines) {
                textPaint.getTextBounds(text, 0, text.length(), rectText);
                // Each line is centred inside the width of the longest line, and lines are stacked
                // 20 px apart below the first baseline.
                canvas.drawText(text, textLocation[0] - (rectText.width() - contentWidth) / 2, y, textPaint);
                y += rectText.height() + 20;
            }
        }
    }

    /**
     * 显示带遮罩引导层
     */
    public void show() {
        // Without a target there is no step to show.
        if (currentView == null) {
            return;
        }
        try {
            // Wrapper filling the content root; onViewClicked removes this wrapper through
            // getParent() once the last step ends.
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            relativeLayout.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.addView(relativeLayout);
            setWindowBrightness((Activity) context, 255);
        } catch (Exception e) {
        }

    }

    /**
     * 设置当前页面亮度
     * 亮度 0 - 255
     */
    private void setWindowBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps 0..255 onto the 0..1 range the window expects, so 255 gives full brightness and -1
        // gives a negative value.
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        window.setAttributes(lp);
    }

    /**
     * Collects overlay options; build() passes them straight to the private constructor, so the
     * context set here must be an Activity.
     */
    public static class Builder {
        //整体图层颜色
        private int maskColor = Color.argb(200, 0, 0, 0);
        //item显示的view和对应的文字
        private Map<View, String> targets = new HashMap<>();
        //当前的上下文
        private Context context;
        //默认白色字体
        private int textColor = Color.WHITE;
        //引导目标形状
        private int shape = 0;
        //是否显示边框
        private boolean showBorder = true;
        //圆角半径
        private int cornerRadius = 10;

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        /**
         * Takes a raw Map; keys must be Views and values Strings, since the constructor reads them
         * as such. Steps follow the map's iteration order.
         */
        public Builder setTargets(Map targets) {
            this.targets = targets;
            return this;
        }

        public Builder setMaskColor(int color) {
            this.maskColor = color;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCornerRadius(int radius) {
            this.cornerRadius = radius;
            return this;
        }

        public Builder setShowBorder(boolean showBorder) {
            this.showBorder = showBorder;
            return this;
        }

        public InnerGuideView build() {
            return new InnerGuideView(context, maskColor, targets, shape, textColor,cornerRadius,showBorder);
        }
    }
}
