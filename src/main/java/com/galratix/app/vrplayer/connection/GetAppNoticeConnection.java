/*
 * Builds the app-notice request. The constructor forwards its fixed message name, the caller's
 * map, the result type and the listeners to ApiConnection, then registers app_type as required.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * アプリお知らせ取得
 */
public class GetAppNoticeConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Digital_Api_Mylibrary.getAppNotice";

    public static final String API_KEY_APP_TYPE = "app_type";

    /**
     * With a single entry, app_type is the only key this class demands of the caller's map.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_APP_TYPE
    };

    public GetAppNoticeConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
