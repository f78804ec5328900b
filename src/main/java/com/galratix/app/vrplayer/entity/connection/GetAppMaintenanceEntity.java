/*
 * Gson target for a maintenance response whose data key is read as a single string.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

public class GetAppMaintenanceEntity extends ApiResult {

    @SerializedName("data")
    public String data;
}
