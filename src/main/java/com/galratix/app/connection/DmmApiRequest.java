/*
 * Builds a Volley POST request to a JSON API endpoint and turns its reply into a typed result for
 * a DmmListener. The constructor fixes the URL (base plus a fixed path), the retry policy and the
 * form parameters (message, appid, a params JSON string and an authkey hash), and the cache key
 * defaults to the message. parseNetworkResponse decodes the body and reads its "event" flag:
 * successes and login replies are parsed into the caller's class, failures with a numeric error
 * into a plain ApiResult, and anything else becomes a Volley ParseError. deliverResponse then
 * sends event-true results to onResponse and the rest to onErrorResponse as a DmmApiError.
 */
package com.galratix.app.connection;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galratix.app.entity.connection.LoginResult;
import com.galratix.app.vrplayer.utility.StorageUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DmmApiRequest<T> extends Request<T> {
	private static final String TAG = "DMMlibCommon";
	
	public  static final String URL_COJP 				= "https://www.dmm.co.jp/";
	public  static final String URL_COM  				= "https://www.galratix.com/";
	/**
	 * Appended directly to the base URL, so a base must end with "/" as both public constants do.
	 */
	private static final String DMM_API_URL 			= "service/digitalapi/-/json/=/method=AndroidApp";	
	
	/**
	 * Each attempt waits 20 seconds, with up to 3 retries at Volley's default backoff multiplier.
	 */
	private static final int DEFAULT_TIMEOUT_MS = 1000 * 20;
	private static final int DEFAULT_MAX_RETRIES = 3;
	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, used whenever setCacheExpiry was never called or was given 0.
	 */
	protected static final int DEFAULT_CACHE_EXPIRY = 1000 * 60 * 60 * 1; // 1 Hour
	
	protected static final boolean VERBOSE_MODE = false;
	protected static final boolean DEBUG_MODE = false;
	
	private final Class<T> responseObjectClass;
    private final DmmListener<T> listener;
    private final Gson gson = new Gson();
    /**
     * Built once in the constructor and read by getParams, isLoginSmartPhone and the storage write
     * in parseNetworkResponse.
     */
    private Map<String, String> mParams;
    
    /**
     * Set to the message by setPostParams, so two requests with the same message but different
     * params share a cache key.
     */
    private String mCacheKey;
    private int mCacheExpiry;

    private Map<String, String> headers = null;
    
	public DmmApiRequest(String urlBase, String message, Map<String, Object> queryMaps, String appid, String authKey, Class<T> responseObjectClass,
    		DmmListener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, urlBase + DMM_API_URL, errorListener);
        
        this.responseObjectClass = responseObjectClass;
        
        // 取得したパラメータをkey,valueの形式に変換していく
    	mParams = setPostParams(message, queryMaps, appid, authKey);
        
        this.listener = listener;
        
        // Replaces Volley's default timeout and retry count for every request of this class.
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
        		DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        // While this is false Volley neither serves this request from its cache nor stores it
        // there; the entry built by enforceClientCaching is still attached to the response.
        setShouldCache(false);
    }

	public DmmApiRequest(String message, Map<String, Object> queryMaps, String appid, String authKey, Class<T> responseObjectClass,
			DmmListener<T> listener, Response.ErrorListener errorListener) {
		this(URL_COJP, message, queryMaps, appid, authKey, responseObjectClass, listener, errorListener);
	}
	
    /**
     * APIのレスポンスからイベントを取り出す
     *
     * @param responseJson APIのレスポンスJSON
     * @return イベント
     */
    private String extractEvent(String responseJson) {
        // とりあえずパターンマッチで解析
        Pattern pattern = Pattern.compile("event\":(.*?),");
        // The lazy group stops at the first comma, so {"event":true,"data":…} yields "true"; if
        // event is the last key with no comma after it, nothing matches and "" is returned.
        Matcher matcher = pattern.matcher(responseJson);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    private Boolean isLoginSmartPhone() {
        String message = mParams.get("message");
        // Requires a non-null message, or equals throws a NullPointerException.
        return message.equals("Auth.LoginSmartPhone");
    }

    @Override
    protected void deliverResponse(T response) {
        DmmApiError err;
        // T must be an ApiResult subtype, or this cast throws ClassCastException.
        ApiResult apiResult = (ApiResult) response;
        if (apiResult.getEvent()) {
            listener.onResponse(response);
        } else {
            // Login replies are always parsed into the caller's class, so a failed login can still
            // read the URL from the LoginResult data and pass it with the error;
            // responseObjectClass must then be LoginResult and its data non-null.
            if (isLoginSmartPhone()) {
                err = new DmmApiError(apiResult.getError(), ((LoginResult)response).getData().getUrl());
            } else {
                err = new DmmApiError(apiResult.getError());
            }

            // API-level failures go to the DmmListener, not to the Volley ErrorListener, which
            // only receives ParseErrors and network errors.
            listener.onErrorResponse(err);

        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; an empty vr_rate_pattern array is
            // turned into null before any parsing, so the mapped field is null rather than built
            // from [].
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers))
                    .replace("\"vr_rate_pattern\":[]", "\"vr_rate_pattern\":null");

            // Runs before the event check, so failed replies are handed to StorageUtil.writeFile
            // too, under the message name.
            StorageUtil.writeFile(mParams.get("message"), json);

            if ("true".equals(extractEvent(json)) || isLoginSmartPhone()) {
                return Response.success(
                        gson.fromJson(json, responseObjectClass),
                        enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
            } else {
                // Failure path: the body is read as a flat string map, e.g.
                // {"event":false,"error":"101"} gives "101".
                Type apiResultType = new TypeToken<Map<String, String>>() {}.getType();
                Map<String, String> apiResult = gson.fromJson(json, apiResultType);
                String errorStr = apiResult.get("error");
                try {
                    // A numeric code such as "101" passes, and the bare ApiResult is delivered as
                    // a success for deliverResponse to turn into a DmmApiError; a missing "error"
                    // key gives null, which also throws NumberFormatException.
                    Integer.parseInt(errorStr);
                    return Response.success(
                        (T) gson.fromJson(json, ApiResult.class),
                        enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
                } catch (NumberFormatException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Non-numeric error text becomes the message of a ParseError, which reaches
                    // the Volley ErrorListener.
                    return Response.error(new ParseError(new Error(errorStr)));
                }
            }
        } catch (JsonSyntaxException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            return Response.error(new ParseError(exception));
        } catch (IOException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            return Response.error(new ParseError(exception));
        }
    }

	
	/**
	 * Checks the cache headers of the response and determines newer
	 * client-side caching is necessary. If so, a new header is
	 * generated and inserted into the response.
	 */
	protected Cache.Entry enforceClientCaching(Cache.Entry cache, NetworkResponse response) {
		
		// If the clientCacheExpiry Time is NULL, we've
		// intentionally disabled it
		if ( getClientCacheExpiry() == null ) {
			return cache;
		}
		
		
		long now = System.currentTimeMillis();
		
		// Null when the server sent no usable cache headers; with the default expiry the new entry
		// lives until now + 3,600,000 ms.
		if ( cache == null ) {
			// New cache, use this based on this response:

			Cache.Entry newCache = new Cache.Entry();
			newCache.data = response.data;
			newCache.etag = response.headers.get("ETag");
			newCache.ttl = now + getClientCacheExpiry();
			newCache.softTtl = now + getClientCacheExpiry();
			newCache.serverDate = now;
			newCache.responseHeaders = response.headers;
			
			return newCache;
		}
		
		// The existing cache has expired, force it
		// to use another TTL
		if ( cache.isExpired() ) {
			// An expired server entry is given a fresh client TTL rather than being thrown away.
			cache.ttl = cache.softTtl = now + getClientCacheExpiry();
		}
		
		return cache;
	}
	
	/**
	 * Sets a new cache-key
	 */
	public void setCacheKey(String key) {
		mCacheKey = key;
	}
	
	@Override
	public String getCacheKey() {
		// Falls back to Volley's default key only when the cache key was set to null.
		if ( mCacheKey != null ) {
			return mCacheKey;
		}
		return super.getCacheKey();
	}
	
	/**
	 * Sets the cache ttl
	 */
	public void setCacheExpiry(int ttl) {
		mCacheExpiry = ttl;
	}
	
	/**
	 * The amount of time in milliseconds to wait before explicitly
	 * using the cached version.  This applies
	 * client-side caching on top of the server
	 * provided cache. Falls back to the default when no value is set.
	 */
	protected Integer getClientCacheExpiry() {
		// The int field starts at 0, so 0 means unset; a negative value is returned as is.
		if ( mCacheExpiry == 0) {
			return DEFAULT_CACHE_EXPIRY;
		}
		return mCacheExpiry;
	}
	
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	// Headers given to setHeaders replace Volley's default headers entirely instead of being
    	// merged with them.
    	return (this.headers != null ) ? this.headers : super.getHeaders();
    }
    
    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the POST body.
        return mParams;
    }
	
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
	
	/**
	 * Public and with a side effect: it overwrites the cache key with the message, but it does not
	 * update mParams.
	 */
	public Map<String, String> setPostParams(String message, Map<String, Object> queryMaps, String appid, String authKey) {
    	Map<String, String> params = new HashMap<String, String>();
    	
    	setCacheKey(message);
    	
    	params.put("message", message);
    	params.put("appid", appid);
    	String json = DmmApiParams.getJson(queryMaps);
    	params.put("params", json);
    	// The hash is taken over the same JSON string that is sent as params, so both must come
    	// from this one serialization.
    	params.put("authkey", DmmApiParams.getHash(json, authKey));
    	
    	return params;
    }
	
}
