/*
 * Models the play-history API response for Gson: data holds a total count, an overflow flag and a
 * list of history entries, each with title, shop, image URL, service, content id and type, an
 * enable flag and a raw date string.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetPlayHistoryEntity extends ApiResult implements Serializable {
    private static final long serialVersionUID = -7163742449646993731L;

    public class Data {
        public class Histories {
            public String begin;
            public String end;
            //タイトル名
            public String title;
            //販売ショップ名
            @SerializedName("shop_name")
            public String shopName;
            @SerializedName("package_image_url")
            public String packageImageUrl;
            //サービス区分
            public String service;
            //動画コード
            @SerializedName("content_id")
            public String contentId;
            @SerializedName("content_type")
            public String contentType;
            //有効フラグ
            @SerializedName("enable_flag")
            public boolean enableFlag;
            public String date;
        }

        /**
         * Read from its own key, separately from the list, so it need not equal histories.size().
         */
        @SerializedName("history_total")
        public int historyTotal;

        /**
         * The JSON key is spelled historys; the list is null when the key is absent.
         */
        @SerializedName("historys")
        public List<Histories> histories;

        @SerializedName("over_flag")
        public boolean overFlag;
    }

    public Data data;
}
