/*
 * Checks a remote version service for the given app id and tells the caller whether the installed
 * build must update, may update or is current. checkUpdate sends the request through
 * GetVersionConnection. Inside the listener, the returned minimum and latest version codes are
 * compared with the installed versionCode. The latest remote code is kept in the singleton, so
 * setRemindAppVersion, called after a response, can save it to preferences.
 */
package com.galratix.app.notification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.notification.connection.GetVersionConnection;
import com.galratix.app.notification.entity.connection.GetVersionEntity;

import java.util.HashMap;
import java.util.Map;

public final class DmmUpdateNotification {
    private static final String TAG = "DmmUpdateNotification";
    private static final String UPDATE_PREF_NAME = "UpdatePrefName";
    private static final String UPDATE_PREF_KEY_VERSION = "UpdatePrefKeyVersion";
    private static DmmUpdateNotification INSTANCE;
    /**
     * Latest version code from the last valid response; 0 until one arrives.
     */
    private int mRemoteCurrentVersion;

    private DmmUpdateNotification() {
    }
    public static DmmUpdateNotification getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DmmUpdateNotification();
        }
        return INSTANCE;
    }

    /**
     * Returns the installed versionCode, or 0 if the package lookup throws NameNotFoundException.
     */
    private int getVersionCode(Context context) {
        int currentVersionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return currentVersionCode;
    }

    public void checkUpdate(final Context context, String dmmAppId, final DmmUpdateInterface update) {

        Map<String, String> param = new HashMap<String, String>();

        param.put("app_id", dmmAppId);

        DmmListener<GetVersionEntity> dmmListener = new DmmListener<GetVersionEntity>() {
            // Errors are ignored, so neither callback runs when the request fails.
            @Override
            public void onErrorResponse(DmmApiError error) {
            }

            @Override
            public void onResponse(GetVersionEntity response) {
                String message;
                int versionMin;
                int versionLast;
                String redirectUrl;
                GetVersionEntity.Data data = response.getData();
                // A response without data, or with either version field empty, returns without
                // calling either callback.
                if (data == null) {
                    return;
                }
                if (TextUtils.isEmpty(data.getVersion()) || TextUtils.isEmpty(data.getCurrentVersion())) {
                    return;
                }

                message = response.getData().getMessage();
                // Both fields must be decimal integers; otherwise Integer.parseInt throws
                // NumberFormatException.
                versionMin = Integer.parseInt(response.getData().getVersion());
                versionLast = Integer.parseInt(response.getData().getCurrentVersion());
                mRemoteCurrentVersion = versionLast;
                redirectUrl = response.getData().getRedirectUrl();

                int currentVersionCode = getVersionCode(context);
                // Example: with minimum 4 and latest 7, installed 3 gives a forced update,
                // installed 5 an optional one, and installed 7 or more gives noUpdate.
                if (currentVersionCode < versionMin) {
                    update.isUpdate(message, redirectUrl, true);

                } else if (currentVersionCode < versionLast) {
                    update.isUpdate(message, redirectUrl, false);

                } else {
                    update.noUpdate();
                }
            }
        };

        // The connection gets the application context rather than the caller's context.
        GetVersionConnection<GetVersionEntity> connection = new GetVersionConnection(context.getApplicationContext(), param, GetVersionEntity.class, dmmListener);
        connection.connection(false);
    }

    /**
     * Saves whatever mRemoteCurrentVersion holds, so it writes 0 if checkUpdate has not yet
     * completed with valid data.
     */
    public void setRemindAppVersion(Context context) {
        context.getSharedPreferences(UPDATE_PREF_NAME, Context.MODE_PRIVATE).edit().putInt(UPDATE_PREF_KEY_VERSION, mRemoteCurrentVersion).commit();
    }
}
