/*
 * Works out the download state of one content item from three sources checked in order: running
 * DownloadClient tasks, the download database, and files on storage. getStatus() reports on the
 * single file named at construction. updateContentsStatus() sets loading and failed flags for the
 * whole content id, and the two getters return those flags. readFolder and getStatus share
 * mFilePath, which holds the last match of a recursive search and is cleared between searches.
 */
package com.galratix.app.vrplayer.download;

import android.content.Context;

import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.vrplayer.database.DownloadContentsDao;
import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;
import com.galratix.app.vrplayer.utility.MyLibraryUtil;
import com.galratix.app.vrplayer.utility.StorageUtil;

import java.io.File;
import java.util.List;

public class DownloadStatus {

    public enum  Status {
        LOADING,
        SUCCESS,
        FAILED,
        NONE
    }


    private final Context mContext;
    private final String mContentsId;
    /**
     * Written by readFolder during recursion, where the last matching file found wins; it must be
     * nulled before another search or the earlier hit is returned again.
     */
    private File mFilePath;

    private String mFileName;
    /**
     * Set only when getStatus finds a task; otherwise it keeps 0 or its last value.
     */
    private int downloadId;

    private boolean isContentsFailed;
    private boolean isContentsLoading;





	public DownloadStatus(Context context, String contentsId) {
		mContext = context;
		this.mContentsId = contentsId;
	}

	/**
	 * @param currentDir ファイル探索対象となるディレクトリ
	 * @param fileName 探したいファイル名
	 * @return File 探したいファイルのパス
	 */
    private File readFolder(File currentDir,String fileName) {
        File[] files = currentDir.listFiles();
        if(files == null) return null;
        for (File file : files) {
            if (file.exists()) {
                if(file.isFile()){
                    // A match needs only the full path to contain fileName somewhere, and the
                    // recursive call's return is ignored because matches land in mFilePath.
                    if(String.valueOf(file).contains(fileName)){
                        mFilePath = file;
                    }
                }else if(file.isDirectory()){
                    readFolder(file, fileName);
                }
            }
        }
        return mFilePath;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public Status getStatus() {

        // FileName はセットしなければスルー
        if(DmmCommonUtil.isEmpty(mFileName)) return Status.NONE;

        //タスクあったらロード中
		DownloadTask task =
				DownloadClient.getInstance(mContext).findDownloadTaskFromFileName(mFileName);
		// A task for this file name takes precedence over both the database and the disk.
		if (task != null) {
			this.downloadId = task.getId();
			return Status.LOADING;
		}

		DownloadContentsDao downloadContentsDao = new DownloadContentsDao(mContext);
		DownloadContentEntity downloadContentEntity = downloadContentsDao.fetch(mFileName);
		MyLibraryUtil myLibraryUtil = new MyLibraryUtil();
		if (downloadContentEntity != null) {
			File file = new File(downloadContentEntity.dirPath + File.separator + mFileName);
			// ダウンロード済みの場所　ファイルがあった
			if (file.exists()) {
				//正常に取得できた場合
				return Status.SUCCESS;
			} else {
				//ファイルが存在しなかった
				String internalPath = StorageUtil.getInternalStoragePath(mContext);
				String externalPath = StorageUtil.getExternalStoragePath(mContext);
				// 再探索のため前回の結果をリセットする
				File internalFile = readFolder(new File(internalPath), mFileName);
				mFilePath = null;
				File externalFile = readFolder(new File(externalPath), mFileName);
				mFilePath = null;

				//本体位置にあった
				if(internalFile != null){
					// もし本体位置にダウンロードファイルがあった場合、
					// ディレクトリをファイルパスではなくフォルダのパスに変換してDB登録
					String fullPath = String.valueOf(internalFile);
					// Strips the file name and then the trailing separator to leave the folder, so
					// /storage/x/abc.mp4 becomes /storage/x; replaceAll reads mFileName as a
					// regular expression, so a dot in it matches any character.
					fullPath = fullPath.replaceAll(mFileName,"");
					fullPath = fullPath.substring(0,fullPath.length()-1);
					downloadContentsDao.update(mFileName, fullPath);
					return Status.SUCCESS;
				}else if(externalFile != null){
					//外部ストレージにあった
					// もし外部ストレージにダウンロードファイルがあった場合、
					// ディレクトリをファイルパスではなくフォルダのパスに変換してDB登録
					String fullPath = String.valueOf(externalFile);
					fullPath = fullPath.replaceAll(mFileName,"");
					fullPath = fullPath.substring(0,fullPath.length()-1);
					downloadContentsDao.update(mFileName, fullPath);
					return Status.SUCCESS;
				}
				// The row exists but the file was found on neither storage.
				return Status.FAILED;
			}
		}

		// タスクもないけれど、DBにもない場合
		// 全フォルダ内のファイルを検索
		List<File> files = myLibraryUtil.getStorageAllFolder(mContext);
		for (File folder : files) {
			File file = new File(folder.getAbsolutePath() + File.separator + mFileName);
			if (file.exists()) {
				// A file on disk without a task or a row counts as FAILED, not SUCCESS.
				return Status.FAILED;
			}
		}

		// No task, no row and no file anywhere.
		return Status.NONE;
	}

    public boolean isContentsFailed() {
        return isContentsFailed;
    }

    public boolean isContentsLoading() {
        return isContentsLoading;
    }

	/**
	 * Sets isContentsLoading when a task for this content id carries the given productId; when
	 * tasks exist but none match, the flag keeps its earlier value.
	 */
	public void updateContentsStatus(String productId) {
		DownloadClient client = DownloadClient.getInstance(mContext);
        List<DownloadTask> list = client.findDownloadTasksFromContentId(mContentsId);
        if (list.isEmpty()) {
            isContentsLoading = false;
        } else {
            for (DownloadTask task : list) {
				if (task.getRequest().productId.equals(productId)) {
                    isContentsLoading = true;
                    break;
                }
            }
        }



		// Scans the storage folders for files whose names start with the content id; one such file
		// with neither a database row nor a matching task sets isContentsFailed, and the next
		// folder check then ends the loop.
		List<File> files = new MyLibraryUtil().getStorageAllFolder(mContext);
        for (File folder : files) {
            if (isContentsFailed) {
                break;
            }
            File[] filesInFolder = folder.listFiles();
            // ダウンロードファイルが存在したとき
            if (filesInFolder != null && filesInFolder.length != 0) {
                isContentsFailed = false;
                for (File file : filesInFolder) {

                    if (file.getName().startsWith(mContentsId)) {

                        DownloadContentsDao contentsDao = new DownloadContentsDao(mContext);
                        DownloadContentEntity content = contentsDao.fetch(file.getName());
                        // DBにデータがあるとき
                        if (content != null) {
                            // A database row means this file is accounted for.
                            continue;
                        }
                        // DBにデータがないけれど、タスクがあるとき
                        boolean status = false;
                        for (DownloadTask task : list) {
                            if (file.getName().equals(task.getRequest().fileName)) {
                                status = true;
                            }
                        }
                        if (!status) {
                            // DBにもタスクにも必要がないとき
                            isContentsFailed = true;
                        }
                    }
                }

            } else {
                // ダウンロードコンテンツディレクトリは存在するが、中身がないとき
                isContentsFailed = false;
            }
        }
    }

    /**
     * Only this constructor sets the file name; with the two-argument one mFileName stays null and
     * getStatus always returns NONE.
     */
    public DownloadStatus(Context context, String contentsId, String fileName) {
        mContext = context;
        mContentsId = contentsId;
        mFileName = fileName;
        mFilePath = null;
    }
}
