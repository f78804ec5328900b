/*
 * Gives each caller a random UUID string that is created on first use and then stored under its
 * name in one private preferences file. Later calls with the same name return the stored value,
 * and different names keep separate IDs side by side.
 */
package jp.co.ixnerex.drm.android.pub.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * インストールごとのクライアント ID (初回に作った乱数 UUID) を名前ごとに保存する.
 */
public class ClientIdStore {
    private static final String PREFS_NAME = "jp.co.ixnerex.drm.client_id";
    private static final String APP_ID_NAME = "app_client_id";

    private final SharedPreferences preferences;
    private final String name;

    private ClientIdStore(final Context context, final String name) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.name = name;
    }

    public static ClientIdStore fromDefault(final Context context, final String name) {
        return new ClientIdStore(context, name);
    }

    public static ClientIdStore fromDefaultApp(final Context context) {
        return fromDefault(context, APP_ID_NAME);
    }

    /**
     * The first call finds no value, makes a new random UUID and writes it with commit, which
     * blocks until it is saved; every later call returns that same string.
     */
    public String getId() {
        String id = preferences.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(name, id).commit();
        }
        return id;
    }
}
