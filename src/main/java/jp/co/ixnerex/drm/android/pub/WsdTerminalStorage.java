/*
 * Hands out the terminal's rights store: getRightsStore builds a new DrmManager on each call and
 * returns it as a WsdRightsStore, which looks up constraints for a content's metadata and removes
 * rights.
 */
package jp.co.ixnerex.drm.android.pub;

import android.content.Context;

import java.io.File;

import jp.co.ixnerex.drm.android.DrmManager;

/**
 * The terminal's rights store: the one DrmManager keeps.
 */
public final class WsdTerminalStorage {

    private WsdTerminalStorage() {
    }

    public interface WsdRightsStore {
        WsdConstraints getConstraintsOrNull(WsdMetadata meta, boolean useValidation);

        void removeAllRights();

        void removeIneffectiveRights(File file);

        void removeIneffectiveRights(WsdMetadata meta);

        void removeRights(WsdMetadata meta);
    }

    public static WsdRightsStore getRightsStore(Context context) {
        return new DrmManager(context);
    }
}
