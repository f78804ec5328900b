/*
 * Prepares the content-info request. The constructor hands the fixed message name and the caller's
 * map to ApiConnection, then registers ten of the fourteen declared keys as required.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * コンテンツ情報取得
 */
public class GetContentInfoConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Digital_Api_PlayableProvider.getContentInfo";

    public static final String API_KEY_EXPLOIT_ID = "exploit_id";
    public static final String API_KEY_TRANSFER_TYPE = "transfer_type";
    public static final String API_KEY_QUALITY = "quality";
    public static final String API_KEY_DEVICE = "device";
    public static final String API_KEY_VR_APPLI_TYPE = "vr_appli_type";
    public static final String API_KEY_SHOP = "shop";
    /**
     * These upper-case keys are ordinary entries of the same map as the lowercase keys.
     */
    public static final String API_KEY_HTTP_USER_AGENT = "HTTP_USER_AGENT";
    public static final String API_KEY_HTTP_SMARTPHONE_APP = "HTTP_SMARTPHONE_APP";
    public static final String API_KEY_IS_PAST = "is_past";
    public static final String API_KEY_PARENT_PRODUCT_ID = "parent_product_id";
    /**
     * part, stream_product_id, quality_groups and product_id are outside the required list, so
     * they are extra keys the caller may add; product_id is optional here while parent_product_id
     * is required.
     */
    public static final String API_KEY_PART = "part";
    public static final String API_KEY_STREAM_PRODUCT_ID = "stream_product_id";
    public static final String API_KEY_QUALITY_GROUPS = "quality_groups";
    public static final String API_KEY_PRODUCT_ID = "product_id";

    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_EXPLOIT_ID, API_KEY_TRANSFER_TYPE, API_KEY_QUALITY, API_KEY_DEVICE,
            API_KEY_VR_APPLI_TYPE, API_KEY_SHOP, API_KEY_HTTP_USER_AGENT, API_KEY_HTTP_SMARTPHONE_APP,
            API_KEY_IS_PAST, API_KEY_PARENT_PRODUCT_ID
    };

    /**
     * This constructor adds no entries of its own to the map, so each required key must already be
     * in it.
     */
    public GetContentInfoConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
