/*
 * Models a response for Gson whose data object carries a single recommended_viewing_type string,
 * which is null when that key is missing.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetRecommendViewTypeEntity extends ApiResult implements Serializable {
    private static final long serialVersionUID = -7163742449646993731L;

    public class Data {
        @SerializedName("recommended_viewing_type")
        public String recommendedViewingType;

    }

    public Data data;
}
