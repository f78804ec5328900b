/*
 * Binds a response whose data object carries only a redirect string and a recommended viewing
 * type; Gson skips any other keys in data.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetMonthlyContentInfoEntity extends ApiResult implements Serializable {

    // シリアライズ用
    private static final long serialVersionUID = -7163742449646993731L;

    // Body呼び出し
    public Data data;

    public class Data {
        @SerializedName("redirect")
        public String redirect;
        @SerializedName("recommended_viewing_type")
        public String recommendedViewingType;
    }
}
