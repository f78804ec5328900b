/*
 * Keeps the process-wide list of running downloads, runs each request as a DownloadTask on
 * AsyncTask's thread pool, and shows a toast when a download starts, ends, fails or is cancelled.
 * addDownloadRequest enforces a configured maximum task count. start then skips URLs already in
 * the list, deletes leftover failed files, assigns an id, and registers a listener that removes
 * the task from the list when it ends. The shared tasks list serves the lookups by id, URL, file
 * name and content id, and drives updateAutoSleep, which holds a screen-dim wake lock while the
 * list is non-empty. An id of 0 always means the request was not started.
 */
package com.galratix.app.vrplayer.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.widget.Toast;

import com.galratix.app.R;
import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.vrplayer.utility.DownloadUtil;
import com.galratix.app.vrplayer.utility.MyLibraryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/*ダウンロードのクライアントリクエスト、管理*/
public final class DownloadClient {
    /**
     * This is created by the first getInstance call and keeps that call's Context.
     */
    private static DownloadClient INSTANCE;
    private final Context context;
    /**
     * The list holds only started tasks that have not yet ended, because the listeners remove each
     * task on completion or cancel; its size is the count checked against the limit.
     */
    private final List<DownloadTask> tasks;
    /**
     * updateAutoSleep acquires this only when it is not held, so it is held at most once at a
     * time.
     */
    private final PowerManager.WakeLock wakeLock;
    private int status = 0;

    private static String WAKE_LOCK_TAG = "vrplayer";

    private DownloadClient(Context context) {
        this.context = context;
        this.tasks = new LinkedList<>();
        this.wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, WAKE_LOCK_TAG);
    }

    /**
     * ダウンロード失敗した一時保存データをクリアする
     *
     * @param request ダウンロードリクエスト
     */
    private void clearDownloadFailedFile(DownloadRequest request) {
        // Every storage folder is checked, because the failed file may sit in any of them.
        MyLibraryUtil libraryUtil = new MyLibraryUtil();
        // 追加されたリストのダウンロードフォルダをすべて調べる
        for (File albumRootDir : libraryUtil.getStorageAllFolder(this.context)) {
            // DLステータス取得
            DownloadStatus downloadStatus = new DownloadStatus(this.context, request.contentId, request.fileName);

            //DL失敗ステータスのみ...
            if (DownloadStatus.Status.FAILED.equals(downloadStatus.getStatus())) {
                // 作成された保存フォルダ
                String targetFilePath = albumRootDir.getAbsolutePath() + File.separator + request.fileName;
                File failedFile = new File(targetFilePath);

                // デフォルトの内部メモリ以外の場所にダウンロードしていて
                // failedFileのファイルが存在する場合のみ削除
                if (!DownloadUtil.getDownloadPath(this.context).equals(albumRootDir.getAbsolutePath()) && failedFile.exists()) {
                    failedFile.delete();
                }
            }
        }
    }

    /**
     * singletonパターン
     */
    public static synchronized DownloadClient getInstance(Context context) {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (INSTANCE == null) {
            INSTANCE = new DownloadClient(context);
        }

        return INSTANCE;
    }

    private int getNewId() {
        // The new id is one more than the largest id in the list, for example ids 1 and 4 give 5,
        // and an empty list gives 1. Ids of ended tasks can therefore be handed out again.
        int counter = 1;
        for (DownloadTask task : this.tasks) {
            if (task.getId() >= counter) {
                counter = task.getId() + 1;
            }
        }

        return counter;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int start(DownloadRequest request) {
        // 既にDLタスクに存在している場合、ファイルがまだ作られていなくてもダウンロードタスクを追加しない
        if ((findDownloadTaskFromUrl(request.url) != null)) {
            // 存在
            return 0;
        }

        // ダウンロード失敗ファイルが残っていたら削除
        clearDownloadFailedFile(request);

        int id = getNewId();
        DownloadTask task = new DownloadTask(this.context, request, id, new DownloadTask.DownloadTaskListener() {
            @Override
            public void onCancelled(DownloadTask task) {
                int resId = R.string.download_cancel_from_browser_title;
                String title = task.getRequest().title;
                String text = task.getContext().getString(resId);

                Toast.makeText(task.getContext(), title + text, Toast.LENGTH_LONG).show();
                // Removing the task before updateAutoSleep lets the wake lock be released once the
                // last task ends.
                tasks.remove(task);
                updateAutoSleep();
            }

            @Override
            public void onPostExecute(DownloadTask task, Boolean result) {
                if (result) {
                    int resId = R.string.download_end_from_browser_title;
                    String title = task.getRequest().title;
                    String text = task.getContext().getString(resId);
                    Toast.makeText(task.getContext(), title + text, Toast.LENGTH_LONG).show();

                } else {
                    int resId = R.string.download_error_from_browser_title;
                    String title = task.getRequest().title;
                    String text = task.getContext().getString(resId);
                    Toast.makeText(task.getContext(), title + text, Toast.LENGTH_LONG).show();

                    // A second toast names the cause of the failure, and other error statuses add
                    // nothing.
                    switch (task.getErrorStatus()) {
                        case SYSTEM:
                            Toast.makeText(task.getContext(), R.string.error_system_message, Toast.LENGTH_LONG).show();
                            break;
                        case CONNECT:
                            Toast.makeText(task.getContext(), R.string.error_network_message, Toast.LENGTH_LONG).show();
                            break;
                        case STORAGE:
                            Toast.makeText(task.getContext(), R.string.download_storage_over, Toast.LENGTH_LONG).show();
                            break;
                        case FILE_DAMAGE:
                            Toast.makeText(task.getContext(), R.string.download_file_damage, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }

                tasks.remove(task);
                updateAutoSleep();
            }

            @Override
            public void onPreExecute(DownloadTask task) {
                int resId = R.string.download_start_from_browser_title;
                String title = task.getRequest().title;
                String text = task.getContext().getString(resId);
                Toast.makeText(task.getContext(), title + text, Toast.LENGTH_LONG).show();

                // The task is already in the list at this point, so this call acquires the wake
                // lock.
                updateAutoSleep();
            }

        });
        // The task must be registered before it executes, so that onPreExecute and the lookups can
        // see it.
        this.tasks.add(task);

        // The thread pool lets several downloads run in parallel instead of one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return id;
    }

    /**
     * ダウンロードリクエストの追加
     */
    public synchronized int addDownloadRequest(DownloadRequest request) {
        // The method is synchronized so that the count check and the add happen together. For
        // example, with a limit of 3 and 3 running tasks, the user gets a toast and 0 is returned.
        int limit = DownloadUtil.getMaxDownloadCount(this.context);
        int counter = getTaskCount();
        if (counter >= limit) {
            Toast.makeText(this.context, R.string.download_limit_over, Toast.LENGTH_LONG).show();
            return 0;
        } else {
            return start(request);
        }
    }

    /**
     * ダウンロード中のキャンセル
     */
    public void cancel(int id) {
        DownloadTask task = findDownloadTaskFromId(id);
        if (task != null) {
            // Removal from the list happens later in onCancelled, not here; an unknown id does
            // nothing.
            task.cancel(true);
        }
    }

    /**
     * すべてのDL中のキャンセル
     */
    public void cancelAll() {
        // Tasks are only signalled here; the listeners remove them from the list.
        for (DownloadTask downloadTask : this.tasks) {
            downloadTask.cancel(true);
        }
    }

    /**
     * ダウンロードタスク条件検索
     * <p>
     * ファイル名から検索
     */
    public DownloadTask findDownloadTaskFromFileName(String fileName) {
        // A null or empty name returns null without searching.
        if (DmmCommonUtil.isEmpty(fileName)) {
            return null;
        }

        for (DownloadTask task : this.tasks) {
            if (fileName.equals(task.getRequest().fileName)) {
                return task;
            }
        }
        return null;
    }

    /**
     * ダウンロードタスク条件検索
     * <p>
     * タスクIDから検索
     */
    public DownloadTask findDownloadTaskFromId(long id) {
        for (DownloadTask downloadTask : this.tasks) {
            if (downloadTask.getId() == id) {
                return downloadTask;
            }
        }

        return null;
    }

    /**
     * ダウンロードタスク条件検索(URL)
     */
    public DownloadTask findDownloadTaskFromUrl(String url) {
        for (DownloadTask downloadTask : this.tasks) {
            // Each task's request URL is dereferenced, so it must be non-null; a null argument
            // matches nothing.
            if (downloadTask.getRequest().url.equals(url)) {
                return downloadTask;
            }
        }

        return null;
    }

    /**
     * 全ダウンロードタスクのうち、Contents IDが同じタスクを返す。
     *
     * @param contentsId コンテンツID
     * @return List<DownloadTask>
     */
    public List<DownloadTask> findDownloadTasksFromContentId(String contentsId) {
        List<DownloadTask> retTask = new ArrayList<>();

        // An empty list, not null, is returned for a missing content id.
        if (DmmCommonUtil.isEmpty(contentsId)) {
            return retTask;
        }

        for (DownloadTask task : this.tasks) {
            if (contentsId.equals(task.getRequest().contentId)) {
                retTask.add(task);
            }
        }
        return retTask;
    }

    /**
     * タスク数取得
     */
    public int getTaskCount() {
        return this.tasks.size();
    }

    /**
     * ダウンロード中はスリープに入らない
     */
    @SuppressLint(value = "Wakelock")
    public void updateAutoSleep() {
        // The lock is released when no tasks remain and acquired when any exist, with each branch
        // skipped if the lock is already in the wanted state.
        if (this.tasks.isEmpty()) {
            if (this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
        } else if (!this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }
    }
}
