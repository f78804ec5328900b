/*
 * Keeps the HDMI plugged flag in a private SharedPreferences file, where the broadcast receiver
 * writes it and callers read or observe it. Listeners added through addListener react only to the
 * flag's key and report the value re-read from the preferences, not one taken from the change
 * event.
 */
package jp.co.ixnerex.drm.android.os.hdmi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * <p>
 * 当ライブラリの HDMI イベントの読み取り／監視を行うクラスです。
 * </p><p>
 * {@link HdmiPlugObserver}　を　登録して、監視を行う場合や、
 * 単に HDMI の状態だけを知りたい場合にお使いください。
 * </p>
 * 
 */
public class HdmiRegistry {

    private static String prefsName = "jp.co.ixnerex.drm.os";
    private static String pluggedKey = "hdmi_plugged";

    private final SharedPreferences preferences;

    public HdmiRegistry(Context context) {
        this.preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    abstract static class PreferencePlugListener
            implements SharedPreferences.OnSharedPreferenceChangeListener,
                       OnPlugStateChangedListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (pluggedKey.equals(key)) {
                this.onPlugStateChanged(HdmiRegistry.readPlugged(prefs));
            }
        }
    }

    private static boolean readPlugged(SharedPreferences prefs) {
        // A flag that was never written reads as false, that is, unplugged.
        return prefs.getBoolean(pluggedKey, false);
    }

    final void addListener(PreferencePlugListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    final void setPlugged(boolean isPlugged) {
        // Returns without a commit when the stored flag already matches, so repeated broadcasts
        // with the same state write nothing.
        if (isPlugged == isPluggedIn()) {
            return;
        }
        // commit writes before returning, so a following isPluggedIn sees the new value.
        preferences.edit()
        .putBoolean(pluggedKey, isPlugged)
        .commit();
    }

    final void removeListener(PreferencePlugListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public boolean isPluggedIn() {
        return readPlugged(preferences);
    }

}
