/*
 * Sets up an ApiConnection request for the "Digital_Api_Mylibrary.getList" method and provides the
 * parameter names and values that callers put in the params map. The constructor passes the method
 * name, the caller's map, the listener and the error listener to the base class. It then registers
 * exploit_id as the only required parameter name. Constants named API_KEY_ are keys; the others
 * are plain values such as "asc" or "dl", and nothing here ties a value to a key.
 */
package com.galratix.app.player;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

public class GetListConnection<T> extends ApiConnection<T>
{
    public static final String API_VAL_MESSAGE = "Digital_Api_Mylibrary.getList";

    public static final String API_KEY_EXPLOITID = "exploit_id";
    public static final String API_KEY_SITE = "site";
    public static final String API_KEY_VIEWFLG = "view_flag";
    public static final String API_KEY_SORT = "sort";
    /**
     * A value, not a key, even though it sits among the keys.
     */
    public static final String DEVICE_ANDROID = "android";
    public static final String API_KEY_LIMIT = "limit";
    public static final String API_KEY_PAGE = "page";
    public static final String API_KEY_VR_VIEW_FLAG = "vr_view_flag";
    public static final String API_KEY_PASSPORT_ID = "passport_id";
    public static final String API_KEY_IS_RETURN_VM = "is_return_vm";
    public static final String API_KEY_VR_APPLI_TYPE = "vr_appli_type";
    public static final String API_KEY_MARKING = "marking";
    public static final String API_KEY_SHOP_NAME = "shop_name";

    public static final String TRANSTYPE_DL = "dl";
    public static final String TRANSTYPE_ST = "st";
    public static final String TRANSTYPE_APP = "app";
    public static final String API_KEY_TRANSTYPE = "transtype";
    public static final String API_KEY_DEVICE = "device";

    public static final String DEVICE_GEAR_VR = "oculusgear";
    public static final String DEVICE_OCULUS_GO_VR = "oculusgo";
    public static final String DEVICE_VR = "vr";

    public static final String SORT_ASC = "asc";
    public static final String SORT_DESC = "desc";

    /**
     * A single static array, shared by every instance.
     */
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
    public GetListConnection(Context context, Map<String, Object> params, Class<T> classOfT, DmmListener<T> listener, Response.ErrorListener errorListener)
    {
        super(context, API_VAL_MESSAGE, params, classOfT, listener, errorListener);
        // Runs after super, so the required names are registered once the base class has the
        // method name and params.
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
