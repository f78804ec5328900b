package com.velnenor.xvr;

/**
 * The process-wide float slots that DS4, GestureService and Voice write and Unity polls.
 * Slots: 0-319 button state, 320-639 change flag, 640-959 cancel flag, 960-1279 repeat count,
 * 1280-1287 axes, 1288-1303 motion, 1304-1311 touch, 1320 proximity, 1321 tap count,
 * 1322 head gesture, 1323-1326 head quaternion, 1328-1330 calibration, 1336 voice status.
 */
public class DC {
	private static final float[] data = new float[1337];

	public static synchronized float getData(int index) {
		return data[index];
	}

	public static synchronized void setData(int index, float value) {
		data[index] = value;
	}
}
