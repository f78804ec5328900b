/*
 * Announces a download start to Unity and passes the same parameters to a listener for the next
 * step. connectGetContentData sends the map to the fixed MenuSceneController object rather than
 * the caller's game object. It then gives the listener the caller's game object name together with
 * that same map.
 */
package com.galratix.app.api;

import com.galratix.app.contents.connection.GetUrlConnection;
import com.galratix.app.contents.connection.entity.GetUrlEntity;
import com.galratix.app.vrplayer.download.DownloadRequestFactory;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class DownloadUrlApi {
    private static final String UNITY_PURCHASED_LIST_CONTROLLER_NAME = "MenuSceneController";
    private static final String UNITY_DOWNLOAD_LIST_CONTROLLER_ERROR_CALLBACK = "DownloadError";
    private static final String UNITY_DOWNLOAD_LIST_CONTROLLER_START_CALLBACK = "DownloadStart";
    private static final String GET_DOWNLOAD_URL_CONNECTION_TAG = "GET_DOWNLOAD_URL_CONNECTION_TAG";
    GetUrlConnection<GetUrlEntity> mUrlConnection;

    public interface Listener {
        void onDownloadUrl(String gameObjectName, Map<String, Object> params);
    }

    private Listener mListener;

    public DownloadUrlApi(Listener listener) {
        mListener = listener;
    }

    /**
     * Holds the keys shared with the other download maps; here the bitrate slot receives the
     * quality string.
     */
    private Map<String, Object> createCallbackParams(String contentId, String bitrate, int partNo) {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("contentId", contentId);
        map.put("bitrate", bitrate);
        map.put("partNo", partNo);
        return map;
    }

    /**
     * Does nothing while mUrlConnection is null. Otherwise it cancels requests under this class's
     * tag.
     */
    public void cancelAll() {
        if (mUrlConnection != null) {
            mUrlConnection.cancelAll(GET_DOWNLOAD_URL_CONNECTION_TAG);
        }
    }

    public void connectGetContentData(final String gameObjectName, DownloadRequestFactory.DownloadRequestParams downloadRequestParams, String quality, int partNo) {
        final Map<String, Object> map = createCallbackParams(downloadRequestParams.contentId, quality, partNo);
        map.put("quality", quality);
        // The whole params object is nested under contents, so Gson serialises its fields into the
        // JSON sent to Unity.
        map.put("contents", downloadRequestParams);
        UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_DOWNLOAD_LIST_CONTROLLER_START_CALLBACK, new Gson().toJson(map));
        mListener.onDownloadUrl(gameObjectName, map);
    }
}
