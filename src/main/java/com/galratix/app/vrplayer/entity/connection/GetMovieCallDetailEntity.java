/*
 * Binds a movie detail response: data gives the product's title, image, begin and end values and
 * counts, a Content with shop data and a Detail of catalogue attributes, and one DeliveryPattern
 * for each of five headset keys. Each DeliveryPattern wraps its streaming and download settings
 * two levels deep, ending in a BitratePattern that holds a host ID, a play time and a nested
 * bitrate map.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GetMovieCallDetailEntity extends ApiResult implements Serializable {

    // シリアライズ用
    private static final long serialVersionUID = -7163742449646993731L;

    // Body呼び出し
    public Data data;

    public class Data {
        @SerializedName("product_id")
        public String productId;
        @SerializedName("title")
        public String title;
        @SerializedName("package_image_url")
        public String packageImageUrl;
        @SerializedName("begin")
        public String begin;
        @SerializedName("end")
        public String end;
        @SerializedName("play_time")
        public int playTime;
        @SerializedName("monthly_count")
        public int monthlyCount;
        /**
         * content.detail repeats content_id, content_type and product_id; each copy is read from
         * its own JSON object, so the two levels can hold different values.
         */
        @SerializedName("content")
        public Content content;
        @SerializedName("oculusgear_vr_pattern")
        public DeliveryPattern oculusgearVrPattern;
        @SerializedName("oculusgo_vr_pattern")
        public DeliveryPattern oculusgoVrPattern;
        @SerializedName("oculusquest_vr_pattern")
        public DeliveryPattern oculusquestVrPattern;
        @SerializedName("oculusquest2_vr_pattern")
        public DeliveryPattern oculusquest2VrPattern;
        @SerializedName("xperia_vr_pattern")
        public DeliveryPattern xperiaVrPattern;

        public class Content{
            @SerializedName("content_type")
            public String contentType;
            @SerializedName("product_id")
            public String productId;
            @SerializedName("content_id")
            public String contentId;
            public String shop;
            /**
             * is_enabled binds to a String, so a JSON boolean true arrives as the text "true" and
             * has to be compared as text.
             */
            @SerializedName("is_enabled")
            public String isEnabled;
            @SerializedName("is_cross_device_shop")
            public boolean isCrossDeviceShop;
            public Detail detail;


            public class Detail{
                @SerializedName("content_id")
                public String contentId;
                @SerializedName("label_id")
                public String labelId;
                @SerializedName("content_type")
                public String contentType;
                @SerializedName("product_id")
                public String productId;
                @SerializedName("title")
                public String title;
                @SerializedName("genre_id")
                public String genreId;
                @SerializedName("play_time")
                public int playTime;
                @SerializedName("is_sale_stream")
                public boolean isSaleStream;
                @SerializedName("is_stream_pack")
                public boolean isStreamPack;
                @SerializedName("review_score")
                public int reviewScore;
                @SerializedName("is_package")
                public boolean isPackage;
                /**
                 * The value is read from the uppercase key DRM; the Java name drm only needs the
                 * annotation to match.
                 */
                @SerializedName("DRM")
                public boolean drm;
                /**
                 * passport_price, passport_begin and passport_end are three separate arrays;
                 * nothing here links their elements by index.
                 */
                @SerializedName("passport_price")
                public List<Integer> passportPrice;
                @SerializedName("view_status")
                public String viewStatus;
                @SerializedName("passport_begin")
                public List<String> passportBegin;
                @SerializedName("passport_end")
                public List<String> passportEnd;
                @SerializedName("comment_id")
                public String commentId;
                @SerializedName("owner_id")
                public String ownerId;
                @SerializedName("begin")
                public String begin;
                @SerializedName("end")
                public String end;
                @SerializedName("allow_foreign")
                public boolean allowForeign;
                @SerializedName("file")
                public String file;
                @SerializedName("is_listview")
                public boolean isListview;
                @SerializedName("recommended_viewing_type")
                public String recommendedViewingType;
                @SerializedName("series_id")
                public String seriesId;
                /**
                 * Host and content-pattern IDs are read as strings for three keys only:
                 * oculusgear, oculusgo and daydream.
                 */
                @SerializedName("oculusgear_vr_host_id")
                public String oculusgearVrHostId;
                @SerializedName("oculusgear_vr_content_pattern_id")
                public String oculusgearVrContentPatternId;
                @SerializedName("oculusgo_vr_host_id")
                public String oculusgoVrHostId;
                @SerializedName("oculusgo_vr_content_pattern_id")
                public String oculusgoVrContentPatternId;
                @SerializedName("daydream_vr_host_id")
                public String daydreamVrHostId;
                @SerializedName("daydream_vr_content_pattern_id")
                public String daydreamVrContentPatternId;
            }

        }
        /**
         * The JSON shape is {"ST": {"st": {...}}, "DL": {"dl": {...}}}: the uppercase key selects
         * ST or DL and the lowercase key inside holds the BitratePattern, so stream settings are
         * reached as pattern.st.st.
         */
        public class DeliveryPattern{
            @SerializedName("ST")
            public ST st;
            @SerializedName("DL")
            public DL dl;


            public class DL{
                @SerializedName("dl")
                public BitratePattern dl;
            }

            public class ST{
                @SerializedName("st")
                public BitratePattern st;
            }

            public class BitratePattern{
                @SerializedName("host_id")
                public String hostId;
                /**
                 * Bound from playtime without an underscore, unlike play_time on Data and Detail.
                 */
                @SerializedName("playtime")
                public int playtime;
                @SerializedName("suspend")
                public String suspend;
                /**
                 * With no annotation the key is bitrate, and it maps a string key to an inner
                 * string-to-string map: {"a": {"b": "c"}} gives bitrate.get("a").get("b") equal to
                 * "c".
                 */
                public Map<String, Map<String, String>> bitrate;
            }
        }
    }
}
