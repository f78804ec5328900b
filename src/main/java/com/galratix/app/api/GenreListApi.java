/*
 * Fetches the genre list for the vr shop and forwards either the parsed entity or an error message
 * to a listener. Each connectGetData call builds and starts a new connection with fixed
 * parameters. No connection is kept, so a request cannot be cancelled through this class.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.GetGenreListConnection;
import com.galratix.app.vrplayer.entity.connection.GetGenreListEntity;

import java.util.HashMap;
import java.util.Map;

public class GenreListApi {
    public interface Listener {
        void onResponse(GetGenreListEntity entity);
        void onError(String errorMessage);
    }

    private Listener listener;

    public GenreListApi(Listener listener) {
        this.listener = listener;
    }

    private Map<String, Object> createApiParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("shop_name", "vr");
        return map;
    }

    public void connectGetData() {
        final Map<String, Object> map = createApiParams();
        // Two error paths reach onError. An API-level error gives its own message, while a
        // transport failure gives the exception's localized message, which may be null.
        GetGenreListConnection<GetGenreListEntity> conn = new GetGenreListConnection(NativeApplication.getInstance(), map, GetGenreListEntity.class, new DmmListener<GetGenreListEntity>() {
            @Override
            public void onResponse(GetGenreListEntity response) {
                // The lock is taken on the anonymous callback object itself.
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
