/*
 * Static entry points over one lazily created GestureService bound to Unity's current activity.
 * init must run first: before it, every call does nothing or returns null or 0, and repeat init
 * calls keep the existing service.
 */
package com.velnenor.xvr;

import android.content.pm.PackageManager;

import com.draratro.xhead.XHead;
import com.unity3d.player.UnityPlayer;

public class Gesture {
    private static GestureService mService = null;

    public static void init() throws PackageManager.NameNotFoundException {
        if (mService == null) {
            mService = new GestureService(UnityPlayer.currentActivity);
        }
    }

    public static void enable() {
        if (mService != null) mService.start();
    }

    public static void disable() {
        if (mService != null) mService.stop();
    }

    public static void clearTapCount() {
        if (mService != null) mService.clearTapCount();
    }

    public static String getHeadGestureName(int id) {
        // id indexes XHead.TAGS directly, so an id outside the array throws
        // ArrayIndexOutOfBoundsException.
        return mService!=null ? XHead.TAGS[id] : null;
    }

    public static int getProximity() {
        return mService!=null ? mService.proximity : 0;
    }

    public static void resetRotation(boolean reset) {
        if (mService!=null) mService.resetRotation(reset);
    }

    public static void recenter() {
        if (mService!=null) mService.recenter();
    }

    public static void startCalibration() {
        if (mService!=null) mService.calibration();
    }
}
