/*
 * Configures the monthly URL request. The constructor forwards the fixed message name and the
 * caller's map to ApiConnection, then registers ten of the eleven declared keys as required.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * 月額コンテンツURL取得
 */
public class GetMonthlyContentInfoConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Monthly_Api_Proxy.getURL";

    public static final String API_KEY_PRODUCT_ID = "product_id";
    public static final String API_KEY_EXPLOIT_ID = "exploit_id";
    public static final String API_KEY_TRANSFER_TYPE = "transfer_type";
    /**
     * This call takes bitrate where the content-info calls take quality and quality_groups.
     */
    public static final String API_KEY_BITRATE = "bitrate";
    public static final String API_KEY_DEVICE = "device";
    public static final String API_KEY_VR_APPLI_TYPE = "vr_appli_type";
    public static final String API_KEY_DRM = "drm";
    public static final String API_KEY_HTTP_USER_AGENT = "HTTP_USER_AGENT";
    public static final String API_KEY_CATEGORY = "category";
    public static final String API_KEY_ADULT_FLAG = "adult_flag";

    /**
     * part is the one declared key outside the required list, so the caller may omit it.
     */
    public static final String API_KEY_PART = "part";

    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_PRODUCT_ID, API_KEY_EXPLOIT_ID, API_KEY_TRANSFER_TYPE, API_KEY_BITRATE,
            API_KEY_DEVICE, API_KEY_VR_APPLI_TYPE, API_KEY_DRM, API_KEY_HTTP_USER_AGENT,
            API_KEY_CATEGORY, API_KEY_ADULT_FLAG
    };

    /**
     * Passes the caller's map reference to the superclass constructor before setting the required
     * names, since Java requires the super call to come first.
     */
    public GetMonthlyContentInfoConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
