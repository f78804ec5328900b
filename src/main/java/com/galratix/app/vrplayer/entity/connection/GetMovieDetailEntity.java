/*
 * Describes the shape of a movie-detail API response so that Gson can fill it from JSON, with
 * ApiResult as the base and the whole payload under data. Nested inner classes mirror nested JSON
 * objects. Data carries the product fields and one per-device VrDeliveryPattern whose Contents
 * list stream and download variants. It also holds five per-device DeliveryPattern objects that
 * split DL and ST bitrate tables, and a Content with its Detail. No methods run, and every field
 * is public and set by deserialization or by callers.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GetMovieDetailEntity extends ApiResult implements Serializable {
    /**
     * Version tag for Java serialization; a stream written under one value cannot be read back
     * into a class declaring a different one, so change it only when stored forms are meant to
     * stop loading.
     */
    private static final long serialVersionUID = -7163742449646993731L;

    /**
     * Non-static inner class implementing Serializable, so serializing a Data also writes its
     * enclosing GetMovieDetailEntity, which is Serializable too; the deeper inner classes chain
     * the same way.
     */
    public class Data implements Serializable {
        //商品コード
        @SerializedName("product_id")
        public String productId;
        /**
         * begin and end carry no annotation, so under Gson's default naming they bind to keys
         * spelled exactly begin and end; both stay raw strings and nothing here parses them as
         * dates.
         */
        public String begin;
        public String end;
        //タイトル名
        public String title;
        //パッケージ（ジャケット）画像URL
        @SerializedName("package_image_url")
        public String packageImageUrl;
        /**
         * Primitive counts default to 0 when the key is missing, so an absent monthly_count and a
         * real 0 look the same to readers; playTime below behaves alike.
         */
        @SerializedName("monthly_count")
        public int monthlyCount;
        //再生時間
        @SerializedName("play_time")
        public int playTime;

        /**
         * Per-device quality catalogue: each of the five fields below holds a Contents for one
         * device key, and a device absent from the JSON leaves its field null, so readers must
         * null-check before touching stream or download.
         */
        public class VrDeliveryPattern implements Serializable {
            public class Contents implements Serializable {
                public class Download implements Serializable {
                    /**
                     * Missing numeric keys leave height, width and parts at 0; fps is a float, so
                     * a fractional rate such as 59.94 survives parsing.
                     */
                    public int height;
                    public int width;
                    public int parts;
                    public String quality;
                    public float fps;
                    /**
                     * quality_order arrives as text, so comparing two values as strings puts "10"
                     * before "9".
                     */
                    @SerializedName("quality_order")
                    public String qualityOrder;
                    @SerializedName("quality_group")
                    public String qualityGroup;
                    @SerializedName("quality_short_display_name")
                    public String qualityShortDisplayName;
                    @SerializedName("quality_display_name")
                    public String qualityDisplayName;
                    @SerializedName("quality_display_name_en")
                    public String qualityDisplayNameEn;
                    @SerializedName("recommended_viewing_type")
                    public String recommendedViewingType;
                    /**
                     * file_size is an int, so a number above 2147483647 in the JSON makes Gson's
                     * parse fail rather than wrap.
                     */
                    @SerializedName("file_size")
                    public int fileSize;
                }

                /**
                 * Stream mirrors Download field for field except that it has no file_size.
                 */
                public class Stream implements Serializable {
                    public int height;
                    public int width;
                    public int parts;
                    public String quality;
                    public float fps;
                    @SerializedName("quality_order")
                    public String qualityOrder;
                    @SerializedName("quality_group")
                    public String qualityGroup;
                    @SerializedName("quality_short_display_name")
                    public String qualityShortDisplayName;
                    @SerializedName("quality_display_name")
                    public String qualityDisplayName;
                    @SerializedName("quality_display_name_en")
                    public String qualityDisplayNameEn;
                    @SerializedName("recommended_viewing_type")
                    public String recommendedViewingType;
                }

                /**
                 * Either list is null when its key is absent and empty when the JSON sends [];
                 * nothing here ties a stream entry to a download entry by index.
                 */
                public List<Stream> stream;
                public List<Download> download;
            }

            @SerializedName("oculusquest2_vr")
            public Contents oculusquest2Vr;

            @SerializedName("oculusquest_vr")
            public Contents oculusquestVr;

            @SerializedName("oculusgo_vr")
            public Contents oculusgoVr;

            @SerializedName("oculusgear_vr")
            public Contents oculusgearVr;

            @SerializedName("xperia_vr")
            public Contents xperiaVr;
        }

        /**
         * The annotation fixes the JSON key as vr_rate_pattern even though the type is named
         * VrDeliveryPattern.
         */
        @SerializedName("vr_rate_pattern")
        public VrDeliveryPattern vrRatePattern;

        /**
         * Five per-device fields, each independently null when its key is missing; they share one
         * class, so code can pick one by device and read it the same way.
         */
        @SerializedName("oculusquest2_vr_pattern")
        public DeliveryPattern oculusquest2VrPattern;
        @SerializedName("oculusquest_vr_pattern")
        public DeliveryPattern oculusquestVrPattern;
        @SerializedName("oculusgear_vr_pattern")
        public DeliveryPattern oculusgearVrPattern;
        @SerializedName("oculusgo_vr_pattern")
        public DeliveryPattern oculusgoVrPattern;
        @SerializedName("xperia_vr_pattern")
        public DeliveryPattern xperiaVrPattern;

        /**
         * No annotation, so this binds to the key content under default naming.
         */
        public Content content;

        /**
         * Content repeats product_id and content_type that also appear in Detail, and product_id
         * also in Data; each copy is filled only from its own JSON object, so they can disagree if
         * the server sends different values.
         */
        public class Content implements Serializable {
            //動画コード
            @SerializedName("content_id")
            public String contentId;
            //商品コード
            @SerializedName("product_id")
            public String productId;
            //販売状態
            @SerializedName("is_enabled")
            public String isEnabled;
            @SerializedName("content_type")
            public String contentType;
            /**
             * Primitive flag, so a missing is_cross_device_shop reads as false.
             */
            @SerializedName("is_cross_device_shop")
            public boolean isCrossDeviceShop;
            public String shop;

            /**
             * Its six booleans (drm, allowForeign, isListview, isPackage, isStreamPack,
             * isSaleStream) default to false when their keys are missing, and its two ints,
             * playTime and reviewScore, to 0.
             */
            public class Detail implements Serializable {
                public String begin;
                public String end;
                //タイトル名
                public String title;
                @SerializedName("owner_id")
                public String ownerId;
                @SerializedName("product_id")
                public String productId;
                /**
                 * The key is upper-case DRM, unlike the snake_case keys around it; Gson matches
                 * keys case-sensitively, so a lower-case drm key would not bind.
                 */
                @SerializedName("DRM")
                public boolean drm;
                @SerializedName("series_id")
                public String seriesId;
                @SerializedName("play_time")
                public int playTime;
                @SerializedName("view_status")
                public String viewStatus;
                @SerializedName("recommended_viewing_type")
                public String recommendedViewingType;
                @SerializedName("label_id")
                public String labelId;
                //ジャンルID
                @SerializedName("genre_id")
                public String genreId;
                @SerializedName("allow_foreign")
                public boolean allowForeign;
                @SerializedName("is_listview")
                public boolean isListview;
                @SerializedName("comment_id")
                public String commentId;
                @SerializedName("content_id")
                public String contentId;
                @SerializedName("is_package")
                public boolean isPackage;
                @SerializedName("file")
                public String file;
                @SerializedName("is_stream_pack")
                public boolean isStreamPack;
                @SerializedName("is_sale_stream")
                public boolean isSaleStream;
                /**
                 * passport_begin, passport_end and passport_price are three separate lists;
                 * nothing here checks that they have the same length.
                 */
                @SerializedName("passport_begin")
                public List<String> passportBegin;
                @SerializedName("passport_end")
                public List<String> passportEnd;
                @SerializedName("passport_price")
                public List<Integer> passportPrice;
                @SerializedName("content_type")
                public String contentType;
                //レビュースコア
                @SerializedName("review_score")
                public int reviewScore;

                /**
                 * Pattern and host ids exist only for daydream, oculusgear and oculusgo, not for
                 * every device named in VrDeliveryPattern.
                 */
                @SerializedName("daydream_vr_content_pattern_id")
                public String daydreamVrContentPatternId;
                @SerializedName("daydream_vr_host_id")
                public String daydreamVrHostId;
                @SerializedName("oculusgear_vr_content_pattern_id")
                public String oculusgearVrContentPatternId;
                @SerializedName("oculusgear_vr_host_id")
                public String oculusgearVrHostId;
                @SerializedName("oculusgo_vr_content_pattern_id")
                public String oculusgoVrContentPatternId;
                @SerializedName("oculusgo_vr_host_id")
                public String oculusgoVrHostId;
            }

            public Detail detail;
        }

        /**
         * Per-device bitrate tables split into a DL wrapper and an ST wrapper; each wrapper holds
         * one BitratePattern under a lower-case key, so reaching a table takes two hops, for
         * example pattern.dl.dl.
         */
        public class DeliveryPattern implements Serializable {
            public class DL implements Serializable {
                @SerializedName("dl")
                public BitratePattern dl;
            }

            public class ST implements Serializable {
                @SerializedName("st")
                public BitratePattern st;
            }

            /**
             * Shared by both wrappers; playtime defaults to 0 when missing, and suspend stays the
             * raw string sent.
             */
            public class BitratePattern implements Serializable {
                public String suspend;
                public int playtime;
                @SerializedName("host_id")
                public String hostId;
                /**
                 * Two-level string map read from nested JSON objects: {"a":{"b":"c"}} becomes a
                 * map where bitrate.get("a").get("b") returns "c"; the map is null when the key is
                 * absent.
                 */
                public Map<String, Map<String, String>> bitrate;
            }

            /**
             * Upper-case DL and ST hold the wrappers, while inside each wrapper the key is
             * lower-case dl or st; both spellings must match exactly.
             */
            @SerializedName("DL")
            public DL dl;

            @SerializedName("ST")
            public ST st;
        }
    }

    /**
     * Whole payload sits under the data key and is null if the response has no data object.
     */
    public Data data;
}
