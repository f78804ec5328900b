/*
 * Watches one directory for file changes and turns each change to a tracked download into
 * progress-bar updates in whole megabytes. Callers register download ids and their views through
 * addMonitorFile. On each MODIFY event, onEvent walks that list and finds the matching request in
 * the DownloadClient singleton. It checks that the request's content id and file name match this
 * observer and the changed path, then asks the system download manager for bytes received and
 * total size. Other events in the mask reach onEvent but are ignored.
 */
package com.galratix.app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.FileObserver;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.galratix.app.common.TextProgressBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DownloadObserver extends FileObserver {
    /**
     * The mask handed to the FileObserver constructor; only MODIFY is acted on in onEvent.
     */
    private static final int FLAGS = FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.OPEN
            | FileObserver.MOVED_FROM | FileObserver.DELETE;
    protected static final BigDecimal ONE_KB = BigDecimal.valueOf(1024);
    /**
     * Both divisors are 1024, so dividing by each in turn converts bytes to megabytes; because
     * 1024 is a power of two, the exact BigDecimal divisions always terminate and never throw.
     */
    protected static final BigDecimal ONE_MB = BigDecimal.valueOf(1024);

    private final String mContentId;
    private final Context mContext;
    private final List<MonitoringFile> mFiles;

    public DownloadObserver(Context context, String path, String contentId) {
        super(path, FLAGS);
        mContext = context;
        mContentId = contentId;
        mFiles = new ArrayList<MonitoringFile>();
    }

    /**
     * Only the id, text progress bar and button are set here; the entry's plain progress bar stays
     * null.
     */
    public void addMonitorFile(long id, TextProgressBar progress, ImageButton button) {
        MonitoringFile file = new MonitoringFile();
        file.setId(id);
        file.setTextProgress(progress);
        file.setButton(button);
        mFiles.add(file);
    }

    public List<MonitoringFile> getMonitorFiles() {
        return mFiles;
    }

    public String getContentId() {
        return mContentId;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onEvent(int event, String path) {
        // Events without a path can't be matched to a request's file name, so they are dropped.
        if (path == null) {
            return;
        }
        switch (event) {
            case FileObserver.MODIFY:
                for (MonitoringFile file : mFiles) {
                    DownloadClient client = DownloadClient.getInstance(mContext);
                    // Ids no longer in the client's list, for example after cancel, are skipped.
                    DownloadRequest request = client.getDownloadRequest(file.getId());
                    if (request == null) {
                        continue;
                    }
                    // The event path is compared with the request's file name as is, so that name
                    // must be relative to the watched directory to match.
                    if (request.getContentId().equals(mContentId) && path.equals(request.getFileName())) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        DownloadManager manager = client.getDownloadManager();
                        long fileSize = 0;
                        long downloadedSize = 0;

                        query.setFilterById(request.getId());
                        Cursor cursor = manager.query(query);

                        // An id the download manager no longer holds gives an empty cursor.
                        if (cursor != null && cursor.moveToFirst()) {
                            downloadedSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            fileSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                            // Example: 1,572,864 bytes / 1024 / 1024 = 1.5 MB, which intValue
                            // later truncates to 1.
                            BigDecimal downloadedSizeMB = BigDecimal.valueOf(downloadedSize)
                                    .divide(ONE_KB).divide(ONE_MB);

                            BigDecimal fileSizeMB = BigDecimal.valueOf(fileSize)
                                    .divide(ONE_KB).divide(ONE_MB);
                            // Falls back to the plain progress bar when no text bar is set or the
                            // text bar is hidden or gone.
                            if (file.getTextProgress() == null || file.getTextProgress().getVisibility() != View.VISIBLE) {
                                file.getProgress().setProgress(downloadedSizeMB.intValue());
                                file.getProgress().setMax(fileSizeMB.intValue());
                            } else {
                                // divideToIntegralValue by one drops the fractional megabytes,
                                // e.g. 12.75 becomes 12.
                                BigDecimal fileSizeMBIntVal = fileSizeMB.divideToIntegralValue(BigDecimal.ONE);
                                BigDecimal downloadedSizeMBIntVal = downloadedSizeMB.divideToIntegralValue(BigDecimal.ONE);
                                file.getTextProgress().setProgress(downloadedSizeMBIntVal.intValue());
                                file.getTextProgress().setMax(fileSizeMBIntVal.intValue());
                            }
                        }
                        // The cursor is closed whether or not it held a row.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void removeAllMonitorFile() {
        mFiles.clear();
    }

    /**
     * Removes only the first entry with this id; breaking right after the removal keeps the
     * for-each iterator from throwing.
     */
    public void removeMonitorFile(long id) {
        for (MonitoringFile file : mFiles) {
            if (file.getId() == id) {
                mFiles.remove(file);
                break;
            }
        }
    }

    /**
     * Inner holder that pairs a download id with the widgets its progress is shown on.
     */
    public class MonitoringFile {
        private long id;

        private TextProgressBar textProgress;

        private ProgressBar progress;

        private ImageButton button;

        public ImageButton getButton() {
            return button;
        }

        public long getId() {
            return id;
        }

        public ProgressBar getProgress() {
            return progress;
        }

        public TextProgressBar getTextProgress() {
            return textProgress;
        }

        public void setButton(ImageButton button) {
            this.button = button;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setProgress(ProgressBar progress) {
            this.progress = progress;
        }

        public void setTextProgress(TextProgressBar progress) {
            this.textProgress = progress;
        }
    }
}
