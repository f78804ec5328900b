/*
 * Configures the maintenance query. The constructor forwards the fixed message name and the
 * caller's map to ApiConnection, then registers vr_appli_type as the one required key.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * アプリメンテナンス取得
 */
public class GetAppMaintenanceConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Digital_Api_Vr.getMaintenance";

    public static final String API_KEY_VR_APPLI_TYPE = "vr_appli_type";

    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_VR_APPLI_TYPE
    };

    /**
     * Ready-made value for the vr_appli_type entry; the class itself never puts it into the map,
     * so the caller must do so.
     */
    public static final String APP_TYPE_DMMVRPLAYER_XPERIA = "xperiavr";

    public GetAppMaintenanceConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
