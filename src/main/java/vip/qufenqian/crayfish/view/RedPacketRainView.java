/*
 * Animates red packet images falling and spinning down from the top of the screen, then hides the
 * view and notifies a listener once every packet has fallen off. startRain creates 30 packets,
 * each with its own scaled bitmap, and starts an endless ValueAnimator that serves only as a frame
 * clock. Each tick moves the packets by the elapsed time and redraws. stopRain runs when the list
 * empties or when called directly; it frees the bitmaps and cancels the animator.
 */
package vip.qufenqian.crayfish.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Random;

import vip.qfq.component.util.QfqDensityUtil;
import vip.qufenqian.crayfish.callback.RainStopListener;
import vip.qufenqian.redpacket.R;

public class RedPacketRainView extends FrameLayout {

    private Paint paint;

    private ArrayList<RedPacket> packets = new ArrayList<>();

    private ValueAnimator animator;

    private int screenWidth;

    private long lastFrameTime;

    public RedPacketRainView(Context context) {
        super(context);
        initView();
    }

    public RedPacketRainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RedPacketRainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        screenWidth = QfqDensityUtil.getScreenWidth(getContext());
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        // The animated values are never read; the animator only drives updateFrame on every frame
        // until it is cancelled.
        animator = ValueAnimator.ofFloat(0f, 10f);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        setupAnimator();
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // super is not called, so only the packets are drawn, each rotated about its own center:
        // the matrix moves the center to the origin, rotates, then moves it to (posX, posY) plus
        // half the size.
        for (int i = 0; i < packets.size(); i++) {
            RedPacket packet = packets.get(i);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-packet.width / 2, -packet.height / 2);
            matrix.postRotate(packet.rotation);
            matrix.postTranslate(packet.width / 2 + packet.posX,
                    packet.height / 2 + packet.posY);
            canvas.drawBitmap(packet.bitmap, matrix, paint);
        }
    }

    private void setupAnimator() {
        animator.addUpdateListener(animation -> updateFrame(animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(3000);
    }

    private void updateFrame(ValueAnimator animation) {
        long current = System.currentTimeMillis();
        // Motion is scaled by real elapsed time in units of 500 ms, so a 16 ms frame moves a
        // packet by speed × 0.032 whatever the frame rate.
        float interpolation = (current - lastFrameTime) / 500.0f;
        lastFrameTime = current;
        // Walks backwards so that removing a packet does not skip the next one; a packet leaves
        // once its top reaches the screen height, and its bitmap is freed first.
        for (int i = packets.size() - 1; i >= 0; i--) {
            RedPacket packet = packets.get(i);
            if (packet.posY >= QfqDensityUtil.getScreenHeight(getContext())) {
                packet.bitmap.recycle();
                packets.remove(packet);//移除去超出屏幕的红包
            } else {
                packet.posY += packet.speed * interpolation;
                packet.rotation += packet.rotationSpeed * interpolation;
            }
        }
        if (packets.size() <= 0) {
            stopRain();
        } else {
            invalidate();
        }
    }

    public void stopRain() {
        clearPackets();
        invalidate();
        animator.cancel();
        if (stopListener != null) stopListener.onStopRain();
    }

    public void startRain() {
        clearPackets();
        setRedpacketCount(30);
        // Starting the clock here stops the first frame's elapsed time from spanning the gap since
        // the previous rain.
        lastFrameTime = System.currentTimeMillis();
        // A finished rain hid the view.
        setVisibility(VISIBLE);
        animator.start();
    }

    private class RedPacket {
        //红包宽高
        public int width;
        public int height;
        //红包落下的速度，实际为随机速度
        public float speed;
        //红包当前旋转角度
        public float rotation;
        //红包旋转速度，只分顺时针逆时针两种加速度，靠速度正负来实现
        public float rotationSpeed;
        //当前红包显示位置
        public float posX;
        public float posY;

        public Bitmap bitmap;

        public RedPacket(Context context, Bitmap sourceBitmap,
                         int rangeMax, float rangeRatio, float min, int screenWidth) {
            double rd = Math.random();
            // The scale is the random draw when it lies between min and rangeRatio, otherwise
            // rangeRatio: with 0.5 and 1.2, a draw of 0.7 gives 0.7 and a draw of 0.3 gives 1.2.
            double fellRuntyNum = rd < min || rd > rangeRatio ? rangeRatio : rd;
            double an = fellRuntyNum;
            width = (int) (sourceBitmap.getWidth() * an);
            height = sourceBitmap.getHeight() * width / sourceBitmap.getWidth();

            if (screenWidth == 0) {
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            }

            this.bitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
            sourceBitmap.recycle();   //回收原图

            // nextInt needs a positive bound, which the fallback above supplies; subtracting the
            // width and clamping at 0 keeps a packet narrower than the screen from sticking out on
            // the right.
            int posX = new Random().nextInt(screenWidth) - width;
            if (posX <= 0) posX = 0;
            this.posX = posX;
            posY = 0;  //起始位置设为0

            // Fall speed is a tenth of the screen height plus up to 1000 px per 500 ms: on a 2000
            // px screen, between 200 and 1200.
            this.speed = rangeMax + (float) Math.random() * 1000;
            //红包角度旋转范围
            this.rotation = ((float) Math.random() * 180 - 90f);//[0,1)*180-90 ->[-90,90)
            // Spins up to 45 degrees per 500 ms either way.
            this.rotationSpeed = (float) Math.random() * 90 - 45;
        }

        public void recycleBitmap() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private void setRedpacketCount(int count) {
        int r = QfqDensityUtil.getScreenHeight(getContext()) / 10;
        for (int i = 0; i < count; i++) {
            // A fresh source bitmap is decoded for each packet because the RedPacket constructor
            // recycles the one it is given.
            Bitmap bitmap = BitmapFactory.decodeResource
                    (getResources(), R.drawable.coin_rain_redpacket);
            RedPacket packet = new RedPacket(getContext(), bitmap, r,
                    1.2f, 0.5f, screenWidth);
            packets.add(packet);
        }
    }

    private void clearPackets() {
        for (RedPacket packet : packets) {
            packet.recycleBitmap();
        }
        packets.clear();
    }

    public void setOnRedPacketRainStopListener(RainStopListener listener) {
        stopListener = listener;
    }

    private RainStopListener stopListener;
}
