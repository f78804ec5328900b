/*
 * Reads and writes the signed-in user's access token, user id and exploit id in one private
 * SharedPreferences file. UserInfo forwards each call to its inner UserInfoEntity. The entity
 * opens the preferences through the outer instance's context on every access, so nothing is cached
 * and each setter is saved at once with a synchronous commit.
 */
package com.galratix.app.entity;

import android.content.Context;

public class UserInfo {
    /**
     * Shared with the inner entity through UserInfo.this; every read and write needs it.
     */
    private Context context;
    private UserInfoEntity userInfoEntity;

    public UserInfo(Context context) {
        this.context = context;
        userInfoEntity = new UserInfoEntity();
    }

    public void clearAccessToken() {
        userInfoEntity.clearAccessToken();
    }

    public String getAccessToken() {
        return userInfoEntity.getAccessToken();
    }

    public String getExploitID() {
        return userInfoEntity.getExploitId();
    }

    public String getUserId() {
        return userInfoEntity.getUserId();
    }

    public void setAccessToken(String accessToken) {
        userInfoEntity.setAccessToken(accessToken);
    }

    public void setExploitID(String exploitId) {
        userInfoEntity.setExploitId(exploitId);
    }

    public void setUserId(String userId) {
        userInfoEntity.setUserId(userId);
    }

    /**
     * Non-static so it can reach the outer context; its static fields are compile-time constants,
     * which an inner class may declare.
     */
    public class UserInfoEntity {
        private static final String ACCESS_TOKEN = "dmmAccessToken";
        private static final String EXPLOIT_ID = "exploitId";
        private static final String USER_ID_KEY = "dmmAuthUserId";
        private static final int PREF_MODE = Context.MODE_PRIVATE;
        private static final String PREF_NAME = "DmmUserInfo";

        /**
         * Removes the key, after which getAccessToken returns an empty string again.
         */
        public void clearAccessToken() {
            UserInfo.this.context
                    .getSharedPreferences(PREF_NAME, PREF_MODE)
                    .edit()
                    .remove(ACCESS_TOKEN)
                    .commit();
        }

        /**
         * Returns an empty string, not null, when the key was never written or has been cleared.
         */
        public String getAccessToken() {
            return UserInfo.this.context
                    .getSharedPreferences(PREF_NAME, PREF_MODE)
                    .getString(ACCESS_TOKEN, "");
        }

        public String getExploitId() {
            return UserInfo.this.context
                    .getSharedPreferences(PREF_NAME, PREF_MODE)
                    .getString(EXPLOIT_ID, "");
        }

        public String getUserId() {
            return UserInfo.this.context
                    .getSharedPreferences(PREF_NAME, PREF_MODE)
                    .getString(USER_ID_KEY, "");
        }

        /**
         * commit writes synchronously on the calling thread; its boolean result is not checked.
         */
        public void setAccessToken(String accessToken) {
            UserInfo.this.context.getSharedPreferences(PREF_NAME, PREF_MODE).edit().putString(ACCESS_TOKEN, accessToken).commit();
        }

        public void setExploitId(String exploitID) {
            UserInfo.this.context.getSharedPreferences(PREF_NAME, PREF_MODE).edit().putString(EXPLOIT_ID, exploitID).commit();
        }

        public void setUserId(String userId) {
            UserInfo.this.context.getSharedPreferences(PREF_NAME, PREF_MODE).edit().putString(USER_ID_KEY, userId).commit();
        }
    }
}
