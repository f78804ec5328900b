/*
 * Configures the genre-list query. The constructor forwards the fixed message name and the
 * caller's map to ApiConnection, then registers shop_name as the one required key.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * 月額動画ジャンル一覧
 */
public class GetGenreListConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Monthly_Api_Genre.getGenre";

    public static final String API_KEY_SHOP_NAME = "shop_name";

    /**
     * shop_name is the only key declared and the only one required.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_SHOP_NAME
    };

    public GetGenreListConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
