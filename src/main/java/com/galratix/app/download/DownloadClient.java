/*
 * Keeps one process-wide handle to the system download service and an in-memory list of download
 * requests keyed by id. DownloadObserver looks requests up here by id on each file change. cancel
 * removes an id from the download service first, then drops it from the list.
 */
package com.galratix.app.download;

import android.app.DownloadManager;
import android.content.Context;

import com.galratix.app.common.FileUtil;

import java.util.ArrayList;
import java.util.List;

public final class DownloadClient {
    private static DownloadClient INSTANCE;

    private static final String DOWNLOAD_LIMIT_ERROR = "ダウンロードできるコンテンツの上限数を超えています";

    private DownloadManager downloadManager;

    private List<DownloadRequest> downloadRequests;

    private int downloadMaxCount = 1;

    private boolean is3g = false;

    /**
     * The context is used only to fetch the download service and is not kept.
     */
    private DownloadClient(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadRequests = new ArrayList<DownloadRequest>();
    }

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static synchronized DownloadClient getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DownloadClient(context);
        }
        return INSTANCE;
    }
    /**
     * 外部ストレージのパスが"/storage"から始まるかを判定する.
     *
     * @return true "/storage"から始まるとき
     */
    public static boolean isStorage() {
        return FileUtil.getExternalStoragePath().startsWith("/storage");
    }

    public void cancel(Context context, long id) {
        downloadManager.remove(id);
        removeDownloadRequest(id);
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public DownloadRequest getDownloadRequest(long id) {

        for (DownloadRequest request : downloadRequests) {
            if (request.getId() == id) {
                return request;
            }
        }
        return null;
    }

    /**
     * Removes at most the first request with this id; the break leaves the for-each loop right
     * after the removal, so its iterator never throws ConcurrentModificationException.
     */
    public synchronized void removeDownloadRequest(long id) {
        for (DownloadRequest request : downloadRequests) {
            if (request.getId() == id) {
                downloadRequests.remove(request);
                break;
            }
        }

    }

}
