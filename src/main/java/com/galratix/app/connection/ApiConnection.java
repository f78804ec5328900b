/*
 * Sends one web API call. The constructor keeps the message, parameters, response class and
 * listeners. connection checks the required parameter keys, builds a DmmApiRequest from the
 * current base URL, app id and key, and adds it to one Volley queue shared by every instance. A
 * missing key ends the call at once through the listener's onErrorResponse with
 * ERROR_REQUIRED_PARAM, and nothing is sent. Requests given a tag can later be cancelled together
 * with cancelAll.
 */
package com.galratix.app.connection;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.galratix.app.base.Define;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

/**
 * Base of every *Connection: sends one API message through the shared Volley queue.
 */
public class ApiConnection<T> {
    /** Error code given when a required parameter key is missing. */
    public static final int ERROR_REQUIRED_PARAM = 1;

    private static RequestQueue sQueue;

    private final Context mContext;
    private final String mMessage;
    private final Map<String, Object> mParams;
    private final Class<T> mClass;
    private final DmmListener<T> mListener;
    private Response.ErrorListener mErrorListener;
    private String[] mRequiredParamNames = new String[0];

    public ApiConnection(Context context, String message, Map<String, Object> params, Class<T> cls, DmmListener<T> listener, Response.ErrorListener errorListener) {
        // The application context is kept because the queue built from it is static and outlives
        // any activity.
        mContext = context.getApplicationContext();
        mMessage = message;
        mParams = params;
        mClass = cls;
        mListener = listener;
        mErrorListener = errorListener;
    }

    public ApiConnection(Context context, String message, Map<String, Object> params, Class<T> cls, DmmListener<T> listener) {
        // By default Volley errors are only recorded with Crashlytics.
        this(context, message, params, cls, listener, error -> FirebaseCrashlytics.getInstance().recordException(error));
    }

    protected void setRequiredParamNames(String[] names) {
        mRequiredParamNames = names;
    }

    public Response.ErrorListener getErrorListener() {
        return mErrorListener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    public void connection() {
        connection((String) null);
    }

    public void connection(boolean flag) {
        connection((String) null);
    }

    public void connection(String tag) {
        // Checks keys, not values: a key mapped to null still passes.
        for (String name : mRequiredParamNames) {
            if (!mParams.containsKey(name)) {
                mListener.onErrorResponse(new DmmApiError(ERROR_REQUIRED_PARAM));
                return;
            }
        }
        DmmApiRequest<T> request = new DmmApiRequest<>(Define.getApiBaseUrl(), mMessage, mParams,
                Define.API_APP_ID, Define.API_KEY, mClass, mListener, mErrorListener);
        if (tag != null) {
            request.setTag(tag);
        }
        getQueue(mContext).add(request);
    }

    public void cancelAll(String tag) {
        getQueue(mContext).cancelAll(tag);
    }

    /**
     * Synchronized so that two first callers cannot build two queues; the first caller's context
     * creates it.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context);
        }
        return sQueue;
    }
}
