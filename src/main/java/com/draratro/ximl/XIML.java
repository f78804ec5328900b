/*
 * Estimates head orientation through a native library, feeding it accelerometer and gyroscope
 * readings remapped into one six-value buffer. Gyroscope events only store values, and each
 * accelerometer event drives the native side according to the mode. In HEADTRACKING the buffer
 * goes to nativeUpdate. startCalibration switches to CALIBRATION, where each accelerometer event
 * polls the native status until success or failure reinitializes the native side and returns to
 * tracking.
 */
package com.draratro.ximl;

import android.hardware.SensorEvent;
import android.util.Log;

/**
 * 頭部の向き算出クラス
 */

public class XIML {
	private String TAG = "XIML";
	private static final int NUM_AXIS = 3;
	private static final int NUM_BIAS = 3;
	/**
	 * Gyro bias handed to nativeInit; filled element-wise from the constructor argument and
	 * replaced by the native result after a successful calibration.
	 */
	private float mbias[] = new float[NUM_BIAS];
	private float mixed[] = new float[6];
	private ImlStatus mIml_status;
	
	public enum ImlStatus {
        CALIBRATION,
        HEADTRACKING
	}
	public XIML(float[] bias) {
		mbias[0] = bias[0];
		mbias[1] = bias[1];
		mbias[2] = bias[2];
		nativeInit(System.currentTimeMillis(), mbias);
		mIml_status = ImlStatus.HEADTRACKING;
	}
	public void setQuaternionEst(float p) {
		nativeSetQuaternionEst(p);
	}
	public void reset() {
		nativeReset();
	}
	public void recenter() {
		nativeRecenter();
	}
	public void updateAccel(SensorEvent e) {
		// Axes are remapped as (-z, y, x), so values (1, 2, 3) become (-3, 2, 1); updateGyro uses
		// the same mapping so both halves share one frame.
		mixed[0] = -e.values[2];
		mixed[1] = +e.values[1];
		mixed[2] = +e.values[0];
		if (mIml_status == ImlStatus.CALIBRATION) {
			// Status 2 feeds the sample to calibration; any status not listed drops the sample and
			// stays in CALIBRATION.
			switch(nativeGetCalibrationStatus()) {
			// 進行中
			case 2:
				// The event timestamp is passed in its raw sensor units, without conversion.
				nativeCalibUpdate(mixed, e.timestamp);
				break;
			// 成功
			case 1:
				Log.d(TAG, "updateAccel() calib succuss");
				mbias = nativeSaveGyroBias();
				nativeInit(System.currentTimeMillis(), mbias);
				mIml_status = ImlStatus.HEADTRACKING;
				break;
			// 失敗
			case -1:
				Log.d(TAG, "updateAccel() calib failure");
				// Failure reinitializes with the previous bias, so tracking resumes either way.
				nativeInit(System.currentTimeMillis(), mbias);
				mIml_status = ImlStatus.HEADTRACKING;
				break;
				
			}
			
		} else if (mIml_status == ImlStatus.HEADTRACKING) {
			nativeUpdate(mixed, e.timestamp);
		}
	}
	public void updateGyro(SensorEvent e) {
		mixed[3] = -e.values[2];
		mixed[4] = +e.values[1];
		mixed[5] = +e.values[0];
	}
	public float[] getQuaternion() {
		return nativeGetQuaternion();
	}
	public float getStableRatioAcc() {
		return nativeGetStableRatioAcc();
	}
	public float getStableRatioGyr() {
		return nativeGetStableRatioGyr();
	}
	
	/** 以下キャリブレーションに使用 */  
	public void startCalibration() {
		Log.d(TAG, "startCalibration");
		nativeCalibration();
		mIml_status = ImlStatus.CALIBRATION;
	}
	/**
	 * The native int status is widened to float.
	 */
	public float getCalibrationStatus(){
		return nativeGetCalibrationStatus();
	}
	public float[] saveGyroBias() {
		return nativeSaveGyroBias();
	}
	
	// jni functions
	public static native void nativeInit(long ts, float[] bias);
	public static native void nativeUpdate(float[] buf, long ts);
	public static native void nativeSetQuaternionEst(float p);
	public static native void nativeReset();
	public static native void nativeRecenter();
	public static native float[] nativeGetQuaternion();
	public static native float nativeGetStableRatioAcc();
	public static native float nativeGetStableRatioGyr();

	public static native void nativeCalibration();
	public static native int  nativeGetCalibrationStatus();
	public static native void nativeCalibUpdate(float[] acc, long ts);
	public static native float[] nativeSaveGyroBias();
	
	static {
		System.loadLibrary("ximl");
	}
}
