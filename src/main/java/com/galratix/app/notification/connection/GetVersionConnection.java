package com.galratix.app.notification.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * Connection for the Smartphone_Api_Version.GetVersion message. Both constructors declare app_id
 * as the only required parameter.
 */
public class GetVersionConnection<T> extends ApiConnection<T>
{
    public static final String API_VAL_MESSAGE = "Smartphone_Api_Version.GetVersion";
    public static final String API_KEY_APPID = "app_id";
    public static final String API_KEY_MESSAGE = "message";

    private static final String[] REQUIRED_PARAM_NAMES = new String[]
            {
                    API_KEY_APPID,
            };


    /**
     * コンストラクタ
     * @param context      コンテキスト
     * @param params       パラメータ
     * @param classOfT     レスポンスのクラス
     * @param listener     リスナー
     */
    public GetVersionConnection(Context context, Map<String, Object> params, Class<T> classOfT, DmmListener<T> listener) 
    {
        super(context, API_VAL_MESSAGE, params, classOfT, listener);
        // Runs after super so that every instance, whichever constructor built it, requires
        // app_id. Keep this line in step with the other constructor.
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }

    /**
     * コンストラクタ
     * @param context      コンテキスト
     * @param params       パラメータ
     * @param classOfT     レスポンスのクラス
     * @param listener     リスナー
     * @param errorListener エラーリスナー
     */
    public GetVersionConnection(Context context, Map<String, Object> params, Class<T> classOfT, DmmListener<T> listener, Response.ErrorListener errorListener)
    {
        super(context, API_VAL_MESSAGE, params, classOfT, listener, errorListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
