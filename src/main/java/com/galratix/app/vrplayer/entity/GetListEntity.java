/*
 * Gson target for a paged list response. The ApiResult base gains a Serializable data object that
 * carries page counters, the server's current time as text, reservation notices and the content
 * entries.
 */
package com.galratix.app.vrplayer.entity;

import com.galratix.app.connection.ApiResult;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContents;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class GetListEntity extends ApiResult implements Serializable {

    //バージョン情報
    private static final long serialVersionUID = 3105238658382003222L;


    public Data data;

    public class Data implements Serializable {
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
         * calCurrentTime has no SerializedName, so under Gson's default naming only a key spelled
         * calCurrentTime fills it. Otherwise it stays null after parsing, beside the textual
         * currentTime.
         */
        public Calendar calCurrentTime;
        @SerializedName("reserve_notice")
        public List<GetListEntityReserveNotice> reserveNotice;
        public List<GetListEntityContents> list;
    }
}
