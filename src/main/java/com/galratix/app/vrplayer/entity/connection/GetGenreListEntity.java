/*
 * Gson target whose data key is a JSON object mapping each key to an array of categories. Each
 * category is an id and name pair held as strings.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GetGenreListEntity extends ApiResult implements Serializable {

    //バージョン情報
    private static final long serialVersionUID = -7163742449646993731L;


    /** ジャンルリスト  **/
    @SerializedName("data")
    public Map<String, List<Category>> data;

    public class Category{
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
    }
}
