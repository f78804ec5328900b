/*
 * Prepares the actress-list API call. The constructor passes the fixed message name and the
 * caller's map to ApiConnection, then registers device and shop_name as the required keys.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * 女優一覧取得
 */
public class GetActressListConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Monthly_Api_Actress.getActress";

    public static final String API_KEY_DEVICE = "device";
    public static final String API_KEY_SHOP_NAME = "shop_name";
    public static final String API_KEY_SORT = "sort";
    /**
     * sort, type and initial are declared but absent from the required list, so callers may add
     * them to the map or leave them out.
     */
    public static final String API_KEY_TYPE = "type";
    public static final String API_KEY_INITIAL = "initial";

    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_DEVICE, API_KEY_SHOP_NAME
    };

    public GetActressListConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
