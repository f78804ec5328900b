/*
 * Forwards each plug state change from the registry's preference listener to the HdmiPlugObserver
 * it was created for.
 */
package jp.co.ixnerex.drm.android.os.hdmi;

final class ObserverPlugListener extends HdmiRegistry.PreferencePlugListener {

    final HdmiPlugObserver observer;

    ObserverPlugListener(HdmiPlugObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void onPlugStateChanged(boolean isPlugged) {
        observer.onPlugStateChanged(isPlugged);
    }

}
