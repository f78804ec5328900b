/*
 * One reservation notice inside a list response, mapped by Gson from snake_case keys. Every field
 * is a String except the two platform booleans, which stay false when their key is absent.
 */
package com.galratix.app.vrplayer.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetListEntityReserveNotice implements Serializable {

    //バージョン情報
    private static final long serialVersionUID = -4711782520379902476L;

    @SerializedName("purchase_date")
    public String purchaseDate;
    @SerializedName("mylibrary_id")
    public String mylibraryId;
    @SerializedName("product_id")
    public String productId;
    @SerializedName("content_id")
    public String contentId;
    public String title;
    @SerializedName("shop_name")
    public String shopName;
    @SerializedName("content_type")
    public String contentType;
    @SerializedName("play_begin")
    public String playBegin;
    @SerializedName("iphone_flag")
    public boolean iphoneFlag;
    /**
     * Bound to the key andorid_flag exactly as spelled here.
     */
    @SerializedName("andorid_flag")
    public boolean andoridFlag;
}
