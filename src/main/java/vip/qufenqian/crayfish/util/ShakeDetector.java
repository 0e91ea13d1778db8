/*
 * Detects a shake from accelerometer samples and calls the listener after eight strong movements,
 * as long as they are not broken by ten quiet samples in a row. The constructor registers for
 * game-rate sensor updates at once, so callers should set the listener straight away and call
 * unregister when done. Samples closer together than MIN_INTERVAL ms are dropped, and each kept
 * sample is compared with the previous kept one.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import vip.qufenqian.crayfish.callback.ShakeListener;

/**
 * 摇一摇检测
 */

public class ShakeDetector implements  SensorEventListener{
    private final int SHAKE_THRESHOLD = 2000;
    private final int MIN_INTERVAL = 50;

    private Context context;

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Zero until the first sample, so that sample's interval is the whole epoch time, its force is
     * near zero and it counts as idle.
     */
    private long lastUpdateTime;

    private float lastX;
    private float lastY;
    private float lastZ;

    private ShakeListener listener;

    private int shakeCount = 0;
    private int idleCount = 0;

    public ShakeDetector(Context context){
        this.context = context;
        this.register();
    }

    public void register() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null)
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (sensor != null)
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregister() {
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;

        if (timeInterval < MIN_INTERVAL) return;
        lastUpdateTime = currentUpdateTime;

        float currentX = event.values[0];
        float currentY = event.values[1];
        float currentZ = event.values[2];

        float deltaX = currentX - lastX;
        float deltaY = currentY - lastY;
        float deltaZ = currentZ - lastZ;

        lastX = currentX;
        lastY = currentY;
        lastZ = currentZ;

        // This is the change in acceleration per millisecond, scaled by 10000: deltas of 6, 8 and
        // 0 over 50 ms give 10 / 50 * 10000 = 2000, just reaching the threshold.
        double force = Math.sqrt((deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)) / timeInterval * 10000;

        if (force >= SHAKE_THRESHOLD) {
            shakeCount++;
            idleCount = 0;
            // 累计摇动8次后回调
            if (shakeCount >= 8) {
                shakeCount = 0;
                listener.onShake();
            }
        }
        else {
            idleCount++;
        }

        // 连续idle:
        if (idleCount == 10) {
            shakeCount = 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.e("iws", "onAccuracyChanged: " + accuracy);
    }
}
