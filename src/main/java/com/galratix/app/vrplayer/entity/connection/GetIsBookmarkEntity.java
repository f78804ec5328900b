package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * ブックマーク済み判定のエンティティクラス
 */
public class GetIsBookmarkEntity extends ApiResult implements Serializable {

    //バージョン情報
    private static final long serialVersionUID = -7163742449646993731L;


    /** データ */
    @SerializedName("data")
    public boolean data;
}
