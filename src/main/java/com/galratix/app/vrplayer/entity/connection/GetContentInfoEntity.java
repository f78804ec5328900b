/*
 * Gson target for a content info response. data gives the content id and title, a list of cookies
 * each with name, value, domain and path, and a map from string keys to ContentInfo entries. Each
 * ContentInfo holds a redirect, a width and height, and a recommended viewing type.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GetContentInfoEntity extends ApiResult implements Serializable {

    // バージョン情報
    private static final long serialVersionUID = -7163742449646993731L;

    public Data data;

    public class Data {
        @SerializedName("content_id")
        public String contentId;

        @SerializedName("content_title")
        public String contentTitle;

        @SerializedName("cookie")
        public List<Cookie> cookie;

        public class Cookie {
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
            @SerializedName("domain")
            public String domain;
            @SerializedName("path")
            public String path;
        }

        /**
         * A JSON object whose member names become the map keys, with each member value parsed as
         * ContentInfo.
         */
        @SerializedName("content_info")
        public Map<String, ContentInfo> contentInfo;

        public class ContentInfo {
            @SerializedName("redirect")
            public String redirect;
            @SerializedName("width")
            public int width;
            @SerializedName("height")
            public int height;
            /**
             * Keeps the snake_case key as its Java name.
             */
            @SerializedName("recommended_viewing_type")
            public String recommended_viewing_type;
        }
    }
}
