/*
 * Fetches notices for the current app type and reports them to the Unity object
 * MenuSceneController. A non-empty list is sent to OnInformation as a JSON array built by Gson. An
 * empty list, an API error, a Volley error or no network each send OnNoInformation with an empty
 * string.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.util.NetworkUtil;
import com.galratix.app.vrplayer.connection.GetAppNoticeConnection;
import com.galratix.app.vrplayer.entity.connection.GetAppNoticeEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class AppNoticeApi {
    private static final String UNITY_PURCHASED_LIST_CONTROLLER_NAME = "MenuSceneController";
    private static final String UNITY_START_SCENE_CONTROLLER_INFORMATION_CALLBACK = "OnInformation";
    private static final String UNITY_START_SCENE_CONTROLLER_NO_INFORMATION_CALLBACK = "OnNoInformation";

    /**
     * お知らせ情報を取得し、結果をJSONでUnityへ通知する
     */
    public void connectGetData() {

        NativeApplication application = NativeApplication.getInstance();
        Map<String, Object> params = new HashMap<>();
        // The app type comes from the DeviceType selected at call time, so a device type set later
        // does not affect this request.
        params.put("app_type", NativeApplication.getInstance().getAppType());

        // When offline, no request is made and OnNoInformation is sent at once.
        if (NetworkUtil.isOnline(application)) {

            new GetAppNoticeConnection<>(
                    application,
                    params,
                    GetAppNoticeEntity.class,
                    new DmmListener<GetAppNoticeEntity>() {
                        @Override
                        public void onErrorResponse(DmmApiError error) {
                            UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_START_SCENE_CONTROLLER_NO_INFORMATION_CALLBACK, "");
                        }

                        @Override
                        public void onResponse(GetAppNoticeEntity response) {

                            // data must be non-null here; its size picks between the two messages.
                            // For example, one notice gives a one-element JSON array.
                            if (response.data.size() > 0) {
                                // By default Gson omits null fields, so an absent notice field is
                                // left out of the JSON rather than sent as null.
                                UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_START_SCENE_CONTROLLER_INFORMATION_CALLBACK, new Gson().toJson(response.data));
                            } else {
                                UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_START_SCENE_CONTROLLER_NO_INFORMATION_CALLBACK, "");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Volley failures get the same answer as an empty list, so the Unity
                            // side cannot tell the two apart.
                            UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_START_SCENE_CONTROLLER_NO_INFORMATION_CALLBACK, "");
                        }
                    }).connection();
        } else {
            UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_START_SCENE_CONTROLLER_NO_INFORMATION_CALLBACK, "");
        }
    }
}
