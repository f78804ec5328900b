/*
 * Builds the owned-content detail request. The constructor forwards the fixed message name and the
 * caller's map to ApiConnection, then registers four of the seven declared keys as required.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * 所有コンテンツ取得
 */
public class GetPurchasedMovieDetailConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Digital_Api_Mylibrary.getDetail";

    public static final String API_KEY_EXPLOIT_ID = "exploit_id";
    public static final String API_KEY_SHOP_NAME = "shop_name";
    public static final String API_KEY_PRODUCT_ID = "product_id";
    /**
     * The constant name spells MY_LIBRARY while the key string is mylibrary_id; the string is what
     * goes in the map.
     */
    public static final String API_KEY_MY_LIBRARY_ID = "mylibrary_id";
    /**
     * device, vr_appli_type and is_kaigai are outside the required list, so the caller may omit
     * them.
     */
    public static final String API_KEY_DEVICE = "device";
    public static final String API_KEY_VR_APPLI_TYPE = "vr_appli_type";
    public static final String API_KEY_IS_KAIGAI = "is_kaigai";

    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_EXPLOIT_ID, API_KEY_SHOP_NAME, API_KEY_PRODUCT_ID, API_KEY_MY_LIBRARY_ID
    };

    public GetPurchasedMovieDetailConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
