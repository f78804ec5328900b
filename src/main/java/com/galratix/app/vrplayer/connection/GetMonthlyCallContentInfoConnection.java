/*
 * Prepares the monthly content-info request. The constructor hands the fixed message name and the
 * caller's map to ApiConnection, then registers twelve of the fourteen declared keys as required.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * 月額コンテンツ情報取得
 */
public class GetMonthlyCallContentInfoConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Monthly_Api_PlayableProvider.getContentInfo";

    public static final String API_KEY_PRODUCT_ID = "product_id";
    public static final String API_KEY_EXPLOIT_ID = "exploit_id";
    public static final String API_KEY_TRANSFER_TYPE = "transfer_type";
    public static final String API_KEY_QUALITY = "quality";
    public static final String API_KEY_QUALITY_GROUPS = "quality_groups";
    public static final String API_KEY_DEVICE = "device";
    public static final String API_KEY_VR_APPLI_TYPE = "vr_appli_type";
    public static final String API_KEY_DRM = "drm";
    public static final String API_KEY_HTTP_USER_AGENT = "HTTP_USER_AGENT";
    /**
     * Declared but left out of the required list, unlike in GetContentInfoConnection, where
     * HTTP_SMARTPHONE_APP is required.
     */
    public static final String API_KEY_HTTP_SMARTPHONE_APP = "HTTP_SMARTPHONE_APP";
    public static final String API_KEY_CATEGORY = "category";
    public static final String API_KEY_ADULT_FLAG = "adult_flag";
    public static final String API_KEY_SHOP = "shop";

    /**
     * part is also optional; it is the only other declared key missing from the required list.
     */
    public static final String API_KEY_PART = "part";

    /**
     * Twelve entries; quality_groups and product_id are required here, while
     * GetContentInfoConnection leaves both optional.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_PRODUCT_ID, API_KEY_EXPLOIT_ID, API_KEY_TRANSFER_TYPE, API_KEY_QUALITY,
            API_KEY_QUALITY_GROUPS, API_KEY_DEVICE, API_KEY_VR_APPLI_TYPE, API_KEY_DRM,
            API_KEY_HTTP_USER_AGENT, API_KEY_CATEGORY, API_KEY_ADULT_FLAG, API_KEY_SHOP
    };

    /**
     * Adds no entries of its own to the map, so every required key must come from the caller.
     */
    public GetMonthlyCallContentInfoConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
