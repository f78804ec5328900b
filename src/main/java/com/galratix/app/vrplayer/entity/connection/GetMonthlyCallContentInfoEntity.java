/*
 * Binds a content-info response: data carries the content ID and title, a map of ContentInfo
 * entries keyed by strings from the response, and a list of cookies. getLicenseUID searches those
 * cookies for the one named licenseUID, so it works only after Gson has filled the cookie list.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GetMonthlyCallContentInfoEntity extends ApiResult implements Serializable {

    // シリアライズ用
    private static final long serialVersionUID = -7163742449646993731L;

    // Body呼び出し
    public Data data;

    public class Data implements Serializable {
        @SerializedName("content_id")
        public String contentId;
        @SerializedName("content_title")
        public String contentTitle;
        @SerializedName("content_info")
        public Map<String, ContentInfo> contentInfo;
        @SerializedName("cookie")
        public List<Cookie> cookie;

        /**
         * Returns the value of the first cookie that matches, so a later duplicate licenseUID is
         * ignored; no match gives null. The name comparison is case-sensitive. A null cookie list
         * throws NullPointerException in the loop, and so does a cookie whose name is null, at
         * equals.
         */
        public String getLicenseUID() {
            for(Cookie cookieValue : cookie){
                if(cookieValue.name.equals("licenseUID")){
	                return cookieValue.value;
                }
            }
            return null;
        }

        public class ContentInfo implements Serializable {
            @SerializedName("redirect")
            public String redirect;
            @SerializedName("recommended_viewing_type")
            public String recommended_viewing_type;
            @SerializedName("width")
            public int width;
            @SerializedName("height")
            public int height;
        }

        public class Cookie implements Serializable {
            @SerializedName("domain")
            public String domain;
            @SerializedName("value")
            public String value;
            @SerializedName("name")
            public String name;
            @SerializedName("path")
            public String path;
            @SerializedName("expire")
            public int expire;
        }
    }
}
