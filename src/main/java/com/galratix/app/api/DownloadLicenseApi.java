/*
 * Reports a downloaded content's license state to a Unity game object as JSON. The asynchronous
 * checkLicenseExpired first asks TimeUtil for the server time and judges expiry against TimeUtil's
 * current time. If that request fails with either error type, it falls back to the device clock.
 * The two-argument overload builds the same JSON for a caller-given time and returns it instead of
 * sending it.
 */
package com.galratix.app.api;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;
import com.galratix.app.vrplayer.utility.TimeUtil;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DownloadLicenseApi {
    private static final String TAG = DownloadLicenseApi.class.getCanonicalName();
    private static final String UNITY_PURCHASED_LIST_CONTROLLER_NAME = "MenuSceneController";
    private static final String UNITY_DOWNLOAD_LIST_CONTROLLER_LICENSE_EXPIRED_CALLBACK = "DownloadLicenseExpired";
    private Context mContext;
    private String mGameObjectName;


    public DownloadLicenseApi(Context context, String gameObjectName) {
        mContext = context;
        mGameObjectName = gameObjectName;
    }

    /**
     * Formats the device's current time as yyyy-MM-dd HH:mm:ss, the form that is then passed to
     * isLicenseExpires.
     */
    private String currentTime() {
        Calendar calendar = Calendar.getInstance();
        DateFormat dataFormat = TimeUtil.createSdf("yyyy-MM-dd HH:mm:ss");
        return dataFormat.format(calendar.getTime());
    }

    /**
     * Each flag is stored as the string "true" or "false", so the JSON holds quoted values such as
     * "expired":"true" rather than JSON booleans. authenticated compares the license text with a
     * fixed label, and isFixedExpired only tells whether the entity's expire field is set.
     */
    private String notificationString(DownloadContentEntity entity, String currentTime) {
        final boolean isAuthenticated = entity.getLicense(mContext).equals("認証済");
        final boolean isFixedExpired = entity.expire != null;
        final boolean isExpired = entity.isLicenseExpires(mContext, currentTime);
        final Map<String, String> map = new HashMap<String, String>();
        map.put("authenticated", String.valueOf(isAuthenticated));
        map.put("isFixedExpired", String.valueOf(isFixedExpired));
        map.put("expired", String.valueOf(isExpired));
        return new Gson().toJson(map);
    }

    private void notify(DownloadContentEntity entity, String currentTime) {
        UnityPlayer.UnitySendMessage(mGameObjectName, UNITY_DOWNLOAD_LIST_CONTROLLER_LICENSE_EXPIRED_CALLBACK, notificationString(entity, currentTime));
    }

    public void checkLicenseExpired(final DownloadContentEntity entity) {
        TimeUtil.getServerTime(mContext, new TimeUtil.TimeUtilListener() {
            @Override
            public void onFinished() {
                // On success the time read back from TimeUtil, after the server time request
                // finished, is used instead of the device clock.
                DownloadLicenseApi.this.notify(entity, TimeUtil.getCurrentTime());
            }

            @Override
            public void onErrorResponse(DmmApiError e) {
                // Both error callbacks fall back to the device clock, so a notification is sent
                // even when the server time cannot be fetched.
                DownloadLicenseApi.this.notify(entity, currentTime());
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                DownloadLicenseApi.this.notify(entity, currentTime());
            }
        });
    }

    public String checkLicenseExpired(String currentTime, DownloadContentEntity entity) {
        return notificationString(entity, currentTime);
    }
}
