/*
 * Builds download locations and file names and sorts file suffixes into wsdcf (treated as DRM) or
 * mp4. The save directory is chosen from the stored download setting.
 */
package com.galratix.app.util;

import android.content.Context;

import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContents;
import com.galratix.app.vrplayer.entity.preference.DownloadSettingEntity;
import com.galratix.app.vrplayer.utility.StorageUtil;

import java.util.Locale;

/**
 * ダウンロードに関するユーティリティクラス.
 */
public final class DownloadUtil {

    public static final String WSDCF = "wsdcf";
    public static final String MP4 = "mp4";

    // ダウンロードの文字列フォーマット
    public static final String DL_FORMAT = "%s_%s_%s.%s";

    // ダウンロード数の最大値
    public static final int MAX_DOWNLOAD_COUNT = 3;


    private DownloadUtil() {
    }

    public static String getDownloadPath(Context context) {
        final DownloadSettingEntity entity = DownloadSettingEntity.getInstance(context);
        // A save-path state of 1 selects external storage. Any other value selects internal
        // storage.
        return (entity.getSavePathState() == 1 ? StorageUtil
                .getExternalStoragePath(context) : StorageUtil
                .getInternalStoragePath(context));
    }

    public static String getDownloadFileName(String contentId, String bitrate, String part, boolean isDrmContent) {
        String suffix;
        if (isDrmContent) {
            suffix = WSDCF;
        } else {
            suffix = MP4;
        }
        // For example, ("abc", "1500", "1", true) gives "abc_1500_1.wsdcf". Locale.US keeps the
        // format independent of the device locale.
        return String.format(Locale.US, DL_FORMAT, contentId, bitrate, part, suffix);
    }

    public static String getSuffixfromURL(String url) {
        String suffix = "";
        if (DmmCommonUtil.isEmpty(url)) {
            return null;
        }

        // Returns null for an empty URL. It returns "" when there is no dot or when neither suffix
        // appears after the last dot. Because contains is used, "a.mp4?x=1" still yields mp4, and
        // wsdcf is tested first.
        final int lastDotPosition = url.lastIndexOf(".");
        if (lastDotPosition != -1) {
            if (url.substring(lastDotPosition + 1).contains(WSDCF)) {
                suffix = WSDCF;
            } else if (url.substring(lastDotPosition + 1).contains(MP4)) {
                suffix = MP4;
            }
        }

        return suffix;
    }

    public static boolean isDrmContent(GetListEntityContents contents) {
        return true;
    }

    public static boolean isDrmContent(String fileName) {
        // Compares the whole string, so a suffix such as "wsdcf" gives true, while a full name
        // like "a.wsdcf" gives false. A null argument throws NullPointerException.
        if (fileName.equals(WSDCF)) {
            return true;
        }
        return false;
    }
}
