/*
 * Models a response whose data is a single string; a JSON object or array under data makes Gson's
 * parse fail, while a null leaves it null.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateMarkingEntity extends ApiResult implements Serializable {
    private static final long serialVersionUID = -7163742449646993731L;

    @SerializedName("data")
    public String data;
}
