/*
 * Downloads one requested file over HTTP as an AsyncTask and reports progress and the outcome to a
 * notification, the request's listener, a task listener and a broadcast. onPreExecute stamps the
 * task id onto the request, then doInBackground parses the URL, asks getFileSize for the size with
 * retries, prepares the target file, checks storage and loops over GET attempts that resume with a
 * Range header. The fields url, downloadFileSize, downloadedSize, progress and errorStatus are
 * written on the background thread and read by the getters and by onProgressUpdate and
 * onPostExecute on the UI thread.
 */
package com.galratix.app.vrplayer.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.galratix.app.common.FileUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads request.url into downloadDirPath/fileName, resuming from the length of any shorter
 * file already there (a 200 answer replaces it). The result is true only when the bytes on disk equal the size reported by the
 * HEAD request.
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "DownloadTask";

    /**
     * Outcome kind read through getErrorStatus; a cancelled download also leaves NONE, so NONE
     * alone does not mean success.
     */
    public enum ErrorStatus {
        NONE,           // エラーなし
        SYSTEM,         // システム系のエラー
        STORAGE,        // ストレージ関係のエラー
        CONNECT,        // ネット接続に関係するエラー
        FILE_DAMAGE,    // ファイル破損のエラー
    }

    private final Context context;
    private final DownloadRequest request;
    private final int id;
    private final DownloadNotification notification;
    private final static String REQUEST_METHOD = "GET";
    private final static String REQUEST_HEAD_METHOD = "HEAD";
    /**
     * Used for both the connect and the read timeout of the HEAD and the GET connections.
     */
    private final static int TIMEOUT = 10 * 1000;  // 10s
    private final static int BUFFER_SIZE = 4096;
    private final static String REQUEST_PROPERTY_KEY = "Range";
    /**
     * Formatted with Locale.US so the offset is always written in ASCII digits, e.g. "bytes=400-".
     */
    private final static String REQUEST_PROPERTY_VALUE_FORMAT = "bytes=%d-";
    /**
     * One budget shared by the HEAD and GET phases, because failed HEAD attempts also raise
     * requestRetry.
     */
    private final static int RETRY_MAX = 5;
    private final static long RETRY_SLEEP = 1000;

    private final static float PERCENT_MAX = 100.0f;

    /**
     * Highest whole percent published so far (0 to 100); it only grows, so each percent step is
     * published at most once.
     */
    private int progress;
    /**
     * Stays null until doInBackground parses request.url, and getFileSize depends on it being set.
     */
    private URL url;
    private ErrorStatus errorStatus;

    /**
     * Size from the HEAD answer, or -1 when it could not be obtained.
     */
    private long downloadFileSize;
    /**
     * Bytes of the target file counted so far; it doubles as the resume offset for the next GET.
     */
    private long downloadedSize;

    /**
     * Not final so setListener can replace it; every callback checks it for null first.
     */
    private DownloadTaskListener listener;

    public interface DownloadTaskListener {
        void onPreExecute(DownloadTask task);
        void onPostExecute(DownloadTask task, Boolean result);
        void onCancelled(DownloadTask task);

    }

    /**
     * Builds the notification from the id and request title here, so getNotification works before
     * the task runs.
     */
    public DownloadTask(Context context, DownloadRequest request, int id, DownloadTaskListener listener) {
        this.context = context;
        this.request = request;
        this.id = id;
        this.notification = new DownloadNotification(context, id, request.title);
        this.listener = listener;
        errorStatus = ErrorStatus.NONE;
    }

    /**
     * Returns Content-Length from a HEAD request, or -1 with errorStatus CONNECT on any failure.
     */
    private long getFileSize() {
        // Declared outside the try blocks so the second block can read the response and the
        // finally can disconnect.
        HttpURLConnection httpConnection = null;
        try {
            Log.d(TAG, "get file size from " + url);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setUseCaches(false);
            httpConnection.setConnectTimeout(TIMEOUT);
            httpConnection.setReadTimeout(TIMEOUT);
            httpConnection.setRequestMethod(REQUEST_HEAD_METHOD);
            httpConnection.connect();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            errorStatus = ErrorStatus.CONNECT;
            return -1;
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            errorStatus = ErrorStatus.CONNECT;
            return -1;
        }

        // Runs only after connect() succeeded; a non-2xx answer is turned into an IOException to
        // share the CONNECT handling. A Content-Length that fails to parse is caught as an
        // Exception and also gives -1.
        try {
            int responseCode = httpConnection.getResponseCode();
            if (!isSuccess(responseCode)) {
                throw new IOException("pre content error: " + responseCode);
            }
            String contentLenStr = httpConnection.getHeaderField("Content-Length");
            if (contentLenStr != null) {
                return Long.parseLong(contentLenStr);
            }
            // A missing Content-Length leaves errorStatus untouched, but doInBackground still
            // marks the run as CONNECT.
            return -1L;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            errorStatus = ErrorStatus.CONNECT;
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            errorStatus = ErrorStatus.CONNECT;
        } finally {
            httpConnection.disconnect();
        }
        return -1;

    }

    public Context getContext() {
        return context;
    }

    public long getDownloadFileSize() {
        return downloadFileSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public ErrorStatus getErrorStatus() {
        return errorStatus;
    }

    public int getId() {
        return id;
    }

    public DownloadTaskListener getListener() {
        return listener;
    }

    public DownloadNotification getNotification() {
        return notification;
    }

    public DownloadRequest getRequest() {
        return request;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        notification.cancel();
        if (listener != null) {
            listener.onCancelled(this);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set on the UI thread before the background work, so listeners see the request carrying
        // this task's id.
        request.id = id;
        if (listener != null) {
            listener.onPreExecute(this);
        }
    }

    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Shows the notification before the URL is checked, so even a malformed URL ends in
        // notification.error() via onPostExecute.
        notification.start();

        try {
            url = new URL(request.url);
        } catch (MalformedURLException mfe) {
            errorStatus = ErrorStatus.SYSTEM;
            return false;
        }

        // pre request; failed attempts also count against the download retries
        int preRequestRetry = 0;
        int requestRetry = 0;
        // Example: two failed HEADs then a success leave requestRetry at 2, so three GET attempts
        // remain.
        while (preRequestRetry < RETRY_MAX) {
            downloadFileSize = getFileSize();
            if (downloadFileSize >= 0){
                break;
            }

            try {
                Thread.sleep(RETRY_SLEEP);
            } catch (InterruptedException ie) {
                // cancel(true) interrupts the sleep: no further retry
                break;
            }

            preRequestRetry++;
            requestRetry++;
        }

        // Also reached when an interrupt during the sleep cut the loop short after a failed HEAD.
        if (downloadFileSize < 0) {
            errorStatus = ErrorStatus.CONNECT;
            return false;
        }

        // prepare file
        File dir = new File(request.downloadDirPath);
        File file = new File(dir, request.fileName);
        // The result of mkdirs is not checked; createNewFile below reports a directory that could
        // not be made as SYSTEM.
        dir.mkdirs();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ie) {
                errorStatus = ErrorStatus.SYSTEM;
                return false;
            }
        } else {
            // Example: HEAD says 1000 and the file holds 400, so the GET asks for "bytes=400-" and
            // appends.
            downloadedSize = file.length();
            // An existing file of the HEAD size counts as complete and returns true without any
            // GET. A larger one is damaged and is downloaded again from the start.
            if (downloadedSize == downloadFileSize) {
                return true;
            }
            if (downloadedSize > downloadFileSize) {
                // Resetting to 0 makes the FileOutputStream open without append, which truncates
                // the oversized file.
                downloadedSize = 0;
            }
        }

        // check storage
        if (FileUtil.isFileSize(request.downloadDirPath, downloadFileSize - downloadedSize)) {
            errorStatus = ErrorStatus.STORAGE;
            return false;
        }

        // download
        boolean result = false;
        while (requestRetry < RETRY_MAX) {
            // Cleared at the start of each attempt so only the last attempt's failure is reported.
            errorStatus = ErrorStatus.NONE;

            HttpURLConnection httpConnection = null;
            try {
                Log.d(TAG, "get video file from " + url);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setUseCaches(false);
                httpConnection.setConnectTimeout(TIMEOUT);
                httpConnection.setReadTimeout(TIMEOUT);
                httpConnection.setRequestMethod(REQUEST_METHOD);
                // A fresh download sends no Range header, so the server answers 200 with the whole
                // file.
                if (downloadedSize > 0) {
                    httpConnection.setRequestProperty(REQUEST_PROPERTY_KEY,
                            String.format(Locale.US, REQUEST_PROPERTY_VALUE_FORMAT, downloadedSize));
                }
                httpConnection.connect();

                int responseCode = httpConnection.getResponseCode();
                if (!isSuccess(responseCode)) {
                    errorStatus = ErrorStatus.CONNECT;
                    Log.d(TAG, "error response: " + responseCode);
                    // The continue still runs the finally (disconnect and sleep) but skips the
                    // resync below, so the retry count is raised here instead.
                    requestRetry++;
                    continue;
                }
                // A 200 answer carries the whole file, also to a Range request, so it replaces
                // the bytes already there.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    downloadedSize = 0;
                }
                // set when reading stops before the end of the stream
                boolean aborted = false;
                try {
                    try (InputStream is = httpConnection.getInputStream();
                         OutputStream os = new FileOutputStream(file, downloadedSize > 0)) {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int len;
                        while ((len = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            // Cancellation is checked once per 4096-byte chunk, so it takes effect
                            // at the next read.
                            if (isCancelled()) {
                                errorStatus = ErrorStatus.NONE;
                                aborted = true;
                                break;
                            }
                            // The file vanishing while being written counts as damage and stops
                            // the read.
                            if (!file.exists()) {
                                errorStatus = ErrorStatus.FILE_DAMAGE;
                                aborted = true;
                                break;
                            }
                            os.write(buffer, 0, len);
                            downloadedSize += len;
                            // The check follows the write, so a server sending more than the HEAD
                            // size leaves the extra bytes on disk and reports FILE_DAMAGE.
                            if (downloadedSize > downloadFileSize) {
                                errorStatus = ErrorStatus.FILE_DAMAGE;
                                aborted = true;
                                break;
                            }
                            if (downloadFileSize > 0L && downloadedSize > 0L) {
                                // Example: 512 of 2048 bytes gives 25, published only when it
                                // exceeds the last published percent.
                                int percent = (int) (((double) downloadedSize / (double) downloadFileSize) * PERCENT_MAX);
                                if (percent > progress) {
                                    progress = percent;
                                    publishProgress();
                                }
                            }

                        }
                    }
                } finally {
                    // A cancelled task removes the partial file, so a later task starts from zero.
                    if (isCancelled()) {
                        file.delete();
                    }
                }
                if (!aborted) {
                    // A stream that ended short or long of the HEAD size is reported as
                    // FILE_DAMAGE without another attempt.
                    if (downloadedSize == downloadFileSize) {
                        errorStatus = ErrorStatus.NONE;
                        result = true;
                        break;
                    }
                    errorStatus = ErrorStatus.FILE_DAMAGE;
                }
                // no further retry once the stream has been read
                break;
            } catch (IOException e) {
                // Connection and stream errors keep the loop going, so the next attempt resumes
                // from what reached the disk.
                errorStatus = ErrorStatus.CONNECT;
            }catch (Exception e) {
                errorStatus = ErrorStatus.CONNECT;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                // Every path that ends without success sleeps one second, including the final
                // break, before the loop moves on or the method returns.
                if (!result) {
                    try {
                        Thread.sleep(RETRY_SLEEP);
                    } catch (InterruptedException ie) {

                    }
                }
            }

            // Takes the offset from the file itself, since bytes written before an exception are
            // already on disk.
            downloadedSize = file.length();

            requestRetry++;
        }

        Log.d(TAG, "doInBackground result: " + result);
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // AsyncTask calls this only for tasks that were not cancelled; cancelled ones go through
        // onCancelled instead.
        super.onPostExecute(result);
        // Called before complete() or error(), whatever the result.
        notification.setDownloaded(true);
        if (result) {
            notification.complete();
            if (request.getListener() != null) {
                request.getListener().downloadSuccess(request);
            }
        } else {
            notification.error();
            if (request.getListener() != null) {
                request.getListener().downloadFailed(request);
            }
        }
        // The task listener hears after the request listener, and the broadcast comes last.
        if (listener != null) {
            listener.onPostExecute(this, result);
        }
        if(getContext() != null) {
            // Both the action and the "broadcast_action" extra carry the same string for receivers
            // to match.
            Intent intent = new Intent("download_task_finish");
            intent.putExtra("broadcast_action", "download_task_finish");
            getContext().sendBroadcast(intent);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        // Reads the shared progress field on the UI thread, since publishProgress is called
        // without values.
        notification.progressUpdate(progress);
        if (request.getListener() != null) {
            request.getListener().downloadProgress(progress);
        }
    }

    private static boolean isSuccess(int responseCode) {
        // Only 200 and 206 count as success; any redirect or other 2xx code is treated as a
        // failure.
        return responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL;
    }
}
