/*
 * Gson target for a bookmark deletion response. Its data object holds one result flag, which stays
 * false when the key is missing.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * ブックマークから削除のエンティティクラス
 */
public class DeleteBookmarkEntity extends ApiResult implements Serializable {

    //バージョン情報
    private static final long serialVersionUID = -7163742449646993731L;


    /** データ */
    @SerializedName("data")
    public Data data;

    public class Data{
        /** 結果  **/
        @SerializedName("result")
        public boolean result;
    }
}
