/*
 * Fetches one page of play history for an exploit id and forwards the result to a Unity game
 * object with UnitySendMessage. Fixed parameters come from createApiParams, which sets a page size
 * of 10, and the caller supplies the page number. On success, the Gson JSON of the response's data
 * field goes to "OnPlayHistory". API errors and Volley transport errors both go to
 * "OnPlayHistoryError", carrying their message or "" when that message is null.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.GetPlayHistoryConnection;
import com.galratix.app.vrplayer.entity.connection.GetPlayHistoryEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class PlayHistoryApi {

    private static final String UNITY_GET_PLAY_HISTORY = "OnPlayHistory";
    private static final String UNITY_GET_PLAY_HISTORY_ERROR = "OnPlayHistoryError";

    /**
     * A new map is built on each call, with "limit" fixed at 10 entries per page.
     */
    private Map<String, Object> createApiParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("shop", "vr");
        params.put("device", "vr");
        params.put("limit", 10);
        return params;
    }

    /**
     * Returns before any Unity message is sent; the result arrives later through one of the
     * callbacks below.
     */
    public void connectGetData(final String gameObjectName, final String exploitId, int page) {
        Map<String, Object> params = createApiParams();
        params.put("exploit_id", exploitId);
        params.put("page", page);

        new GetPlayHistoryConnection<>(
                NativeApplication.getInstance(),
                params,
                GetPlayHistoryEntity.class,
                new DmmListener<GetPlayHistoryEntity>() {
                    @Override
                    public void onErrorResponse(DmmApiError error) {
                        String errorMessage = error.getErrorMessage();
                        // A null message becomes "" so Unity always receives a string argument.
                        if (errorMessage  == null) {
                            errorMessage = "";
                        }
                        UnityPlayer.UnitySendMessage(gameObjectName, UNITY_GET_PLAY_HISTORY_ERROR, errorMessage);
                    }

                    @Override
                    public void onResponse(GetPlayHistoryEntity response) {
                        synchronized (this) {
                            // Only response.data is serialized, so the Unity handler receives the
                            // list payload without its wrapper.
                            UnityPlayer.UnitySendMessage(gameObjectName, UNITY_GET_PLAY_HISTORY, new Gson().toJson(response.data));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMessage = error.getLocalizedMessage();
                        if (errorMessage  == null) {
                            errorMessage = "";
                        }
                        UnityPlayer.UnitySendMessage(gameObjectName, UNITY_GET_PLAY_HISTORY_ERROR, errorMessage);
                    }
                }).connection();
    }
}
