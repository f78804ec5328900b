/*
 * File operations for the download library on the internal and external storage roots given by
 * StorageUtil: listing folders, moving files between folders, deleting, renaming, and keeping
 * DownloadContentsDao records in step. Records are found by file name when moving or deleting
 * single files, and by directory path when a folder is renamed. Moves are copy-then-delete through
 * copyTransfer, which checks free space first and rethrows any failure unchecked; moveFile and
 * restoreFile turn those failures into false. Entity dirPath and fileName values are not updated
 * by moves or file renames, so callers must update the records themselves.
 */
package com.galratix.app.vrplayer.utility;

import android.content.Context;

import com.galratix.app.common.FileUtil;
import com.galratix.app.vrplayer.database.DownloadContentsDao;
import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ダウンロード済みファイルユーティリティ
 */
public class MyLibraryUtil {

    private static final String TAG = "MyLibraryUtil";

    /**
     * 指定されたパス内全てのディレクトリ・ファイルを取得
     *
     * @param path 取得するディレクトリパス
     * @return ファイルリスト
     */
    private List<File> getAllFile(String path, boolean isSearchFolderOnly) {
        // Walks depth-first in pre-order, so each folder is followed by its own contents. A
        // missing path or a path naming a file gives an empty list, and the starting directory
        // itself is never included.
        List<File> fileList = new ArrayList<File>();
        File dir = new File(path);

        // ディレクトリが存在しない場合は空リストを返す
        if (!dir.exists()) {
            return fileList;
        }

        // ファイルの場合空リストを返す
        if (dir.isFile())
            return fileList;

        // 対象ディレクトリ内のファイルを取得＆ループ
        File[] files = dir.listFiles();
        if (files == null || files.length == 0)
            return fileList;
        for (File file : files) {

            // フォルダのみ取得指定の場合
            if (isSearchFolderOnly) {
                // In folder-only mode files are skipped and recursion enters directories only.
                if (file.isDirectory()) {
                    fileList.add(file);
                    List<File> entries = getAllFile(file.getAbsolutePath(), isSearchFolderOnly);
                    for (File entry : entries)
                        fileList.add(entry);
                }
            } else {
                fileList.add(file);
                List<File> entries = getAllFile(file.getAbsolutePath(), isSearchFolderOnly);
                for (File entry : entries)
                    fileList.add(entry);
            }
        }

        return fileList;
    }

    /**
     * コピー、移動作業でストレージの変更があるかどうかをチェック
     *
     * @param copySrc      コピー元
     * @param copyDst      コピー先
     * @return true:ストレージ間での変更あり
     */
    private boolean isChangeSD(Context context, File copySrc, File copyDst) {
        String externalPath = StorageUtil.getExternalStoragePath(context);
        boolean copySrcChangeSD = copySrc.getAbsolutePath().startsWith(externalPath);
        boolean copyDstChangeSD = copyDst.getAbsolutePath().startsWith(externalPath);
        // True only when exactly one of the two paths lies under the external root; when the
        // external path equals the internal one, both paths match and the result is false.
        return (copyDstChangeSD != copySrcChangeSD);
    }

    /**
     * フォルダのコピー
     *
     * @param copySrc      コピー元
     * @param copyDst      コピー先
     */
    public void copyDirectory(Context context, File copySrc, File copyDst) {

        // コピー先フォルダが存在しない場合は作成
        if (!copyDst.exists()) {
            // mkdir creates one level only, so the parent of copyDst must already exist.
            copyDst.mkdir();
        }

        // コピー元ファイルのリスト分ループ
        for (File copyFile : copySrc.listFiles()) {

            String fileName = copyFile.getName();

            // カレント、親ディレクトリは転送しない
            if (fileName.equals(".") || fileName.equals(".."))
                continue;

            // コピー先ファイル作成
            File dstFile = new File(copyDst.getPath() + File.separator + fileName);

            if (copyFile.isDirectory()) {
                // 再帰
                copyDirectory(context, copyFile, dstFile);
            } else {
                // Only files with a database record, matched by file name alone, are moved; other
                // files stay in the source folder, which then keeps it from being deleted.
                DownloadContentEntity downloadContentEntity = new DownloadContentsDao(context).fetch(copyFile.getName());
                if (downloadContentEntity != null) {
                    copyTransfer(context, copyFile, dstFile, downloadContentEntity);
                }
            }
        }

        // コピー元フォルダが空になった場合は削除
        if (!copySrc.getPath().equals(copyDst.getPath()) && copySrc.listFiles().length <= 0) {
            copySrc.delete();
        }
    }

    /**
     * ファイルのコピー
     *
     * @param copySrc      コピー元
     * @param copyDst      コピー先
     */
    public void copyTransfer(Context context, File copySrc, File copyDst, DownloadContentEntity downloadContentEntity) {

        InputStream is = null;
        OutputStream os = null;

        try {

            // ファイルサイズをチェック
            if (FileUtil.isFileSize(copyDst.getParent(), copySrc.length())) {
                // A true result from FileUtil.isFileSize aborts the copy before the destination
                // file is opened.
                throw new Exception("storage over error");
            }

            try {

                // ファイルコピー開始
                is = new FileInputStream(copySrc);
                os = new FileOutputStream(copyDst);

                byte[] buff = new byte[1024 * 4];
                int len;

                while (-1 != (len = is.read(buff))) {
                    os.write(buff, 0, len);
                }
                is.close();
                os.close();

            } catch (Exception e) {
                if (is != null) is.close();
                if (os != null) os.close();
                // The partial destination is removed so a failed copy leaves only the intact
                // source.
                copyDst.delete();
                throw e;
            }

            // The source is deleted only after a complete copy, which turns the copy into a move.
            copySrc.delete();
        } catch (Throwable t) {
            // rethrow lets checked exceptions escape this method without a throws clause.
            throw rethrow(t);
        }
    }

    /**
     * フォルダ作成
     *
     * @param newPath 作成するフォルダ名
     * @return true:成功	false:失敗
     */
    public boolean createDirectory(Context context, File path, String newPath) {

        boolean result = false;
        File dir = new File(path.getAbsolutePath() + File.separator + newPath);

        // フォルダ存在しない場合作成
        if (!dir.exists()) {
            // Returns false both when the folder already exists and when mkdir fails.
            result = dir.mkdir();
        }

        return result;
    }

    /**
     * ファイル・ディレクトリ削除
     *
     * @param path 削除ディレクトリ・ファイルのパス
     * @return true:成功	false:失敗
     */
    public boolean deleteFile(Context context, String path) {
        boolean result = true;
        File dir = new File(path);

        // ディレクトリ・ファイルのかくにん
        if (!dir.isDirectory()) {
            DownloadContentsDao downloadContentsDao = new DownloadContentsDao(context);
            // A file without a database record is kept and still reports success.
            DownloadContentEntity downloadContentEntity = downloadContentsDao.fetch(dir.getName());
            if (downloadContentEntity != null) {
                // The && short-circuits, so the file stays on disk when the record delete affects
                // no rows.
                result = downloadContentsDao.delete(downloadContentEntity.id) > 0 && dir.delete();
            }
            return result;
        } else {
            // ディレクトリならば再帰
            File files[] = dir.listFiles();
            // Child results are ignored; a child left behind makes the final directory delete fail
            // and the method return false.
            for (File file : files)
                deleteFile(context, file.getAbsolutePath());
        }

        // 中身が空になったフォルダを削除
        result = dir.delete();

        return result;
    }

    /**
     * 全ストレージのフォルダを取得
     *
     * @return List<File> フォルダリスト
     */
    public List<File> getStorageAllFolder(Context context) {
        List<File> entries = new ArrayList<File>();

        // 内部のストレージのフォルダ取得
        String internalPath = StorageUtil.getInternalStoragePath(context);
        List<File> internalList = this.getAllFile(internalPath, true);

        // 外部ストレージのフォルダ取得
        String externalPath = StorageUtil.getExternalStoragePath(context);
        List<File> externalList = this.getAllFile(externalPath, true);

        // 内部ストレージのメインフォルダが存在しないので追加
        internalList.add(0, new File(internalPath));
        entries.addAll(internalList);

        // 外部ストレージのメインフォルダを追加
        if (!internalPath.equals(externalPath)) {
            externalList.add(0, new File(externalPath));
            entries.addAll(externalList);
        }

        return entries;
    }

    /**
     * ストレージフォルダを取得（サブフォルダは取得しない）
     *
     * @return List<File> ダウンロードフォルダリスト
     */
    public List<File> getStorageFolder(Context context) {
        // Only direct subfolders of each root are returned; the roots themselves are not included.
        List<File> entries = new ArrayList<File>();

        // 内部のストレージのフォルダ取得
        String internalPath = StorageUtil.getInternalStoragePath(context);
        List<File> internalList = this.getSubFolder(internalPath);

        // 外部ストレージのフォルダ取得
        String externalPath = StorageUtil.getExternalStoragePath(context);

        // メインフォルダを追加
        entries.addAll(internalList);

        // 外部ストレージのメインフォルダを追加
        if (!internalPath.equals(externalPath)) {
            File dir = new File(externalPath);
            if (!dir.exists()) {
                // マイライブラリが存在しない場合作成
                dir.mkdirs();
            }
            List<File> externalList = this.getSubFolder(externalPath);
            entries.addAll(externalList);
        }

        return entries;
    }

    /**
     * サブフォルダを取得
     *
     * @param path ディレクトリパス
     * @return サブフォルダのリスト
     */
    public List<File> getSubFolder(String path) {

        List<File> entries = new ArrayList<File>();
        File directory = new File(path);
        File[] files = directory.listFiles();

        // ディレクトリが存在しない場合は空リストを返す
        if (!directory.exists()) {
            return entries;
        }

        // 中身が空の場合空リストを返す
        if (files == null || files.length == 0)
            return entries;

        for (File file : files) {
            // Anything that is not a regular file, normally a directory, is returned.
            if (!file.isFile()) {
                entries.add(file);
            }
        }
        return entries;
    }
    /**
     * ディレクトリ名変更
     *
     * @param file ファイル
     * @param reName 変更後の名前
     * @return true:変更成功	false:変更失敗
     */
    public boolean modifyDirectory(Context context, File file, String reName) {

        boolean flag = false;

        // ディレクトリ名変更
        String afterPath = new File(file.getAbsoluteFile().getParentFile(), reName).getAbsolutePath();
        // The new name stays in the same parent folder; database records are touched only when the
        // rename succeeds.
        flag = file.renameTo(new File(afterPath));

        // ディレクトリ名変更成功であればデータベース変更
        if (flag) {
            DownloadContentsDao downloadContentsDao = new DownloadContentsDao(context);
            // Records that fetchList returns for the old absolute path are pointed at the new path
            // one by one.
            List<DownloadContentEntity> downloadContentEntityList = downloadContentsDao.fetchList(file.getAbsolutePath());
            if (downloadContentEntityList.size() > 0) {
                for (DownloadContentEntity downloadContentEntity : downloadContentEntityList) {
                    downloadContentEntity.dirPath = afterPath;
                    if (downloadContentsDao.update(downloadContentEntity) < 0) {
                        // 更新に失敗した場合は失敗として処理を抜ける。
                        flag = false;
                        break;
                    }
                }
            }
        }

        return flag;
    }

    /**
     * ファイル移動
     *
     * @param copySrc      移動元のダウンロードコンテンツ情報
     * @param copyDst      移動先ディレクトリ
     * @return コピー成功
     */
    public boolean moveFile(Context context, DownloadContentEntity copySrc, String copyDst) {

        // Source is the entity's dirPath/fileName and the destination keeps the same file name
        // inside copyDst.
        String path = String.format(Locale.US, "%s%s%s", copySrc.dirPath, File.separator, copySrc.fileName);
        File srcFile = new File(path);
        File dstFile = new File(String.format(Locale.US, "%s%s%s", copyDst, File.separator, srcFile.getName()));

        boolean result = false;

        try {
            this.copyTransfer(context, srcFile, dstFile, copySrc);
            result = true;
        } catch (Exception e) {
            return false;
        }

        return result;
    }

    /**
     * 全ファイルの削除
     *
     * @param path 削除ディレクトリ・ファイルのパス
     * @return true:成功	false:失敗
     */
    public boolean removeAllFile(String path) {
        boolean result = true;
        File dir = new File(path);

        // ファイルの場合
        if (dir.isFile()) {
            return dir.delete();
        }

        // ディレクトリならば再帰
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files)
                this.removeAllFile(file.getAbsolutePath());

            // 中身が空になったフォルダを削除
            result = dir.delete();
        }

        return result;
    }

    /**
     * ファイル名を変更する
     *
     * @param targetItem ダウンロードコンテンツ情報
     * @return 変更後のファイル名
     */
    public String renameFile(DownloadContentEntity targetItem) {
        String oldPath = String.format(Locale.US, "%s%s%s", targetItem.dirPath, File.separator, targetItem.fileName);
        File oldFile = new File(oldPath);
        // The new name is 6 random characters plus ".wsdcf". The entity and database are left
        // unchanged, and the caller receives the new name, or the old one when the rename fails.
        String newFileName = String.format(Locale.US, "%s%s", StringUtil.getRandomString(6), ".wsdcf");
        String newPath = String.format(Locale.US, "%s%s%s", targetItem.dirPath, File.separator, newFileName);
        File newFile = new File(newPath);

        return oldFile.renameTo(newFile) ? newFileName : targetItem.fileName;
    }

    /**
     * ファイル名を変更する
     *
     * @param targetItem ダウンロードコンテンツ情報
     * @param oldName ダウンロード済みファイルのファイル名
     */
    public void restoreFile(DownloadContentEntity targetItem, String oldName) {
        String modifyPath = String.format(Locale.US, "%s%s%s", targetItem.dirPath, File.separator, targetItem.fileName);
        File modifyFile = new File(modifyPath);
        String originalPath = String.format(Locale.US, "%s%s%s", targetItem.dirPath, File.separator, oldName);
        File originalFile = new File(originalPath);

        // Undoes renameFile when oldName is the random name it returned and the entity still holds
        // the original fileName: dirPath/oldName is renamed back to dirPath/fileName.
        originalFile.renameTo(modifyFile);
    }

    /**
     * ファイル移動
     *
     * @param copySrc      移動先のダウンロードコンテンツ情報
     * @param copyDst      移動元ディレクトリ
     * @return コピー成功
     */
    public boolean restoreFile(Context context, DownloadContentEntity copySrc, String copyDst) {

        String path = String.format(Locale.US, "%s%s%s", copySrc.dirPath, File.separator, copySrc.fileName);
        File srcFile = new File(path);
        File dstFile = new File(String.format(Locale.US, "%s%s%s", copyDst, File.separator, srcFile.getName()));

        boolean result = false;

        try {
            // Source and destination are swapped relative to moveFile, so the file comes back from
            // copyDst to the entity's dirPath/fileName.
            this.copyTransfer(context, dstFile, srcFile, copySrc);
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * 一時ファイル移動
     *
     * @param srcTmpFile   コピー元
     * @param copyDst      コピー先
     * @return コピー成功
     */
    public boolean moveTmpFile(File srcTmpFile, String copyDst) {

        // ファイルサイズをチェック
        if (FileUtil.isFileSize(copyDst, srcTmpFile.length())) return false;

        File dstFile = new File(String.format(Locale.US, "%s%s%s", copyDst, File.separator, srcTmpFile.getName()));

        boolean result = false;
        InputStream is = null;
        OutputStream os = null;

        try {

            // ファイルコピー開始
            is = new FileInputStream(srcTmpFile);
            os = new FileOutputStream(dstFile);

            byte[] buff = new byte[1024 * 4];
            int len;

            while (-1 != (len = is.read(buff))) {
                os.write(buff, 0, len);
            }
            is.close();
            os.close();
            result = true;

        } catch (Exception e) {
            result = false;
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (Exception ignored) {
            }
        }

        if (result) {
            // After a full copy, the result depends on deleting the temporary file, so a failed
            // delete returns false with both copies on disk.
            result = srcTmpFile.delete();
        } else {
            // A failed copy removes any partial destination and keeps the temporary file.
            dstFile.delete();
        }

        return result;
    }

    // 検査例外を宣言せずにそのまま再送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T hides a checked type from the compiler, and the RuntimeException
        // return type lets callers write throw rethrow(t) so the compiler knows the call never
        // returns.
        throw (T) thrown;
    }
}
