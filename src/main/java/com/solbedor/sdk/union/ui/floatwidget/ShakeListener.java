/*
 * Process-wide singleton that watches the accelerometer and reports a flip: a face-down reading
 * followed by a face-up reading. isDown marks a face-down phase that expires after 1.5 s, and
 * isShow blocks all detection for 1 s after each report, so one flip gives one callback. Callers
 * get the instance with newInstance, set the callback with setOnShakeListener, then call start and
 * later stop.
 */
package com.solbedor.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

@SuppressLint("NewApi")
public class ShakeListener implements SensorEventListener {

    /**
     * Static and set only when the singleton is first created; a context passed to later
     * newInstance calls is ignored.
     */
    private static Context context;
    private static final int UPTATE_INTERVAL_TIME = 200;
    private static final int SPEED_SHRESHOLD = 1500;
    public static ShakeListener instance;

    private boolean isDown = false, isShow = false;

    private SensorManager sensorManager;
    private Sensor sensor;
    private long lastUpdateTime;
    private float lastX, lastY, lastZ;

    private OnShakeListener onShakeListener;

    /**
     * Returns the one shared instance, creating it only on the first call.
     */
    public static ShakeListener newInstance(Context c) {
        if (instance == null) {
            instance = new ShakeListener();
            context = c;
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Fetches the sensor manager and accelerometer lazily and keeps them for later calls; nothing
     * is registered if the device has no accelerometer.
     */
    @SuppressLint("NewApi")
    public void start() {
        if (sensorManager == null) {
            sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null) {
            if (sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Needs start to have run first, since sensorManager is only set there.
     */
    @SuppressLint("NewApi")
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    /**
     * 屏幕朝下后在1.5秒内翻回朝上，视为一次翻转
     */
    @SuppressLint("NewApi")
    @Override
    public void onSensorChanged(SensorEvent event) {

            float x = event.values[0];

            float y = event.values[1];

            float z = event.values[2];

            // The z axis points out of the screen, so about +9.8 means face up and about -9.8 face
            // down; readings between -7 and 7 change nothing.
            if(z < -7) {
                if(!isDown && !isShow) {
                    isDown = true;
                    // Ends the face-down phase after 1500 ms, so the face-up reading has to come
                    // within that time.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isDown = false;
                        }
                    }, 1500);
                }
            }else if(z > 7) {
                // Fires only inside a face-down phase; the callback must be set before start, as
                // it is called without a null check.
                if(isDown && !isShow) {
                    isShow = true;
                    isDown = false;
                    onShakeListener.onShake();
                    // For example: face down at 0 ms, face up at 800 ms fires the callback, and
                    // every reading until 1800 ms is ignored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isShow = false;
                        }
                    }, 1000);
                }
            }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnShakeListener {
        void onShake();
    }
}
