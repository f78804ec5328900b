/*
 * Lists installed apps that declare a main activity in a custom VR intent category, and starts
 * those apps, a VR home screen, this app's settings page or a store listing from the current Unity
 * activity. update builds the list; getSize, getLabel, getPackageName, getIcon and launchVrApp
 * take an index into that list. The remaining methods check device and software support.
 * getVrHomeInitialized judges setup from the IPD and gyro bias values read through LPM.
 */
package com.velnenor.xvr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

public class VrHome {
    static final String TAG = "VrHome";

    /**
     * Null until update runs, so the index-based getters throw before then; valid indexes run from
     * 0 to getSize() - 1.
     */
    private static List<ApplicationInfo> vrAppList;

    public static void update() {
        // A fresh list is built on each call, so an index obtained before the call may now refer
        // to a different app.
        vrAppList = new LinkedList<ApplicationInfo>();

        Activity _activity = UnityPlayer.currentActivity;

        PackageManager pm = _activity.getPackageManager();
        int flag = PackageManager.GET_META_DATA;

        List<ApplicationInfo> applications = pm.getInstalledApplications(flag);

        for (ApplicationInfo appInfo : applications) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory("com.velnenor.intent.category.XVR");
            intent.setPackage(appInfo.packageName);
            // resolveActivity returns null when the package has no MAIN activity in that category;
            // this app's own package is skipped so it never lists itself.
            ResolveInfo res = pm.resolveActivity(intent, 0);
            if (res != null && !_activity.getPackageName().equals(appInfo.packageName)) {
                vrAppList.add(appInfo);
            }
        }
    }

    public static int getSize() {
        return vrAppList.size();
    }

    public static String getLabel(int index) {
        Activity _activity = UnityPlayer.currentActivity;
        PackageManager pm = _activity.getPackageManager();
        return (String) pm.getApplicationLabel(vrAppList.get(index));
    }

    public static String getPackageName(int index) {
        return vrAppList.get(index).packageName;
    }

    public static byte[] getIcon(int index) {
        Activity _activity = UnityPlayer.currentActivity;
        PackageManager pm = _activity.getPackageManager();

        Drawable icon;

        // The wide banner image is preferred, and the regular icon is used when the app declares
        // no banner.
        icon = pm.getApplicationBanner(vrAppList.get(index));
        if (icon == null) {
            icon = pm.getApplicationIcon(vrAppList.get(index));
        }

        Bitmap bitmap = getBitmapFromDrawable(icon);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

        return bos.toByteArray();
    }

    @NonNull
    private static Bitmap getBitmapFromDrawable(@NonNull final Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size, so the drawable must report a positive
        // width and height.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        // Setting the bounds to the full canvas makes the drawable fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    public static boolean launchVrApp(int index, boolean vrMode) {
        boolean success;
        try {
            Activity _activity = UnityPlayer.currentActivity;
            PackageManager pm = _activity.getPackageManager();
            // Uses the package's regular launch intent, not the VR-category activity that update
            // matched. A null intent or a bad index throws, and the catch turns that into false.
            Intent intent = pm.getLaunchIntentForPackage(vrAppList.get(index).packageName);
            // setFlags replaces any flags already on the intent before the others are added;
            // CLEAR_TOP with SINGLE_TOP brings an existing instance to the front instead of
            // creating a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("vr_mode", vrMode);
            _activity.startActivity(intent);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Any failure to start the VR home, such as no activity matching both categories, falls back
     * to the standard home screen.
     */
    public static void launchVrHome(boolean vrMode) {
        try {
            doLaunchVrHome(vrMode);
        } catch (Exception e) {
            doLaunchHome();
        }
    }

    private static void doLaunchVrHome(boolean vrMode) {
        Activity _activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory("com.velnenor.intent.category.XVR");
        // The target activity must declare both categories to match.
        intent.addCategory(Intent.CATEGORY_VR_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("vr_mode", vrMode);
        _activity.startActivity(intent);
    }

    private static void doLaunchHome() {
        Activity _activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        _activity.startActivity(intent);
    }

    public static void launchApplicationDetailsSettings() {
        Activity _activity = UnityPlayer.currentActivity;
        // The package: URI opens the details page of this app itself.
        String url = "package:" + _activity.getPackageName();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(url));
        _activity.startActivity(intent);
    }

    public static void launchVrHomeInstaller() {
        Activity _activity = UnityPlayer.currentActivity;
        // Nothing here catches a failure to resolve the market link, so an exception reaches the
        // caller.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.velnenor.xperiavr"));
        _activity.startActivity(intent);
    }

    public static void launchIPD(boolean vrMode) {
        Activity _activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory("com.velnenor.intent.category.XVR");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setPackage("com.velnenor.xperiavr");
        intent.putExtra("vr_mode", vrMode);
        // These two extras are the only values the target receives with this request.
        intent.putExtra("launchIPD", true);
        try {
            _activity.startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "com.velnenor.xperiavr is not installed");
        }
    }

    /**
     * Installation is tested by actually starting the helper activity, so a true result also means
     * that activity was launched.
     */
    public static boolean getVrHomeInstalled() {
        Activity _activity = UnityPlayer.currentActivity;
        boolean installed;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory("com.velnenor.intent.category.XVR_HOME_HELPER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setPackage("com.velnenor.xperiavr");
        try {
            _activity.startActivity(intent);
            installed = true;
        } catch (Exception e) {
            Log.d(TAG, "com.velnenor.xperiavr is not installed");
            installed = false;
        }
        return installed;
    }

    /**
     * Setup counts as done only when get_ipd is not -1 and the gyro bias is not all zeros. For
     * example, an IPD of 63.0 with a bias of {0, 0, 0} gives false. An unreachable service also
     * gives false, because get_ipd then returns -1.
     */
    public static boolean getVrHomeInitialized() {
        boolean check1, check2;

        check1 = LPM.get_ipd() != -1.0;
        float[] bias = LPM.get_gyrobias();
        check2 = !(bias[0] == 0.0 && bias[1] == 0 && bias[2] == 0.0);
        return check1 && check2;
    }

    public static boolean getXvrSupportDevice() {
        Activity _activity = UnityPlayer.currentActivity;
        PackageManager pm = _activity.getPackageManager();
        // True only when the device declares this system feature.
        return pm.hasSystemFeature("com.velnenor.vr");
    }
    public static boolean getXvrSupportSoftware() {
        // True when LPM holds a service connection, which may first wait up to five seconds for
        // the bind.
        return  LPM.connect();
    }
}
