/*
 * Keeps download observers by DownloadObserverEnum type, adds one for a directory and content id,
 * checks for or fetches one, and dispatches all.
 */
package com.galratix.app.download;

/**
 * ストレージごとのダウンロード監視(DownloadObserver)を保持する.
 */
public interface DownloadObserverHolder {
    void addDownloadObserver(DownloadObserverEnum observerType, String dirPath, String contentId);

    void dispatchAllObserver();

    DownloadObserver getDownloadObserver(DownloadObserverEnum observerType);

    boolean hasDownloadObserver(DownloadObserverEnum observerType);
}
