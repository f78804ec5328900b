/*
 * Models a bookmark-post response for Gson whose data holds two booleans, already_exists and
 * result, both false when their keys are missing.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostBookmarkEntity extends ApiResult implements Serializable {
    private static final long serialVersionUID = -7163742449646993731L;

    public class Data {
        @SerializedName("already_exists")
        public boolean already_exists;
        @SerializedName("result")
        public boolean result;
    }

    @SerializedName("data")
    public Data data;
}
