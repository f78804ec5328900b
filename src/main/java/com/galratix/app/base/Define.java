package com.galratix.app.base;

import com.galratix.app.connection.DmmApiRequest;

/**
 * App-wide constants and the web API settings.
 */
public class Define {
    /** Stored lower-case in the database. */
    public enum PlayType { download, streaming }

    /** Application id sent as "appid". */
    public static final String API_APP_ID = "galratix_vrplayer_android";
    /** Key the "authkey" of each request is made with. */
    public static final String API_KEY = "galratix-vrplayer-api-key";

    /** API base URL (ends with "/"): system property galratix.api.base, else DmmApiRequest.URL_COJP. */
    public static String getApiBaseUrl() {
        return System.getProperty("galratix.api.base", DmmApiRequest.URL_COJP);
    }
}
