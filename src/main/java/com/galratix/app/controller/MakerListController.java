/*
 * Bridges the maker-list request to Unity. connectGetData records the receiving game object name
 * and starts the request on an API object that holds this controller as its listener. onResponse
 * serializes the response data with Gson and sends it as OnMakerList, while onError forwards the
 * message as OnMakerListError.
 */
package com.galratix.app.controller;

import com.galratix.app.api.MakerListApi;
import com.galratix.app.vrplayer.entity.connection.GetMakerListEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

public class MakerListController implements MakerListApi.Listener {

    private static final String UNITY_MAKER_LIST             = "OnMakerList";
    private static final String UNITY_MAKER_LIST_ERROR       = "OnMakerListError";

    private MakerListApi mMakerListApi = new MakerListApi(this);
    private String mGameObjectName;

    public void connectGetData(String objName) {
        mGameObjectName = objName;
        mMakerListApi.connectGetData();
    }

    @Override
    public void onResponse(GetMakerListEntity entity) {
        // A response without data sends nothing, so the game object receives neither the list nor
        // an error.
        if (entity.data == null) {
            return;
        }

        Gson gson = new Gson();
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_MAKER_LIST, gson.toJson(entity.data));
    }

    @Override
    public void onError(String message) {
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_MAKER_LIST_ERROR, message);
    }
}
