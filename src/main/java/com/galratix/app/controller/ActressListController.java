/*
 * Forwards an actress-list request from Unity to ActressListApi and sends the result back to a
 * named Unity object. connectGetData records that object name, sets the params and starts the
 * request. The API then calls onResponse or onError, which send the data as JSON or the error text
 * to the stored name.
 */
package com.galratix.app.controller;

import com.galratix.app.api.ActressListApi;
import com.galratix.app.vrplayer.entity.connection.GetActressListEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

public class ActressListController implements ActressListApi.Listener {
    private static final String UNITY_ACTRESS_LIST = "OnActressList";
    private static final String UNITY_ACTRESS_LIST_ERROR = "OnActressListError";

    private ActressListApi mActressListApi;
    private String mGameObjectName;

    public ActressListController() {
        mActressListApi = new ActressListApi(this);
    }

    public void connectGetData(String gameObjectName, ActressListApi.Params params) {
        // Only one target name is kept, so a callback that arrives after a newer call goes to the
        // newer name.
        mGameObjectName =  gameObjectName;
        mActressListApi.setParams(params);
        mActressListApi.connectGetData();
    }

    @Override
    public void onError(String errorMsg) {
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_ACTRESS_LIST_ERROR, errorMsg);
    }

    @Override
    public void onResponse(GetActressListEntity entity) {
        // A response with no data sends nothing, so Unity gets neither a list nor an error.
        if (entity.data == null) {
            return;
        }
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_ACTRESS_LIST, new Gson().toJson(entity.data));
    }
}
