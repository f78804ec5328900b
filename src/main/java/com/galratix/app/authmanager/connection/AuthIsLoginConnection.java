/*
 * Connection for the Auth.IsLogin API method: it passes the caller's parameters to ApiConnection
 * and names exploit_id as the one required parameter. The two constructors differ only in whether
 * an explicit Volley error listener is supplied, and both register the same required names.
 */
package com.galratix.app.authmanager.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * Auth.IsLogin用のAPIコネクション
 */
public class AuthIsLoginConnection<T> extends ApiConnection<T> {
    /** APIメソッド名 */
    public static final String API_VAL_MESSAGE = "Auth.IsLogin";

    /** クエリパラメータ */
    public static final String API_KEY_MESSAGE = "message";

    /** 顧客ID */
    public static final String API_KEY_EXPLOITID = "exploit_id";

    /**
     * Registered in each constructor right after super, so whatever check ApiConnection runs on
     * required names sees exploit_id.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {API_KEY_EXPLOITID};

    public AuthIsLoginConnection(Context context, Map<String, Object> requestParams, Class<T> responseClass,
                                 DmmListener<T> listener) {
        super(context, API_VAL_MESSAGE, requestParams, responseClass, listener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }

    public AuthIsLoginConnection(Context context, Map<String, Object> requestParams, Class<T> responseClass,
                                 DmmListener<T> listener, Response.ErrorListener errorListener) {
        super(context, API_VAL_MESSAGE, requestParams, responseClass, listener, errorListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
