/*
 * Robolectric tests of the input rules behind DS4 and XrHost, run on the activity that
 * ActivityTestBase provides. Button edges are polled right after each state change, and devices
 * come and go through the activity's input-device callbacks. Motion and touch reports are sent
 * while SDK_INT is forced below S. Calls meant for Unity's thread go through onUnityThread, and
 * the main looper is idled wherever work is posted to it before a read.
 */
package com.velnenor.xvr;

import static com.velnenor.xvr.host.XrHost.onUnityThread;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.view.InputDevice;

import com.galratix.app.ActivityTestBase;
import com.velnenor.xvr.host.XrHost;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class XrRulesTest extends ActivityTestBase {
    /**
     * Each getButtonDown poll takes the pending edge, so asking twice after one press gives 1 then
     * 0. The repeat count passed with a later press reads back as given, 3 here.
     */
    @Test
    public void buttonEdgesAreSeenOnce() {
        int id = 100;
        DS4.setButton(id, true, 0);
        assertEquals(1f, DS4.getButtonDown(id), 0);
        assertEquals(0f, DS4.getButtonDown(id), 0);
        DS4.setButton(id, true, 3);
        assertEquals(3f, DS4.getButtonRepeatCount(id), 0);
        DS4.setButton(id, false, 0);
        assertEquals(0f, DS4.getButtonDown(id), 0); // a Down poll consumes the release too
        assertEquals(0f, DS4.getButtonUp(id), 0);
        DS4.cancelButton(id); // the next change raises no edge
        DS4.setButton(id, true, 0);
        // After cancelButton the held level still follows the press and only one edge is dropped,
        // since the release that follows again reports an Up edge of 1.
        assertEquals(1f, DS4.getButton(id), 0);
        assertEquals(0f, DS4.getButtonDown(id), 0);
        DS4.setButton(id, false, 0);
        assertEquals(1f, DS4.getButtonUp(id), 0);
        DS4.setButton(id, true, 0);
        // A press followed by clearButton leaves no Down edge to poll.
        DS4.clearButton(id);
        assertEquals(0f, DS4.getButtonDown(id), 0);
    }

    @Test
    public void touchpadDeviceLeavesTheHeldControllerAlone() throws Exception {
        XrHost.install();
        XrHost.connectController();
        // Id 18 is a further device whose name ends in Touchpad; adding and removing it must not
        // end the hold on the controller already connected.
        XrHost.input.add(new InputDevice.Builder().setId(18).setName("Wireless Controller Touchpad").build());
        activity.onInputDeviceAdded(18);
        activity.onInputDeviceRemoved(18);
        // The light bar set afterwards still reaches the host: (0, 255, 0) reads back as
        // Color.GREEN.
        onUnityThread(() -> { DS4.setLightBar(0, 255, 0); return null; });
        assertEquals(Color.GREEN, (int) XrHost.input.lightColor);
        activity.onInputDeviceRemoved(XrHost.CONTROLLER_ID);
        assertFalse(DS4.isHeld(XrHost.CONTROLLER_ID));
    }

    @Test
    public void ds4ReportsMapToSlotsBelowS() throws Exception {
        XrHost.install();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        XrHost.pairController();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set by reflection to R, one release below S; the finally block restores the
        // real value so later tests see it unchanged.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            onUnityThread(() -> { DS4.enable(); return null; });
            // DS4's handler runs on the thread that first used DS4 (Unity's here, or the main one)
            assertEquals(1, (int) onUnityThread(() -> XrHost.ds4Service.orientationResets)); // reset once the controller is found
            XrHost.motionReport(0, 0, 0.6f, 0.8f, 1, 2, 3, 0.1f, -0.2f, 0.98f, 123_456_789);
            XrHost.touchReport(2, 5, 100, 200, 6, 300, 400, 42);
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals(new float[]{0, 0, 0.6f, 0.8f, 1, 2, 3, 0.1f, -0.2f, 0.98f}, onUnityThread(DS4::getMotion), 0);
            assertEquals(456_789f, DC.getData(1298), 0);
            assertEquals(123_456_789L, DS4.getMotionTimestamp());
            assertArrayEquals(new int[]{2, 5, 100, 200, 6, 300, 400}, DS4.getTouch());
            assertEquals(300f, DC.getData(1309), 0);
            // The test expects every value to be clamped to 0–255, so (-5, 128, 999) arrives as
            // {0, 128, 255} and the motor's 300 as 255; resetRotation raises orientationResets
            // from 1 to 2.
            onUnityThread(() -> { DS4.setLightBar(-5, 128, 999); DS4.setMotor(7, 300); DS4.resetRotation(); DS4.disable(); return null; });
            assertArrayEquals(new int[]{0, 128, 255}, XrHost.ds4Service.lightBar);
            assertArrayEquals(new int[]{7, 255}, XrHost.ds4Service.motor);
            assertEquals(2, XrHost.ds4Service.orientationResets);
            // This count is taken first to show that an enable followed at once by disable leaves
            // no extra bound connection.
            int bound = shadowOf(activity.getApplication()).getBoundServiceConnections().size();
            DS4.enable(); // on the main thread: bound at once, connected only when the looper runs
            DS4.disable();
            assertEquals(bound, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
