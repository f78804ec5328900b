/*
 * Passes sensor events to xT, xH and xI and publishes their results through DC.setData. The
 * constructor picks five sensors and restores a saved gyro bias. start creates a HandlerThread and
 * registers every sensor on it; stop unregisters them and ends the thread. onSensorChanged routes
 * each event by sensor type and then pushes only the outputs whose input changed. The first
 * success status after each calibration request saves the bias back.
 */
package com.velnenor.xvr;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.draratro.xhead.XHead;
import com.draratro.ximl.XIML;
import com.draratro.xtap.XTap;

import java.util.ArrayList;
import java.util.List;

public class GestureService implements SensorEventListener {
    private static final String TAG = "GestureService";
    /**
     * Static, so shared by all instances; each flag marks new input for one output during the
     * current event and is cleared once that output is published.
     */
    private static boolean headDetectorUpdate = false;
    private static boolean tapDetectorUpdate = false;
    private static boolean orientationFilterUpdate = false;
    private static final int CALIB_XVRSERVICE_SUCCESS = 1;  /* calibration success */
    /**
     * Values handed to xI.setQuaternionEst by resetRotation; mEst holds one of them.
     */
    private static final float EST_60HZ = 0.02f;
    private static final float EST_120HZ = 0.01f;
    private float mEst;

    protected SensorManager sensorManager;
    protected List<Sensor> sensorList = new ArrayList<>();
    public int proximity = 0;
    private float prev = 0.0F;
    private final static long DELAY_TIME = 2000L;
    /**
     * Uses the looper of the constructing thread, so the delayed proximity update runs there
     * rather than on the sensor thread.
     */
    private Handler mHandler = new Handler();
    private boolean mCalibUpdate = false;

    public XTap xT;
    public XHead xH;
    public XIML xI;
    private Handler mSensorHandler;
    private HandlerThread mSensorThread;

    public GestureService(Activity ac) throws PackageManager.NameNotFoundException{
        sensorManager = (SensorManager)ac.getSystemService(Context.SENSOR_SERVICE);
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED));
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED));
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY));

        xT = new XTap();
        xH = new XHead();
        float gyroBias[] = new float[3];
        float savedBias[] = LPM.get_gyrobias();
        // A saved bias is used only when it has exactly three values; otherwise the bias starts at
        // zeros.
        if (savedBias.length == 3) {
            gyroBias = savedBias;
        }

        String name = Device.getName();
        // 0.02 for the first of the three names Device.getName maps to, and 0.01 for any other
        // result, including unknown.
        mEst = (name == "xperia1-ii") ? EST_60HZ : EST_120HZ;
        xI = new XIML(gyroBias);
    }

    public void start() {
        // A sensor thread left running by an earlier start is stopped first.
        stop();

        xT.reset();
        xH.reset();
        xI.reset();

        // Passing mSensorHandler to registerListener delivers every event on this thread, the same
        // one the posted commands use, so a command never runs in the middle of an event.
        mSensorThread = new HandlerThread("SensorThread", Process.THREAD_PRIORITY_DISPLAY);
        mSensorThread.start();
        mSensorHandler   = new Handler(mSensorThread.getLooper());

        for (Sensor v: sensorList) {
            sensorManager.registerListener(this,
                    v,
                    SensorManager.SENSOR_DELAY_FASTEST,
                    mSensorHandler);
        }
    }
    public void stop() {
        for (Sensor v: sensorList) {
            sensorManager.unregisterListener(this, v);
        }

        if(mSensorThread != null)
        {
            // quitSafely lets events already queued finish before the thread ends.
            mSensorThread.quitSafely();
        }

        xT.reset();
        xH.reset();
        xI.reset();

    }

    /**
     * The posting methods require start to have run at least once, because mSensorHandler is
     * created there.
     */
    public void clearTapCount() {
        mSensorHandler.post(
                new Runnable() {
                    public void run() {
                        xT.clearCount();
                    }
                }
        );
    }

    public void resetRotation(boolean reset) {
        // With reset true xI gets mEst, and with false it gets 0; xI.reset then runs after the new
        // value is set.
        final float est = (reset ? mEst : 0);
        mSensorHandler.post(
                new Runnable() {
                    public void run() {
                        xI.setQuaternionEst(est);
                        xI.reset();
                    }
                }
        );
    }

    public void recenter() {
        mSensorHandler.post(
                new Runnable() {
                    public void run() {
                        xI.recenter();
                    }
                }
        );
    }

    /**
     * Clearing mCalibUpdate lets the next successful status save the gyro bias again. Runs under
     * the lock of onSensorChanged, which uses both on the sensor thread.
     */
    public synchronized void calibration() {
        mCalibUpdate = false;
        xI.startCalibration();
    }

    @Override
    public void onAccuracyChanged(Sensor s, int a)
    { }

    @Override
    public synchronized void onSensorChanged(SensorEvent se) {
        // Sensor types outside these cases set no flag and publish nothing.
        switch (se.sensor.getType()) {
            case Sensor.TYPE_PROXIMITY:
                updateProximity(se);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                xT.updateAccel(se);
                xH.updateAccel(se);
                tapDetectorUpdate = true;
                headDetectorUpdate = true;
                break;
            case Sensor.TYPE_GYROSCOPE:
                xH.updateGyro(se);
                headDetectorUpdate = true;
                break;
            case Sensor.TYPE_ACCELEROMETER_UNCALIBRATED:
                xI.updateAccel(se);
                orientationFilterUpdate = true;
                break;
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                xI.updateGyro(se);
                orientationFilterUpdate = true;
                break;
        }

        if (tapDetectorUpdate) {
            tapDetectorUpdate = false;
            DC.setData( 1321,
                    xT.getCount() );
        }

        if (headDetectorUpdate) {
            headDetectorUpdate = false;
            DC.setData( 1322,
                    xH.getGesture() );
        }

        if (orientationFilterUpdate) {
            orientationFilterUpdate = false;
            /* Reorder and negate quaternion components */
            float[] q = xI.getQuaternion();
            // For q = {a, b, c, d}, ids 1323 to 1326 receive -c, d, b and -a.
            DC.setData( 1323, q[2] * -1);
            DC.setData( 1324, q[3]);
            DC.setData( 1325, q[1]);
            DC.setData( 1326, q[0] * -1);
            /* Set calibration status */
            int calibration = (int) xI.getCalibrationStatus();
            // Only the first success status after construction or after calibration() saves the
            // bias; later statuses of 1 are only published.
            if (!mCalibUpdate && calibration == CALIB_XVRSERVICE_SUCCESS) {
                LPM.set_gyrobias(xI.saveGyroBias());
                mCalibUpdate = true;
            }
            DC.setData( 1328, calibration);
            DC.setData( 1329, xI.getStableRatioAcc());
            DC.setData( 1330, xI.getStableRatioGyr());
        }
    }

    /**
     * A rising reading sets proximity to -1 at once and cancels a pending 1. A falling reading sets 1
     * only after 2000 ms. Equal readings change nothing. prev starts at 0, so the first positive
     * reading counts as rising.
     */
    private void updateProximity(SensorEvent event) {
        float cur = event.values[0];
        if (prev < cur) {
            proximity = -1;
            DC.setData( 1320, proximity);
            if (mHandler.hasCallbacks(updateProximityRunnable)) {
                mHandler.removeCallbacks(updateProximityRunnable);
            }
        } else if (prev > cur) {
            // Each falling reading queues another delayed update; a later rise removes all of
            // them, while steady readings leave them to fire.
            mHandler.postDelayed(updateProximityRunnable, DELAY_TIME);
        }
        prev = cur;
    }

    Runnable updateProximityRunnable = new Runnable() {
        public void run() {
            proximity = 1;
            DC.setData( 1320, proximity);
        }
    };

}
