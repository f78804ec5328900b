/*
 * Models the purchased-movie-detail API response for Gson, with ApiResult as the base and the
 * payload under data. Data carries purchase, licence and expiry dates as raw strings and many
 * boolean flags, plus several nested objects. These are a per-device VrDeliveryPattern of stream
 * and download variants, DeliveryInfo with per-device patterns, DeviceInfo, VrResolution with lite
 * and normal sizes, and a rate pattern typed by GetListEntityContents. No methods run; values come
 * from deserialization.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetPurchasedMovieDetailEntity extends ApiResult implements Serializable {
    private static final long serialVersionUID = -7163742449646993731L;

    public class Data {
        /**
         * makerId is an int, so a missing maker_id reads as 0.
         */
        @SerializedName("maker_id")
        public int makerId;

        public String copyright;
        //ジャケット画像URL
        @SerializedName("package_image_url")
        public String packageImageUrl;
        //現在時刻
        @SerializedName("current_time")
        public String currentTime;
        //VR解像度
        @SerializedName("vr_resolution")
        public VrResolution vrResolution;
        //関連商品
        @SerializedName("relation_contents")
        public String[] relationContents;
        //発売予定日
        @SerializedName("approx_release_date")
        public String approxReleaseDate;
        /**
         * end_fix, begin, end, play_begin, expire and the download and stream expiries are all
         * kept as unparsed strings; any date comparison must parse them first, and a missing key
         * leaves null.
         */
        @SerializedName("end_fix")
        public String endFix;
        @SerializedName("begin")
        public String begin;
        @SerializedName("end")
        public String end;
        @SerializedName("play_begin")
        public String playBegin;
        /**
         * No annotation, so expire binds to a key spelled exactly expire under default naming.
         */
        public String expire;
        @SerializedName("download_expire")
        public String downloadExpire;
        @SerializedName("stream_expire")
        public String streamExpire;
        //動画コード
        @SerializedName("content_id")
        public String contentId;
        /**
         * Parent, own and stream product ids are filled from separate keys, with no check that
         * they relate.
         */
        @SerializedName("parent_product_id")
        public String parentProductId;
        //商品コード
        @SerializedName("product_id")
        public String productId;
        @SerializedName("stream_product_id")
        public String streamProductId;
        public String title;
        @SerializedName("live_end_fix")
        public String liveEndFix;
        @SerializedName("content_type")
        public String contentType;
        //ファイルタイプ
        @SerializedName("file_type")
        public String fileType;

        /**
         * Every boolean from here down defaults to false when its key is missing, so absence
         * cannot be told from an explicit false.
         */
        @SerializedName("shop_name")
        public String shopName;
        @SerializedName("sub_shop_name")
        public String subShopName;
        @SerializedName("drm_flag")
        public boolean drmFlag;
        @SerializedName("past_dl_flag")
        public boolean pastDlFlag;
        @SerializedName("past_st_flag")
        public boolean pastStFlag;
        @SerializedName("view_flag")
        public boolean viewFlag;
        //購入日付
        @SerializedName("purchase_date")
        public String purchaseDate;
        //購入時に設定されたライセンス切れ日付
        @SerializedName("license_expire_on_purchase")
        public String licenseExpireOnPurchase;
        //現在設定されてるライセンス切れ日付
        @SerializedName("license_expire_date")
        public String licenseExpireDate;
        //デバイス別の配信パターン
        @SerializedName("vr_rate_pattern")
        public VrDeliveryPattern vrRatePattern;

        @SerializedName("delivery_info")
        public DeliveryInfo deliveryInfo;

        /**
         * Reuses the nested RatePattern type from GetListEntityContents, so a change to that class
         * changes what this field accepts.
         */
        @SerializedName("rate_pattern")
        public GetListEntityContents.Contents.RatePattern ratePattern;

        //デバイス情報
        @SerializedName("device_info")
        public DeviceInfo deviceInfo;
        @SerializedName("isilon_flag")
        public boolean isilonFlag;
        @SerializedName("allow_toaster")
        public boolean allowToaster;
        @SerializedName("delivery_begin")
        public String deliveryBegin;
        /**
         * ismp4cbr and ismp4only carry no annotation, so they bind to keys spelled exactly like
         * the field names.
         */
        public boolean ismp4cbr;
        @SerializedName("is_stream_pack")
        public boolean isStreamPack;
        @SerializedName("slpop_flag")
        public boolean slpopFlag;
        @SerializedName("reserve_flag")
        public boolean reserveFlag;
        @SerializedName("allow_foreign")
        public boolean allowForeign;
        public boolean ismp4only;

        /**
         * Field names are the JSON keys themselves, so no annotations are needed; each Pattern is
         * null when its key is absent.
         */
        public class DeliveryInfo implements Serializable {
            public class Pattern implements Serializable {

                /**
                 * These fields have no access modifier, so only code in this package can read
                 * them; Gson still fills them through reflection.
                 */
                @SerializedName("high_quality")
                boolean highQuality;
                boolean stream;
                boolean download;
                @SerializedName("stream_high_quality")
                boolean streamHighQuality;
                @SerializedName("download_high_quality")
                boolean downloadHighQuality;
            }

            public Pattern xperia_vr;
            public Pattern oculusgear_vr;
            public Pattern oculusquest_vr;
            public Pattern oculusquest2_vr;
            public Pattern oculusgo_vr;
            public Pattern content;
        }

        /**
         * Booleans match their keys by field name and read false when absent.
         */
        public class DeviceInfo implements Serializable {
            public boolean pc_vr;
            public boolean oculusgear_vr;
            public boolean oculusgo_vr;
            public boolean android_vr;
            public boolean iphone_vr;
            public boolean psvr;
        }

        /**
         * Either Size is null if its key is missing; width and height default to 0 inside a
         * present one.
         */
        public class VrResolution implements Serializable {
            public class Size implements Serializable  {
                public int width;
                public int height;
            }
            public Size lite;
            public Size normal;
        }

        /**
         * A separate class from GetMovieDetailEntity.Data.VrDeliveryPattern despite the same name;
         * an instance of one cannot be assigned to a field of the other.
         */
        public class VrDeliveryPattern {
            public class Contents {
                /**
                 * Uses the key part, not parts, and has no fps or quality_order, so JSON shaped
                 * for the movie-detail entity leaves part at 0 here.
                 */
                public class Download {
                    public int height;
                    public int width;
                    public int part;
                    public String quality;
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
                     * As an int, a file_size beyond int range makes the parse fail.
                     */
                    @SerializedName("file_size")
                    public int fileSize;
                }

                /**
                 * Mirrors Download without file_size.
                 */
                public class Stream {
                    public int height;
                    public int width;
                    public int part;
                    public String quality;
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
                 * Null when the key is absent, empty when the JSON sends [].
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
    }

    /**
     * Null when the response has no data object.
     */
    public Data data;
}
