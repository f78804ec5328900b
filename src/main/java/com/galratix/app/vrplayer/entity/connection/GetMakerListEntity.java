/*
 * Binds a response whose data object holds a makers array, with each Maker giving a name, an image
 * URL, a comment and a numeric maker_id. Result fields come from the ApiResult base class.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetMakerListEntity extends ApiResult implements Serializable {
    // シリアライズ用
    private static final long serialVersionUID = -7163742449646993731L;

    // Body呼び出し
    @SerializedName("data")
    public Data data;

    public class Data implements Serializable {
        @SerializedName("makers")
        public List<Maker> makers;

        public class Maker implements Serializable {
            @SerializedName("maker")
            public String maker;
            @SerializedName("image_url")
            public String image_url;
            @SerializedName("comment")
            public String comment;
            /**
             * maker_id is an int, so an absent key reads as 0 rather than null.
             */
            @SerializedName("maker_id")
            public int maker_id;
        }
    }
}
