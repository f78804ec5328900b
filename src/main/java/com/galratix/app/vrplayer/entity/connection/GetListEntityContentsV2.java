/*
 * Holds one content entry of an API response as Gson-bound fields and converts it into the shared
 * GetListEntityContents model. Gson fills the nested Contents object from snake_case keys through
 * @SerializedName, or from the Java field name where no annotation is given.
 * transGetListEntityContents then copies a chosen subset of those fields, one by one, into a
 * freshly built model and fixes pcHddlFlag at 0. Device-specific quality lists sit under
 * Contents.VrRatePattern, whose getRatePattern picks the list for the device NativeApplication
 * reports at call time. The contents field must be filled before conversion.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.NativeApplication;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Every nested class used as a field type also implements Serializable, so the whole tree can be
 * written with Java serialization; a non-null field of a non-serializable type would make that
 * write fail.
 */
public class GetListEntityContentsV2 implements Serializable {
    // シリアライズ用
    private static final long serialVersionUID = 2880463038781301808L;

    // Body呼び出し
    public Contents contents;


    /**
     * 共通モデルへ変換
     *
     * @return GetListEntityContents 共通モデルのクラス
     */
    public GetListEntityContents transGetListEntityContents() {

        // 変換用オブジェクトの生成
        GetListEntityContents trans = new GetListEntityContents();
        // Contents is a non-static inner class of GetListEntityContents, so it needs an enclosing
        // instance; a second new GetListEntityContents supplies it here, which means cont's outer
        // instance is not trans.
        GetListEntityContents.Contents cont = new GetListEntityContents().new Contents();
        // The copies below all read this.contents, so if the response left contents null the first
        // copy throws NullPointerException.
        trans.contents = cont;

        // 変換部分
        trans.contents.mylibraryId = contents.mylibraryId;          // 購入履歴ID
        trans.contents.purchaseDate = contents.purchaseDate;        // 購入日
        trans.contents.shopName = contents.shopName;                // ショップ名
        trans.contents.expire = contents.expire;                    // コンテンツの有効期限
        trans.contents.reserfveFlag = contents.reserfveFlag;        // 応援状態フラグ
        trans.contents.begin = contents.begin;                      // コンテンツについての閲覧可能とする日時
        trans.contents.transType = contents.transType;              // トランザクション種別
        trans.contents.contentType = contents.contentType;          // コンテンツのカテゴリ
        trans.contents.playBegin = contents.playBegin;              // コンテンツについての視聴開始日時
        trans.contents.end = contents.end;                          // コンテンツについての閲覧終了とする日時
        trans.contents.title = contents.title;                      // コンテンツ名
        trans.contents.contentId = contents.contentId;              // 作品ID
        trans.contents.packageImageUrl = contents.packageImageUrl;  // パッケージ画像URL
        trans.contents.liveBegin = contents.liveBegin;              // ライブ配信時間の開始
        trans.contents.liveEnd = contents.liveEnd;                  // ライブ配信時間の終了
        trans.contents.downloadExpire = contents.downloadExpire;    // ダウンロード残期限
        trans.contents.streamExpire = contents.streamExpire;        // ストリーミング残期限
        trans.contents.licenceExpireDate = contents.licenceExpireDate;
        trans.contents.licenseExpireOnPurchase = contents.licenseExpireOnPurchase;  // 購入時ライセンス期限
        // rentalDays is an int, so an unset value is 0 and becomes the text "0"; a value of 30
        // becomes "30".
        trans.contents.rentalDays = String.valueOf(contents.rentalDays);            // コンテンツのレンタル期間
        trans.contents.copyright = contents.copyright;                              // 著作表示
        trans.contents.iphoneDlBegin = contents.iphoneDlBegin;                      // ダウンロード開始日時
        // The source field iphoneStBegin goes into the target field iPhoneStBegin; the
        // capitalisation differs between the two models.
        trans.contents.iPhoneStBegin = contents.iphoneStBegin;                      // ストリーミング開始日時
        trans.contents.allowForeign = contents.allowForeign;
        // marking is already a String; a missing value stays a null reference.
        trans.contents.marking = contents.marking;
        trans.contents.approxReleaseDate = contents.approxReleaseDate; //配信開始予定日
        // Only the map reference is copied, so both models share one map, and a change made
        // through either shows in the other.
        trans.contents.targetTransType = contents.targetTransType;
        // pcHdstFlag is copied as received, while pcHddlFlag below has no source field in
        // Contents.
        trans.contents.pcHdstFlag = contents.pcHdstFlag;

        // 常に0を設定
        trans.contents.pcHddlFlag = 0;

        trans.contents.productId = contents.productId;

        // isLive, deliveryBegin, isAdult, expireScreenView, dlPartNo, dlRate, vrRatePattern,
        // deviceFlag and deliveryInfo are not carried into the returned model by this method.
        return trans;
    }


    public class Contents implements Serializable {
        // シリアライズ用
        private static final long serialVersionUID = 3391647873108224597L;
        public String title;
        public String begin;
        public String end;
        public String expire;

        @SerializedName("content_id")
        public String contentId;
        @SerializedName("mylibrary_id")
        public int mylibraryId;
        @SerializedName("purchase_date")
        public String purchaseDate;
        @SerializedName("shop_name")
        public String shopName;
        @SerializedName("reserve_flag")
        public boolean reserfveFlag = false;            // 応援有るなし
        @SerializedName("trans_type")
        public String transType;
        @SerializedName("content_type")
        public String contentType;
        @SerializedName("play_begin")
        public String playBegin;
        @SerializedName("live_begin")
        public String liveBegin;
        @SerializedName("live_end")
        public String liveEnd;
        @SerializedName("package_image_url")
        public String packageImageUrl;
        @SerializedName("download_expire")
        public String downloadExpire;
        @SerializedName("stream_expire")
        public String streamExpire;
        @SerializedName("licence_expire_date")
        public String licenceExpireDate;
        @SerializedName("license_expire_on_purchase")
        public String licenseExpireOnPurchase;
        @SerializedName("rental_days")
        public int rentalDays;
        public boolean isLive = false;
        public String copyright;

        @SerializedName("delivery_begin")
        public String deliveryBegin;

        @SerializedName("iphone_dl_begin")
        public String iphoneDlBegin;
        @SerializedName("iphone_st_begin")
        public String iphoneStBegin;

        @SerializedName("allow_foreign")
        public boolean allowForeign;
        @SerializedName("marking")
        public String marking;

        @SerializedName("approx_release_date")
        public String approxReleaseDate; //配信開始予定日
        public Map<String, Boolean> targetTransType;
        @SerializedName("is_adult")
        public boolean isAdult; //成人向けか否か
        @SerializedName("pc_hdst_flag")
        public String pcHdstFlag;
        /**
         * Read from the camelCase key expireScreenView, while its members come from snake_case
         * keys because ExpireScreenView names its fields in snake_case without annotations.
         */
        public ExpireScreenView expireScreenView;
        public String dlPartNo;
        public String dlRate;

        @SerializedName("vr_rate_pattern")
        public VrRatePattern vrRatePattern;

        @SerializedName("device_flag")
        public DeviceFlag deviceFlag;

        @SerializedName("delivery_info")
        public DeliveryInfo deliveryInfo;

        @SerializedName("product_id")
        public String productId;

        /**
         * Keyed per device like VrRatePattern, but its fields use the snake_case JSON names
         * directly, and it adds a content entry alongside the five device entries.
         */
        public class DeliveryInfo implements Serializable {

            public Pattern oculusgear_vr;
            public Pattern oculusgo_vr;
            public Pattern oculusquest_vr;
            public Pattern oculusquest2_vr;
            public Pattern xperia_vr;
            public Pattern content;

            public class Pattern implements Serializable {
                /**
                 * These flags are package-private, so code outside this package cannot read them
                 * directly; Gson still sets them by reflection.
                 */
                boolean download, stream;

                @SerializedName("high_quality")
                boolean highQuality;

                @SerializedName("stream_high_quality")
                boolean streamHighQuality;

                @SerializedName("download_high_quality")
                boolean downloadHighQuality;

            }
        }

        public class ExpireScreenView implements Serializable {
            public boolean watchable_flag;
            public boolean unproduct_flag;
            public String download_expire;
            public String stream_expire;

        }

        public class DeviceFlag implements Serializable {
            public boolean android_vr_flag;
            /**
             * android and android_drm are both read as AndroidFlag, each with its own st_flag and
             * dl_flag; an absent key leaves that reference null.
             */
            public AndroidFlag android, android_drm;

            public class AndroidFlag implements Serializable{
                @SerializedName("st_flag")
                public boolean stFlag;
                @SerializedName("dl_flag")
                public boolean dlFlag;
            }
        }

        public class VrRatePattern implements Serializable {
            @SerializedName("oculusgear_vr")
            public Pattern oculusgearVr;
            @SerializedName("oculusgo_vr")
            public Pattern oculusgoVr;
            @SerializedName("oculusquest_vr")
            public Pattern oculusquestVr;
            @SerializedName("oculusquest2_vr")
            public Pattern oculusquest2Vr;
            @SerializedName("xperia_vr")
            public Pattern xperiaVr;

            /**
             * Download and Stream share the quality fields, part and fps; only Download carries
             * file_size.
             */
            public class Pattern implements Serializable {
                public List<Download> download;
                public List<Stream> stream;

                public class Stream implements Serializable {
                    @SerializedName("quality_group")
                    public String qualityGroup;

                    @SerializedName("quality")
                    public String quality;

                    @SerializedName("quality_display_name")
                    public String qualityDisplayName;

                    @SerializedName("quality_short_display_name")
                    public String qualityShortDisplayName;

                    @SerializedName("quality_order")
                    public int qualityOrder;

                    public int part;
                    public String fps;
                }

                public class Download implements Serializable {
                    @SerializedName("quality_group")
                    public String qualityGroup;

                    @SerializedName("quality")
                    public String quality;

                    @SerializedName("quality_display_name")
                    public String qualityDisplayName;

                    @SerializedName("quality_short_display_name")
                    public String qualityShortDisplayName;

                    @SerializedName("quality_order")
                    public int qualityOrder;

                    @SerializedName("file_size")
                    public int fileSize;

                    public int part;
                    public String fps;
                }
            }

            /**
             * 利用パターンのデバイス情報を返す
             *
             * @return 利用中デバイスのパターン(該当なしの場合はnull)
             */
            public Pattern getRatePattern() {
                // A device type with no case, or a case whose key was missing from the response,
                // yields null; on OCULUS_QUEST2 the result is oculusquest2Vr. Because the switch
                // is over an enum, a null device type throws NullPointerException instead of
                // reaching default.
                switch (NativeApplication.getInstance().getDeviceType()) {
                    case OCULUS_GEAR:
                        return oculusgearVr;
                    case OCULUS_GO:
                        return oculusgoVr;
                    case OCULUS_QUEST:
                        return oculusquestVr;
                    case OCULUS_QUEST2:
                        return oculusquest2Vr;
                    case XPERIA_VR:
                        return xperiaVr;
                    default:
                        return null;
                }
            }
        }
    }
}
