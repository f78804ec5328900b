/*
 * Sets up the bookmark-deletion API call. The constructor hands the fixed message name, the
 * caller's parameter map, the result type and both listeners to ApiConnection. It then registers
 * exploit_id and item_info as required keys.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * ブックマーク削除
 */
public class DeleteBookmarkConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Monthly_Api_Bookmark.deleteBookmark";

    public static final String API_KEY_EXPLOIT_ID = "exploit_id";
    public static final String API_KEY_ITEM_INFO = "item_info";

    /**
     * Lists every key this class declares, so neither exploit_id nor item_info is optional here.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_EXPLOIT_ID, API_KEY_ITEM_INFO
    };

    public DeleteBookmarkConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
