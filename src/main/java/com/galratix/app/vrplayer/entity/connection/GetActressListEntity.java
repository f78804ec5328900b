/*
 * Gson target for an actress list response. data carries a total count plus two lists, actress and
 * recommend. Their element types share the same five fields and differ only in Recommend's extra
 * recoStamp text.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetActressListEntity extends ApiResult implements Serializable {

    // バージョン情報
    private static final long serialVersionUID = -7163742449646993731L;

    public Data data;

    public class Data {
        /** 該当件数  **/
        @SerializedName("total")
        public int total;

        @SerializedName("actress")
        public List<Actress> actress;

        /**
         * Actress and Recommend are separate inner types, so an element of one list cannot be
         * stored in the other without copying its fields.
         */
        public class Actress {
            @SerializedName("actress_id")
            public int actressId;
            @SerializedName("actress")
            public String actress;
            @SerializedName("actress_ruby")
            public String actressRuby;
            @SerializedName("product_count")
            public int productCount;
            @SerializedName("actress_image_url")
            public String actressImageUrl;
        }

        @SerializedName("recommend")
        public List<Recommend> recommend;

        public class Recommend {
            @SerializedName("actress_id")
            public int actressId;
            @SerializedName("actress")
            public String actress;
            @SerializedName("actress_ruby")
            public String actressRuby;
            @SerializedName("product_count")
            public int productCount;
            @SerializedName("actress_image_url")
            public String actressImageUrl;
            /**
             * Bound to the camelCase key recoStamp, unlike the snake_case keys beside it.
             */
            @SerializedName("recoStamp")
            public String recoStamp;
        }
    }
}
