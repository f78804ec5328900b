/*
 * Resolves the directories the app downloads into and measures free and total space on a given
 * path. From KitKat on, the external path comes from the getExternalFilesDirs entries, with a
 * second volume preferred over the primary app directory and FileUtil's removable paths used as a
 * fallback. Before KitKat it is built as [external storage]/[package]/download.
 * getExternalStoragePath, hasOnlyInternalStorage and isEqualStoragePath call canUseInternalStorage
 * first, because the code after that check dereferences getExternalFilesDir(null).
 */
package com.galratix.app.vrplayer.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.galratix.app.NativeApplication;
import com.galratix.app.common.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ストレージ関連ユーティリティ.
 */
public final class StorageUtil {

    /** TAG. */
    private static final String TAG = "StorageUtil";

    /** ダウンロードディレクトリ. */
    private static final String DOWNLOAD_DIR = "download";

    /** ストレージ残量制限値（1GB）. */
    private static final long RESERVED_SPACE = 1024 * 1024 * 1024L;

    /**
     * コンストラクタ.
     */
    private StorageUtil() {
    }

    /**
     * 外部ストレージにアプリ専用フォルダが使用できるかどうかを判定する.
     * @param context コンテキスト
     * @return 外部ストレージが使用できるかどうかを返す。<br>
     * true：使用可能
     * false：使用不可能
     */
    public static boolean canUseInternalStorage(Context context) {
        // getExternalFilesDir(null) returns null while shared storage is not mounted, so this is
        // the guard for every later dereference of that value.
        return context.getExternalFilesDir(null) != null;
    }

    /**
     * ストレージの空き容量サイズの取得
     *
     * @param localDirName ディレクトリのパス
     * @return 空き容量サイズ 取得失敗は-1
     */
    public static long getAvailableSize(String localDirName) {
        long available = -1;
        if (localDirName != null) {
            StatFs fs = new StatFs(localDirName);
            // Both factors are long, so the product cannot overflow int; for example, 4096-byte
            // blocks times 1,000,000 free blocks gives 4,096,000,000 bytes.
            available = fs.getBlockSizeLong() * fs.getAvailableBlocksLong();
            // One GiB is held back and the result is clamped at zero: 4,096,000,000 minus
            // 1,073,741,824 gives 3,022,258,176, while 500 MB free gives 0. So 0 means less space
            // than the reserve, and -1 means a null path.
            available = (available - RESERVED_SPACE >= 0) ? available - RESERVED_SPACE : 0;
        }
        return available;
    }

    /**
     * getFilesDirsで外部ストレージと判定された場合は出来る限り内部ストレージのパスを返す。<br>
     *
     * @param context コンテキスト
     * @return 内部ストレージのパスを返す</br>
     */
    public static String getExceptionInternalStoragePath(Context context) {
        StringBuilder filePath = new StringBuilder();
        // Builds [external storage root]/[package]/download by hand, which does not depend on
        // getExternalFilesDir returning a directory.
        filePath.append(Environment.getExternalStorageDirectory().getPath());
        filePath.append("/");
        filePath.append(context.getPackageName());
        filePath.append("/");
        filePath.append(DOWNLOAD_DIR);

        File file = new File(filePath.toString());
        // Creates any missing parents; the path is returned whether or not creation succeeded.
        file.mkdirs();

        return filePath.toString();
    }

    /**
     * 外部ストレージのパスを取得する.<br>
     * ディレクトリが存在しない場合は作成する.
     *
     * @param context コンテキスト
     * @return 外部ストレージのパス
     */
    public static String getExternalStoragePath(Context context) {
        // Callers get an empty string, not null, when shared storage is unusable.
        if (!canUseInternalStorage(context)) {
            return "";
        }
        String externalDirPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            externalDirPath = getKitkatExternalStoragePath(context);
        } else {
            externalDirPath = getPrevKitkatExternalStoragePath(context);
        }
        // new File(null) throws NullPointerException, so a null path from the KitKat branch skips
        // directory creation and null is returned.
        try {
            File directory = new File(externalDirPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } catch (NullPointerException ignored) {
        }
        return externalDirPath;
    }

    /**
     * アプリの内部ストレージのデータディレクトリのパスを取得する.
     *
     * @param context コンテキスト
     * @return 内部ストレージのパスを返す</br>
     */
    public static String getInternalStoragePath(Context context) {
        // Both helpers call getPath on getExternalFilesDir, which throws NullPointerException when
        // storage is unavailable; the catch then falls back to the hand-built download path.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return getKitkatInternalStoragePath(context);
            } else {
                return getPrevKitkatInternalStoragePath(context);
            }
        } catch (NullPointerException e) {
            /** 可能な限り内部ストレージのパスを返す */
            return getExceptionInternalStoragePath(context);
        }
    }

    /**
     * 内部ストレージのAndroid/data/[package]/files/tmpディレクトリのパスを取得する.
     *
     * @param context コンテキスト
     * @return 内部ストレージのパスを返す</br>
     */
    public static String getInternalStorageTempPath(Context context) {
        // There is no null guard, so this throws when shared storage is not mounted.
        return context.getExternalFilesDir("tmp").getPath();
    }

    /**
     * KITKAT環境の外部ストレージのパスを取得する.
     *
     * @param context コンテキスト
     * @return 外部ストレージのパス
     */
    public static String getKitkatExternalStoragePath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String sdCardPath = null;
            // internal is dereferenced below, so shared storage must be available.
            // getExternalStoragePath and hasOnlyInternalStorage check canUseInternalStorage first.
            File internal = context.getExternalFilesDir(null);
            // The first entry normally equals getExternalFilesDir(null), so it sets sdCardPath
            // from getRemovableStoragePath. A later non-null entry returns at once with the second
            // volume's directory, and a later null entry (an unavailable volume) returns the
            // primary path. With a single entry, the removable lookup's result is returned.
            for (File directory : context.getExternalFilesDirs(null)) {
                if (!internal.equals(directory)) {
                    if (directory != null) {
                        return directory.getPath();
                    } else {
                        return internal.getPath();
                    }
                } else {
                    /** 外部ストレージを発見できなかった場合内部ストレージを考慮 */
                    sdCardPath = getRemovableStoragePath(context);
                }
            }
            return sdCardPath;
        } else {
            return null;
        }
    }

    /**
     * KITKAT環境の内部ストレージのアプリ専用ディレクトリのパスを取得する.
     * 例：[內部ストレージ]/Android/data/[package]/files
     *
     * @param context コンテキスト
     * @return 内部ストレージのパスを返す</br>
     */
    public static String getKitkatInternalStoragePath(Context context) {
        return context.getExternalFilesDir(null).getPath();
    }

    /**
     * KITKAT以前環境の外部ストレージの[外部ストレージ]/[package]/downloadディレクトリのパスを取得する
     *
     * @param context コンテキスト
     * @return 外部ストレージのパス
     */
    public static String getPrevKitkatExternalStoragePath(Context context) {
        // Locale.US keeps the formatting independent of the device locale; the result is [FileUtil
        // external path]/[package]/download.
        return String.format(Locale.US, "%s/%s/%s", FileUtil.getExternalStoragePath(), context.getPackageName(),
                DOWNLOAD_DIR);
    }

    /**
     * KITKAT以前環境の内部ストレージのAndroid/data/[package]/files/downloadディレクトリのパスを取得する.
     * 例：[內部ストレージ]/Android/data/[package]/files/download
     *
     * @param context コンテキスト
     * @return 内部ストレージのパスを返す
     */
    public static String getPrevKitkatInternalStoragePath(Context context) {
        // Throws NullPointerException when storage is unavailable; getInternalStoragePath catches
        // it.
        return context.getExternalFilesDir(DOWNLOAD_DIR).getPath();
    }

    /**
     * リムーバブルストレージのパスを取得する.
     *
     * @param context コンテキスト
     * @return 外部ストレージのパス
     */
    public static String getRemovableStoragePath(Context context) {
        // SDカードがあるかチェック
        List<String> sdCardPaths = FileUtil.getRemovableStoragePaths(context);
        String filePath = "";
        // hasSDCard fetches the removable list a second time, and when it is non-empty the first
        // element of the list fetched above is taken as the SD card.
        if (hasSDCard(context)) {
            // SDカードが存在する場合は取得したリストの先頭がSDカードのパス
            filePath = sdCardPaths.get(0);
        } else {
            // SDカードが存在しない場合は内部ストレージのパスを返す。
            filePath = context.getExternalFilesDir(null).getPath();
        }

        return filePath;
    }

    /**
     * LOLLIPOP用のSDカードのFilesPathを取得する.
     *
     * @param context コンテキスト
     * @return FilesPathをArrayListに格納したもの
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<String> getSdCardFilesDirPathListForLollipop(Context context) {
        List<String> pathList = new ArrayList<String>();
        // Each mounted volume yields one entry, and a volume that cannot be read yields null.
        File[] fileList = context.getExternalFilesDirs(null);
        for (File file : fileList) {
            if (file == null) {
                continue; // 取得できないストレージはnullになる
            }
            String filePath = file.getAbsolutePath();
            boolean removable = Environment.isExternalStorageRemovable(file);
            // Only removable volumes are kept, and a repeated absolute path is added once.
            if (removable && !pathList.contains(filePath)) {
                pathList.add(filePath);
            }
        }
        return pathList;
    }

    /**
     * ストレージの総量の取得
     *
     * @param localDirName ディレクトリのパス
     * @return 総量サイズ 取得失敗は-1
     */
    public static long getTotalSize(String localDirName) {
        long total = -1;
        if (localDirName != null) {
            StatFs fs = new StatFs(localDirName);
            // Unlike getAvailableSize, no reserve is subtracted here.
            total = fs.getTotalBytes();
        }
        return total;
    }

    /**
     * このデバイスが内部ストレージしかない場合はtrueを返す.
     *
     * @param context コンテキスト
     * @return 内部ストレージしかない場合true
     */
    public static boolean hasOnlyInternalStorage(Context context) {
        if (!canUseInternalStorage(context)) {
            return false;
        }
        File internalPath = context.getExternalFilesDir(null);
        String externalString;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            externalString = getKitkatExternalStoragePath(context);
        } else {
            externalString = getPrevKitkatExternalStoragePath(context);
        }
        // True when external resolution landed on the primary app directory; a null KitKat result
        // makes equals return false.
        return internalPath.getPath().equals(externalString);
    }

    /**
     * 端末にSDカード（外部ストレージ）があるかどうかをチェックする.
     *
     * @param context コンテキスト
     * @return SDカードがある場合はtrue
     */
    private static boolean hasSDCard(Context context) {
        List<String> sdCardPaths = FileUtil.getRemovableStoragePaths(context);
        // True as soon as FileUtil reports at least one removable path.
        if (sdCardPaths.size() > 0) {
            // SDカードが存在する
            return true;
        } else {
            return false;
        }
    }

    /**
     * 外部ストレージと内部ストレージのパスを比較し同じパスの場合はtrueを返す.
     * @param context コンテキスト
     * @return 外部ストレージと内部ストレージのパスが一致する場合はtrue
     */
    public static boolean isEqualStoragePath(Context context) {
        if (!canUseInternalStorage(context)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File thisDirectory = context.getExternalFilesDir(null);
            boolean same = true;
            // same is overwritten on every pass, so only the last entry decides: [primary,
            // secondary] gives false, [primary, null] gives true, and [primary] alone gives true
            // only when no SD card is reported.
            for (File directory : context.getExternalFilesDirs(null)) {
                if (!thisDirectory.equals(directory)) {
                    same = directory == null;
                } else {
                    same = !hasSDCard(context);
                }
            }
            return same;
        } else {
            // Before KitKat the paths are always treated as different, while unusable storage
            // counts as equal.
            return false;
        }
    }
    /**
     * デバック出力用ファイル書き込み処理
     * @param fileName 保存するファイル名
     * @param content 保存するデータ
     */
    public static void writeFile(String fileName, String content) {
        // Writes [external root]/[package]/[fileName].json and overwrites any existing file; the
        // package directory is not created here.
        String path = Environment.getExternalStorageDirectory().toString() + File.separator +
                NativeApplication.getInstance().getPackageName() + File.separator + fileName + ".json";
        File file = new File(path);
        try (FileOutputStream outputStream = new FileOutputStream(file, false);
             OutputStreamWriter writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
             BufferedWriter bw = new BufferedWriter(writer)) {
            bw.write(content);
            // try-with-resources then closes the BufferedWriter, writer and stream in reverse
            // order, and any failure is caught with nothing reported to the caller.
            bw.flush();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
}
