/*
 * Four named observer slots, one per storage location, each holding a fixed descriptive string
 * privately.
 */
package com.galratix.app.download;

public enum DownloadObserverEnum {
    INTERNAL("internal_storage_observer"),
    EXTERNAL("external_storage_observer"),
    DRIVE1("mounted_storage1_observer"),
    DRIVE2("mounted_storage2_observer");

    private String description;

    private DownloadObserverEnum(String description) {
        this.description = description;
    }
}
