/*
 * Gson target for a server time response, reading the data key's string into currentDate.
 */
package com.galratix.app.vrplayer.entity;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

public class GetServerTimeEntity extends ApiResult {

    @SerializedName("data")
    public String currentDate;
}
