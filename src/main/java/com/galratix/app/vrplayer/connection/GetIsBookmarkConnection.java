/*
 * Builds the isBookmarkContent call. The constructor passes the fixed message name and the
 * caller's map to ApiConnection, then registers its three keys as required.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

public class GetIsBookmarkConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Monthly_Api_Bookmark.isBookmarkContent";

    public static final String API_KEY_EXPLOIT_ID = "exploit_id";
    public static final String API_KEY_CONTENT_ID = "content_id";
    public static final String API_KEY_SHOP_NAME = "shop_name";

    /**
     * All three declared keys are listed, so a map lacking exploit_id, content_id or shop_name is
     * incomplete.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_EXPLOIT_ID, API_KEY_CONTENT_ID, API_KEY_SHOP_NAME
    };

    public GetIsBookmarkConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
