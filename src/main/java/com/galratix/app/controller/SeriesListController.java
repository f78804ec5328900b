/*
 * Bridges the series-list request to Unity. connectGetData stores the target game object name,
 * hands the params to the API and only then starts the request, and the API reports back to this
 * controller as its listener. Results go to OnSeriesList as JSON of data, and errors go to
 * OnSeriesListError.
 */
package com.galratix.app.controller;

import com.galratix.app.api.SeriesListApi;
import com.galratix.app.vrplayer.entity.connection.GetSeriesListEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

public class SeriesListController implements SeriesListApi.Listener {

    private static final String UNITY_SERIES_LIST       = "OnSeriesList";
    private static final String UNITY_SERIES_LIST_ERROR = "OnSeriesListError";

    private SeriesListApi mSeriesListApi = new SeriesListApi(this);
    private String mGameObjectName;

    public void connectGetData(String objName, SeriesListApi.Params params) {
        mGameObjectName = objName;
        mSeriesListApi.setParams(params);
        mSeriesListApi.connectGetData();
    }

    @Override
    public void onResponse(GetSeriesListEntity entity) {
        // With no data nothing is sent, so the game object receives neither callback.
        if (entity.data == null) {
            return;
        }
        Gson gson = new Gson();
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_SERIES_LIST, gson.toJson(entity.data));
    }

    @Override
    public void onError(String message) {
        // A null message is sent as an empty string.
        String msg = (message != null) ? message : "";
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_SERIES_LIST_ERROR, msg);
    }
}
