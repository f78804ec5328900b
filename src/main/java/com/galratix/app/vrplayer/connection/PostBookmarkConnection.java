/*
 * Builds a request for the "Monthly_Api_Bookmark.addBookmark" message: the constructor hands the
 * caller's parameter map, response class and both listeners to ApiConnection, then registers
 * exploit_id, content_id and shop_name as the required parameter names.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * Postブックマークを実行してもらうためのクラス.
 *
 * @param <T> RecevingObjectType
 */
public class PostBookmarkConnection<T> extends ApiConnection<T> {

	/**
	 * APIメッセージ.
	 */
	public static final String API_VAL_MESSAGE = "Monthly_Api_Bookmark.addBookmark";

	/**
	 * 必須パラメータ
	 */
	public static final String API_KEY_EXPLOIT_ID = "exploit_id";
	public static final String API_KEY_CONTENT_ID = "content_id";
	public static final String API_KEY_SHOP_NAME = "shop_name";

	/**
	 * REQUIRED_PARAM_NAMES is declared below but is static, so it is already filled when this
	 * constructor reads it.
	 */
	public PostBookmarkConnection(Context context, Map<String, Object> params, Class<T> clazz, DmmListener<T> listener, Response.ErrorListener errorListener) {
		super(context, API_VAL_MESSAGE, params, clazz, listener, errorListener);
		setRequiredParamNames(REQUIRED_PARAM_NAMES);
	}

	private static final String[] REQUIRED_PARAM_NAMES = new String[]{
			API_KEY_EXPLOIT_ID,
			API_KEY_CONTENT_ID,
			API_KEY_SHOP_NAME,
	};

}
