package com.galratix.app.entity.connection;

import com.galratix.app.connection.ApiResult;

/**
 * Auth.LoginSmartPhone response: data.url is read on failures too.
 */
public class LoginResult extends ApiResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
