/*
 * Reads the controller's own accelerometer and gyroscope through the InputDevice's SensorManager
 * and writes the results into DS4's motion keys through DS4.setMotion. updateDS4Sensor binds a
 * device, moving the listeners from the previous SensorManager to the new one. clearDS4Sensor
 * releases the device, while resume and pause re-register or drop listeners without changing it.
 * Gyro events are integrated into an orientation quaternion that resetCube restarts. Every event
 * stores its timestamp in the static motionTimestamp, which DS4.getMotionTimestamp returns.
 */
package com.velnenor.xvr;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.InputDevice;

import androidx.annotation.NonNull;

import com.velnenor.xvr.utils.Quaternion;
import com.velnenor.xvr.utils.Vector3;

public class DS4SensorManager implements SensorEventListener
{
    static final String TAG = "DS4SensorManager";
    private InputDevice currentInputDevice;
    /**
     * Static, so all instances share it and it keeps its last value after clearDS4Sensor; -1 means
     * no event has arrived yet.
     */
    protected static long motionTimestamp = -1;
    private SensorManager sm = null;
    private Sensor accelerometer = null;
    private Sensor gyro = null;

    private Quaternion gyroOrientation = new Quaternion();
    /**
     * -1 marks that no gyro event has been seen yet, so the first one only records its time.
     */
    private long gyroPreviousTime = -1;
    private final float[] gravity = new float[3];
    private final float[] linear_acceleration = new float[3];

    DS4SensorManager() {

    }

    void updateDS4Sensor(@NonNull InputDevice dsDevice)
    {
        currentInputDevice = dsDevice;
        // Must run before updateSensors replaces sm, since it unregisters through the old manager;
        // reversing the order would leave the old device's listeners active.
        unRegisterSensors();
        updateSensors();
        registerSensors();
    }

    void updateDS4Sensor(@NonNull InputDevice dsDevice, int samplingPeriodUs)
    {
        currentInputDevice = dsDevice;
        unRegisterSensors();
        updateSensors();
        registerSensors(samplingPeriodUs);
    }

    // Only call this when the device is getting removed
    void clearDS4Sensor()
    {
        unRegisterSensors();
        currentInputDevice = null;
        // With the device nulled, this nulls sm and both sensors, so later registerSensors calls
        // do nothing until a device is set again.
        updateSensors();
    }

    void resume()
    {
        // Re-registers at SENSOR_DELAY_GAME, even if updateDS4Sensor was given a custom sampling
        // period.
        registerSensors();
    }

    void pause()
    {
        unRegisterSensors();
    }

    // Call this when resetting cube
    void resetCube() { gyroOrientation = new Quaternion(); }

    // PRIVATE -----------------------------

    // Call this to trigger updating the sensor.
    private void updateSensors()
    {
        if (currentInputDevice == null)
        {
            sm = null;
            accelerometer = null;
            gyro = null;
        }
        else
        {
            sm = currentInputDevice.getSensorManager();
            // Either sensor may be absent; registerSensors skips a null one.
            accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            gyro = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
    }

    private void registerSensors()
    {
        if (sm == null) {
            return;
        }
        if (accelerometer != null) {
            sm.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        if (gyro != null) {
            sm.registerListener(this, gyro, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void registerSensors(int samplingPeriodUs)
    {
        if (sm == null) {
            return;
        }
        if (accelerometer != null) {
            sm.registerListener(this, accelerometer, samplingPeriodUs);
        }
        if (gyro != null) {
            sm.registerListener(this, gyro, samplingPeriodUs);
        }
    }

    private void unRegisterSensors()
    {
        if (sm != null)
        {
            sm.unregisterListener(this);
        }
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        if (sensorEvent.sensor == gyro) {
            // Runs before setMotion(4..6), so the comparison inside it sees the previous event's
            // angular velocity.
            updateDS4SensorEvent(sensorEvent);
            DS4.setMotion(0, gyroOrientation.x);
            DS4.setMotion(1, gyroOrientation.y);
            DS4.setMotion(2, gyroOrientation.z);
            DS4.setMotion(3, gyroOrientation.w);
            DS4.setMotion(4, sensorEvent.values[0]);
            DS4.setMotion(5, sensorEvent.values[1]);
            DS4.setMotion(6, sensorEvent.values[2]);
        } else if (sensorEvent.sensor == accelerometer) {
            // Accelerometer values are divided by 10, e.g. 9.81 becomes 0.981.
            DS4.setMotion(7, sensorEvent.values[0] / 10);
            DS4.setMotion(8, sensorEvent.values[1] / 10);
            DS4.setMotion(9, sensorEvent.values[2] / 10);
        }
        motionTimestamp = sensorEvent.timestamp;
        // The long remainder stays below 1,000,000, under 2^24, so it converts to setMotion's
        // float parameter exactly.
        DS4.setMotion(10, motionTimestamp % 1000000);
    }
    // Sub routine to calculate DS4SensorEvent on onSensorChanged() in case of Gyro ----------------------------
    private void updateDS4SensorEvent(SensorEvent sensorEvent){
        if (gyroPreviousTime == -1) {
            gyroPreviousTime = sensorEvent.timestamp;
            return;
        }
        // Timestamps are nanoseconds scaled by 0.000001, so a gap of 10,000,000 ns gives dt =
        // 10.0.
        final float dt = (sensorEvent.timestamp - gyroPreviousTime) * 0.000001f;
        gyroPreviousTime = sensorEvent.timestamp;

        final float[] sensor_value = sensorEvent.values;
        // On S and above DS4.getMotion reads the stored keys, where indexes 4–6 hold the last
        // angular velocity.
        final float[] dsvalue = DS4.getMotion();
        float w_dif_x = Math.abs(dsvalue[4] - sensor_value[0]);
        float w_dif_y = Math.abs(dsvalue[5] - sensor_value[1]);
        float w_dif_z = Math.abs(dsvalue[6] - sensor_value[2]);
        float angular_speed_cut = 0.003f;
        // If every axis moved less than 0.003 from its stored value, the sample is not integrated;
        // gyroPreviousTime has already advanced, so that interval is not added to a later dt.
        if( w_dif_x < angular_speed_cut && w_dif_y < angular_speed_cut && w_dif_z < angular_speed_cut) return;

        // Angular velocity is scaled by the gyroscope's resolution before it is integrated.
        Vector3 angular = Vector3.multiply(new Vector3(sensor_value[0], sensor_value[1], sensor_value[2]), gyro.getResolution());

        gyroOrientation.integrate(angular, dt);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // DO NOTHING
    }
}
