/*
 * Fetches the member's monthly status for the vr service and delivers it straight to a Unity game
 * object. setMemberId must be called first, because the request carries that id as exploit_id.
 * connectGetData then sends either the response data as JSON to OnMonthlyStatus or an error string
 * to OnMonthlyStatusError on the given object.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.GetMonthlyStatusConnection;
import com.galratix.app.vrplayer.entity.connection.GetMonthlyStatusEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class MonthlyStatusApi {
    private static final String UNITY_GET_MONTHLY_STATUS = "OnMonthlyStatus";
    private static final String UNITY_GET_MONTHLY_STATUS_ERROR = "OnMonthlyStatusError";
    /**
     * Stays null until setMemberId is called; no constructor takes it.
     */
    private String mMemberId;

    private Map<String, Object> createApiParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("exploit_id", mMemberId);
        map.put("name_en", "vr");
        return map;
    }

    public void connectGetData(final String gameObjectName) {
        final Map<String, Object> map = createApiParams();
        GetMonthlyStatusConnection<GetMonthlyStatusEntity> conn = new GetMonthlyStatusConnection(NativeApplication.getInstance(), map, GetMonthlyStatusEntity.class, new DmmListener<GetMonthlyStatusEntity>() {
            @Override
            public void onResponse(GetMonthlyStatusEntity response) {
                synchronized (this) {
                    // Only the data part of the response is serialised with Gson and sent.
                    UnityPlayer.UnitySendMessage(gameObjectName, UNITY_GET_MONTHLY_STATUS, new Gson().toJson(response.data));
                }
            }

            @Override
            public void onErrorResponse(DmmApiError error) {
                // A null message becomes an empty string, so Unity always receives a string. Both
                // error kinds use the same Unity method.
                final String errorMessage = error.getErrorMessage() != null ? error.getErrorMessage() : "";
                UnityPlayer.UnitySendMessage(gameObjectName, UNITY_GET_MONTHLY_STATUS_ERROR, errorMessage);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                final String errorMessage = error.getLocalizedMessage() != null ? error.getLocalizedMessage() : "";
                UnityPlayer.UnitySendMessage(gameObjectName, UNITY_GET_MONTHLY_STATUS_ERROR, errorMessage);
            }
        });
        conn.connection();
    }

    public void setMemberId(String memberId) {
        mMemberId = memberId;
    }
}
