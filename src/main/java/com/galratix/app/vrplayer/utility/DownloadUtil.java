package com.galratix.app.vrplayer.utility;

import android.content.Context;

import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContents;
import com.galratix.app.vrplayer.entity.preference.DownloadSettingEntity;

import java.util.Locale;

/**
 * ダウンロードユーティリティ
 */
public final class DownloadUtil {

    public static final String WSDCF = "wsdcf";
    public static final String MP4 = "mp4";
    /**
     * getMaxDownloadCount picks 3 concurrent downloads when parallel is enabled and 1 otherwise.
     */
    public static final int MAX_DOWNLOAD_COUNT_PARALLEL = 3;
    public static final int MAX_DOWNLOAD_COUNT_SERIES = 1;

    /**
     * ダウンロードファイル名フォーマット<br>
     * (コンテンツID_画質_PART.拡張子)<br>
     * ex)gtd00005_hd_1.wsdcf
     */
    public static final String DL_FORMAT = "%s_%s_%s.%s";

    private DownloadUtil() {
        // 特に処理なし
    }

    /**
     * ダウンロードファイル名作成<br>
     *
     * @param contentId コンテンツID
     * @param quality   画質
     * @param part      パート番号
     * @return ファイル名
     */
    public static String getDownloadFileName(String contentId, String quality, String part, boolean isDrm) {
        // The extension is always wsdcf whatever isDrm is. Locale.US keeps the name
        // independent of the device locale.
        return String.format(Locale.US, DL_FORMAT, contentId, quality, part, WSDCF);
    }

    /**
     * ダウンロード先のパスを取得
     *
     * @return ダウンロード先のパス
     */
    public static String getDownloadPath(Context context) {
        // Only the exact SAVEPATH_EXTERNAL state chooses external storage. Any other stored value
        // falls back to internal.
        return DownloadSettingEntity.getInstance(context).getSavePathState() == DownloadSettingEntity.SAVEPATH_EXTERNAL
                ? StorageUtil.getExternalStoragePath(context) : StorageUtil.getInternalStoragePath(context);
    }

    /**
     * 設定値による並列ダウンロードの最大同時数
     *
     * @return 最大同期数
     */
    public static int getMaxDownloadCount(Context context) {
        return DownloadSettingEntity.getInstance(context).isParallel() ? MAX_DOWNLOAD_COUNT_PARALLEL : MAX_DOWNLOAD_COUNT_SERIES;
    }

    /**
     * 拡張子を取得する
     *
     * @param url URL
     * @return 拡張子
     */
    public static String getSuffixfromURL(String url) {
        // A null or empty url gives null. A url with no dot, or with an unrecognised extension,
        // gives "" instead.
        if (DmmCommonUtil.isEmpty(url))
            return null;

        int index = url.lastIndexOf(".");
        String suffix = "";

        if (index != -1) {
            // contains, not equals, lets a trailing query still match, for example ".mp4?x=1". The
            // text after the last dot is used, so "a.mp4?v=1.2" looks only at "2" and yields "".
            // wsdcf is tested before mp4.
            if (url.substring(index + 1).contains(WSDCF)) {
                suffix = WSDCF;
            } else if (url.substring(index + 1).contains(MP4)) {
                suffix = MP4;
            }
        }
        return suffix;
    }

    /**
     * DRMチェックが必要なダウンロード有料コンテンツかのチェック
     *
     * @param getListEntityContents getListEntityContentsインスタンス
     * @return 常にfalse
     */
    public static boolean isDrmContent(GetListEntityContents getListEntityContents) {
        return false;
    }

    /**
     * DRMチェックが必要なダウンロード有料コンテンツかのチェック
     *
     * @param suffix 拡張子
     * @return 常にfalse
     */
    public static boolean isDrmContent(String suffix) {
        return false;
    }

}
