/*
 * Static wrappers that forward display, sensor and image-mode settings to a service reached
 * through the IXvrService Binder interface. Every public method except set_forced_brightnesslevel
 * first calls bindService when mService is null. bindService starts a bind from the current Unity
 * activity and waits up to five seconds for the ServiceConnection callback to store the proxy.
 * Most setters also cache their argument in a public static field before forwarding it. Getters
 * start from a fallback value (-1, false, null or a zero array) and return it when the remote call
 * throws. mService is volatile and is shared by the callers and the connection callbacks, which
 * set and clear it.
 */
package com.velnenor.xvr;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.velnenor.xvrservice.IXvrService;
import com.unity3d.player.UnityPlayer;

public class LPM {
    /**
     * Cached setter arguments: each field is written before the service call, so it holds the last
     * requested value even when forwarding fails, and it is never refreshed from the service.
     */
    public static int mBrightnesslevel;
    public static float mIpd;
    public static String mBrightnesstable;
    /**
     * Written by both set_creatormode and save_iqmode, so it holds whichever of the two ran last.
     */
    public static int mAppIQMode;
    public static int mDispIQMode;
    public static int mNaturalMode;
    /**
     * Only sizes the fallback array that get_gyrobias returns when the service call fails.
     */
    public static final int GYROBIAS_NUM = 3;
    /**
     * Holds the array reference passed to set_gyrobias, so later writes the caller makes to that
     * array show up here.
     */
    public static float[] mGyroBias;

    /**
     * Volatile so that a proxy stored by onServiceConnected becomes visible to the thread polling
     * in bindService and to later callers.
     */
    private static volatile IXvrService mService;
    private static final String TAG = "LPM";

    /**
     * Enable low persistence display.
     */
    public static void enable() {
        Log.d(TAG, "enable()");
        // Every forwarder uses the same pattern: bind if needed, then call the proxy. If binding
        // failed or timed out, mService is still null, the call throws NullPointerException, and
        // the catch below only prints it.
        if (mService == null) {
                bindService();
        }
        try {
            mService.enable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Disable low persistence display.
     */
    public static void disable() {
        Log.d(TAG, "disable()");
        if (mService == null) {
            bindService();
        }
        try {
            mService.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets brightness level.
     */
    public static void set_brightnesslevel(int brightness) {
        Log.d(TAG, "set_brightness():brightness = " + brightness);
        mBrightnesslevel = brightness;
        if (mService == null) {
            bindService();
        }
        try {
            mService.set_brightnesslevel(mBrightnesslevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns current brightness level.
     * @return brightness
     */
    public static int get_brightnesslevel() {
        Log.d(TAG, "get_brightnesslevel");
        // -1 is returned when there is no connection or the remote call throws.
        int ret_brightness = -1;
        if (mService == null) {
            bindService();
        }
        try {
            ret_brightness = mService.get_brightnesslevel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret_brightness;
    }

    /**
     * Forces full window brightness on, or restores the default.
     */
    public static void set_forced_brightnesslevel(final boolean enable) {
        Log.d(TAG, "set_forced_brightnesslevel(): " + enable);
        // Window attributes may only be changed on the UI thread, so the change is posted there
        // and this method returns before it takes effect.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                if (enable) {
                    // 1.0f overrides the window to full brightness; a negative value removes the
                    // override, so the system brightness setting applies again.
                    layoutParams.screenBrightness = 1.0f;
                } else {
                    layoutParams.screenBrightness = -1.0f;
                }
                activity.getWindow().setAttributes(layoutParams);
            }
            });
    }

    /**
     * Returns temparature.
     * @return temperature
     */
    public static int getTemperature() {
        Log.d(TAG, "getTemperature()");
        // Left at -1 when the service is unreachable or the call throws.
        int temperature = -1;
        if (mService == null) {
            bindService();
        }
        try {
            temperature = mService.getTemperature();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temperature;
    }

    /**
     * Returns whether all CPU cores are hot plugged.
     * @return result
     */
    public static boolean isAllCpuHotPlugged() {
        Log.d(TAG, "isAllCpuHotPlugged()");
        // Stays false when the service is unreachable, so false also covers a failed call.
        boolean result = false;
        if (mService == null) {
            bindService();
        }
        try {
            result = mService.isAllCpuHotPlugged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets ipd.
     */
    public static void set_ipd(float ipd) {
        Log.d(TAG, "set_ipd():ipd = " + ipd);
        mIpd = ipd;
        if (mService == null) {
            bindService();
         }
         try {
            mService.set_ipd(mIpd);
         } catch (Exception e) {
            e.printStackTrace();
         }
    }

    /**
     * Returns ipd.
     * @return ipd
     */
    public static float get_ipd() {
        Log.d(TAG, "get_ipd");
            // The -1 fallback is what getVrHomeInitialized compares against to decide whether an
            // IPD is available.
            float ret_ipd = -1;
            if (mService == null) {
                bindService();
             }
             try {
                ret_ipd = mService.get_ipd();
             } catch (Exception e) {
                e.printStackTrace();
             }
        return ret_ipd;
    }

    /**
     * change Table.
     */
    public static void changeTable(String table) {
        Log.d(TAG, "changeTable():table = " + table);
        mBrightnesstable = table;
        if (mService == null) {
            bindService();
        }
        try {
            mService.changeTable(mBrightnesstable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void set_gyrobias(float[] gyrobias) {
        // Indexes 0 to 2 are read before anything is stored or sent, so a null array or one
        // shorter than three elements throws here.
        Log.d(TAG, "set_gyrobias():: gyrobias.x = " + gyrobias[0] + ", gyrobias.y = " + gyrobias[1] + ", gyrbias.z = " + gyrobias[2]);

        mGyroBias = gyrobias;
        if(mService == null) {
            bindService();
        }
        try {
            mService.set_gyrobias(mGyroBias);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float[] get_gyrobias() {
        Log.d(TAG, "get_gyrobias()");
        // Three zeros are returned when the call fails; getVrHomeInitialized treats all zeros as
        // not initialized.
        float[] ret_gyrobias = new float[GYROBIAS_NUM];
        if(mService == null) {
            bindService();
        }
        try {
            ret_gyrobias = mService.get_gyrobias();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret_gyrobias;
    }

    public static void set_creatormode(int iqmode) {
        mAppIQMode = iqmode;
        if (mService == null) {
            bindService();
        }
        try {
            mService.set_creatormode(mAppIQMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not change mAppIQMode or mDispIQMode, so the cached values can differ from the
     * service's mode afterwards.
     */
    public static void reset_iqmode() {
        if (mService == null) {
            bindService();
        }
        try {
            mService.reset_iqmode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void save_iqmode(int iqmode) {
        mAppIQMode = iqmode;
        if (mService == null) {
            bindService();
        }
        try {
            mService.save_iqmode(mAppIQMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int load_iqmode() {
        // -1 is returned when there is no connection or the call throws.
        int iqmode = -1;
        if (mService == null) {
            bindService();
        }
        try {
             iqmode = mService.load_iqmode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iqmode;
    }

    public static void set_iqmode(int iqmode) {
        mDispIQMode = iqmode;
        if (mService == null) {
            bindService();
        }
        try {
            mService.set_iqmode(mDispIQMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The time value is forwarded without being cached, unlike the argument of set_naturalmode.
     */
    public static void set_naturalmodetime(long naturalmodetime){
        if (mService == null) {
            bindService();
         }
        try {
            mService.set_naturalmodetime(naturalmodetime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void set_naturalmode(int naturalmode){
        mNaturalMode = naturalmode;
        if (mService == null) {
            bindService();
         }
        try {
            mService.set_naturalmode(mNaturalMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int get_naturalmode(){
        // -1 is returned when there is no connection or the call throws.
        int ret_naturalmode = -1;
        if (mService == null) {
            bindService();
         }
        try {
            ret_naturalmode = mService.get_naturalmode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret_naturalmode;
    }
    public static String get_version() {
        // Stays null when the service is unreachable.
        String ret_version = null;
        if (mService == null) {
            bindService();
         }
        try {
            ret_version = mService.getXvrServiceVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret_version;
    }
    /**
     * Binds if needed, which can block for up to five seconds on the first call, and reports
     * whether a proxy is now held; getXvrSupportSoftware uses this as its answer.
     */
    public static boolean connect() {
        if (mService == null) {
            bindService();
         }
        return (mService != null);
    }
    /**
     * XvrService interface to service.
     */
    private static final ServiceConnection mXvrServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected()");
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected()");
            mService = IXvrService.Stub.asInterface(service);
        }
    };

    private static void bindService() {
        Log.d(TAG, "bindService()");

        Activity activity = UnityPlayer.currentActivity;

        // Avoids a second bind when another call has already connected.
        if (mService != null) {
            return;
        }
        // setPackage makes the intent explicit, because Android requires an explicit intent to
        // bind to a service.
        Intent intent = new Intent("com.velnenor.xvrservice.ACTION_BIND");
        intent.setPackage("com.velnenor.xvrservice");

        // bindService returns false when no service matches or binding is not allowed; the method
        // then returns at once and mService stays null.
        if (!activity.bindService(intent, mXvrServiceConn, Context.BIND_AUTO_CREATE)) {
             Log.d(TAG, "bindService(): error");
            return;
        }
        // Timeout is in milliseconds. The loop checks the clock and yields on each pass until the
        // callback sets mService or more than 5000 ms have passed, for example until the clock
        // reads startTime + 5001.
        int timeout = 5000;
        long startTime = System.currentTimeMillis();

        // wait for service connection
        while (mService == null) {
            if ((System.currentTimeMillis() - startTime) > timeout) {
                Log.d(TAG, "bindService(): timeout");
                break;
            }
            try {
                Thread.yield();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void unbindService() {
         Log.d(TAG, "unbindService()");
         Activity activity = UnityPlayer.currentActivity;
         // Unbinds the shared connection only while a proxy is held; mService itself is left as it
         // is.
         if (mService != null) {
              activity.unbindService(mXvrServiceConn);
         }
    }
}
