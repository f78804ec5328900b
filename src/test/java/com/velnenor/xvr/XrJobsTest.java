/*
 * Drives the XR helper classes through XrHost, which is installed before each test and feeds key,
 * axis, motion, touch, sensor, speech and package events. The test then checks what the
 * Unity-facing static calls return and what they leave on the host. Calls that must run where
 * Unity would make them are wrapped in onUnityThread, which hands their result back to the test.
 * Some reads, such as DS4.getAxis and Gesture.getProximity, are made straight from the test
 * thread.
 */
package com.velnenor.xvr;

import static com.velnenor.xvr.host.XrHost.onUnityThread;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.galratix.app.ActivityTestBase;
import com.velnenor.xvr.host.XrHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class XrJobsTest extends ActivityTestBase {
    @Before
    public void host() {
        XrHost.install();
    }

    @Test
    public void ds4InputReachesUnity() throws Exception {
        // A controller is connected before DS4.enable so that the events sent afterwards are read
        // back through DS4.
        XrHost.connectController();
        onUnityThread(() -> { DS4.enable(); return null; });
        XrHost.key(KeyEvent.KEYCODE_BUTTON_A, true);
        assertEquals(1f, onUnityThread(() -> DS4.getButton(KeyEvent.KEYCODE_BUTTON_A)), 0);
        assertEquals(1f, onUnityThread(() -> DS4.getButtonDown(KeyEvent.KEYCODE_BUTTON_A)), 0);
        // Axes are read in the order they are passed: index 1 is the second value, -0.25, and
        // index 4 is the fifth value, 1.
        XrHost.axes(0.5f, -0.25f, 0, 0, 1, 0, 0, 1);
        assertEquals(-0.25f, DS4.getAxis(1), 0);
        assertEquals(1f, DS4.getAxis(4), 0);
        // Timestamps of 1 ms and 11 ms give the second sample a 10 ms step; in the result, the 9.8
        // input reads back as 0.98 in slot 8.
        XrHost.motion(0, 0, 0, 0, 9.8f, 0, 1_000_000);
        XrHost.motion(0, 0, 1.0f, 0, 9.8f, 0, 11_000_000);
        float[] m = onUnityThread(DS4::getMotion);
        assertEquals(1f, m[6], 0);
        assertEquals(0.98f, m[8], 1e-6);
        assertTrue(m[2] > 0); // turned about z
        // With two light-bar colours in a row, the host keeps the second one, with 300 clamped to
        // 255, which gives rgb(255, 0, 64).
        onUnityThread(() -> { DS4.setPointerCapture(true); DS4.setLightBar(0, 0, 255); DS4.setLightBar(300, 0, 64); DS4.setMotor(10, 200); DS4.resetRotation(); return null; });
        XrHost.touch(1, 100, 200, 0, 0);
        // The five touch arguments come back with a 0 inserted after the first and another
        // appended at the end.
        assertArrayEquals(new int[]{1, 0, 100, 200, 0, 0, 0}, DS4.getTouch());
        assertEquals(Color.rgb(255, 0, 64), (int) XrHost.input.lightColor);
        assertEquals(1, XrHost.input.lightSessions); // the earlier colour's session is closed
        assertNotNull(XrHost.input.vibration);
        XrHost.motion(0, 0, 0, 0, 9.8f, 0, 21_000_000);
        assertEquals(1f, DS4.getMotion()[3], 0);
        onUnityThread(() -> { DS4.disable(); return null; });
        onUnityThread(() -> { DS4.setLightBar(0, 255, 0); DS4.setMotor(10, 200); return null; }); // no controller: nothing to do
    }

    @Test
    public void lpmKeepsSettingsInTheHeadsetService() throws Exception {
        // Each LPM value read back equals the one written in the same block.
        onUnityThread(() -> {
            LPM.set_brightnesslevel(7);
            LPM.set_ipd(63.5f);
            LPM.set_gyrobias(new float[]{0.1f, 0.2f, 0.3f});
            LPM.save_iqmode(2);
            LPM.set_naturalmode(1);
            assertEquals(7, LPM.get_brightnesslevel());
            assertEquals(63.5f, LPM.get_ipd(), 0);
            assertArrayEquals(new float[]{0.1f, 0.2f, 0.3f}, LPM.get_gyrobias(), 0);
            assertEquals(2, LPM.load_iqmode());
            assertEquals(1, LPM.get_naturalmode());
            assertNotNull(LPM.get_version());
            assertTrue(LPM.connect());
            return null;
        });
    }

    @Test
    public void gestureTracksTheHead() throws Exception {
        // Headset sensors are registered first so that the events below reach Gesture.
        XrHost.headsetSensors();
        // A zero gyro bias keeps bias subtraction out of the rates fed in below.
        onUnityThread(() -> { LPM.set_gyrobias(new float[3]); Gesture.init(); Gesture.enable(); return null; });
        // This sends 16 accelerometer samples 5 ms apart, all 9.8 except a single 20 at i == 8.
        for (int i = 0; i < 16; i++) XrHost.headset(Sensor.TYPE_ACCELEROMETER, i * 5_000_000L, 0, 0, i == 8 ? 20 : 9.8f);
        assertEquals(1f, DC.getData(1321), 0);
        XrHost.headset(Sensor.TYPE_GYROSCOPE, 100_000_000L, 0, 2f, 0);
        XrHost.headset(Sensor.TYPE_ACCELEROMETER, 100_000_000L, 0, 0, 9.8f);
        assertEquals("LEFT", Gesture.getHeadGestureName((int) DC.getData(1322)));
        // An uncalibrated rate of 1 on the first axis over the 0.5 s between the two accelerometer
        // samples gives 0.5 rad, and sin(0.25) is the sine of half that angle.
        XrHost.headset(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, 0, 1f, 0, 0);
        XrHost.headset(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED, 1_000_000_000L, 9.8f, 0, 0);
        XrHost.headset(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED, 1_500_000_000L, 9.8f, 0, 0);
        assertEquals(Math.sin(0.25), DC.getData(1324), 1e-4); // yawed half a radian: Unity y
        XrHost.headset(Sensor.TYPE_PROXIMITY, 0, 5, 0, 0);
        // A proximity reading of 5 reads back as -1.
        assertEquals(-1, Gesture.getProximity());
        // Calibration receives a constant rate of (0.01, 0.02, 0.03) and 201 samples over 1 s; the
        // bias comes back with the axes reversed and the first negated, as (-0.03, 0.02, 0.01).
        onUnityThread(() -> { Gesture.startCalibration(); return null; });
        XrHost.headset(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, 0, 0.01f, 0.02f, 0.03f);
        for (int i = 0; i <= 200; i++) XrHost.headset(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED, i * 5_000_000L, 9.8f, 0, 0);
        assertEquals(1f, DC.getData(1328), 0);
        assertArrayEquals(new float[]{-0.03f, 0.02f, 0.01f}, onUnityThread(LPM::get_gyrobias), 1e-6f);
        onUnityThread(() -> { Gesture.disable(); return null; });
    }

    @Test
    public void hdrSurfaceSitsInTheUnityView() throws Exception {
        // The Unity view is the first child of the content frame, and the HDR view is checked as
        // its last child.
        ViewGroup unity = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Creating the HDR view switches LPM's brightness table to "HDR", and removing it switches
        // the table back to "SDR".
        onUnityThread(() -> { HdrViewHelper.createHdrView(1, 2, true, true); return null; });
        assertTrue(unity.getChildAt(unity.getChildCount() - 1) instanceof HdrView);
        assertEquals("HDR", LPM.mBrightnesstable);
        onUnityThread(() -> {
            HdrViewHelper.setHdrViewShareTexture(3);
            HdrViewHelper.issueUpdate();
            HdrViewHelper.removeHdrView();
            return null;
        });
        assertFalse(unity.getChildAt(unity.getChildCount() - 1) instanceof HdrView);
        assertEquals("SDR", LPM.mBrightnesstable);
        // A second removeHdrView with nothing attached does not throw; the new view's first
        // argument, 4, ends up in sUnityNativeEGLContext.
        onUnityThread(() -> { HdrViewHelper.removeHdrView(); HdrViewHelper.createHdrView(4, 5, false, false); return null; });
        assertTrue(unity.getChildAt(unity.getChildCount() - 1) instanceof HdrView);
        assertEquals(4L, (long) ReflectionHelpers.<Long>getStaticField(HdrViewHelper.class, "sUnityNativeEGLContext")); // the view's context
    }

    @Test
    public void vrHomeListsAndLaunchesXvrApps() throws Exception {
        // One app is registered and activities are re-resolved before update, so the list holds
        // exactly that entry.
        XrHost.addVrApp("com.example.vrgame", "VR Game");
        XrHost.resolveActivities();
        VrHome.update();
        assertEquals(1, VrHome.getSize());
        assertEquals("VR Game", VrHome.getLabel(0));
        assertEquals("com.example.vrgame", VrHome.getPackageName(0));
        assertTrue(VrHome.getIcon(0).length > 0);
        // Launching with true puts vr_mode on the started intent.
        assertTrue(VrHome.launchVrApp(0, true));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.vrgame", started.getComponent().getPackageName());
        assertTrue(started.getBooleanExtra("vr_mode", false));
        // VR home reports as missing until addVrHome, and launchVrHome then starts an intent in
        // CATEGORY_VR_HOME.
        assertFalse(VrHome.getVrHomeInstalled());
        XrHost.addVrHome();
        assertTrue(VrHome.getVrHomeInstalled());
        VrHome.launchVrHome(false);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_VR_HOME));
        // Device support is false on this host, while support software and initialization report
        // true once IPD and gyro bias are set on the Unity thread.
        assertFalse(VrHome.getXvrSupportDevice());
        assertTrue(onUnityThread(() -> {
            LPM.set_ipd(63.5f);
            LPM.set_gyrobias(new float[]{0.1f, 0, 0});
            return VrHome.getVrHomeInitialized() && VrHome.getXvrSupportSoftware();
        }));
    }

    @Test
    public void voiceMediaDisplayAndDeviceAnswer() throws Exception {
        onUnityThread(() -> { Voice.startRecognition(); return null; });
        // The status is -1 while recognition waits, and 0 once XrHost delivers speech with code 0.
        assertEquals(-1, Voice.getStatus());
        XrHost.speak("hello", 0);
        assertEquals(0, Voice.getStatus());
        assertEquals("hello", Voice.getString());
        String path = activity.getCacheDir() + "/clip.mp4";
        // XrHost writes a 1500 ms clip, whose mode, duration and thumbnail are read back through
        // Media.
        XrHost.makeVideo(path, 1500, 6, 7, 640, 320);
        assertEquals(Media.MEDIA_HDR_BT2020_HLG, new Media().GetVideoMode(path));
        assertEquals(1500, Media.GetVideoDuration(path));
        assertEquals(0x89, Media.GetVideoThumbnail(path)[0] & 0xff); // PNG
        String audio = activity.getCacheDir() + "/voice.m4a"; // no video frame
        // An empty file with an audio extension gives a null thumbnail rather than throwing.
        new File(audio).createNewFile();
        assertNull(Media.GetVideoThumbnail(audio));
        Point real = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(real);
        // Display4k reports the display's real size as from getRealSize, and Device.getName reads
        // "unknown" on this host.
        assertArrayEquals(new int[]{real.x, real.y}, Display4k.getSize());
        assertEquals("unknown", Device.getName());
    }
}
