/*
 * Process-wide singleton over the private SharedPreferences file "DownloadPref", holding three
 * download settings: parallel downloading, 3G use and the save-location state. Reads fall back to
 * the public DEFAULT_ constants when a key is absent, and writes go through commit, so they are
 * written synchronously before returning.
 */
package com.galratix.app.vrplayer.entity.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ダウンロード系設定保存クラス
 */
public final class DownloadSettingEntity {

    /**
     * 3Gのデフォルト値設定
     */
    public static final boolean DEFAULT_IS3G = true;

    /**
     * 並列のデフォルト値設定
     */
    public static final boolean DEFAULT_PARALLEL = true;

    /**
     * SavePathのデフォルト値設定
     */
    public static final int DEFAULT_SAVEPATH = 0;

    /**
     * SavePathの外部ストレージ設定
     */
    public static final int SAVEPATH_EXTERNAL = 1;

    /**
     * Built from the Context of the first getInstance call; contexts passed later are ignored.
     */
    private static DownloadSettingEntity INSTANCE;
    private static final String PREF_NAME = "DownloadPref";
    private static final String PARALLEL_KEY = "key_parallel";
    private static final String IS3G_KEY = "key_is3g";
    private static final String SAVEPATH_STATE_KEY = "key_savepath_state";

    private final SharedPreferences mPrefSetting;

    private DownloadSettingEntity(Context context) {
        this.mPrefSetting = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DownloadSettingEntity getInstance(Context c) {
        if (INSTANCE == null) {
            INSTANCE = new DownloadSettingEntity(c);
        }
        return INSTANCE;
    }

    /**
     * 設定値のクリアを行う
     */
    public void clear() {
        // Removing every key makes later reads return the DEFAULT_ values.
        synchronized (this.mPrefSetting) {
            this.mPrefSetting.edit().clear().commit();
        }
    }

    /**
     * SavePathの取得
     */
    public int getSavePathState() {
        return this.mPrefSetting.getInt(SAVEPATH_STATE_KEY, DEFAULT_SAVEPATH);
    }

    /**
     * 3Gの取得設定
     *
     * @return 3G設定値(true:3Gを利用する)
     */
    public boolean is3g() {
        return this.mPrefSetting.getBoolean(IS3G_KEY, DEFAULT_IS3G);
    }

    /**
     * 並列ダウンロードの設定値を取得
     *
     * @return 並列ダウンロード設定値(true:並列ダウンロードを利用する)
     */
    public boolean isParallel() {
        return this.mPrefSetting.getBoolean(PARALLEL_KEY, DEFAULT_PARALLEL);
    }

    /**
     * 3Gの設定値保存
     */
    public void putIs3G(boolean is) {
        this.mPrefSetting.edit().putBoolean(IS3G_KEY, is).commit();
    }

    /**
     * SavePathの設定値保存
     */
    public void putSavePathState(int state) {
        // Values above SAVEPATH_EXTERNAL are stored as DEFAULT_SAVEPATH, so 2 becomes 0, while 0,
        // 1 and negative values are stored as given.
        this.mPrefSetting.edit().putInt(SAVEPATH_STATE_KEY, (state > SAVEPATH_EXTERNAL ? DEFAULT_SAVEPATH : state)).commit();
    }

}
