/*
 * Fetches content info through ContentInfoApi and sends it to a Unity object or to a caller-given
 * listener. Both connectGetData overloads set params and a listener on the shared API before
 * starting the fetch. Only the Unity overload records a target object name and makes this class
 * the listener. The response is wrapped with the request's product id and part so Unity can match
 * it to its request.
 */
package com.galratix.app.controller;

import com.galratix.app.api.ContentInfoApi;
import com.galratix.app.vrplayer.entity.connection.GetContentInfoEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class ContentInfoController implements ContentInfoApi.Listener {
    private static final String UNITY_CONTENT_INFO = "OnContentInfo";
    private static final String UNITY_CONTENT_INFO_ERROR = "OnContentInfoError";

    private ContentInfoApi mContentInfoApi;
    private String mGameObjectName;

    public ContentInfoController() {
        mContentInfoApi = new ContentInfoApi(this);
    }

    /**
     * The listener is reset to this on each call, because the other overload may have replaced it.
     */
    public void connectGetData(String gameObjectName, boolean isCache, ContentInfoApi.Params params) {
        mGameObjectName =  gameObjectName;
        mContentInfoApi.setParams(params);
        mContentInfoApi.setListener(this);
        mContentInfoApi.connectGetData(isCache);
    }

    /**
     * mGameObjectName is not changed here, and this class's own callbacks are not used while the
     * given listener is set.
     */
    public void connectGetData(ContentInfoApi.Params params, boolean isCache, ContentInfoApi.Listener listener) {
        mContentInfoApi.setParams(params);
        mContentInfoApi.setListener(listener);
        mContentInfoApi.connectGetData(isCache);
    }

    public void setMemberId(String memberId) {
        mContentInfoApi.setMemberId(memberId);
    }

    @Override
    public void onError(String errorMsg) {
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_CONTENT_INFO_ERROR, errorMsg);
    }

    @Override
    public void onResponse(ContentInfoApi.Params params, GetContentInfoEntity entity) {
        if (entity.data == null) {
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("product_id", params.productId);
        paramsMap.put("part", params.part);
        map.put("param", paramsMap);
        map.put("response", entity.data);
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_CONTENT_INFO, new Gson().toJson(map));
    }
}
