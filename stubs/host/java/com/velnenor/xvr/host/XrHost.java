// Host side of the XR area (test scope): binds the device-service stand-ins in place of the headset's and the
// controller's packages, registers VR apps and a controller with Robolectric, feeds controller, voice and
// video input to the app as the system would, and runs Unity's calls on a Unity thread (with a Looper, as
// Unity's own) while the main looper is idled, since LPM and DS4 wait there for the main thread.
package com.velnenor.xvr.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.velnenor.ds4.HidSonyDS4Service;
import com.velnenor.ds4.MotionReport;
import com.velnenor.ds4.TouchReport;
import com.velnenor.xvrservice.XvrService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class XrHost {
    public static final int CONTROLLER_ID = 17;
    public static final String CONTROLLER_ADDRESS = "00:11:22:33:44:55";
    public static final String XVR = "com.velnenor.intent.category.XVR";
    public static HidSonyDS4Service ds4Service;
    public static InputService input;
    private static Handler unity;

    /** Binds the headset and controller service stand-ins and the input service stand-in; once per run. */
    public static void install() {
        var app = shadowOf(RuntimeEnvironment.getApplication());
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.velnenor.xvrservice.ACTION_BIND").setPackage("com.velnenor.xvrservice"),
                new ComponentName("com.velnenor.xvrservice", XvrService.class.getName()), new XvrService().onBind(null));
        ds4Service = new HidSonyDS4Service();
        Intent ds4 = new Intent().setClassName("com.android.bluetooth", HidSonyDS4Service.class.getName());
        app.setComponentNameAndServiceForBindServiceForIntent(ds4, ds4.getComponent(), ds4Service.onBind(null));
        input = InputService.install();
    }

    /** Makes startActivity throw for an intent no installed app resolves, as on a device (Robolectric's default is not to). */
    public static void resolveActivities() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** Runs a call on the Unity thread, idling the main looper until it is done; returns its result. */
    public static <T> T onUnityThread(Callable<T> call) throws Exception {
        if (unity == null) {
            HandlerThread t = new HandlerThread("UnityMain");
            t.start();
            unity = new Handler(t.getLooper());
        }
        FutureTask<T> f = new FutureTask<>(call);
        unity.post(f);
        do {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!f.isDone());
        return f.get();
    }

    /** Installs an app with a MAIN activity in the XVR category. */
    public static void addVrApp(String pkg, String label) {
        addApp(pkg, label);
    }

    /** Installs the VR home app (com.velnenor.xperiavr): XVR, VR home and home-helper categories. */
    public static void addVrHome() {
        addApp("com.velnenor.xperiavr", "VR Home", Intent.CATEGORY_VR_HOME, "com.velnenor.intent.category.XVR_HOME_HELPER");
    }

    private static void addApp(String pkg, String label, String... categories) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        var pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(XVR);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        for (String c : categories) f.addCategory(c);
        pm.addIntentFilterForActivity(main, f);
    }

    /** Connects a DS4 as an input device (Android S and above); tells the activity when it runs. */
    public static void connectController() throws Exception {
        input.add(new InputDevice.Builder().setId(CONTROLLER_ID).setName("Wireless Controller")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).setHasSensor(true).build());
        if (UnityPlayer.currentActivity instanceof InputManager.InputDeviceListener) {
            onMain(() -> ((InputManager.InputDeviceListener) UnityPlayer.currentActivity).onInputDeviceAdded(CONTROLLER_ID));
        }
    }

    /** Runs r on the main thread (as the system delivers input there) and waits for it. */
    private static void onMain(Runnable r) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        FutureTask<Void> f = new FutureTask<>(r, null);
        new Handler(Looper.getMainLooper()).post(f);
        f.get();
    }

    /** Pairs a DS4 over Bluetooth for the controller service stand-in (below Android S). */
    public static BluetoothDevice pairController() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice dev = bt.getRemoteDevice(CONTROLLER_ADDRESS);
        shadowOf(bt).setBondedDevices(Collections.singleton(dev));
        ds4Service.controllers.add(CONTROLLER_ADDRESS);
        return dev;
    }

    /** Robolectric's events know their device only when told. */
    private static <E extends InputEvent> E fromController(E e) {
        shadowOf(e).setDevice(InputDevice.getDevice(CONTROLLER_ID));
        return e;
    }

    /** A controller button pressed or released (a KeyEvent keycode). */
    public static void key(int keyCode, boolean down) throws Exception {
        long t = SystemClock.uptimeMillis();
        onMain(() -> UnityPlayer.currentActivity.dispatchKeyEvent(fromController(new KeyEvent(t, t,
                down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode, 0, 0, CONTROLLER_ID, 0, 0, InputDevice.SOURCE_GAMEPAD))));
    }

    /** The controller's sticks, triggers and d-pad: left x/y, right x/y, L2, R2, hat x/y. */
    public static void axes(float lx, float ly, float rx, float ry, float l2, float r2, float hx, float hy) throws Exception {
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        int[] ids = {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
                MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y};
        float[] v = {lx, ly, rx, ry, l2, r2, hx, hy};
        for (int i = 0; i < ids.length; i++) c.setAxisValue(ids[i], v[i]);
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        long t = SystemClock.uptimeMillis();
        onMain(() -> UnityPlayer.currentActivity.dispatchGenericMotionEvent(fromController(MotionEvent.obtain(t, t,
                MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{p}, new MotionEvent.PointerCoords[]{c}, 0, 0, 1, 1,
                CONTROLLER_ID, 0, InputDevice.SOURCE_JOYSTICK, 0))));
    }

    /**
     * Fingers on the touchpad (0 lifts the last; 1 or 2 at x0/y0, x1/y1), delivered as captured pointer events to
     * the Unity view, focused as Unity's is, once the window system grants the capture (DS4.setPointerCapture true).
     */
    public static void touch(int fingers, float x0, float y0, float x1, float y1) throws Exception {
        float[] xy = {x0, y0, x1, y1};
        int n = Math.max(1, fingers);
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        MotionEvent e = fromController(MotionEvent.obtain(t, t, fingers == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                n, p, c, 0, 0, 1, 1, CONTROLLER_ID, 0, InputDevice.SOURCE_TOUCHPAD, 0));
        onMain(() -> {
            View v = UnityPlayer.currentActivity.findViewById(android.R.id.content);
            while (!(v instanceof UnityPlayer)) v = ((android.view.ViewGroup) v).getChildAt(0);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            ReflectionHelpers.callInstanceMethod(v.getViewRootImpl(), "handlePointerCaptureChanged",
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
            v.dispatchCapturedPointerEvent(e);
        });
    }

    /** One accelerometer (m/s²) and gyroscope (rad/s) sample of the controller at time ns. */
    public static void motion(float gx, float gy, float gz, float ax, float ay, float az, long ns) {
        SensorManager sm = InputDevice.getDevice(CONTROLLER_ID).getSensorManager();
        sample(sm, Sensor.TYPE_ACCELEROMETER, ns, ax, ay, az);
        sample(sm, Sensor.TYPE_GYROSCOPE, ns, gx, gy, gz);
    }

    private static void sample(SensorManager sm, int type, long ns, float... values) {
        Sensor sensor = sm.getDefaultSensor(type);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(ns).build(), sensor);
    }

    /** A motion report from the paired controller through the controller service stand-in (below Android S). */
    public static void motionReport(float qx, float qy, float qz, float qw, float gx, float gy, float gz,
                                    float ax, float ay, float az, long ns) throws Exception {
        MotionReport r = new MotionReport();
        r.orientation.x = qx; r.orientation.y = qy; r.orientation.z = qz; r.orientation.w = qw;
        r.angularVelocity.x = gx; r.angularVelocity.y = gy; r.angularVelocity.z = gz;
        r.acceleration.x = ax; r.acceleration.y = ay; r.acceleration.z = az;
        r.timestamp = ns;
        ds4Service.send(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CONTROLLER_ADDRESS), r);
    }

    /** A touchpad report through the controller service stand-in (below Android S): count, then id/x/y twice. */
    public static void touchReport(int count, int id0, int x0, int y0, int id1, int x1, int y1, long ns) throws Exception {
        TouchReport r = new TouchReport();
        r.dataCount = count;
        r.touch0.id = id0; r.touch0.x = x0; r.touch0.y = y0;
        r.touch1.id = id1; r.touch1.x = x1; r.touch1.y = y1;
        r.timestamp = ns;
        ds4Service.send(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CONTROLLER_ADDRESS), r);
    }

    /**
     * Gives the headset its accelerometer, gyroscope (plain and uncalibrated) and proximity sensor. Robolectric
     * keeps one sensor list for every SensorManager, so the controller's SensorManager has the same ones.
     */
    public static void headsetSensors() {
        var sm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER_UNCALIBRATED,
                Sensor.TYPE_GYROSCOPE_UNCALIBRATED, Sensor.TYPE_PROXIMITY}) {
            if (RuntimeEnvironment.getApplication().getSystemService(SensorManager.class).getDefaultSensor(type) == null) {
                Sensor s = ShadowSensor.newInstance(type);
                ReflectionHelpers.setField(s, "mResolution", 0.001f);
                sm.addSensor(s);
            }
        }
    }

    /** One sample (x, y, z; proximity in x) of a headset sensor (Sensor.TYPE_*) at time ns, to its listeners. */
    public static void headset(int type, long ns, float x, float y, float z) {
        sample(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class), type, ns, x, y, z);
    }

    /** The speech recognizer hears text (or fails with error, when text is null). */
    public static void speak(String text, int error) throws Exception {
        var r = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        onMain(() -> {
            if (text == null) r.triggerOnError(error);
            else r.triggerOnResults(b);
        });
    }

    /**
     * Writes a small file at path as the run's video and tells Robolectric's media retriever (which decodes
     * nothing) what a decoder would read from it: duration, colour standard/transfer and the frame.
     */
    public static void makeVideo(String path, long durationMs, int colorStandard, int colorTransfer, int w, int h) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1024]);
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_COLOR_STANDARD, Integer.toString(colorStandard));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_COLOR_TRANSFER, Integer.toString(colorTransfer));
        float s = Math.min(300f / w, 150f / h);
        Bitmap frame = Bitmap.createBitmap(Math.round(w * s), Math.round(h * s), Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addScaledFrame(org.robolectric.shadows.util.DataSource.toDataSource(path), -1, 300, 150, frame);
    }
}
