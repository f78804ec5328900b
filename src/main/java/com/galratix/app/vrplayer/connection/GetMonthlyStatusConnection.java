/*
 * Sets up the monthly status check. The constructor forwards the fixed message name and the
 * caller's map to ApiConnection, then registers name_en and exploit_id as required.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * 月額動画ステータス確認
 */
public class GetMonthlyStatusConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Monthly_Api_Status.getStatus";

    public static final String API_KEY_NAME_EN = "name_en";
    public static final String API_KEY_EXPLOIT_ID = "exploit_id";

    /**
     * Both declared keys are required; name_en appears in no other connection class here.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_NAME_EN, API_KEY_EXPLOIT_ID
    };

    public GetMonthlyStatusConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
