/*
 * Checks whether the app is under maintenance and reports the result to the Unity object
 * MenuSceneController. OnMaintenance is sent with the response data when that data is present.
 * OnNoMaintenance is sent with an empty string in every other case. With no network the request is
 * skipped, and API errors and Volley errors are both reported as no maintenance.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.util.NetworkUtil;
import com.galratix.app.vrplayer.connection.GetAppMaintenanceConnection;
import com.galratix.app.vrplayer.entity.connection.GetAppMaintenanceEntity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class AppMaintenanceApi {
    private static final String UNITY_PURCHASED_LIST_CONTROLLER_NAME = "MenuSceneController";
    private static final String UNITY_START_SCENE_CONTROLLER_MAINTENANCE_CALLBACK = "OnMaintenance";
    private static final String UNITY_START_SCENE_CONTROLLER_NO_MAINTENANCE_CALLBACK = "OnNoMaintenance";

    /**
     * アプリメンテナンス情報を取得し、結果をUnityへ通知する
     */
    public void connectGetData() {

        Map<String, Object> params = new HashMap<>();
        // This is a fixed literal, not NativeApplication.getVrAppliType, so the same value is sent
        // whichever DeviceType is selected.
        params.put("vr_appli_type", "xperiavr");

        NativeApplication application = NativeApplication.getInstance();

        // Without a network no request is made, and the no-maintenance message is sent at once.
        if (NetworkUtil.isOnline(application)) {
            new GetAppMaintenanceConnection<>(
                    application,
                    params,
                    GetAppMaintenanceEntity.class,
                    new DmmListener<GetAppMaintenanceEntity>() {
                        @Override
                        public void onErrorResponse(DmmApiError error) {
                            // メンテ中ではないケース
                            UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_START_SCENE_CONTROLLER_NO_MAINTENANCE_CALLBACK, "");
                        }

                        @Override
                        public void onResponse(GetAppMaintenanceEntity response) {
                            String data = response.data;
                            // A non-null data string is the only sign of maintenance, and its text
                            // is forwarded as the Unity message. Even an empty but non-null string
                            // triggers OnMaintenance.
                            if (data != null) {
                                // メンテ中
                                UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_START_SCENE_CONTROLLER_MAINTENANCE_CALLBACK, data);
                            } else {
                                // メンテ中ではない場合
                                UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_START_SCENE_CONTROLLER_NO_MAINTENANCE_CALLBACK, "");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Transport failures are treated the same as no maintenance.
                            UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_START_SCENE_CONTROLLER_NO_MAINTENANCE_CALLBACK, "");
                        }
                    }).connection();
        } else {
            UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_START_SCENE_CONTROLLER_NO_MAINTENANCE_CALLBACK, "");
        }
    }
}
