/*
 * Connection for the Auth.LoginAuto API method: it passes the caller's parameters to ApiConnection
 * and registers four required keys: the auto-login token, login kind, user agent and accept
 * language. The only constructor takes an explicit Volley error listener, so callers must always
 * provide one.
 */
package com.galratix.app.authmanager.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * Auth.LoginAuto用のAPIコネクション
 */
public class AuthLoginAutoConnection<T> extends ApiConnection<T> {
    /** APIメソッド名 */
    public static final String API_VAL_MESSAGE = "Auth.LoginAuto";

    /** クエリパラメータ */
    public static final String API_KEY_MESSAGE = "message";

    /** 自動ログイントークン */
    public static final String API_KEY_APP_LOGIN_TOKEN = "autoLoginAppToken";

    /** ログイン種別 */
    public static final String API_KEY_LOGIN_KIND = "loginKind";
    public static final String USER_AGENT = "PORTALAPP";

    /** ユーザーエージェント */
    public static final String API_KEY_USER_AGENT = "userAgent";
    public static final String HTTP_ACCEPT_LANG = "ja";

    /** HTTPアクセプトランゲージ */
    public static final String API_KEY_HTTP_ACCEPT_LANGUAGE = "httpAcceptLanguage";

    /**
     * All four keys are registered together, so a request map built for this method must carry
     * each of them.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {API_KEY_APP_LOGIN_TOKEN, API_KEY_LOGIN_KIND, API_KEY_USER_AGENT, API_KEY_HTTP_ACCEPT_LANGUAGE};

    public AuthLoginAutoConnection(Context context,Map<String, Object> requestParams,Class<T> responseClass,
                                  DmmListener<T> listener, Response.ErrorListener errorListener){
        // Unlike AuthIsLoginConnection, there is no overload without an error listener.
        super(context, API_VAL_MESSAGE, requestParams, responseClass, listener, errorListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
