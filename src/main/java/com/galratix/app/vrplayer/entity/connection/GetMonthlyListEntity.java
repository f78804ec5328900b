/*
 * Binds a content list response: data.output holds the content items together with the count,
 * page, title_start and title_end numbers, category and service names, the current sort choice and
 * the refine options. Each Content carries display fields, play counts, sample picture URLs and a
 * Delivery with separate stream and download entries. All nested classes are inner classes that
 * Gson fills by reflection, with no constructors or setters involved.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetMonthlyListEntity extends ApiResult implements Serializable {

    // シリアライズ用
    private static final long serialVersionUID = -7163742449646993731L;


    // Body呼び出し
    @SerializedName("data")
    public Data data;

    public class Data {
        @SerializedName("output")
        public Output output;

        public class Output{
            @SerializedName("contents")
            public List<Content> contents;
            /**
             * The key is camelCase reserveAgree, unlike the snake_case keys around it, so the
             * annotation must keep that exact spelling to bind.
             */
            @SerializedName("reserveAgree")
            public boolean reserveAgree;
            @SerializedName("count")
            public int count;
            @SerializedName("page")
            public int page;
            @SerializedName("category")
            public String category;
            @SerializedName("category_name")
            public String categoryName;
            @SerializedName("title_start")
            public int titleStart;
            @SerializedName("title_end")
            public int titleEnd;
            @SerializedName("service_name")
            public String serviceName;
            /**
             * refine_array is a single object with service and floor, while refine_list below is
             * an array of RefineList objects; the similar names do not share a shape.
             */
            @SerializedName("refine_array")
            public RefineArray refineArray;
            /**
             * sort_list holds the chosen sort in select and, under list, one string each for
             * ranking, date and review_score.
             */
            @SerializedName("sort_list")
            public SortList sortList;
            @SerializedName("refine_list")
            public List<RefineList> refineList;


            public class Content{
                @SerializedName("pc_sample_movie_flag")
                public boolean pcSampleMovieFlag;
                @SerializedName("sp_sample_movie_flag")
                public boolean spSampleMovieFlag;
                @SerializedName("is_half_price")
                public boolean isHalfPrice;
                @SerializedName("content_id")
                public String contentId;
                /**
                 * Play counts are ints, so a missing key reads as 0, and a zero count cannot be
                 * told apart from an absent one.
                 */
                @SerializedName("member_playcount")
                public int memberPlaycount;
                @SerializedName("guest_playcount")
                public int guestPlaycount;
                @SerializedName("reserve")
                public String reserve;
                @SerializedName("title")
                public String title;
                /**
                 * subinfo binds from a JSON array of strings; an absent key leaves the list null,
                 * not empty.
                 */
                @SerializedName("subinfo")
                public List<String> subinfo;
                @SerializedName("comment")
                public String comment;
                @SerializedName("review")
                public int review;
                @SerializedName("package_image_url")
                public String packageImageUrl;
                @SerializedName("date")
                public String date;
                @SerializedName("end")
                public String end;
                @SerializedName("view_status")
                public String viewStatus;
                @SerializedName("content_category")
                public String contentCategory;
                @SerializedName("content_category_name")
                public String contentCategoryName;
                @SerializedName("content_dream_type")
                public String content_dream_type;
                /**
                 * Each array element is an object with a sample_image_url key, so the URLs arrive
                 * wrapped in SamplePictureUrl rather than as plain strings.
                 */
                @SerializedName("sample_pictures")
                public List<SamplePictureUrl> samplePictures;
                @SerializedName("delivery")
                public Delivery delivery;

                public class SamplePictureUrl{
                    @SerializedName("sample_image_url")
                    public String sampleImageUrl;
                }

                /**
                 * Stream and download each get their own DeliveryInfo, so their begin and end
                 * values and product IDs are read separately.
                 */
                public class Delivery{

                    @SerializedName("stream")
                    public DeliveryInfo stream;
                    @SerializedName("download")
                    public DeliveryInfo download;

                    /**
                     * These fields are package-private, so only classes in this package can read
                     * the begin, end, product and campaign strings.
                     */
                    public class DeliveryInfo{
                        @SerializedName("begin")
                        String begin;
                        @SerializedName("end")
                        String end;
                        @SerializedName("product_id")
                        String productId;
                        @SerializedName("digital_discount_campaign")
                        String digitalDiscountCampaign;
                    }
                }
            }

            public class SortList{
                @SerializedName("select")
                public String select;
                @SerializedName("list")
                public SortInfoList list;
                public class SortInfoList{
                    @SerializedName("ranking")
                    public String ranking;
                    @SerializedName("date")
                    public String date;
                    @SerializedName("review_score")
                    public String reviewScore;
                }
            }

            /**
             * Each element may carry a device group, a trans_type group or both; a key that is
             * absent leaves its field null.
             */
            public class RefineList{
                @SerializedName("device")
                public Device device;
                @SerializedName("trans_type")
                public TransType transType;

                public class TransType{
                    @SerializedName("name")
                    public String name;
                    @SerializedName("list")
                    public TransTypeList list;
                    /**
                     * TransTypeList is package-private, so code outside this package cannot name
                     * the type even though the list field is public.
                     */
                    class TransTypeList{
                        @SerializedName("trans_type")
                        public String transType;
                    }
                }

                public class Device{
                    @SerializedName("name")
                    public String name;
                    @SerializedName("list")
                    public DeviceList list;

                    public class DeviceList{
                        @SerializedName("device")
                        String device;
                    }
                }
            }

            public class RefineArray{
                @SerializedName("service")
                public String service;
                @SerializedName("floor")
                public String floor;
            }
        }
    }
}
