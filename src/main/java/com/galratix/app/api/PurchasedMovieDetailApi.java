/*
 * Fetches the details of one purchased movie and keeps every successful response in an in-memory
 * map for the life of this instance. Entries are keyed by shop name, product id and library id.
 * Both connectGetData overloads check the map first and, on a hit, answer from it without a
 * network call. One overload reports to a Listener; the other sends the Gson JSON of the entity's
 * data field, or an error string, to a Unity game object. Errors are not stored, so a failed
 * lookup goes to the network again on the next call.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.GetPurchasedMovieDetailConnection;
import com.galratix.app.vrplayer.entity.connection.GetPurchasedMovieDetailEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class PurchasedMovieDetailApi {

    private static final String UNITY_GET_MOVIE_DETAIL = "OnMovieDetail";
    private static final String UNITY_GET_MOVIE_DETAIL_ERROR = "OnMovieDetailError";

    /**
     * Read by createApiParams, so setMemberId should be called before any request.
     */
    private String mMemberId;
    /**
     * Shared by both connectGetData overloads and getFromCache; entries are only added in this
     * class, never removed.
     */
    private Map<String, GetPurchasedMovieDetailEntity> mMovieDetailCache = new HashMap<>();

    /**
     * isPc decides "device": the app type itself when true, "vr" otherwise.
     */
    private Map<String, Object> createApiParams(boolean isPc) {
        Map<String, Object> params = new HashMap<>();
        params.put("exploit_id", mMemberId);
        params.put("vr_appli_type", NativeApplication.getInstance().getVrAppliType());

        // デバイス
        String deviceString = NativeApplication.getInstance().getVrAppliType();
        if (isPc) {
            params.put("device", deviceString);
        } else {
            params.put("device", "vr");
            params.put("vr_appli_type", deviceString);
        }

        return params;
    }

    /**
     * For example, ("vr", "abc", "123") gives the key "vr-abc-123".
     */
    private String getCacheKey(String shopName, String productId, String mylibraryId) {
        return shopName + "-" + productId + "-" + mylibraryId;
    }

    public interface Listener {
        void onResponse(GetPurchasedMovieDetailEntity entity);

        void onError(String message);
    }

    /**
     * Parameters are built before the cache check, so a hit still creates the map but sends
     * nothing.
     */
    public void connectGetData(boolean isPc, String shopName, final String productId, final String mylibraryId, final Listener listener) {
        Map<String, Object> params = createApiParams(isPc);
        params.put("shop_name", shopName);
        params.put("product_id", productId);
        params.put("mylibrary_id", mylibraryId);

        // キャッシュが存在しているかどうか
        final String cacheKey = getCacheKey(shopName, productId, mylibraryId);

        //　キャッシュが存在している場合、リクエストせずにキャッシュを返却する
        if (mMovieDetailCache.containsKey(cacheKey)) {
            // A hit calls the listener synchronously inside this call, while a miss calls it later
            // from the connection.
            listener.onResponse(mMovieDetailCache.get(cacheKey));
            return;
        }

        new GetPurchasedMovieDetailConnection<>(
                NativeApplication.getInstance(),
                params,
                GetPurchasedMovieDetailEntity.class,
                new DmmListener<GetPurchasedMovieDetailEntity>() {
                    @Override
                    public void onErrorResponse(DmmApiError error) {
                        // The message is passed on as it is and may be null; errors leave the
                        // cache unchanged.
                        listener.onError(error.getErrorMessage());
                    }

                    @Override
                    public void onResponse(GetPurchasedMovieDetailEntity response) {
                        synchronized (this) {
                            //　取得した動画の詳細データをメモリ上にキャッシュとして保持する
                            mMovieDetailCache.put(cacheKey, response);
                            listener.onResponse(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(error.getLocalizedMessage());
                    }
                }).connection();
    }

    // メモリーキャッシュから動画詳細を取得する
    public GetPurchasedMovieDetailEntity getFromCache(String shopName, final String productId, final String mylibraryId) {
        // Returns null for any key that has not yet been fetched successfully.
        return mMovieDetailCache.get(getCacheKey(shopName, productId, mylibraryId));
    }

    public void setMemberId(String memberId) {
        mMemberId = memberId;
    }

    /**
     * Shares the key scheme and the map with the Listener overload, so a fetch through either
     * overload serves later calls through the other.
     */
    public void connectGetData(boolean isPc, String gameObjectName, String shopName, final String productId, final String mylibraryId) {
        Map<String, Object> params = createApiParams(isPc);
        params.put("shop_name", shopName);
        params.put("product_id", productId);
        params.put("mylibrary_id", mylibraryId);

        final String cacheKey = getCacheKey(shopName, productId, mylibraryId);

        //　キャッシュが存在している場合、リクエストせずにキャッシュを返却する
        if (mMovieDetailCache.containsKey(cacheKey)) {
            // A hit sends the cached data to Unity at once and queues no request.
            UnityPlayer.UnitySendMessage(gameObjectName, UNITY_GET_MOVIE_DETAIL, new Gson().toJson(mMovieDetailCache.get(cacheKey).data));
            return;
        }

        new GetPurchasedMovieDetailConnection<>(
                NativeApplication.getInstance(),
                params,
                GetPurchasedMovieDetailEntity.class,
                new DmmListener<GetPurchasedMovieDetailEntity>() {
                    @Override
                    public void onErrorResponse(DmmApiError error) {
                        String errorMessage = error.getErrorMessage();
                        // A null message becomes "" so Unity always receives a string.
                        if (errorMessage  == null) {
                            errorMessage = "";
                        }
                        UnityPlayer.UnitySendMessage(gameObjectName, UNITY_GET_MOVIE_DETAIL_ERROR, errorMessage);
                    }

                    @Override
                    public void onResponse(GetPurchasedMovieDetailEntity response) {
                        synchronized (this) {
                            // Cached before the Unity message, matching the order used by the
                            // Listener overload.
                            mMovieDetailCache.put(cacheKey, response);
                            UnityPlayer.UnitySendMessage(gameObjectName, UNITY_GET_MOVIE_DETAIL, new Gson().toJson(response.data));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMessage = error.getLocalizedMessage();
                        if (errorMessage  == null) {
                            errorMessage = "";
                        }
                        UnityPlayer.UnitySendMessage(gameObjectName, UNITY_GET_MOVIE_DETAIL_ERROR, errorMessage);
                    }
                }).connection();
    }
}
