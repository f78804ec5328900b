/*
 * Connects a subclass's onPlugStateChanged to an HdmiRegistry through one listener held for the
 * observer's lifetime, so unregister removes the same instance that register added.
 */
package jp.co.ixnerex.drm.android.os.hdmi;

/**
 * <p>
 * Observer で {@link HdmiPlugObserver} を扱う時にお使いください。
 * </p>
 */
public abstract class HdmiPlugObserver implements OnPlugStateChangedListener {

    private final HdmiRegistry.PreferencePlugListener listener = new ObserverPlugListener(this);
    
    public void register(HdmiRegistry registry) {
        registry.addListener(listener);
    }

    public void unregister(HdmiRegistry registry) {
        registry.removeListener(listener);
    }

}
