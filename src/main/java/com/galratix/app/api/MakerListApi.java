/*
 * Fetches the maker list for the vr shop and device and hands the parsed entity or an error string
 * to a listener. connectGetData is fire-and-forget: each call builds a new connection from fixed
 * parameters and does not store it.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.GetMakerListConnection;
import com.galratix.app.vrplayer.entity.connection.GetMakerListEntity;

import java.util.HashMap;
import java.util.Map;

public class MakerListApi {
    public interface Listener {
        void onResponse(GetMakerListEntity entity);
        void onError(String errorMessage);
    }

    private Listener listener;

    public MakerListApi(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sends only these two fixed keys; unlike the genre request, this one also names the device.
     */
    private Map<String, Object> createApiParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("shop_name", "vr");
        map.put("device", "vr");
        return map;
    }

    public void connectGetData() {
        final Map<String, Object> map = createApiParams();
        // The result arrives through one of three callbacks. API errors and network errors are
        // both reduced to a single message string for the listener, and a network error's
        // localized message can be null.
        GetMakerListConnection<GetMakerListEntity> conn = new GetMakerListConnection(NativeApplication.getInstance(), map, GetMakerListEntity.class, new DmmListener<GetMakerListEntity>() {
            @Override
            public void onResponse(GetMakerListEntity response) {
                synchronized (this) {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onErrorResponse(DmmApiError error) {
                listener.onError(error.getErrorMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error.getLocalizedMessage());
            }
        });
        conn.connection();
    }
}
