/*
 * Binds a status response: data gives service and channel identifiers and names, user and channel
 * status strings, two expiry strings, price figures and campaign flags, including a nested
 * Campaign with a half flag.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetMonthlyStatusEntity extends ApiResult implements Serializable {

    // シリアライズ用
    private static final long serialVersionUID = -7163742449646993731L;

    // Body呼び出し
    public Data data;

    public class Data {
        @SerializedName("name_en")
        public String nameEn;

        @SerializedName("service_id")
        public String serviceId;

        @SerializedName("user_status")
        public String userStatus;

        @SerializedName("channel_status")
        public String channelStatus;

        @SerializedName("channel_name")
        public String channelName;

        @SerializedName("delivery_expire")
        public String deliveryExpire;

        @SerializedName("purchase_expire")
        public String purchaseExpire;

        @SerializedName("info")
        public String info;

        @SerializedName("category")
        public String category;

        @SerializedName("campaign_flag")
        public boolean campaignFlag;

        /**
         * The price fields are ints, so an absent campaign_price, half_price or price reads as 0.
         */
        @SerializedName("campaign_price")
        public int campaignPrice;

        @SerializedName("half_price")
        public int halfPrice;

        /**
         * The key is camelCase oneMonthAgoPossible, unlike the snake_case keys around it, so the
         * annotation must keep that spelling.
         */
        @SerializedName("oneMonthAgoPossible")
        public boolean oneMonthAgoPossible;

        @SerializedName("price")
        public int price;

        @SerializedName("campaign")
        public Campaign campaign;

        public class Campaign{
            @SerializedName("half")
            public boolean half;
        }
    }
}
