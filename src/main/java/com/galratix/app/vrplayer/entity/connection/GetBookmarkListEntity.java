/*
 * Gson target for a bookmark list response. data holds the bookmark total, an over_flag boolean
 * and the bookmarks array. Each element carries title, image, service, content and shop
 * identifiers, related-shop and prefix string lists, and begin and end text. Every field names its
 * JSON key explicitly.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 *  ブックマークリスト取得
 */
public class GetBookmarkListEntity extends ApiResult implements Serializable {

    //バージョン情報
    private static final long serialVersionUID = -7163742449646993731L;


    @SerializedName("data")
    public Data data;

    public class Data{
        /** 該当件数 */
        @SerializedName("bookmark_total")
        public int bookmarkTotal;
        /** 上限超過＆過去分削除フラグ  **/
        @SerializedName("over_flag")
        public boolean overFlag;

        /**
         * The Java field is singular while the JSON key is bookmarks; the SerializedName keeps
         * them bound.
         */
        @SerializedName("bookmarks")
        public List<Bookmark> bookmark;

        /**
         * relationShops and prefix are lists of strings. A missing key leaves them null rather
         * than empty, so check for null before iterating.
         */
        public class Bookmark{
            /** タイトル **/
            @SerializedName("title")
            public String title;
            /** パッケージ画像  **/
            @SerializedName("package_image_url")
            public String packageImageUrl;
            /** サービス **/
            @SerializedName("service")
            public String service;
            /** コンテンツタイプ **/
            @SerializedName("content_type")
            public String contentType;
            /** コンテンツID **/
            @SerializedName("content_id")
            public String contentId;
            /** ショップ名  **/
            @SerializedName("shop_name")
            public String  shopName;
            /** 関連ショップ  **/
            @SerializedName("relation_shops")
            public List<String> relationShops;
            /** プレフィックス  **/
            @SerializedName("prefix")
            public List<String> prefix;
            /** 再生開始日  **/
            @SerializedName("begin")
            public String begin;
            /** 再生終了日  **/
            @SerializedName("end")
            public String end;
        }
    }
}
