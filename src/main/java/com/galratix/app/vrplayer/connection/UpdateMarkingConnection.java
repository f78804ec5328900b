/*
 * Builds a request for the "Digital_Api_Mylibrary.updateMarking" message in the same way as the
 * bookmark request: params, response class and listeners go to ApiConnection, then exploit_id,
 * mylibrary_id and product_id are registered as required names.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * マイライブラリのマーキング更新を実行してもらうためのクラス.
 *
 * @param <T> RecevingObjectType
 */
public class UpdateMarkingConnection<T> extends ApiConnection<T> {

	/**
	 * APIメッセージ.
	 */
	public static final String API_VAL_MESSAGE = "Digital_Api_Mylibrary.updateMarking";

	/**
	 * 必須パラメータ
	 */
	public static final String API_KEY_EXPLOIT_ID = "exploit_id";
	public static final String API_KEY_MYLIBRARY_ID = "mylibrary_id";
	public static final String API_KEY_PRODUCT_ID = "product_id";
	/**
	 * Callers can use this key in the params map, but it is not in REQUIRED_PARAM_NAMES, so it is
	 * not among the names given to setRequiredParamNames.
	 */
	public static final String API_KEY_GET_RESULT_STATUS = "get_result_status";

	public UpdateMarkingConnection(Context context, Map<String, Object> params, Class<T> clazz, DmmListener<T> listener, Response.ErrorListener errorListener) {
		super(context, API_VAL_MESSAGE, params, clazz, listener, errorListener);
		setRequiredParamNames(REQUIRED_PARAM_NAMES);
	}

	/**
	 * Static, so it is initialized at class load, before the constructor above passes it on.
	 */
	private static final String[] REQUIRED_PARAM_NAMES = new String[]{
			API_KEY_EXPLOIT_ID,
			API_KEY_MYLIBRARY_ID,
			API_KEY_PRODUCT_ID,
	};

}
