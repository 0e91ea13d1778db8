/*
 * Singleton that listens to the hardware step counter and forwards each reading to StepCounter.
 * start registers the listener once; later calls do nothing because sensorManager is then set.
 */
package vip.qufenqian.crayfish.promo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class StepSensor implements SensorEventListener {
    private static StepSensor instance;
    private static final String TAG = "StepSensor";
    private SensorManager sensorManager;
    private Sensor stepSensor;

    public static StepSensor getInstance() {
        if (instance == null) {
            synchronized (StepSensor.class) {
                if (instance == null) {
                    instance = new StepSensor();
                }
            }
        }
        return instance;
    }

    public void start(Context app) {
        // The null check keeps start from registering twice; if the system service is unavailable,
        // the field stays null and a later call tries again.
        if (sensorManager == null) {
            sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                // On devices without a step counter this is null.
                stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            }
            if (sensorManager != null) {
                sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event != null && event.sensor != null) {
            if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                // The step counter reports a running total as a float in values[0], which is
                // truncated to long, so 1234.0 becomes 1234.
                long step = (long) event.values[0];
                StepCounter.getInstance().setSteps(step);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
