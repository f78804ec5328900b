/*
 * Bridges the monthly-list request to Unity. connectGetData stores the target game object name and
 * passes the params to an API object whose listener is this controller. Results go to
 * OnMonthlyList and failures to OnMonthlyListError, and cancel stops the pending request.
 */
package com.galratix.app.controller;

import com.galratix.app.api.MonthlyListApi;
import com.galratix.app.vrplayer.entity.connection.GetMonthlyListEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

public class MonthlyListController implements MonthlyListApi.Listener {

    private static final String UNITY_MONTHLY_LIST = "OnMonthlyList";
    private static final String UNITY_MONTHLY_LIST_ERROR = "OnMonthlyListError";

    private MonthlyListApi mMonthlyListApi = new MonthlyListApi(this);
    private String mGameObjectName;

    public void cancel() {
        mMonthlyListApi.cancelConnectGetList();
    }

    public void connectGetData(String objName, MonthlyListApi.Params params) {
        mGameObjectName = objName;
        mMonthlyListApi.connectGetData(params);
    }

    @Override
    public void onResponse(GetMonthlyListEntity entity) {
        if (entity.data == null) {
            return;
        }

        Gson gson = new Gson();
        // Only data.output is serialized, not the whole data object; a null data has already
        // returned above without any message.
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_MONTHLY_LIST, gson.toJson(entity.data.output));
    }

    @Override
    public void onError(String message) {
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_MONTHLY_LIST_ERROR, message);
    }
}
