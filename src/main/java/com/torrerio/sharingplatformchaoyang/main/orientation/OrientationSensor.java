/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and passes
 * changes to a listener. startListening registers this object for both sensors, and stopListening
 * unregisters it and does nothing if startListening never ran. Each event from either sensor
 * replaces that sensor's stored vector, and the heading is then worked out again from the latest
 * pair. setOnOrientationListener needs to be called before startListening, because onSensorChanged
 * calls the listener without checking it.
 */
package com.torrerio.sharingplatformchaoyang.main.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 监听方向变换
 */

public class OrientationSensor implements SensorEventListener {
    private SensorManager sensorManager;
    private Context context;
    /**
     * Both vectors stay zero until the first event of their sensor type arrives.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];

    /**
     * Heading of the previous event in degrees, not of the last value reported.
     */
    private float lastOrientation = 0;
    private OnOrientationListener listener;

    public OrientationSensor(Context context) {
        this.context = context;
    }

    public void startListening() {
        // 获取传感器管理器的实例
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // 获取加速度传感器
        Sensor accelerometerSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 获取地磁强度传感器
        Sensor magneticSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // 注册监听器
        sensorManager.registerListener(this, accelerometerSensor,
                SensorManager.SENSOR_DELAY_GAME);
        // The magnetometer runs at the slower UI rate and the accelerometer at GAME rate, so most
        // recalculations come from accelerometer events.
        sensorManager.registerListener(this, magneticSensor,
                SensorManager.SENSOR_DELAY_UI);
    }

    public void stopListening() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Stores the event's own values array.
            gravity = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }
        // 要经过加速度传感器和地磁传感器一起才能获取到设备的方向
        // 第一个传入的是gravity匹配加速度传感器，第二个传入的是地磁传感器
        float[] R = new float[9];
        float[] values = new float[3];
        // The null argument skips the inclination matrix. getOrientation then fills values with
        // azimuth, pitch and roll in radians, and the azimuth lies between -π and π.
        SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);
        SensorManager.getOrientation(R, values);
        /**
         * 这个方位代表设备指向的方位
         * values[0] 代表z轴的方向
         * values[1] 代表x轴的方向
         * values[2] 代表y轴的方向
         */
        // 将弧度转换为角度
        values[0] = (float) Math.toDegrees(values[0]);

        // Only value 0, the azimuth, is used. Because lastOrientation changes on every event, slow
        // turns can go unreported: 10.0, 10.5, 11.2 never moves more than one degree per step.
        // Crossing ±180, for example 179.5 to -179.5, gives a difference of 359 and does report.
        if (Math.abs(values[0] - lastOrientation) > 1) {
            listener.onOrientationChanged(values[0]);
        }
        lastOrientation = values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setOnOrientationListener(OnOrientationListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the azimuth in degrees, in the range -180 to 180.
     */
    public interface OnOrientationListener {

        void onOrientationChanged(float angle);
    }
}
