/*
 * Counts taps by collecting accelerometer samples in batches of 16 and passing each full batch to
 * native detection. A positive count latches until getCountDirect or clearCount releases it, and
 * getCount reads it without releasing.
 */
package com.draratro.xtap;

import android.hardware.SensorEvent;

/**
 * XTapライブラリを使用してNUM_AXIS軸の加速度値から、タップ回数を検出するクラス。
 */
public class XTap {
    private static final int NUM_AXIS=3;
    private static final int RECOG_STEP=16; // detection step
	/**
	 * Sample k occupies indices k*3 to k*3+2, 48 floats in all.
	 */
	private float ringbuf[] = new float[NUM_AXIS * RECOG_STEP];
	private int count;
	private boolean detected;
	private int tap_count;
    public XTap() {
        init();
    }
    public void reset() {
        count = 0;
        tap_count = 0;
        detected = false;
    }
    public void updateAccel(SensorEvent ev) {
        // While a count is latched, samples are dropped, not buffered.
        if (detected) {
            return;
        }
        for (int i=0; i<NUM_AXIS; i++) {
            ringbuf[count * NUM_AXIS + i] = ev.values[i];
        }
        if (++count == RECOG_STEP) {
            // Reduced modulo 4, so 5 becomes 1; only positive results latch.
            tap_count = detect(ringbuf) % 4;
            if (tap_count > 0) {
                detected = true;
            }
            // Reset after every batch, so batches never overlap.
            count = 0;
        }
    }
    public int getCountDirect() {
        if (detected) {
            detected = false;
            return tap_count;
        }
        return 0;
    }
    public int getCount() {
        if (detected)
            return tap_count;
        else
            return 0;
    }

    // clear count
    public void clearCount() {
        detected = false;
    }
    // jni functions
    private native void init();
    private native void deinit();
    private native int detect(float[] buf);

    static {
        System.loadLibrary("xtap");
    }

}
