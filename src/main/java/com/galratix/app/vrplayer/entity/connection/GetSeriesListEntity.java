/*
 * Models a paged series-list response for Gson: data holds the page number, a total count and a
 * list of series, each with id, name, comment and package image URL.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetSeriesListEntity extends ApiResult implements Serializable {
    private static final long serialVersionUID = -7163742449646993731L;

    public class Data {
        /**
         * Annotations bind the Java names id, name and comment to series_id, series and
         * series_comment, while package_image_url uses its key as its name.
         */
        public class Series {
            @SerializedName("series_id")
            public String id;
            @SerializedName("series")
            public String name;
            @SerializedName("series_comment")
            public String comment;
            @SerializedName("package_image_url")
            public String package_image_url;
        }

        @SerializedName("page")
        public int page;
        /**
         * Read from its own key, so it need not equal series.size() for one page.
         */
        @SerializedName("series_total")
        public int seriesTotal;
        @SerializedName("series")
        public List<Series> series;
    }

    public Data data;
}
