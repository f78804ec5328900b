/*
 * Prepares the video-detail query. The constructor hands the fixed message name and the caller's
 * map to ApiConnection, then registers all six declared keys as required.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * 動画情報取得
 */
public class GetMovieDetailConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Monthly_Api_Detail.getDetail";

    public static final String API_KEY_CONTENT_ID = "content_id";
    public static final String API_KEY_SHOP_NAME = "shop_name";
    public static final String API_KEY_DEVICE = "device";
    public static final String API_KEY_VR_APPLI_TYPE = "vr_appli_type";
    /**
     * This class puts no value under is_smartphone or is_adult; the caller must supply both, as
     * they are in the required list.
     */
    public static final String API_KEY_IS_SMARTPHONE = "is_smartphone";
    public static final String API_KEY_IS_ADULT = "is_adult";

    /**
     * There are six entries, one per declared key, so no key is optional here.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_CONTENT_ID, API_KEY_SHOP_NAME, API_KEY_DEVICE, API_KEY_VR_APPLI_TYPE,
            API_KEY_IS_SMARTPHONE, API_KEY_IS_ADULT
    };

    public GetMovieDetailConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
