/*
 * Abstract, generically typed record of one download: source URL, title, content id, target file
 * name, optional headers and a payload of type T. Each subclass supplies three callbacks, for
 * failure, progress and success. Neither constructor sets the id, so it stays 0 until setId is
 * called. DownloadClient and DownloadObserver find requests by that id and match them on content
 * id and file name.
 */
package com.galratix.app.download;

import java.util.Map;

public abstract class DownloadRequest<T> {
    private long id;

    private String title;

    private String downloadUrl;

    private String downloadDirPath;

    private T dlContent;

    private String contentId;

    private Map<String, String> headers;

    private String fileName;

    public DownloadRequest(String url, String title, String contentId, String fileName, T dlContent) {
        this.downloadUrl = url;
        this.title = title;
        this.contentId = contentId;
        this.fileName = fileName;
        // This constructor leaves headers null; the other one accepts a map.
        headers = null;
        this.dlContent = dlContent;
    }

    public DownloadRequest(String url, String title, String contentId, String fileName, Map<String, String> headers, T dlContent) {
        this.downloadUrl = url;
        this.title = title;
        this.contentId = contentId;
        this.fileName = fileName;
        this.headers = headers;
        this.dlContent = dlContent;
    }

    public String getContentId() {
        return contentId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setContentId(String param) {
        this.contentId = param;
    }

    public void setFileName(String param) {
        this.fileName = param;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String param) {
        this.title = param;
    }

    public abstract void downloadFailed(DownloadRequest request);

    public abstract void downloadProgress(int percent);

    public abstract void downloadSuccess(DownloadRequest request);
}
