/*
 * Sets up the recommended-viewing-type query. The constructor forwards the fixed message name and
 * the caller's map to ApiConnection, then registers product_id and vr_appli_type as required.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * 推奨視聴形式取得
 */
public class GetRecommendedViewingTypeConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Digital_Api_Vr.getRecommendedViewingType";

    public static final String API_KEY_PRODUCT_ID = "product_id";
    public static final String API_KEY_VR_APPLI_TYPE = "vr_appli_type";

    /**
     * Both declared keys are required.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_PRODUCT_ID, API_KEY_VR_APPLI_TYPE
    };

    /**
     * Ready-made values for the vr_appli_type entry; the class never inserts them, so the caller
     * may put one of them in the map.
     */
    public static final String VR_APP_TYPE_GEARVR = "oculusgear";
    public static final String VR_APP_TYPE_OCULUS_GO = "oculusgo";
    public static final String VR_APP_TYPE_ANDROID = "android";

    public GetRecommendedViewingTypeConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
