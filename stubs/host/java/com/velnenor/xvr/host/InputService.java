// Stand-in for Android's input system service (IInputManager) under Robolectric, which offers none for input
// devices: the light, the two vibrators and the accelerometer/gyroscope of the controllers the host adds, so
// that InputDevice's own LightsManager, VibratorManager and SensorManager run as on a device. It keeps the
// light colour and the vibration last asked for, and counts the open light sessions. (Robolectric shadows
// registerListener on every SensorManager, the input device's too: XrHost feeds samples through that shadow.)
package com.velnenor.xvr.host;

import android.hardware.Sensor;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.hardware.input.InputSensorInfo;
import android.hardware.lights.Light;
import android.hardware.lights.LightState;
import android.os.CombinedVibration;
import android.util.SparseArray;
import android.view.InputDevice;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Collections;

public class InputService {
    public volatile Integer lightColor;
    public volatile CombinedVibration vibration;
    public volatile int lightSessions;

    private static InputSensorInfo sensor(int type, int deviceId) {
        return new InputSensorInfo("DS4 " + type, "stand-in", 1, type, type, 100, 0.001f, 0, 5000, 0, 0, "", "", 100000, 0, deviceId);
    }

    /** Puts this service under InputManagerGlobal in place of Robolectric's empty one. */
    public static InputService install() {
        InputService s = new InputService();
        IInputManager im = (IInputManager) Proxy.newProxyInstance(IInputManager.class.getClassLoader(), new Class<?>[]{IInputManager.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getVibratorIds": return new int[]{1, 2};
                case "vibrateCombined": s.vibration = (CombinedVibration) a[1]; return null;
                case "getLights": return Collections.singletonList(new Light(1, "light bar", 0, Light.LIGHT_TYPE_INPUT, Light.LIGHT_CAPABILITY_COLOR_RGB));
                case "openLightSession": s.lightSessions++; return null;
                case "closeLightSession": s.lightSessions--; return null;
                case "setLightStates": s.lightColor = ((LightState[]) a[2])[0].getColor(); return null;
                case "getSensorList": return new InputSensorInfo[]{sensor(Sensor.TYPE_ACCELEROMETER, (int) a[0]), sensor(Sensor.TYPE_GYROSCOPE, (int) a[0])};
                case "registerVibratorStateListener": return true;
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == a[0];
            }
            Class<?> r = m.getReturnType();
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : r == float.class ? (Object) 0f : null;
        });
        InputManagerGlobal.createTestSession(im);
        InputDevice.getDeviceIds(); // sets up the (empty) device list
        return s;
    }

    /** A device the system now knows (InputDevice.getDevice/getDeviceIds). */
    public void add(InputDevice d) {
        ReflectionHelpers.<SparseArray<InputDevice>>getField(InputManagerGlobal.getInstance(), "mInputDevices").put(d.getId(), d);
    }
}
