/*
 * Receives the new HDMI state, true when connected or in use.
 */
package jp.co.ixnerex.drm.android.os.hdmi;

public interface OnPlugStateChangedListener {
    
    void onPlugStateChanged(boolean isPlugged);

}
