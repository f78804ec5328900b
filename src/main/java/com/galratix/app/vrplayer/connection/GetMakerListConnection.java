/*
 * Sets up the maker-list query. The constructor forwards the fixed message name and the caller's
 * map to ApiConnection, then registers shop_name and device as required.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * メーカー一覧取得
 */
public class GetMakerListConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Monthly_Api_Maker.getMaker";

    public static final String API_KEY_DEVICE = "device";
    public static final String API_KEY_SHOP_NAME = "shop_name";

    /**
     * Both declared keys are required; unlike the actress and series lists, this class declares no
     * optional keys.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_SHOP_NAME, API_KEY_DEVICE
    };

    public GetMakerListConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
