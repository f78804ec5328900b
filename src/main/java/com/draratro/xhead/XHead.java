/*
 * Recognizes head gestures by merging the latest accelerometer and gyroscope readings into one
 * six-value buffer and running native detection on each accelerometer event. Gyroscope events only
 * fill the last three slots, so detection sees the most recent gyro sample. A positive result
 * becomes the current gesture and is held until a timeout clears it to 0. The static block loads
 * the native library and the constructor calls init.
 */
package com.draratro.xhead;

import android.hardware.SensorEvent;

/**
 * 頭部ジェスチャーを識別するクラス
 */
public class XHead {
    private static final int NUM_AXIS=3;
    public static final int NOD = 1;
    public static final int SWING = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;
    public static final int TILT_LEFT = 5;
    public static final int TILT_RIGHT = 6;
    public static final int INIT = 7;

    /**
     * Indexed by gesture code; index 0 names the cleared state.
     */
    public static final String[] TAGS = {
            "NEG", // 0
            "NOD", // 1
            "SWING", // 2
            "LEFT", // 3
            "RIGHT", // 4
            "TILT_L", // 5
            "TILT_R", // 6
            "INIT", // 7
    };

    private long last_ts;
    private int detected_gesture;
    /**
     * Slots 0-2 hold accelerometer values and slots 3-5 hold gyroscope values.
     */
    private float[] mixed = new float[6];

    public XHead() {
        init();
    }
    public void reset() {
        last_ts = System.currentTimeMillis();
        detected_gesture = INIT;
    }
    public void updateAccel(SensorEvent ev) {
        for (int i=0; i<NUM_AXIS; i++) {
            mixed[i] = ev.values[i];
        }

        long current_ts = System.currentTimeMillis();

        // Detection gets the event's own timestamp, while the hold timeout uses wall-clock time.
        int res = detect(mixed, ev.timestamp / 1000000); // ns to ms

        if (res > 0) { // detected gesture
            detected_gesture = res;
            last_ts = current_ts;
        } else {
            // NOD, LEFT and RIGHT clear after more than 1000 ms without a new detection, all other
            // codes including INIT after 1500 ms; for example, NOD detected at 5000 clears on the
            // first later event at 6001.
            switch (detected_gesture) {
                case NOD:
                case LEFT:
                case RIGHT:
                    if (current_ts - last_ts > 1000)
                        detected_gesture = 0;
                    break;
                default:
                    if (current_ts - last_ts > 1500)
                        detected_gesture = 0;
                    break;
            }
        }
    }
    public void updateGyro(SensorEvent ev) {
        for (int i=0; i<NUM_AXIS; i++) {
            mixed[i+3] = ev.values[i];
        }
    }
    public int getGesture() {
        return detected_gesture;
    }

    // jni functions
    private native void init();
    private native void deinit();
    private native int detect(float[] buf, long ts);

    static {
        System.loadLibrary("xhead");
    }

}
