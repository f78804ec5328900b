/*
 * Starts one download from a redirect URL for the content id, quality and part in dlParams. While
 * it runs, the chosen bitrate is kept in the "Bitrate Pref" shared preferences. execute stores the
 * redirect URL, then startDownload derives the file name, refuses with a toast if that file is
 * already loading or complete, builds a request, and submits it to DownloadClient. The request's
 * listener inserts the database row on success and removes the two preference entries on success
 * or failure. The preferences are written only when a nonzero task id comes back.
 */
package com.galratix.app.vrplayer.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.galratix.app.R;
import com.galratix.app.contents.connection.entity.GetUrlEntity;
import com.galratix.app.vrplayer.database.DownloadContentsDao;
import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;
import com.galratix.app.vrplayer.utility.DownloadUtil;

@Deprecated
public class DownloadMaker {
    /**
     * This holds 0 when the download was refused, either here or by DownloadClient.
     */
    private long mDownloadId;
    private DownloadRequest mRequest;
    private String mDownloadUrl;
    private String mFileName;

    /**
     * コンテキスト
     */
    private Context mContext;

    /**
     * ダウンロードに必要なパラメータの設定
     */
    private final DownloadRequestFactory.DownloadRequestParams dlParams;

    public DownloadMaker(Context context, DownloadRequestFactory.DownloadRequestParams dlParams) {
        this.mContext = context;
        this.dlParams = dlParams;
    }

    /**
     * ダウンロード失敗時の処理
     */
    private void downloadFailed(DownloadRequest request, DownloadRequestFactory.DownloadRequestParams dlParams) {
        // Bitrate Pref の削除
        removeBitrateSave(dlParams);
    }

    /**
     * ダウンロード成功時の処理
     */
    private void downloadSucceeded(DownloadRequest request, DownloadRequestFactory.DownloadRequestParams dlParams, String partNo, String quality) {
        // dbへの登録処理
        DownloadContentsDao downloadContentsDao = new DownloadContentsDao(mContext);

        // This relies on the request factory having stored a DownloadContentEntity in
        // request.object.
        downloadContentsDao.insert((DownloadContentEntity) request.object);

        // Bitrate Pref の削除
        removeBitrateSave(dlParams);
    }

    /**
     * Bitrate Pref の削除
     */
    private void removeBitrateSave(DownloadRequestFactory.DownloadRequestParams dlParams) {
        // Each content uses two keys: the content id itself, and the content id followed by
        // "downloading bitrate".
        SharedPreferences downloadPref = mContext.getSharedPreferences("Bitrate Pref", Context.MODE_PRIVATE);
        // ダウンロード中コンテンツIDの削除
        downloadPref.edit().remove(dlParams.contentId).commit();
        // ビットレートの削除
        downloadPref.edit().remove(dlParams.contentId + "downloading bitrate").commit();
    }

    private long startDownload() {

        // The URL suffix decides DRM, which in turn changes the generated file name.
        boolean isDrm = DownloadUtil.isDrmContent(DownloadUtil.getSuffixfromURL(mDownloadUrl));
        String contentId = dlParams.contentId;
        String quality = dlParams.quality;
        String partNo = String.valueOf(dlParams.partNo);

        String fileName = DownloadUtil.getDownloadFileName(contentId, quality, partNo, isDrm);
        mFileName = fileName;

        int errMsgResId = 0;

        // ステータス取得
        DownloadStatus downloadStatus = new DownloadStatus(mContext, contentId, fileName);
        // 読み込み中
        if (downloadStatus.getStatus() == DownloadStatus.Status.LOADING) {
            errMsgResId = R.string.download_message_nowloading;
        }
        // 読み込み完了
        else if (downloadStatus.getStatus() == DownloadStatus.Status.SUCCESS) {
            errMsgResId = R.string.download_message_completed;
        }

        // 完了か読み込み中かの処理
        if (errMsgResId != 0) {
            Toast.makeText(mContext, mContext.getString(errMsgResId), Toast.LENGTH_LONG).show();
            // A refusal returns 0, the same value DownloadClient uses, so execute saves no
            // preferences.
            return 0;
        }


        // partNo was turned into a String above and is parsed back to an int here.
        mRequest = DownloadRequestFactory.makeDownloadRequest(mContext
                , mDownloadUrl, dlParams, quality, Integer.valueOf(partNo), isDrm
                , new DownloadRequest.DownloadRequestListener() {

                    @Override
                    public void downloadFailed(DownloadRequest request) {
                        DownloadMaker.this.downloadFailed(request, dlParams);
                    }

                    @Override
                    public void downloadProgress(int progress) {
                    }

                    @Override
                    public void downloadSuccess(DownloadRequest request) {
                        DownloadMaker.this.downloadSucceeded(request, dlParams, partNo, quality);
                    }

                });

        // The result is 0 when the limit is reached or the URL is already downloading; otherwise
        // it is the new task id.
        return DownloadClient.getInstance(mContext).addDownloadRequest(mRequest);
    }

    /**
     * リダイレクト先のURLを取得し、ダウンロードを実行する。
     */
    public void execute(GetUrlEntity entity) {
        final String contentId = this.dlParams.contentId;

        // mDownloadUrl must be set before startDownload, which reads it.
        mDownloadUrl = entity.getData().getRedirect();

        mDownloadId = startDownload();

        final String quality = this.dlParams.quality;
        // Only downloads accepted by DownloadClient get the two preference entries written.
        if (mDownloadId != 0) {
            //Prefに保存
            SharedPreferences downloadPref = mContext.getSharedPreferences("Bitrate Pref", Context.MODE_PRIVATE);
            // ダウンロード中コンテンツIDを保存
            downloadPref.edit().putString(contentId, contentId).commit();
            // 選択されたビットレートを保存
            downloadPref.edit().putString(contentId + "downloading bitrate", quality).commit();
        }
    }
}
