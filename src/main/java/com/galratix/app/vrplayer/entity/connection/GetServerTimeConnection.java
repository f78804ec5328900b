/*
 * Builds an API request for the current-time method by passing a fixed message name with the
 * caller's parameters, result class and listeners to ApiConnection.
 */
package com.galratix.app.vrplayer.entity.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

public class GetServerTimeConnection<T> extends ApiConnection<T> {
    private static final String MESSAGE = "Digital_Util_Date.getCurrentDatetime";
    /**
     * Empty array, so no parameter names are declared required for this call.
     */
    private static final String[] REQUIRED_PARAM_NAMES = {};

    public GetServerTimeConnection(
            Context context,
            Map<String, Object> params,
            Class<T> clazz,
            DmmListener<T> listener,
            Response.ErrorListener errorListener
    ) {
        super(context, MESSAGE, params, clazz, listener, errorListener);
        // Comes after super because Java runs the superclass constructor first, so the base object
        // exists before the required names are set on it.
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
