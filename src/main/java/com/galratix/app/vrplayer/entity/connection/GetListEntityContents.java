/*
 * Gson and Java-serialization model of one list entry: a single contents object holding dates,
 * flags and ids as text or primitives, plus nested per-device structures for delivery options and
 * rate patterns. canStreamingArchive compares contents.iPhoneStBegin, converted through TimeUtil,
 * with a time the caller supplies. VrRatePattern.getRatePattern picks one device's pattern from
 * the device type reported by NativeApplication. Apart from these and two small helpers on
 * Contents, the nested trees carry no logic and are read through their fields.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.NativeApplication;
import com.galratix.app.vrplayer.utility.TimeUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class GetListEntityContents implements Serializable {

    //バージョン情報
    private static final long serialVersionUID = 2880463038781301808L;

    /**
     * Must be non-null before canStreamingArchive is called, since that method dereferences it
     * without a check.
     */
    public Contents contents;

    /**
     * アーカイブをストリーミング再生できるか
     *
     * @param now アプリ内現在日時
     * @return 開始日時が未設定、または現在日時より前なら true
     */
    public boolean canStreamingArchive(Calendar now) {

        // The negation of Contents.isAksArchiveContent: entries without an iphone_st_begin value
        // never reach TimeUtil.
        boolean ret = contents.iPhoneStBegin == null;

        if (!ret) {
            // The test is strictly below zero, so a start equal to now is not yet streamable. A
            // start of 10:00 with now at 10:00 gives 0 and false; with now at 10:01 it gives a
            // negative value and true. A null now throws NullPointerException.
            ret = TimeUtil.convertString2Calendar(contents.iPhoneStBegin).compareTo(now) < 0;
        }

        return ret;
    }

    /**
     * Field-by-field image of the contents JSON object. Keys given by SerializedName are bound as
     * written; unannotated fields rely on Gson's default naming and bind only to keys spelled
     * exactly like the field.
     */
    public class Contents implements Serializable {

        //バージョン情報
        private static final long serialVersionUID = 3391647873108224597L;
        public String begin;
        public String expire;
        public String end;
        @SerializedName("device_flag")
        public DeviceFlag deviceFlag;
        /**
         * The false initializer equals the boolean default, so an absent reserve_flag key yields
         * false either way.
         */
        @SerializedName("reserve_flag")
        public boolean reserfveFlag=false;
        @SerializedName("iphone_dl_begin")
        public String iphoneDlBegin;
        @SerializedName("approx_release_date")
        public String approxReleaseDate;
        @SerializedName("delivery_info")
        public DeliveryInfo deliveryInfo;
        @SerializedName("rate_pattern")
        public RatePattern ratePattern;
        @SerializedName("pc_hdst_flag")
        public String pcHdstFlag;
        @SerializedName("trans_type")
        public String transType;
        /**
         * targetTransType has no SerializedName and maps strings to Boolean objects, so looking up
         * a missing key returns null rather than false.
         */
        public Map<String, Boolean> targetTransType;

        @SerializedName("content_id")
        public String contentId;
        @SerializedName("stream_expire")
        public String streamExpire;
        @SerializedName("download_expire")
        public String downloadExpire;
        @SerializedName("mylibrary_id")
        public int mylibraryId;
        @SerializedName("purchase_date")
        public String purchaseDate;
        @SerializedName("package_image_url")
        public String packageImageUrl;

        @SerializedName("product_id")
        public String productId;
        @SerializedName("stream_product_id")
        public String streamProductId;
        @SerializedName("licence_expire_date")
        public String licenceExpireDate;
        /**
         * Boxed Integer, so an absent or null pc_hddl_flag stays null and is distinguishable from
         * 0; unboxing it without a check throws NullPointerException.
         */
        @SerializedName("pc_hddl_flag")
        public Integer pcHddlFlag;
        @SerializedName("marking")
        public String marking;
        @SerializedName("play_begin")
        public String playBegin;
        @SerializedName("rental_days")
        public String rentalDays;
        public String title;

        /**
         * The annotation applies to contentType despite the blank line that follows it.
         */
        @SerializedName("content_type")

        public String contentType;
        @SerializedName("shop_name")
        public String shopName;
        @SerializedName("live_begin")
        public String liveBegin;
        @SerializedName("live_end")
        public String liveEnd;

        //isLiveフラグ
        public boolean isLive = false;

        @SerializedName("vr_rate_pattern")
        public VrRatePattern vrRatePattern;

        @SerializedName("iphone_st_begin")
        public String iPhoneStBegin;

        @SerializedName("license_expire_on_purchase")
        public String licenseExpireOnPurchase;

        /**
         * No SerializedName, so it binds only to a key named expireScreenView, while its own
         * fields keep snake_case names that match their keys directly.
         */
        public ExpireScreenView expireScreenView;

        @SerializedName("parent_product_id")
        public String parentProductId;

        @SerializedName("isilon_flag")
        public boolean isilonFlag;

        @SerializedName("past_st_flag")
        public boolean pastStFlag;

        @SerializedName("past_dl_flag")
        public boolean pastDlFlag;

        @SerializedName("allow_foreign")
        public boolean allowForeign;

        public String dlPartNo;

        public String dlRate;

        public String copyright;

        // ストリーミング開始日時が設定されているか
        public boolean isAksArchiveContent() {
            // True exactly when canStreamingArchive has to compare times; false means that method
            // returns true without parsing anything.
            return iPhoneStBegin != null;
        }

        /*
            Isilon 配信のコンテンツか
         */
        public Boolean isIsilon() {
            // Autoboxes the primitive flag, so the result is never null; it is false when
            // isilon_flag was absent.
            return isilonFlag;
        }

        /**
         * One boolean per device key; each stays false unless its key is present with the value
         * true.
         */
        public class DeviceFlag implements Serializable{
            //バージョン情報
            private static final long serialVersionUID = 6029393221836277962L;
            @SerializedName("android")
            public boolean android;
            @SerializedName("android_vr")
            public boolean androidVr;
            @SerializedName("iphone_vr")
            public boolean iphoneVr;
            @SerializedName("oculusgear_vr")
            public boolean oculusgearVr;
            @SerializedName("oculusgo_vr")
            public boolean oculusgoVr;
        }

        /**
         * One Pattern per device *_pattern key; any device whose key is absent leaves its field
         * null.
         */
        public class RatePattern implements Serializable{

            //バージョン情報
            private static final long serialVersionUID = -5065937006595715130L;

            @SerializedName("android_drm_pattern")
            public Pattern androidDrmPattern;
            @SerializedName("android_pattern")
            public Pattern androidPattern;
            @SerializedName("iphone_vr_pattern")
            public Pattern iphoneVrPattern;
            @SerializedName("android_vr_pattern")
            public Pattern androidVrPattern;
            @SerializedName("oculusgear_vr_pattern")
            public Pattern oculusgearVrPattern;
            @SerializedName("oculusgo_vr_pattern")
            public Pattern oculusgoVrPattern;
            @SerializedName("oculusquest_vr_pattern")
            public Pattern oculusquestVrPattern;
            @SerializedName("oculusquest2_vr_pattern")
            public Pattern oculusquest2VrPattern;
            @SerializedName("xperia_vr_pattern")
            public Pattern xperiaVrPattern;

            /**
             * Groups entries under the upper-case keys ST, DL, DL6 and DL7. St, Dl, Dl6 and Dl7
             * declare the same three Info fields, st, dl and dl6, so a full lookup goes through
             * two levels, for example pattern.dl.st.
             */
            public class Pattern implements Serializable{

                //バージョン情報
                private static final long serialVersionUID = 8496593842029139163L;

                @SerializedName("ST")
                public St st;
                @SerializedName("DL")
                public Dl dl;
                @SerializedName("DL6")
                public Dl6 dl6;
                @SerializedName("DL7")
                public Dl7 dl7;

                public class St implements Serializable {
                    //バージョン情報
                    private static final long serialVersionUID = 1451199129924492995L;

                    /**
                     * These three fields have no SerializedName, so they bind to the lower-case
                     * keys st, dl and dl6 inside the ST object.
                     */
                    public Info st;
                    public Info dl;
                    public Info dl6;
                }

                public class Dl implements Serializable {
                    //バージョン情報
                    private static final long serialVersionUID = 2556860897594315911L;

                    public Info st;
                    public Info dl;
                    public Info dl6;
                }

                public class Dl6 implements Serializable {
                    //バージョン情報
                    private static final long serialVersionUID = -1335890178585318416L;

                    public Info st;
                    public Info dl;
                    public Info dl6;
                }
                public class Dl7 implements Serializable {
                    //バージョン情報
                    private static final long serialVersionUID = 3771775112270449884L;

                    public Info st;
                    public Info dl;
                    public Info dl6;
                }


                /**
                 * Leaf of a rate pattern: identifiers and DRM names as text, host ids as a string
                 * map, and bitrate as a two-level string map. bitrate is read as
                 * bitrate.get(outer).get(inner), where each get can return null.
                 */
                public class Info implements Serializable {
                    //バージョン情報
                    private static final long serialVersionUID = 8931172073643979721L;

                    @SerializedName("pattern_id")
                    public String patternId;
                    @SerializedName("main_drm")
                    public String mainDrm;
                    @SerializedName("iphone_main_drm")
                    public String iphoneMainDrm;
                    @SerializedName("host_ids")
                    public Map<String, String> hostIds;
                    /**
                     * Java identifiers cannot start with a digit, so the 3d key is bound to
                     * threeD.
                     */
                    @SerializedName("3d")
                    public String threeD;
                    public Map<String, Map<String, String>> bitrate;
                    public String playtime;
                    public String suspend;
                }
            }

        }

        /**
         * Delivery options for the content itself and for each VR device kind. The fields keep the
         * JSON's snake_case names, so they bind without SerializedName.
         */
        public class DeliveryInfo implements Serializable {

            public Pattern content;
            public Pattern oculusgear_vr;
            public Pattern oculusgo_vr;
            public Pattern xperia_vr;
            public Pattern oculusquest_vr;
            public Pattern oculusquest2_vr;


            /**
             * These fields have no access modifier, so only code in this package can read them; a
             * missing key leaves the flag false.
             */
            public class Pattern implements Serializable{
                @SerializedName("high_quality")
                boolean highQuality;
                boolean stream;
                @SerializedName("stream_high_quality")
                boolean streamHighQuality;
                boolean download;
                @SerializedName("download_high_quality")
                boolean downloadHighQuality;
            }

        }

        /**
         * Its four fields have no SerializedName and bind by their snake_case names; the two flags
         * default to false.
         */
        public class ExpireScreenView implements Serializable {
            public String stream_expire;
            public String download_expire;
            public boolean watchable_flag;
            public boolean unproduct_flag;
        }

        /**
         * Per-device quality options, one Pattern per VR device key; getRatePattern selects among
         * them.
         */
        public class VrRatePattern implements Serializable{

            @SerializedName("oculusgear_vr")
            public Pattern oculusgearVr;
            @SerializedName("oculusgo_vr")
            public Pattern oculusgoVr;
            @SerializedName("xperia_vr")
            public Pattern xperiaVr;
            @SerializedName("oculusquest_vr")
            public Pattern oculusquestVr;
            @SerializedName("oculusquest2_vr")
            public Pattern oculusquest2Vr;

            // 端末種別に応じたレートパターンを返す
            public Pattern getRatePattern(){
                // Each listed device type returns its own field, which is itself null if its key
                // was absent. Any other device type returns null, so callers must check the
                // result.
                switch (NativeApplication.getInstance().getDeviceType()){
                    case OCULUS_GO:
                        return oculusgoVr;
                    case OCULUS_GEAR:
                        return oculusgearVr;
                    case XPERIA_VR:
                        return xperiaVr;
                    case OCULUS_QUEST:
                        return oculusquestVr;
                    case OCULUS_QUEST2:
                        return oculusquest2Vr;
                    default:
                        return null;
                }
            }

            /**
             * Lists the stream and download options. Each element carries quality names, fps text,
             * a part number and a quality_order integer, and Download adds file_size.
             */
            public class Pattern implements Serializable{

                public List<Stream> stream;
                public List<Download> download;


                public class Stream implements Serializable{
                    public String quality;
                    public String fps;
                    public int part;
                    @SerializedName("quality_short_display_name")
                    public String qualityShortDisplayName;
                    @SerializedName("quality_display_name")
                    public String qualityDisplayName;
                    @SerializedName("quality_group")
                    public String qualityGroup;
                    @SerializedName("quality_order")
                    public int qualityOrder;
                }

                public class Download implements  Serializable{
                    @SerializedName("quality_short_display_name")
                    public String qualityShortDisplayName;
                    @SerializedName("quality_display_name")
                    public String qualityDisplayName;
                    public String fps;
                    public int part;
                    @SerializedName("quality_group")
                    public String qualityGroup;
                    @SerializedName("quality_order")
                    public int qualityOrder;
                    public String quality;
                    /**
                     * file_size is parsed into an int, so a JSON number above 2147483647 makes
                     * Gson's parse fail rather than store it.
                     */
                    @SerializedName("file_size")
                    public int fileSize;
                }
            }
        }


    }
}
