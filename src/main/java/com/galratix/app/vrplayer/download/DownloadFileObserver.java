/*
 * Reacts to file events in a watched download folder for one content id. On MODIFY it updates the
 * progress bar and percentage text of each monitored file whose running task writes the event's
 * file. On CLOSE_WRITE it passes each matching monitored file to closeWrite, which subclasses
 * implement. A monitored file is linked to its task through its id in the DownloadClient
 * singleton, and files are skipped when that task has ended, belongs to another content id, or
 * writes a different file name. Any exception in either loop is recorded to Crashlytics and
 * swallowed, so one bad event does not stop the observer.
 */
package com.galratix.app.vrplayer.download;

import android.content.Context;
import android.os.FileObserver;
import android.view.View;

import com.galratix.app.R;
import com.galratix.app.download.DownloadObserver;
import com.galratix.app.vrplayer.database.DownloadContentsDao;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ConcurrentModificationException;

/**
 * ダウンロードフォルダの監視
 * 書き込み中は進捗表示を更新し、書き込み完了時にcloseWriteを呼び出す
 */
public abstract class DownloadFileObserver extends DownloadObserver {
    /**
     * ログ用タグ
     */
    private static final String TAG = DownloadFileObserver.class.getSimpleName();

    /**
     * DecimalFormat ダウンロード途中進捗率のパーセント表示のためのフォーマット
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0%");

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public DownloadFileObserver(Context context, String path, String contentId) {
        // The folder path and content id are handed to DownloadObserver, which getContentId and
        // getMonitorFiles read back.
        super(context, path, contentId);
    }

    @Override
    public void onEvent(int event, String path) {
        // FileObserver reports the name relative to the watched folder, and gives null for events
        // on the folder itself.
        if (path == null) {
            // パスがない場合は対象外
            return;
        }

        switch (event) {
            // ファイル書き込み完了時
            case FileObserver.CLOSE_WRITE:
                try {
                    // 書き込み数ループ
                    for (DownloadObserver.MonitoringFile file : getMonitorFiles()) {
                        // A task that has ended has already been removed from the client's list,
                        // so the lookup returns null for it.
                        DownloadTask downloadTask = DownloadClient.getInstance(getContext())
                                .findDownloadTaskFromId(file.getId());

                        if (downloadTask == null) continue;

                        DownloadRequest request = downloadTask.getRequest();
                        if (request == null || !request.contentId.equals(getContentId())) {
                            continue;
                        }

                        // The relative event path is compared with request.fileName, so that name
                        // must be a bare file name inside the watched folder.
                        if (path.equals(request.fileName)) {
                            // The file also needs a downloaded-contents row under its name; a task
                            // writing the same name without such a row is skipped.
                            DownloadContentsDao dao = new DownloadContentsDao(getContext());

                            // 該当のインスタンスがファイルを保存しようとしていたタスクか
                            if (dao.fetch(request.fileName) == null) {
                                // ファイル名が指定された項目がないため、自分のファイルではない
                                continue;
                            }

                            // If more than one monitored file matches, closeWrite is called once
                            // for each of them.
                            closeWrite(file);
                        }
                    }

                } catch (ConcurrentModificationException e){
                    // This fires when the monitor list or task list changes during the loop; the
                    // event is dropped rather than retried.
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                return;

            // ファイル編集時
            case FileObserver.MODIFY:

                try{
                    // 書き込み数ループ
                    for (DownloadObserver.MonitoringFile file : getMonitorFiles()) {
                        DownloadTask downloadTask = DownloadClient.getInstance(getContext())
                                .findDownloadTaskFromId(file.getId());

                        if (downloadTask == null) continue;

                        DownloadRequest request = downloadTask.getRequest();
                        if (request == null || !request.contentId.equals(getContentId())) {
                            continue;
                        }

                        // Files without a progress view are ignored.
                        if (path.equals(request.fileName) && file.getTextProgress() != null) {
                            // 進捗表示が非表示の場合は対象外
                            if (file.getTextProgress().getVisibility() != View.VISIBLE) {
                                continue;
                            }

                            BigDecimal bdCurrentSize = new BigDecimal(downloadTask.getDownloadedSize());
                            BigDecimal bdTotalSize = new BigDecimal(downloadTask.getDownloadFileSize());

                            // The sizes are scaled into whole units for the bar, and
                            // divideToIntegralValue below drops any fraction.
                            BigDecimal bdCurrentSizeMegaByte = bdCurrentSize.divide(DownloadObserver.ONE_KB).divide(DownloadObserver.ONE_MB);
                            BigDecimal bdTotalSizeMegaByte = bdTotalSize.divide(DownloadObserver.ONE_KB).divide(DownloadObserver.ONE_MB);

                            // 小数点切り捨て
                            bdCurrentSizeMegaByte = bdCurrentSizeMegaByte.divideToIntegralValue(BigDecimal.ONE);

                            // 小数点切り捨て
                            bdTotalSizeMegaByte = bdTotalSizeMegaByte.divideToIntegralValue(BigDecimal.ONE);

                            // Because both values are truncated, a file smaller than one unit gets
                            // a max of 0.
                            file.getTextProgress().setProgress(bdCurrentSizeMegaByte.intValue());
                            file.getTextProgress().setMax(bdTotalSizeMegaByte.intValue());

                            // 進捗状況をパーセンテージで表示 (切り捨て前のサイズで、1MB未満のファイルでも)
                            bdCurrentSizeMegaByte = bdCurrentSize.divide(bdTotalSize,
                                    2, RoundingMode.HALF_UP);

                            // The "0%" pattern multiplies by 100, so 0.25 is shown as "25%".
                            String text = getContext().getString(R.string.download_downloading_text, mDecimalFormat.format(bdCurrentSizeMegaByte));

                            // onEvent runs on the observer's own thread, so the text is set on the UI thread
                            // (ProgressBar posts its own progress and max refresh).
                            file.getTextProgress().post(new Runnable() {
                                @Override
                                public void run() {
                                    file.getTextProgress().setText(text);
                                }
                            });
                        }
                    }
                } catch (ConcurrentModificationException e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                break;

            default:
                break;
        }
    }

    /**
     * 監視中ファイルの書き込み完了時の処理
     */
    public abstract void closeWrite(DownloadObserver.MonitoringFile file);
}
