/*
 * Connects a game controller to static calls made through UnityPlayer, with two paths chosen by
 * Build.VERSION.SDK_INT. On Android S and above it finds the controller as an InputDevice by name
 * and drives its LightsManager and VibratorManager, plus a DS4SensorManager. Below S it binds a
 * DS4Service, whose Handler messages and broadcast intents deliver motion and touch reports. Both
 * paths pass motion to DC keys 1288–1298 and touch to keys 1304–1311, which the getters read back.
 * Button state uses four key bands per id, at offsets 0, 320, 640 and 960. enable() must run
 * before disable(), and both run their work on the UI thread of UnityPlayer.currentActivity.
 */
package com.velnenor.xvr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.lights.Light;
import android.hardware.lights.LightState;
import android.hardware.lights.LightsManager;
import android.hardware.lights.LightsRequest;
import android.os.Build;
import android.os.CombinedVibration;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.VibratorManager;
import android.util.Log;
import android.view.InputDevice;

import com.velnenor.ds4.MotionReport;
import com.velnenor.ds4.TouchReport;
import com.unity3d.player.UnityPlayer;

public class DS4 {

	static final String TAG = "DS4";
	private static final String ACTION_DS4_CONNECTED = "com.velnenor.ds4.action.DS4_CONNECTED";
	private static final String ACTION_DS4_DISCONNECTED = "com.velnenor.ds4.action.DS4_DISCONNECTED";
	private static final String ACTION_DS4_CHARGING_STATE_CHANGED = "com.velnenor.ds4.action.DS4_CHARGING_STATE_CHANGED";
	private static final String ACTION_DS4_BATTERY_STATE_CHANGED = "com.velnenor.ds4.action.DS4_BATTERY_STATE_CHANGED";
	/**
	 * Cleared after the first service connection that finds a matching bonded device, so the
	 * handler resets rotation only once per process; later connections reset through
	 * ACTION_DS4_CONNECTED instead.
	 */
	private static boolean mFirstFlag = true;

	// below for Android S and above
	private static InputDevice mDs4InputDev = null;
	private static LightsManager light_manager;
	private static LightsManager.LightsSession session;
	private static VibratorManager vib_manager;
	private static DS4SensorManager sens_manager;

	// below for versions before Android S
	private static BluetoothAdapter mBTAdapter;
	private static DS4Service mDs4Svc;
	private static BluetoothDevice mDs4Device = null;
	private static MotionReport mMotion = null;
	private static TouchReport mTouch = null;

	@SuppressLint("HandlerLeak")
	private static final Handler mHandler = new Handler(){
		// The report cases copy each field into consecutive DC keys, in the same order that
		// getMotion and getTouch return them.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case DS4Service.ON_SERVICE_CONNECTED:
				// Takes the first bonded device for which getDS4No is non-negative; the inner
				// break leaves only the for loop, and if none matches, mDs4Device keeps its
				// earlier value.
				for( BluetoothDevice dev : mBTAdapter.getBondedDevices() ){
					if( mDs4Svc.getDS4No(dev) < 0 ) continue;

					mDs4Device = dev;
					Log.d(TAG, "Found");
					if (mFirstFlag) {
						doResetRotation();
						mFirstFlag = false;
					}
					break;
				}
				break;
			case DS4Service.ON_MOTION_REPORT:
				mMotion = (MotionReport)msg.obj;
				DC.setData(1288, mMotion.orientation.x);
				DC.setData(1289, mMotion.orientation.y);
				DC.setData(1290, mMotion.orientation.z);
				DC.setData(1291, mMotion.orientation.w);
				DC.setData(1292, mMotion.angularVelocity.x);
				DC.setData(1293, mMotion.angularVelocity.y);
				DC.setData(1294, mMotion.angularVelocity.z);
				DC.setData(1295, mMotion.acceleration.x);
				DC.setData(1296, mMotion.acceleration.y);
				DC.setData(1297, mMotion.acceleration.z);
				// Only the remainder modulo 1,000,000 is passed, e.g. 123,456,789 gives 456,789;
				// values under 2^24 stay exact if they are held as a float.
				DC.setData(1298, mMotion.timestamp%1000000L);
				break;
			case DS4Service.ON_TOUCH_REPORT:
				mTouch = (TouchReport)msg.obj;
				DC.setData(1304, mTouch.dataCount);
				DC.setData(1305, mTouch.touch0.id);
				DC.setData(1306, mTouch.touch0.x);
				DC.setData(1307, mTouch.touch0.y);
				DC.setData(1308, mTouch.touch1.id);
				DC.setData(1309, mTouch.touch1.x);
				DC.setData(1310, mTouch.touch1.y);
				DC.setData(1311, mTouch.timestamp%1000000L);
				break;
			}
		}
	};

	private static final BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
				// Only the Bluetooth state action is registered on S and above, so the four DS4
				// action branches below can fire only on older versions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					if (state == BluetoothAdapter.STATE_ON) {
							// Acquires the device only when none is held; search_DS4 also returns
							// false when one is held, so an existing device and its managers are
							// kept.
							if ((mDs4InputDev == null) && (search_DS4())) {
								light_manager = mDs4InputDev.getLightsManager();
								vib_manager = mDs4InputDev.getVibratorManager();
								sens_manager = new DS4SensorManager();
								sens_manager.updateDS4Sensor(mDs4InputDev);
							}
					} else if (state == BluetoothAdapter.STATE_OFF) {
							// Bluetooth off drops every device handle and stops the sensor
							// listeners before releasing the sensor manager; unlike disable(), it
							// also resets CustomUnityPlayerActivity.sens_interval.
							mDs4InputDev = null;
							light_manager = null;
							vib_manager = null;
							if (sens_manager != null) {
								sens_manager.clearDS4Sensor();
							}
							sens_manager = null;
	                        CustomUnityPlayerActivity.sens_interval = -1;
					}
				} else {
					// Below S the service binding follows the adapter: it is bound when Bluetooth
					// turns on and unbound when it turns off.
					if(state == BluetoothAdapter.STATE_ON){
						mDs4Svc.bindService();
					}else if(state == BluetoothAdapter.STATE_OFF){
						mDs4Svc.unbindService();
					}
				}
			}else if(ACTION_DS4_CONNECTED.equals(action)){
				Log.d(TAG, "Connected");
				// The connect intent carries the device, and each connection resets the
				// orientation through the service.
				mDs4Device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				doResetRotation();
			}else if(ACTION_DS4_DISCONNECTED.equals(action)){
				Log.d(TAG, "Disconnected");
				// Clearing the reports makes the pre-S getters return null and their timestamps 0,
				// and the stored keys are zeroed as well.
				mDs4Device = null;
				mMotion = null;
				mTouch = null;
				resetMotionTouch();
			}else if(ACTION_DS4_CHARGING_STATE_CHANGED.equals(action)){
				Log.d(TAG, "Charging state changed");
			}else if(ACTION_DS4_BATTERY_STATE_CHANGED.equals(action)){
				Log.d(TAG, "Battery state changed");
			}
		}
	};

	/**
	 * Matches purely by InputDevice name: either of the two exact names counts, and any other
	 * name, including a case variant, returns false.
	 */
	protected static boolean isDS4(InputDevice dev){
		if (( dev.getName().equals("Wireless Controller Touchpad")) || ( dev.getName().equals("Wireless Controller"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true only when it newly acquires a device: if one is already held it returns false
	 * without searching, otherwise it stores the first device whose id matches isDS4.
	 */
	protected static boolean search_DS4(){
		if(mDs4InputDev != null){
			return false;
		}else {
			for (int device_id : InputDevice.getDeviceIds()) {
				// Support products
				if (isDS4(InputDevice.getDevice(device_id))) {
					mDs4InputDev = InputDevice.getDevice(device_id);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Registers the receiver for Bluetooth state on every version. On S and above it tries to
	 * acquire the controller at once. Below S it also listens for the four DS4 actions, and binds
	 * DS4Service immediately only when Bluetooth is already on; otherwise binding waits for
	 * STATE_ON.
	 */
	public static void enable(){
		final Activity activity = (Activity)UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.d(TAG, "enable()");
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					if (search_DS4()) {
						light_manager = mDs4InputDev.getLightsManager();
						vib_manager = mDs4InputDev.getVibratorManager();
						sens_manager = new DS4SensorManager();
						sens_manager.updateDS4Sensor(mDs4InputDev);
					}
				} else {
					intentFilter.addAction(ACTION_DS4_CONNECTED);
					intentFilter.addAction(ACTION_DS4_DISCONNECTED);
					intentFilter.addAction(ACTION_DS4_CHARGING_STATE_CHANGED);
					intentFilter.addAction(ACTION_DS4_BATTERY_STATE_CHANGED);

					mBTAdapter = BluetoothAdapter.getDefaultAdapter();
					mDs4Svc = new DS4Service(activity, mHandler);
					if (mBTAdapter.isEnabled()) {
						mDs4Svc.bindService();
					}
				}
				activity.registerReceiver(mReceiver, intentFilter);
			}
		});
	}

	/**
	 * Undoes enable() by releasing the S+ device and its sensor listeners, or by unbinding the
	 * service below S, then unregisters the receiver, which throws IllegalArgumentException if
	 * enable() never registered it.
	 */
	public static void disable(){
		final Activity activity = (Activity)UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.d(TAG, "disable()");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					mDs4InputDev = null;
					light_manager = null;
					vib_manager = null;
					if (sens_manager != null) {
						sens_manager.clearDS4Sensor();
					}
					sens_manager = null;
				} else {
					mDs4Svc.unbindService();
				}
				activity.unregisterReceiver(mReceiver);
			}
		});
	}

	/**
	 * Index 0 maps to key 1288; DS4SensorManager uses indexes 0–10, so index 10 lands on the
	 * timestamp key 1298.
	 */
	protected static void setMotion(int index, float value){
		DC.setData(index + 1288, value);
	}

	/**
	 * Returns ten values: orientation x, y, z, w, then angular velocity x, y, z, then acceleration
	 * x, y, z. On S and above it always returns an array read from keys 1288–1297, holding
	 * whatever those keys contain; below S it returns null until a motion report arrives.
	 */
	public static float[] getMotion(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return new float[]{
					DC.getData(1288),
					DC.getData(1289),
					DC.getData(1290),
					DC.getData(1291),
					DC.getData(1292),
					DC.getData(1293),
					DC.getData(1294),
					DC.getData(1295),
					DC.getData(1296),
					DC.getData(1297)
			};
		} else {
			if (mMotion == null) return null;
			return new float[]{
					mMotion.orientation.x, mMotion.orientation.y, mMotion.orientation.z, mMotion.orientation.w,
					mMotion.angularVelocity.x, mMotion.angularVelocity.y, mMotion.angularVelocity.z,
					mMotion.acceleration.x, mMotion.acceleration.y, mMotion.acceleration.z
			};
		}
	}

	/**
	 * On S and above this is the raw SensorEvent timestamp, -1 until the first sensor event; below
	 * S it is the report timestamp, or 0 when no report is held. Unlike key 1298, it is not
	 * reduced modulo 1,000,000.
	 */
	public static long getMotionTimestamp(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return DS4SensorManager.motionTimestamp;
		} else {
			if(mMotion == null) return 0;
			return mMotion.timestamp;
		}
	}

	/**
	 * Index 0 maps to key 1304, the touch count, and index 7 maps to key 1311, the touch
	 * timestamp.
	 */
	protected static void setTouch(int index, float value){
		DC.setData(index + 1304, value);
	}

	/**
	 * Returns seven ints: the touch count, then id, x and y for the first touch and for the
	 * second. On S and above the int cast truncates stored values toward zero; below S it returns
	 * null until a touch report arrives.
	 */
	public static int[] getTouch(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return new int[]{
					(int)DC.getData(1304),
					(int)DC.getData(1305),
					(int)DC.getData(1306),
					(int)DC.getData(1307),
					(int)DC.getData(1308),
					(int)DC.getData(1309),
					(int)DC.getData(1310)
			};
		} else {
			if (mTouch == null) return null;
			return new int[]{
					mTouch.dataCount,
					mTouch.touch0.id, mTouch.touch0.x, mTouch.touch0.y,
					mTouch.touch1.id, mTouch.touch1.x, mTouch.touch1.y
			};
		}
	}

	public static long getTouchTimestamp(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return CustomUnityPlayerActivity.touchTimestamp;
		} else {
			if(mTouch == null) return 0;
			return mTouch.timestamp;
		}
	}

	/**
	 * Zeroes motion keys 1288–1303 and touch keys 1304–1311; the 16-step motion loop covers the
	 * ten values, the timestamp key 1298 and the five keys after it.
	 */
	protected static void resetMotionTouch(){
		for(int i=0;i<16;i++){
			setMotion(i, 0);
		}
		for(int i=0;i<8;i++){
			setTouch(i, 0);
		}
	}

	public static float getAxis(int id){
		return DC.getData(1280 + id);
	}

	static void setAxis(int id, float value){
		DC.setData(1280 + id, value);
	}

	/**
	 * Returns 1 only when key id holds exactly 1; any other value reads as 0.
	 */
	public static float getButton(int id){
		if(DC.getData(0 + id) == 1){
			return 1;
		}else{
			return 0;
		}
	}

	/**
	 * Consumes the change flag at 320 + id: if the flag is set it is cleared, and 1 is returned
	 * only when the button is now down. getButtonUp clears the same flag, so after setButton(5,
	 * true, 0) changes key 5 from 0 to 1, getButtonDown(5) returns 1 and a following
	 * getButtonUp(5) returns 0.
	 */
	public static float getButtonDown(int id){
		if(DC.getData(320 + id) == 1){
			DC.setData(320 + id, 0);
			if(DC.getData(0 + id) == 1){
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Mirror of getButtonDown: it returns 1 for a pending change whose current state is 0, and it
	 * also consumes the flag.
	 */
	public static float getButtonUp(int id){
		if(DC.getData(320 + id) == 1){
			DC.setData(320 + id, 0);
			if(DC.getData(0 + id) == 0){
				return 1;
			}
		}
		return 0;
	}

	public static float getButtonRepeatCount(int id){
		return DC.getData(960 + id);
	}

	/**
	 * Marks key 640 + id so that the next state change in setButton raises no change flag; that
	 * change then clears the mark.
	 */
	public static void cancelButton(int id){
		DC.setData(640 + id, 1);
	}

	/**
	 * Drops a pending change without reporting it as down or up.
	 */
	public static void clearButton(int id){
		DC.setData(320 + id, 0);
	}

	/**
	 * On a real state change it either consumes a pending cancel or raises the change flag, then
	 * stores the new state. Repeating the same state leaves the change flag untouched. repeatCount
	 * is written on every call, even when the state is unchanged.
	 */
	static void setButton(int id, boolean pressed, int repeatCount){
		if(DC.getData(0 + id) != (pressed ? 1 : 0)){
			if(DC.getData(640 + id) == 1){
				DC.setData(640 + id, 0);
			}else{
				DC.setData(320 + id, 1);
			}
			DC.setData(0 + id, pressed ? 1 : 0);
		}
		DC.setData(960 + id, repeatCount);
	}

	/**
	 * Clamps each channel to 0–255, so (300, -5, 128) becomes (255, 0, 128).
	 */
	public static void setLightBar(int r, int g, int b){
		if (r < 0) r = 0;
		else if (r > 255) r = 255;
		if (g < 0) g = 0;
		else if (g > 255) g = 255;
		if (b < 0) b = 0;
		else if (b > 255) b = 255;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Needs a held device with at least one light; each call replaces the session, and
			// only lights of type LIGHT_TYPE_INPUT get the colour.
			if (light_manager != null && light_manager.getLights().size() != 0) {
				// Only the last session stays open (closing it hands the light back to the system).
				if (session != null) session.close();
				session = light_manager.openSession();
				LightsRequest.Builder requestBuilder = new LightsRequest.Builder();
				LightState.Builder stateBuilder = new LightState.Builder();
				for (Light light : light_manager.getLights()) {
					if (light.getType() == Light.LIGHT_TYPE_INPUT) {
						requestBuilder.addLight(light, stateBuilder.setColor(Color.rgb(r, g, b)).build());
					}
					LightsRequest request = requestBuilder.build();
					session.requestLights(request);
				}
			}
		} else {
			// Below S the colour goes through DS4Service to the device set by the handler or by
			// the connect intent; a false return is only logged.
			if (mDs4Device == null) {
				Log.d(TAG, "DS4 is disconnected");
			} else if (!mDs4Svc.setLightBar(mDs4Device, r, g, b)) {
				Log.d(TAG, "Fail Set Light Bar");
			}
		}
	}

	/**
	 * Clamps both values to 0–255, then uses them as vibration amplitudes on S and above, or
	 * passes them to DS4Service below S.
	 */
	public static void setMotor(int L, int R){
		if (L < 0) L = 0;
		else if (L > 255) L = 255;
		if (R < 0) R = 0;
		else if (R > 255) R = 255;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (vib_manager != null && vib_manager.getVibratorIds().length != 0) {
				// R comes first, so the first id from getVibratorIds gets R and the second gets L;
				// e.g. setMotor(300, 0) clamps to L=255 and R=0, skips the first vibrator, and
				// gives the second a 100 ms pulse at 255.
				int[] vals = {R, L};
				boolean valid = false;
				CombinedVibration.ParallelCombination combination = CombinedVibration.startParallel();
				int index = 0;
				for (int id : vib_manager.getVibratorIds()) {
					// A zero value adds no vibrator, since createOneShot rejects an amplitude of
					// 0.
					if (vals[index] != 0) {
						combination.addVibrator(id, VibrationEffect.createOneShot(100, vals[index]));
						valid = true;
					}
					index++;
				}
				// When both values are 0 nothing was added, so setMotor(0, 0) sends no vibration.
				if (valid) {
					vib_manager.vibrate(combination.combine());
				}
			}
		} else {
			if (mDs4Device == null) {
				Log.d(TAG, "DS4 is disconnected");
			} else if (!mDs4Svc.setMotor(mDs4Device, L, R)) {
				Log.d(TAG, "Fail Set Motor");
			}
		}
	}

	/**
	 * The request is forwarded only on S and above with a held device; otherwise it is ignored or
	 * logged.
	 */
	public static void setPointerCapture(boolean capture){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (mDs4InputDev != null) {
				CustomUnityPlayerActivity.setPointerCapture(capture);
			}
		} else {
			Log.d(TAG, "Android R not supported");
		}
	}

	public static void resetRotation(){
		doResetRotation();
	}

	/**
	 * On S and above with a sensor manager, it restarts the gyro orientation and returns.
	 * Otherwise it goes through DS4Service: first it disables the tilt filter, then it resets
	 * orientation, and each step runs only if the previous one returned true. Only the pre-S paths
	 * set mDs4Device, so the S+ fall-through only logs.
	 */
	private static void doResetRotation(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (sens_manager != null) {
				sens_manager.resetCube();
				return;
			}
		}
		if (mDs4Device == null) {
			Log.d(TAG, "DS4 is disconnected");
		} else if (!mDs4Svc.setTiltCollectionFilter(mDs4Device, false)) {
			Log.d(TAG, "Fail Set Tilt Collection Filter (Disable)");
		} else if (!mDs4Svc.resetOrientation(mDs4Device)) {
			Log.d(TAG, "Fail Reset Orientation");
		}
	}

	/**
	 * Replaces the held device by id and builds fresh light and vibrator handles, plus a new
	 * sensor manager registered at SENSOR_DELAY_GAME.
	 */
	protected static void updateDevmanager(int device_id) {
		mDs4InputDev = InputDevice.getDevice(device_id);
		light_manager = mDs4InputDev.getLightsManager();
		vib_manager = mDs4InputDev.getVibratorManager();
		sens_manager = new DS4SensorManager();
		sens_manager.updateDS4Sensor(mDs4InputDev);
	}

	/**
	 * The sampling period is passed to registerListener instead of SENSOR_DELAY_GAME.
	 */
	protected static void updateDevmanager(int device_id, int samplingPeriodUs) {
		mDs4InputDev = InputDevice.getDevice(device_id);
		light_manager = mDs4InputDev.getLightsManager();
		vib_manager = mDs4InputDev.getVibratorManager();
		sens_manager = new DS4SensorManager();
		sens_manager.updateDS4Sensor(mDs4InputDev, samplingPeriodUs);
	}

	/**
	 * True only when a device is held and its id equals device_id.
	 */
	static boolean isHeld(int device_id){
		return mDs4InputDev != null && mDs4InputDev.getId() == device_id;
	}

	/**
	 * Performs the same release as disable() on S and above, without touching the receiver or
	 * sens_interval.
	 */
	protected static void clearDeviceManager(){
		mDs4InputDev = null;
		light_manager = null;
		vib_manager = null;
		if (sens_manager != null) {
			sens_manager.clearDS4Sensor();
		}
		sens_manager = null;
	}

}
