/*
 * Sets up the bookmark-list query. The constructor passes the fixed message name and the caller's
 * map to ApiConnection, then registers all five declared keys as required.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * ブックマーク一覧取得
 */
public class GetBookmarkListConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Monthly_Api_Bookmark.getBookmark";

    public static final String API_KEY_EXPLOIT_ID = "exploit_id";
    public static final String API_KEY_LIMIT = "limit";
    public static final String API_KEY_PAGE = "page";
    public static final String API_KEY_DEVICE = "device";
    public static final String API_KEY_SHOP = "shop";

    /**
     * Every declared key appears here, so unlike the actress or series lists there is no optional
     * key, and a map holding four of the five is incomplete.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_EXPLOIT_ID, API_KEY_LIMIT, API_KEY_PAGE,
            API_KEY_DEVICE, API_KEY_SHOP
    };

    public GetBookmarkListConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
