/*
 * Constants and constructors for URL-lookup API calls built on ApiConnection. The constants give
 * the message names, parameter keys and accepted values that callers put into queryMaps. Both
 * constructors pass their arguments unchanged to ApiConnection, then register a fixed list of six
 * required parameter names through the inherited setRequiredParamNames.
 */
package com.galratix.app.contents.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

public class GetUrlConnection<T> extends ApiConnection<T> {

	//message
	public static final String API_VAL_MESSAGE_NONPAST 				= "Digital_Api_Proxy.getURL";
	/**
	 * Message variants; the chosen one is passed to the constructor as message.
	 */
	public static final String API_VAL_MESSAGE_PAST 				= "Digital_Api_Proxy.getURLPast";
	public static final String API_VAL_MESSAGE_MONTHLY 				= "Monthly_Api_Proxy.getURL";
	public static final String API_VAL_MESSAGE_SEEK_THUMBNAIL		= "Digital_Api_Thumbnail.getURL";

	//service
	public static final String API_VALUE_SERVICE_DIGITAL 			= "digital";
	/**
	 * Values for API_KEY_SERVICE.
	 */
	public static final String API_VALUE_SERVICE_MONTHLY 			= "monthly";

	/**
	 * Keys for entries in queryMaps.
	 */
	public static final String API_KEY_MESSAGE 						= "message";
	public static final String API_KEY_SERVICE 						= "service";
	public static final String API_KEY_SHOP 						= "shop";
	public static final String API_KEY_CATEGORY 					= "category";
	public static final String API_KEY_DEVICE 						= "device";
	public static final String API_KEY_DEVICE_CATEGORY 				= "device_category";
	public static final String API_KEY_SCREEN_SIZE 					= "screen_size";
	public static final String API_KEY_BITRATE					    = "bitrate";
	public static final String API_KEY_DRM 							= "drm";
	public static final String API_KEY_ADULT_FLAG 					= "adult_flag";
	public static final String API_KEY_USER_AGENT 					= "HTTP_USER_AGENT";
	public static final String API_KEY_TRANSFER_TYPE 				= "transfer_type";
	public static final String API_KEY_PART 						= "part";
	public static final String API_KEY_PARENT_PRODUCT_ID 			= "parent_product_id";
	public static final String API_KEY_PRODUCT_ID 					= "product_id";
	public static final String API_KEY_CONTENT_ID 					= "content_id";
	public static final String API_KEY_EXPLOITID 					= "exploit_id";
	public static final String API_KEY_SMARTPHONE_ACCESS 			= "smartphone_access";
	public static final String API_KEY_CHROMECAST 					= "chrome_cast";
	public static final String API_KEY_LICENSE_UID 					= "licenseUID";
	public static final String API_KEY_ANDROID_DRM 					= "android_drm";
	public static final String API_KEY_PID 							= "pid";
	public static final String API_KEY_HTTP_SMARTPHONE_APP			= "HTTP_SMARTPHONE_APP";
	public static final String API_KEY_IS_TABLET 					= "isTablet";

	/**
	 * Values for the keys above; flags are sent as the strings "1" or "0", not as booleans.
	 */
	public static final String API_VALUE_HTTP_SMARTPHONE_APP	   = "DMM-APP";
    public static final String API_VALUE_DEVICE                    = "vr";
	public static final String API_VALUE_GEARVR                    = "oculusgear";
	public static final String API_VALUE_OCULUSGO                  = "oculusgo";
	public static final String API_VALUE_OCULUS_QUEST			   = "oculusquest";
	public static final String API_VALUE_DEVICE_SMARTPHONE         = "smartPhone";
	public static final String API_VALUE_DEVICE_TABLET         	   = "tablet";
	public static final String API_VALUE_SMARTPHONE_ACCESS 		   = "1";
	public static final String API_VALUE_IS_CHROMECAST_TRUE 	   = "1";
	public static final String API_VALUE_IS_TABLET_FALSE		   = "0";
	public static final String API_VALUE_IS_TABLET_TRUE			   = "1";
	public static final String API_VALUE_ANDROID_DRM   			   = "0";

	/**
	 * Values for API_KEY_TRANSFER_TYPE.
	 */
	public static final String API_VALUE_TRANSFER_TYPE_STREAMING   = "stream";
	public static final String API_VALUE_TRANSFER_TYPE_DOWNLOAD    = "download";

	public static final String API_KEY_VR_APPLI_TYPE               = "vr_appli_type";

	/**
	 * User agent, app marker, smartphone access, device, transfer type and product id; keys such
	 * as category, drm or content_id are not in the list.
	 */
	private static final String[] REQUIRED_PARAM_NAMES = {API_KEY_USER_AGENT,API_KEY_HTTP_SMARTPHONE_APP,API_KEY_SMARTPHONE_ACCESS,
		API_KEY_DEVICE,API_KEY_TRANSFER_TYPE,API_KEY_PRODUCT_ID};

	public GetUrlConnection(Context context, String message, Map<String, Object> queryMaps, Class<T> responseObjectClass,
            DmmListener<T> listener) {
		super(context, message, queryMaps, responseObjectClass, listener);

	    // The required names are set only after the superclass constructor has returned.
	    setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }

	public GetUrlConnection(Context context, String message, Map<String, Object> queryMaps, Class<T> responseObjectClass,
            DmmListener<T> listener, Response.ErrorListener errorListener) {
		super(context, message, queryMaps, responseObjectClass, listener, errorListener);

		// The same list as the other constructor, with an explicit Volley error listener passed
		// up.
		setRequiredParamNames(REQUIRED_PARAM_NAMES);
	    }


}
