package com.velnenor.xvr;

import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The activity Unity runs in: hosts the Unity player and hands the controller's input to DS4.
 */
public class CustomUnityPlayerActivity extends UnityPlayerActivity implements InputManager.InputDeviceListener {
	/** The DS4 motion report interval to ask for; -1 while unset. */
	static int sens_interval = -1;
	/** The time of the last captured touchpad event. */
	static long touchTimestamp;
	private static CustomUnityPlayerActivity current;
	/** DS4 axis ids 0..7: left stick x/y, right stick x/y, L2, R2, d-pad x/y. */
	private static final int[] AXES = {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
			MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return; // below S the controller service reports instead
		getSystemService(InputManager.class).registerInputDeviceListener(this, null);
		mUnityPlayer.setOnCapturedPointerListener((view, e) -> {
			int n = e.getActionMasked() == MotionEvent.ACTION_UP ? 0 : Math.min(e.getPointerCount(), 2);
			DS4.setTouch(0, n);
			for (int i = 0; i < 2; i++) {
				DS4.setTouch(1 + 3 * i, i < n ? e.getPointerId(i) : 0);
				DS4.setTouch(2 + 3 * i, i < n ? e.getX(i) : 0);
				DS4.setTouch(3 + 3 * i, i < n ? e.getY(i) : 0);
			}
			touchTimestamp = e.getEventTime();
			DS4.setTouch(7, touchTimestamp % 1000000L);
			return true;
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (e.getDevice() != null && DS4.isDS4(e.getDevice()) && e.getKeyCode() < 320 && e.getAction() != KeyEvent.ACTION_MULTIPLE) {
			DS4.setButton(e.getKeyCode(), e.getAction() == KeyEvent.ACTION_DOWN, e.getRepeatCount());
		}
		return super.dispatchKeyEvent(e);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent e) {
		if (e.getDevice() != null && DS4.isDS4(e.getDevice())) {
			for (int i = 0; i < AXES.length; i++) DS4.setAxis(i, e.getAxisValue(AXES[i]));
		}
		return super.dispatchGenericMotionEvent(e);
	}

	@Override
	public void onInputDeviceAdded(int deviceId) {
		InputDevice dev = InputDevice.getDevice(deviceId);
		// the controller shows as two devices (main and touchpad): attach only while nothing is held
		if (dev != null && DS4.isDS4(dev) && DS4.search_DS4()) DS4.updateDevmanager(deviceId);
	}

	@Override
	public void onInputDeviceChanged(int deviceId) {
		onInputDeviceAdded(deviceId);
	}

	@Override
	public void onInputDeviceRemoved(int deviceId) {
		if (DS4.isHeld(deviceId)) DS4.clearDeviceManager();
	}

	static void setPointerCapture(boolean capture) {
		final CustomUnityPlayerActivity a = current;
		a.runOnUiThread(() -> {
			if (capture) a.mUnityPlayer.requestPointerCapture();
			else a.mUnityPlayer.releasePointerCapture();
		});
	}
}
