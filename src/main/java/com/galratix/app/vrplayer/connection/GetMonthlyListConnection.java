/*
 * Builds the monthly video-list query. The constructor hands the fixed message name and the
 * caller's map to ApiConnection, then registers ten of the thirteen declared keys as required.
 */
package com.galratix.app.vrplayer.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * 動画一覧
 */
public class GetMonthlyListConnection<T> extends ApiConnection<T> {
    public static final String API_VAL_MESSAGE = "Monthly_Api_List.getList";

    public static final String API_KEY_NAVI1 = "navi1";
    public static final String API_KEY_NAVI2 = "navi2";
    public static final String API_KEY_LIMIT = "limit";
    public static final String API_KEY_SORT = "sort";
    public static final String API_KEY_DEVICE = "device";
    public static final String API_KEY_VR_APPLI_TYPE = "vr_appli_type";
    public static final String API_KEY_ENABLE_FLAG = "enable_flag";
    public static final String API_KEY_ADULT_FLAG = "adult_flag";
    public static final String API_KEY_LIST_FLAG = "list_flag";
    public static final String API_KEY_SITE = "site";
    /**
     * article, article_id and page are declared but not required; page is optional here, whereas
     * the bookmark and play-history lists require it.
     */
    public static final String API_KEY_ARTICLE = "article";
    public static final String API_KEY_ARTICLE_ID = "article_id";
    public static final String API_KEY_PAGE = "page";

    /**
     * limit is required but page is not, so a caller may fix a page size without naming a page.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {
            API_KEY_NAVI1, API_KEY_NAVI2, API_KEY_LIMIT, API_KEY_SORT,
            API_KEY_DEVICE, API_KEY_VR_APPLI_TYPE, API_KEY_ENABLE_FLAG, API_KEY_ADULT_FLAG,
            API_KEY_LIST_FLAG, API_KEY_SITE
    };

    /**
     * The constructor adds nothing to the map itself, so all ten required keys must be supplied by
     * the caller.
     */
    public GetMonthlyListConnection(Context context, Map<String, Object> params, Class<T> elementType, DmmListener<T> listener, Response.ErrorListener eListener) {
        super(context, API_VAL_MESSAGE, params, elementType, listener, eListener);
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
