/*
 * Requests one movie's details from a remote API and delivers the outcome either to a
 * caller-supplied Listener or, through the Unity bridge, to a named Unity game object. Both entry
 * points start from createApiParams, which builds a new fixed parameter map on each call; the
 * product id is then added as "content_id". The Unity overload wraps the Listener overload: on
 * success it serializes the response's data field to JSON with Gson, and on failure it sends an
 * error string. Errors reported by the API layer and Volley transport errors arrive on separate
 * callbacks, and Listener keeps them apart as onFailed and onError.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.GetMovieDetailConnection;
import com.galratix.app.vrplayer.entity.connection.GetMovieDetailEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class MovieDetailApi {

    /**
     * These are method names called on the Unity object through UnitySendMessage, so success and
     * failure reach different handlers there.
     */
    private static final String UNITY_GET_MOVIE_DETAIL = "OnMovieDetail";
    private static final String UNITY_GET_MOVIE_DETAIL_ERROR = "OnMovieDetailError";

    /**
     * A new map is built on every call, so keys a request adds afterwards, such as "content_id",
     * never carry over into another request.
     */
    private Map<String, Object> createApiParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("shop_name", "vr");
        params.put("device", "vr");
        params.put("vr_appli_type", NativeApplication.getInstance().getVrAppliType());
        params.put("is_smartphone", "true");
        params.put("is_adult", "true");
        return params;
    }

    /**
     * A request ends in one of three outcomes: a parsed entity, an error reported through
     * DmmApiError, or a Volley transport error.
     */
    public interface Listener {
        void onResponse(GetMovieDetailEntity entity);

        void onFailed(DmmApiError error);

        void onError(VolleyError error);
    }

    /**
     * Queues the request and returns at once; the listener is called later from the connection's
     * callbacks.
     */
    public void connectGetData(final String productId, final Listener listener) {
        Map<String, Object> params = createApiParams();
        params.put("content_id", productId);

        new GetMovieDetailConnection<>(
                NativeApplication.getInstance(),
                params,
                GetMovieDetailEntity.class,
                new DmmListener<GetMovieDetailEntity>() {
                    @Override
                    public void onErrorResponse(DmmApiError error) {
                        listener.onFailed(error);
                    }

                    @Override
                    public void onResponse(GetMovieDetailEntity response) {
                        synchronized (this) {
                            listener.onResponse(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(error);
                    }
                }).connection();
    }

    /**
     * This overload passes an anonymous Listener to the other overload, so request building and
     * the parameter set stay shared.
     */
    public void connectGetData(final String gameObjectName, final String productId) {
        connectGetData(productId, new Listener() {
            @Override
            public void onResponse(GetMovieDetailEntity entity) {
                // Only entity.data is forwarded, so Unity receives the payload as JSON without the
                // surrounding response object.
                UnityPlayer.UnitySendMessage(gameObjectName, UNITY_GET_MOVIE_DETAIL, new Gson().toJson(entity.data));
            }

            @Override
            public void onFailed(DmmApiError error) {
                String errorMessage = error.getErrorMessage();
                // A null message becomes "" so UnitySendMessage always receives a string.
                if (errorMessage  == null) {
                    errorMessage = "";
                }
                UnityPlayer.UnitySendMessage(gameObjectName, UNITY_GET_MOVIE_DETAIL_ERROR, errorMessage);
            }

            @Override
            public void onError(VolleyError error) {
                String errorMessage = error.getLocalizedMessage();
                if (errorMessage  == null) {
                    errorMessage = "";
                }
                UnityPlayer.UnitySendMessage(gameObjectName, UNITY_GET_MOVIE_DETAIL_ERROR, errorMessage);
            }
        });
    }
}
