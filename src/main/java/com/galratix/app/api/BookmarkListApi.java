/*
 * Wraps four bookmark calls: listing, deleting, checking and adding. Each call builds its own
 * connection and sends the member id from setMemberId as exploit_id. Until setMemberId runs, that
 * field is null and the maps hold null for it. Every call takes a gameObjectName and hands it back
 * unchanged to the matching Listener method, so the caller can route each answer to the Unity
 * object that asked. API errors and Volley errors from all four calls arrive at the same onError.
 */
package com.galratix.app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.connection.DeleteBookmarkConnection;
import com.galratix.app.vrplayer.connection.GetBookmarkListConnection;
import com.galratix.app.vrplayer.connection.GetIsBookmarkConnection;
import com.galratix.app.vrplayer.connection.PostBookmarkConnection;
import com.galratix.app.vrplayer.entity.connection.DeleteBookmarkEntity;
import com.galratix.app.vrplayer.entity.connection.GetBookmarkListEntity;
import com.galratix.app.vrplayer.entity.connection.GetIsBookmarkEntity;
import com.galratix.app.vrplayer.entity.connection.PostBookmarkEntity;

import java.util.HashMap;
import java.util.Map;

public class BookmarkListApi {
    /**
     * Entries per page, kept as a String, unlike the page number, which is put as an int.
     */
    private static final String LIST_PAGE_PER_LIMIT = "10";

    private Listener listener;
    private String mMemberId;

    public BookmarkListApi(Listener listener) {
        this.listener = listener;
    }

    /** APIパラム作成 */
    private Map<String, Object> createApiParams() {
        Map<String, Object> map = new HashMap<>();

        // The list request uses the key shop, while isExist and post send shop_name.
        map.put("exploit_id", mMemberId);
        map.put("device", "vr");
        map.put("shop", "vr");
        map.put("limit", LIST_PAGE_PER_LIMIT);

        return map;
    }

    /** 通信開始 */
    public void connectGetData(final String gameObjectName, int page) {
        Map<String, Object> map = createApiParams();

        // page is added per call on top of the shared parameters. The map is rebuilt on each call,
        // so one page value never carries over to the next request.
        map.put("page", page);

        new GetBookmarkListConnection<>(
                NativeApplication.getInstance(),
                map,
                GetBookmarkListEntity.class,
                new DmmListener<GetBookmarkListEntity>() {
                    @Override
                    public void onErrorResponse(DmmApiError error) {
                        listener.onError(gameObjectName, error.getErrorMessage());
                    }

                    @Override
                    public void onResponse(GetBookmarkListEntity response) {
                        // The lock is this request's anonymous listener object, not the
                        // BookmarkListApi instance.
                        synchronized (this) {
                            listener.onResponse(gameObjectName, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors carry the same gameObjectName, so the error reaches the
                        // object that asked.
                        listener.onError(gameObjectName, error.getLocalizedMessage());
                    }
                }
        ).connection();
    }

    /** ブックマーク削除 */
    public void delete(final String gameObjectName, String productId) {
        // Delete is keyed by product id rather than content id, and the id gets a .vr suffix, so
        // abc001 becomes abc001.vr.
        Map<String, Object> map = new HashMap<>();
        map.put("exploit_id", mMemberId);
        map.put("item_info", productId + ".vr");

        new DeleteBookmarkConnection<>(
                NativeApplication.getInstance(),
                map,
                DeleteBookmarkEntity.class,
                new DmmListener<DeleteBookmarkEntity>() {
                    @Override
                    public void onErrorResponse(DmmApiError error) {
                        listener.onError(gameObjectName, error.getErrorMessage());
                    }

                    @Override
                    public void onResponse(DeleteBookmarkEntity response) {
                        synchronized (this) {
                            // The deleted id is not passed back, so the caller has to remember
                            // which item it asked to remove.
                            listener.onDeleteResponse(gameObjectName, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(gameObjectName, error.getLocalizedMessage());
                    }
                }
        ).connection();
    }

    /** ブックマーク登録済みチェック */
    public void isExist(final String gameObjectName, final String contentId) {
        Map<String, Object> map = new HashMap<>();
        map.put("exploit_id", mMemberId);
        // The check sends exploit_id, content_id and shop_name, the same keys as post. contentId
        // is captured so onGetIsResponse can report which content the answer is for.
        map.put("content_id", contentId);
        map.put("shop_name", "vr");

        new GetIsBookmarkConnection<>(
                NativeApplication.getInstance(),
                map,
                GetIsBookmarkEntity.class,
                new DmmListener<GetIsBookmarkEntity>() {
                    @Override
                    public void onErrorResponse(DmmApiError error) {
                        listener.onError(gameObjectName, error.getErrorMessage());
                    }

                    @Override
                    public void onResponse(GetIsBookmarkEntity response) {
                        synchronized (this) {
                            listener.onGetIsResponse(gameObjectName, contentId, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(gameObjectName, error.getLocalizedMessage());
                    }
                }
        ).connection();
    }

    /** ブックマーク登録 */
    public void post(final String gameObjectName, String contentId) {
        Map<String, Object> map = new HashMap<>();
        map.put("exploit_id", mMemberId);
        map.put("content_id", contentId);
        map.put("shop_name", "vr");

        new PostBookmarkConnection<>(
                NativeApplication.getInstance(),
                map,
                PostBookmarkEntity.class,
                new DmmListener<PostBookmarkEntity>() {
                    @Override
                    public void onErrorResponse(DmmApiError error) {
                        listener.onError(gameObjectName, error.getErrorMessage());
                    }

                    @Override
                    public void onResponse(PostBookmarkEntity response) {
                        synchronized (this) {
                            // Unlike isExist, post does not echo the content id back to the
                            // listener.
                            listener.onPostResponse(gameObjectName, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(gameObjectName, error.getLocalizedMessage());
                    }
                }
        ).connection();
    }

    public interface Listener {
        void onResponse(String gameObjectName, GetBookmarkListEntity response);

        void onDeleteResponse(String gameObjectName, DeleteBookmarkEntity response);

        void onGetIsResponse(String gameObjectName, String contentId, GetIsBookmarkEntity response);

        void onPostResponse(String gameObjectName, PostBookmarkEntity response);

        /**
         * An API error passes its error message, while a Volley error passes its localized
         * message, which can be null.
         */
        void onError(String gameObjectName, String message);
    }

    /**
     * Call this before any request method; the value is read each time a request map is built.
     */
    public void setMemberId(String memberId) {
        this.mMemberId = memberId;
    }
}
