/*
 * Follows the same pattern as GetListConnection, but for the "Digital_Api_v2_Mylibrary.getList"
 * method, again with exploit_id as the only required parameter. Compared with GetListConnection,
 * its keys drop passport_id and shop_name and add HTTP_SMARTPHONE_APP. It offers no transtype
 * values and only "vr" as a device value.
 */
package com.galratix.app.player;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

public class GetListConnectionV2<T> extends ApiConnection<T>
{
    public static final String API_VAL_MESSAGE = "Digital_Api_v2_Mylibrary.getList";

    public static final String API_KEY_EXPLOITID = "exploit_id";
    public static final String API_KEY_SITE = "site";
    public static final String API_KEY_VIEW_FLAG = "view_flag";
    public static final String API_KEY_SORT = "sort";
    public static final String API_KEY_LIMIT = "limit";
    public static final String API_KEY_PAGE = "page";
    public static final String API_KEY_VR_VIEW_FLAG = "vr_view_flag";
    public static final String API_KEY_IS_RETURN_VM = "is_return_vm";
    public static final String API_KEY_VR_APPLI_TYPE = "vr_appli_type";
    public static final String API_KEY_MARKING = "marking";

    /**
     * Unlike the other keys, this one is upper case, and it is used exactly as written.
     */
    public static final String API_KEY_HTTP_SMARTPHONE_APP = "HTTP_SMARTPHONE_APP";

    public static final String API_KEY_TRANSTYPE = "transtype";
    public static final String API_KEY_DEVICE = "device";

    public static final String DEVICE_VR = "vr";

    public static final String SORT_ASC = "asc";
    public static final String SORT_DESC = "desc";

    private static final String[] REQUIRED_PARAM_NAMES = new String[]
    {
        API_KEY_EXPLOITID,
    };


    /**
     * コンストラクタ
     * @param context context
     * @param params params
     * @param classOfT Classof
     * @param listener listener
     * @param errorListener errorListener
     */
    public GetListConnectionV2(Context context, Map<String, Object> params, Class<T> classOfT, DmmListener<T> listener, Response.ErrorListener errorListener)
    {
        super(context, API_VAL_MESSAGE, params, classOfT, listener, errorListener);
        // Same order as in GetListConnection: base setup first, then the required name.
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
