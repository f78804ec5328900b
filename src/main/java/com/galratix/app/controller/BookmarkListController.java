/*
 * Passes bookmark list, add, delete and exists requests from Unity to BookmarkListApi, and relays
 * each result to a Unity object as JSON. Each request carries its own target object name through
 * the API, and the matching callback gets that name back. This lets requests for different objects
 * run side by side without sharing state here. The member id is held by the API and set through
 * setMemberId.
 */
package com.galratix.app.controller;

import com.galratix.app.api.BookmarkListApi;
import com.galratix.app.vrplayer.entity.connection.DeleteBookmarkEntity;
import com.galratix.app.vrplayer.entity.connection.GetBookmarkListEntity;
import com.galratix.app.vrplayer.entity.connection.GetIsBookmarkEntity;
import com.galratix.app.vrplayer.entity.connection.PostBookmarkEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class BookmarkListController implements BookmarkListApi.Listener {
    private static final String UNITY_BOOKMARK_LIST = "OnBookmarkList";
    private static final String UNITY_BOOKMARK_LIST_ERROR = "OnBookmarkListError";
    private static final String UNITY_BOOKMARK_POST = "OnBookmarkPost";
    private static final String UNITY_BOOKMARK_DELETE = "OnBookmarkDelete";
    private static final String UNITY_BOOKMARK_IS_EXISTS = "OnBookmarkIsExist";

    private BookmarkListApi mBookmarkListApi;

    public BookmarkListController() {
        mBookmarkListApi = new BookmarkListApi(this);
    }

    public void connectGetData(String gameObjectName, int limit) {
        mBookmarkListApi.connectGetData(gameObjectName, limit);
    }

    public void post(String gameObjectName, String contentId) {mBookmarkListApi.post(gameObjectName, contentId);}

    public void delete(String gameObjectName, String contentId) {
        mBookmarkListApi.delete(gameObjectName, contentId);
    }

    public void isExist(String gameObjectName, String contentId) {
        mBookmarkListApi.isExist(gameObjectName, contentId);
    }

    /**
     * Every failing operation reports through the list-error method, whether it was a list, add,
     * delete or exists request.
     */
    @Override
    public void onError(String gameObjectName, String errorMsg) {
        UnityPlayer.UnitySendMessage(gameObjectName, UNITY_BOOKMARK_LIST_ERROR, errorMsg);
    }

    /**
     * This handler and the add and delete handlers skip the message when data is null, so Unity is
     * not told in that case.
     */
    @Override
    public void onResponse(String gameObjectName, GetBookmarkListEntity entity) {
        if (entity.data == null) {
            return;
        }
        UnityPlayer.UnitySendMessage(gameObjectName, UNITY_BOOKMARK_LIST, new Gson().toJson(entity.data));
    }

    @Override
    public void onPostResponse(String gameObjectName, PostBookmarkEntity entity) {
        if (entity.data == null) {
            return;
        }
        UnityPlayer.UnitySendMessage(gameObjectName, UNITY_BOOKMARK_POST, new Gson().toJson(entity.data));
    }

    @Override
    public void onDeleteResponse(String gameObjectName, DeleteBookmarkEntity entity) {
        if (entity.data == null) {
            return;
        }
        UnityPlayer.UnitySendMessage(gameObjectName, UNITY_BOOKMARK_DELETE, new Gson().toJson(entity.data));
    }

    /**
     * Unlike the other handlers, this one does not check data for null, so a null result still
     * sends a message with is_exist null.
     */
    @Override
    public void onGetIsResponse(String gameObjectName, String contentId, GetIsBookmarkEntity entity) {
        // The content id is echoed back so Unity can tell which item the answer is for. For
        // example, "abc" with true gives an object with content_id "abc" and is_exist true.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("content_id", contentId);
        map.put("is_exist", entity.data);
        UnityPlayer.UnitySendMessage(gameObjectName, UNITY_BOOKMARK_IS_EXISTS, new Gson().toJson(map));
    }

    public void setMemberId(String memberId) {
        mBookmarkListApi.setMemberId(memberId);
    }
}
