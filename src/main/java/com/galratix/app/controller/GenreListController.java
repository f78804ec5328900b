/*
 * Fetches the genre list through GenreListApi and sends the result to a Unity GameObject chosen
 * per call: connectGetData stores the object name and starts the request, and the API later calls
 * onResponse or onError on this instance. A successful response is reshaped into parallel keys and
 * values lists and sent as JSON, while an error message is passed through unchanged.
 */
package com.galratix.app.controller;

import com.galratix.app.api.GenreListApi;
import com.galratix.app.vrplayer.entity.connection.GetGenreListEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GenreListController implements GenreListApi.Listener {


    /**
     ******************************************************************************************
     * Constants.
     ******************************************************************************************
     */
    private static final String UNITY_GENRE_LIST = "OnGenreList";
    private static final String UNITY_GENRE_LIST_ERROR = "OnGenreListError";

    private static final String MAP_KEY_KEYS = "keys";
    private static final String MAP_KEY_VALUES = "values";

    /**
     ******************************************************************************************
     * Member Fields.
     ******************************************************************************************
     */
    private GenreListApi mGenreListApi;
    /**
     * Set by connectGetData before each request, and both callbacks send to whichever name was
     * stored last.
     */
    private String mGameObjectName;

    /**
     * コンストラクタ
     */
    public GenreListController() {
        mGenreListApi = new GenreListApi(this);
    }

    public void connectGetData(String gameObjectName) {
        mGameObjectName = gameObjectName;
        mGenreListApi.connectGetData();
    }

    @Override
    public void onResponse(final GetGenreListEntity entity) {
        // A response without data sends nothing, so Unity receives neither a list nor an error.
        if (entity.data == null) {
            return;
        }
        // Index i of keys pairs with index i of values, in the map's iteration order, so {"a":1}
        // becomes keys ["a"] and values [1].
        List<String> keys = new LinkedList<>();
        List<Object> values = new LinkedList<>();
        for (String key : entity.data.keySet()) {
            keys.add(key);
            values.add(entity.data.get(key));
        }

        final Map<String, Object> map = new HashMap<>();
        map.put(MAP_KEY_KEYS, keys);
        map.put(MAP_KEY_VALUES, values);

        final Gson gson = new Gson();
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_GENRE_LIST, gson.toJson(map));
    }

    @Override
    public void onError(final String message) {
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_GENRE_LIST_ERROR, message);

    }
}
