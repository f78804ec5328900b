// Stand-in for Android's input system service (IInputManager) under Robolectric, which offers none for input
// devices: lights, vibrators and sensors of the controllers the host adds, so that InputDevice's own
// LightsManager, VibratorManager and SensorManager run as on a device. It keeps the light colour and the
// vibration last asked for, and hands the host's sensor samples to the registered listeners.
package com.velnenor.xvr.host;

import android.hardware.Sensor;
import android.hardware.input.IInputManager;
import android.hardware.input.IInputSensorEventListener;
import android.hardware.input.InputManagerGlobal;
import android.hardware.input.InputSensorInfo;
import android.hardware.lights.Light;
import android.hardware.lights.LightState;
import android.os.CombinedVibration;
import android.os.RemoteException;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InputService {
    public volatile Integer lightColor;
    public volatile CombinedVibration vibration;
    private final List<IInputSensorEventListener> listeners = new CopyOnWriteArrayList<>();
    private final InputSensorInfo[] sensors = {
            sensor("accelerometer", Sensor.TYPE_ACCELEROMETER, 0.01f),
            sensor("gyroscope", Sensor.TYPE_GYROSCOPE, 0.001f)};

    private static InputSensorInfo sensor(String name, int type, float resolution) {
        return new InputSensorInfo(name, "stand-in", 1, type, type, 100, resolution, 0, 5000, 0, 0, "", "", 100000, 0, type);
    }

    /** Puts this service under InputManagerGlobal in place of Robolectric's empty one. */
    public static InputService install() {
        InputService s = new InputService();
        IInputManager im = (IInputManager) Proxy.newProxyInstance(IInputManager.class.getClassLoader(), new Class<?>[]{IInputManager.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getVibratorIds": return new int[]{1, 2};
                case "vibrateCombined": s.vibration = (CombinedVibration) a[1]; return null;
                case "getLights": return Collections.singletonList(new Light(1, "light bar", 0, Light.LIGHT_TYPE_INPUT, Light.LIGHT_CAPABILITY_COLOR_RGB));
                case "setLightStates": s.lightColor = ((LightState[]) a[2])[0].getColor(); return null;
                case "getSensorList": return s.sensors;
                case "registerSensorListener": return s.listeners.add((IInputSensorEventListener) a[0]);
                case "unregisterSensorListener": return s.listeners.remove(a[0]);
                case "enableSensor": case "flushSensor": case "registerVibratorStateListener": return true;
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == a[0];
            }
            Class<?> r = m.getReturnType();
            return r == boolean.class ? false : r == int.class ? 0 : r == long.class ? 0L : r == float.class ? 0f : null;
        });
        InputManagerGlobal.createTestSession(im);
        return s;
    }

    /** One sample of a controller sensor (Sensor.TYPE_*), as the device reports it. */
    public void send(int deviceId, int type, long timestampNs, float... values) throws RemoteException {
        for (IInputSensorEventListener l : listeners) l.onInputSensorChanged(deviceId, type, 3, timestampNs, values);
    }
}
