/*
 * Configures the play-history list query. The constructor forwards the fixed message name and the
 * caller's map to ApiConnection, then registers all five declared keys as required.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * 再生履歴一覧取得
 */
public class GetPlayHistoryConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Monthly_Api_PlayHistory.getPlayHistory";

    public static final String API_KEY_DEVICE = "device";
    public static final String API_KEY_SHOP = "shop";
    public static final String API_KEY_PAGE = "page";
    public static final String API_KEY_LIMIT = "limit";
    public static final String API_KEY_EXPLOIT_ID = "exploit_id";

    /**
     * These are the same five keys GetBookmarkListConnection requires, in a different order, so a
     * map built for one call also carries what the other requires.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_DEVICE, API_KEY_SHOP, API_KEY_PAGE, API_KEY_LIMIT,
            API_KEY_EXPLOIT_ID
    };

    public GetPlayHistoryConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
