/*
 * Holds the GetVersion response that Gson fills: event and error from ApiResult, plus a data
 * object with the minimum and current version, a message and an update URL.
 */
package com.galratix.app.notification.entity.connection;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

/**
 * Smartphone_Api_Version.GetVersion response: minimum and current version codes, message, update URL.
 */
public class GetVersionEntity extends ApiResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String version;
        /**
         * SerializedName maps the response's snake_case keys; any key the response leaves out
         * keeps its field null.
         */
        @SerializedName("current_version")
        private String currentVersion;
        private String message;
        @SerializedName("redirect_url")
        private String redirectUrl;

        public String getVersion() {
            return version;
        }

        public String getCurrentVersion() {
            return currentVersion;
        }

        public String getMessage() {
            return message;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }
}
