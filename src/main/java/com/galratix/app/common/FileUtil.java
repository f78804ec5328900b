/*
 * Storage helpers for the download code. They give the external storage root from Environment, and
 * they hand the removable storage paths and the free space check to StorageUtil.
 */
package com.galratix.app.common;

import android.content.Context;
import android.os.Environment;

import com.galratix.app.vrplayer.utility.StorageUtil;

import java.util.List;

/**
 * ファイル・ストレージ関連ユーティリティ.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * 外部ストレージのルートパスを取得する.
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 書き込み可能なリムーバブルストレージ(SDカード)のパス一覧。先頭がSDカード、空ならSDカードなし.
     */
    public static List<String> getRemovableStoragePaths(Context context) {
        return StorageUtil.getSdCardFilesDirPathListForLollipop(context);
    }

    /**
     * 空き容量が足りない場合はtrueを返す.
     *
     * @param dirPath 保存先ディレクトリ
     * @param size    必要なバイト数
     */
    public static boolean isFileSize(String dirPath, long size) {
        // True when space is short: with 100 bytes available and a size of 200, 100 < 200 gives
        // true.
        return StorageUtil.getAvailableSize(dirPath) < size;
    }
}
