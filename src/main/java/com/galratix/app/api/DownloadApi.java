/*
 * Starts one file download for a content part and reports each stage to a listener as parameter
 * maps. downloadFile builds a request through the factory and attaches callbacks that turn
 * progress, success and failure into maps. Each map carries the content id, bitrate, part number,
 * part total, file size and failed count. The method then announces the start and hands the
 * request to the shared download client.
 */
package com.galratix.app.api;

import android.content.Context;

import com.galratix.app.NativeApplication;
import com.galratix.app.vrplayer.download.DownloadClient;
import com.galratix.app.vrplayer.download.DownloadRequest;
import com.galratix.app.vrplayer.download.DownloadRequestFactory;
import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;

import java.util.HashMap;
import java.util.Map;

public class DownloadApi {
    /**
     * Receives each stage of a download. The start and success callbacks also get the request and
     * the caller's display bitrate text, while progress and failure get only the map.
     */
    public interface Listener {
        void onDownloadStart(Map<String, Object> params, DownloadRequest request, String bitrateText);
        void onDownloadProgress(Map<String, Object> params);
        void onDownloadSuccess(Map<String, Object> params, DownloadRequest request, String bitrateText);
        void onDownloadFailed(Map<String, Object> params);
    }
    private Context mContext;
    private Listener mListener;
    public DownloadApi(Listener listener) {
        mContext = NativeApplication.getInstance();
        mListener = listener;
    }

    /**
     * Builds a fresh map for every callback, so one callback's extra keys never appear in
     * another's map. partNo, partTotal, fileSize and failedCount are boxed into Integer and Long
     * values.
     */
    private Map<String, Object> createCallbackParams(String contentId, String bitrate, int partNo, int partTotal, long fileSize, int failedCount) {
        final Map<String, Object> map = new HashMap<>();
        map.put("contentId", contentId);
        map.put("bitrate", bitrate);
        map.put("partNo", partNo);
        map.put("partTotal", partTotal);
        map.put("fileSize", fileSize);
        map.put("failedCount", failedCount);
        return map;
    }

    public int downloadFile(DownloadRequestFactory.DownloadRequestParams downloadRequestParams,
                            String source, String contentId, int partNo,
                            String bitrateText, String bitrate, final String recommendViewType) {
        // These primitives are copied once here and captured by the callbacks, so later changes to
        // downloadRequestParams do not reach the progress or failure maps.
        int failedCount = downloadRequestParams.failedCount;
        long fileSize = downloadRequestParams.fileSize;
        final int partTotal = downloadRequestParams.partTotal;

        DownloadRequest request = DownloadRequestFactory.makeDownloadRequest(mContext, source, downloadRequestParams, bitrate, partNo, true, new DownloadRequest.DownloadRequestListener() {
            @Override
            public void downloadProgress(int progress) {
                final Map<String, Object> map = createCallbackParams(contentId, bitrate, partNo, partTotal, fileSize, failedCount);
                map.put("progress", progress);
                mListener.onDownloadProgress(map);
            }

            @Override
            public void downloadSuccess(DownloadRequest request) {
                final Map<String, Object> map = createCallbackParams(contentId, bitrate, partNo, partTotal, fileSize, failedCount);
                // request.object is expected to be the stored download entity. Its fileSize
                // overwrites the size captured when the download began; for example, a start size
                // of 0 is replaced by the entity's stored size.
                final DownloadContentEntity entity = (DownloadContentEntity) request.object;
                map.put("fileName", entity.fileName);
                map.put("fileSize", entity.fileSize);
                mListener.onDownloadSuccess(map, request, bitrateText);
            }

            @Override
            public void downloadFailed(DownloadRequest request) {
                final Map<String, Object> map = createCallbackParams(contentId, bitrate, partNo, partTotal, fileSize, failedCount);
                map.put("error", "downloadFailed");
                mListener.onDownloadFailed(map);
            }
        });
        // Only the start map carries the recommend view type. It is sent before the request is
        // handed to the client.
        final Map<String, Object> map = createCallbackParams(contentId, bitrate, partNo, partTotal, downloadRequestParams.fileSize, failedCount);
        map.put("recommendViewType", recommendViewType);
        mListener.onDownloadStart(map, request, bitrateText);
        // Passes through, unchanged, whatever the download client returns for the added request.
        return DownloadClient.getInstance(mContext).addDownloadRequest(request);
    }
}
