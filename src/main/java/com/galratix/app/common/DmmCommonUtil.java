package com.galratix.app.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galratix.app.entity.UserInfo;

/**
 * Small helpers shared by the API and download code.
 */
public class DmmCommonUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** Logged in while an access token is stored. */
    public static boolean isLogin(Context context) {
        return !isEmpty(new UserInfo(context).getAccessToken());
    }

    /** HTTP_USER_AGENT parameter: the app's agent name followed by the app version. */
    public static String getUserAgent(String userAgent, Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays empty
        }
        return userAgent + "/" + version;
    }

    public static int convertBoolToInt(boolean value) {
        return value ? 1 : 0;
    }
}
