/*
 * Gson target for a paged list response with the same page counters and server time text as
 * GetListEntity. It has no reservation notices, and its entries are GetListEntityContentsV2.
 */
package com.galratix.app.vrplayer.entity;

import com.galratix.app.connection.ApiResult;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContentsV2;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * リスト取得エンティティ
 *
 */
public class GetListEntityV2 extends ApiResult implements Serializable {

    //バージョン情報
    private static final long serialVersionUID = 3105238658382003222L;


    public Data data;

    public class Data{
        public int page;
        @SerializedName("page_total")
        public int pageTotal;
        @SerializedName("all_total")
        public int allTotal;
        @SerializedName("content_total")
        public int contentTotal;
        @SerializedName("hidden_total")
        public int hiddenTotal;
        @SerializedName("current_time")
        public String currentTime;
        /**
         * calCurrentTime has no SerializedName, so Gson fills it only from a key of exactly that
         * name; otherwise it stays null.
         */
        public Calendar calCurrentTime;
        @SerializedName("list")
        public List<GetListEntityContentsV2> list;
    }
}
