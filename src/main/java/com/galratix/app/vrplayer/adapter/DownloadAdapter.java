/*
 * Lists the download choices for one content item, one row per rate map, and starts a download
 * when a row's button is pressed. reloadAdapter fills bitrateList and the adapter's size strings
 * in reversed order, and getView reads both by the same position, so the two lists must stay
 * index-aligned. A press runs getUrl, which checks the 3G setting and storage, asks the API for a
 * redirect, and hands it to startDownload, which queues a DownloadRequest with DownloadClient and
 * fires the recommended-viewing-type request. The download callbacks store the entity in the
 * database, stop file monitoring for the request id and clear the "Bitrate Pref" entries written
 * when the download was queued.
 */
package com.galratix.app.vrplayer.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeActivity;
import com.galratix.app.R;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.contents.connection.GetUrlConnection;
import com.galratix.app.contents.connection.entity.GetUrlEntity;
import com.galratix.app.download.DownloadObserverEnum;
import com.galratix.app.download.DownloadObserverHolder;
import com.galratix.app.util.NetworkUtil;
import com.galratix.app.vrplayer.connection.GetRecommendedViewingTypeConnection;
import com.galratix.app.vrplayer.connection.params.GetUrlParams;
import com.galratix.app.vrplayer.database.DownloadContentsDao;
import com.galratix.app.vrplayer.download.DownloadClient;
import com.galratix.app.vrplayer.download.DownloadObserverHolderImpl;
import com.galratix.app.vrplayer.download.DownloadRequest;
import com.galratix.app.vrplayer.download.DownloadRequestFactory;
import com.galratix.app.vrplayer.download.DownloadStatus;
import com.galratix.app.vrplayer.download.DownloadTask;
import com.galratix.app.vrplayer.entity.connection.GetRecommendViewTypeEntity;
import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;
import com.galratix.app.vrplayer.entity.preference.DownloadSettingEntity;
import com.galratix.app.vrplayer.utility.DownloadUtil;
import com.galratix.app.vrplayer.utility.MyLibraryUtil;
import com.galratix.app.vrplayer.utility.StorageUtil;
import com.galratix.app.vrplayer.utility.StringUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class DownloadAdapter extends ArrayAdapter<String> {

    /**
     * Part number passed to getUrl and used in every file name; each download started from this
     * adapter uses part 1.
     */
    public static final int RATE_PATTERN_PART_NO = 1;
    /**
     * Keys read from each rate map: "rate" holds the bitrate shown in the title and saved with the
     * download, "size" holds the size string that becomes the row's item.
     */
    public static final String RATE_PATTERN_BITRATE = "rate";
    public static final String RATE_PATTERN_SIZE = "size";


    /**
     * Sent as vr_appli_type to both the recommended-type request and the URL request; this class
     * never reassigns it.
     */
    private static String mVrAppType = "oculusgear";
    /**
     * Static, so shared by every adapter instance. null means the latest request has not answered
     * with a type; an error leaves it as an empty string.
     */
    private static String mRecommendType;

    /**
     * Layout inflated for every row; it must contain every view id that getView looks up.
     */
    private final int resource;
    /**
     * Supplies contentId, shopName and isPast, and is passed whole to DownloadRequestFactory when
     * a download is queued.
     */
    private final DownloadRequestFactory.DownloadRequestParams dlParams;
    private final String mContentId;
    private final NativeActivity mActivity;
    /**
     * Created lazily by showLoading and reused for later requests; getUrl dismisses it on every
     * exit path.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds observers for the internal and external download folders registered in the
     * constructor; removeMonitorFile is called on them by request id when a download ends or is
     * cancelled.
     */
    private final DownloadObserverHolder dlObserverHolder;
    /**
     * Compared with a task's downloadDirPath to choose which observer stops monitoring a finished
     * request.
     */
    private final String internalPath, externalPath;

    private String mUserAgent;

    /**
     * Rate maps in the same order as the adapter's items, so position indexes both; only
     * reloadAdapter refills it.
     */
    private List<Map<String, String>> bitrateList = new ArrayList<>();

    private final LayoutInflater mInflater;


    public DownloadAdapter(Context context, int textViewResourceId, DownloadRequestFactory.DownloadRequestParams params, String userAgent) {
        super(context, textViewResourceId);
        this.resource = textViewResourceId;
        this.dlParams = params;
        // The context must be a NativeActivity or this cast throws ClassCastException.
        this.mActivity = (NativeActivity) context;
        this.mUserAgent = userAgent;

        this.mContentId = params.contentId;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dlObserverHolder = new DownloadObserverHolderImpl(context);

        // 保存先フォルダを取得
        internalPath = StorageUtil.getInternalStoragePath(context);
        externalPath = StorageUtil.getExternalStoragePath(context);

        // Both folders are registered because a queued request's downloadDirPath may be either
        // one.
        dlObserverHolder.addDownloadObserver(DownloadObserverEnum.INTERNAL, internalPath, mContentId);
        dlObserverHolder.addDownloadObserver(DownloadObserverEnum.EXTERNAL, externalPath, mContentId);
    }


    // アダプタをリロードする
    public void reloadAdapter(Map<String, Map<String, String>> map) {

        // Both lists are emptied first so a reload replaces the rows instead of appending to them.
        clear();
        bitrateList.clear();
        List<String> rateSizeList = new ArrayList<>();

        // Entries are taken in the map's own iteration order, which the reverse below then flips,
        // so row order depends on the map implementation passed in.
        for (Map.Entry<String, Map<String, String>> entry : map.entrySet()) {
            Map<String, String> value = entry.getValue();
            bitrateList.add(value);

            // Every rate map goes into bitrateList, but only maps with a "size" key add an item,
            // so each map needs that key for item i and bitrateList i to describe the same rate.
            if (value.containsKey(RATE_PATTERN_SIZE)) {
                rateSizeList.add(value.get(RATE_PATTERN_SIZE));
            }
        }

        // Both lists are reversed together, e.g. entries A, B, C become rows C, B, A, so the map's
        // last entry becomes row 0 and gets the high-resolution title.
        Collections.reverse(rateSizeList);
        Collections.reverse(bitrateList);

        for (String str : rateSizeList) {
            add(str);
        }

        notifyDataSetChanged();
    }

    /**
     * Forwards to dispatchAllObserver on the holder, which covers both observers registered in the
     * constructor.
     */
    public void stopObserverWatching() {
        dlObserverHolder.dispatchAllObserver();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused, so each call builds
        // new views and new listeners.
        final View view = mInflater.inflate(resource, null);
        final ViewHolder holder = new ViewHolder();
        holder.title = view.findViewById(R.id.title);
        holder.storage = view.findViewById(R.id.storage);
        holder.licence = view.findViewById(R.id.licence);
        holder.downloadButton = view.findViewById(R.id.download_button);
        holder.progress = view.findViewById(R.id.progress);
        holder.playButton = view.findViewById(R.id.play_button);
        holder.deleteButton = view.findViewById(R.id.delete_button);
        view.setTag(holder);

        String size = getItem(position);

        // タイトルを表示
        final int title;
        // Title follows position: 0 high, 1 middle, 2 low, and row 3 onward the unknown-resolution
        // label; each string takes the bitrate and formatted size as format arguments.
        switch (position) {
            case 0:
                title = R.string.download_high_resolution;
                break;
            case 1:
                title = R.string.download_middle_resolution;
                break;
            case 2:
                title = R.string.download_low_resolution;
                break;
            default:
                title = R.string.download_resolution_unknown;
                break;
        }

        // サイズ単位を3桁おきに','で区切る
        String formattedSize = size;
        // Sizes of three characters or fewer are shown unchanged; longer ones go through
        // moneyFormat, e.g. "1234567" is grouped as "1,234,567".
        if (size.length() > 3) {
            formattedSize = StringUtil.moneyFormat(size);
        }

        holder.title.setText(getContext().getString(title,
                bitrateList.get(position).get(RATE_PATTERN_BITRATE), formattedSize));

        // ファイル名を取得する
        final String fileName = getFileName(position);

        // Looked up by content id and this row's file name, which includes the bitrate, so each
        // rate row has its own status.
        DownloadStatus status = new DownloadStatus(getContext(), dlParams.contentId, fileName);

        // LOADING passes the download id on; every branch starts with drawInit, and only the
        // default branch then shows an enabled download button.
        switch (status.getStatus()) {
            case LOADING:
                drawLoading(holder, status.getDownloadId(), position);
                break;
            case SUCCESS:
                drawSuccess(holder, position);
                break;
            case FAILED:
                drawFailed(holder, position);
                break;
            default:
                drawDefault(holder, position);
                break;
        }
        return view;
    }

    /**
     * The result only goes into the static mRecommendType, which downloadSucceeded reads when a
     * download finishes.
     */
    private void connectionGetRecommendedViewingType(String productId) {

        // Cleared per request, so an earlier product's type is never saved with this download.
        mRecommendType = null;
        // Request body for the recommended-type API: the product from the queued request and the
        // fixed VR app type.
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("vr_appli_type", mVrAppType);

        GetRecommendedViewingTypeConnection<GetRecommendViewTypeEntity>
                connection = new GetRecommendedViewingTypeConnection<>(getContext(), params, GetRecommendViewTypeEntity.class, new DmmListener<GetRecommendViewTypeEntity>() {

            @Override
            public void onErrorResponse(DmmApiError error) {
                // An empty string rather than null, so downloadSucceeded will still copy it onto
                // the entity.
                mRecommendType = "";
                // The API error is logged to Crashlytics as a message, while the network error
                // below is recorded as an exception.
                FirebaseCrashlytics.getInstance().log(error.getErrorMessage());
            }

            @Override
            public void onResponse(GetRecommendViewTypeEntity response) {

                // response.data must be non-null here, or this line throws before mRecommendType
                // is touched.
                String recommendedViewingType = response.data.recommendedViewingType;
                // A null type leaves mRecommendType null, so the entity keeps its own value.
                if (recommendedViewingType != null) {
                    mRecommendType = recommendedViewingType;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mRecommendType = "";

                FirebaseCrashlytics.getInstance().recordException(volleyError);
            }
        });
        connection.connection(false);
    }


    // ダウンロード描画用メソッド
    private void drawDefault(final ViewHolder holder, final int position) {
        // ボタンの描画を初期化する
        drawInit(holder);
        // The only state in which the download button is visible and enabled; a press starts
        // getUrl for this row with part 1.
        holder.downloadButton.setVisibility(View.VISIBLE);
        holder.downloadButton.setEnabled(true);

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUrl(RATE_PATTERN_PART_NO, holder, position);
            }
        });
    }

    /**
     * SUCCESS rows keep every control hidden, exactly as drawInit leaves them.
     */
    private void drawSuccess(ViewHolder holder, int position) {
        // ボタンの描画を初期化する
        drawInit(holder);
    }

    private void drawFailed(ViewHolder holder, int position) {
        // ボタンの描画を初期化する
        drawInit(holder);
    }

    /**
     * Resets every row control: buttons and progress become INVISIBLE and keep their layout space,
     * while storage and licence become GONE and take none.
     */
    private void drawInit(ViewHolder holder) {
        holder.downloadButton.setVisibility(View.INVISIBLE);
        holder.downloadButton.setEnabled(false);
        holder.playButton.setVisibility(View.INVISIBLE);
        holder.playButton.setEnabled(false);
        holder.deleteButton.setVisibility(View.INVISIBLE);
        holder.deleteButton.setEnabled(false);
        holder.progress.setVisibility(View.INVISIBLE);
        holder.storage.setVisibility(View.GONE);
        holder.licence.setVisibility(View.GONE);
    }

    private void drawLoading(ViewHolder holder, int downloadId, int position) {
        drawInit(holder);
    }


    /**
     * Fails with a toast only when the user has not allowed 3G downloads and the current network
     * is 3G; every other combination passes.
     */
    private boolean isCheck3g() {
        boolean is3g = DownloadSettingEntity.getInstance(getContext()).is3g();

        // 3Gの場合
        if (!is3g && NetworkUtil.is3g(getContext())) {
            Toast.makeText(getContext(), R.string.download_3g_setting_msg, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * ダウンロードの開始。 getUrlをコールし、リダイレクト先でDLを開始する
     */
    private void getUrl(final int partNo, final ViewHolder holder, final int position) {
        // Shown before the checks so the dialog already exists when a failed check dismisses it on
        // the next lines.
        showLoading();

        // The checks short-circuit, so storage is not tested once the 3G check fails and at most
        // one toast appears.
        if (!isCheck3g() || !canUseStorage()) {
            progressDialog.dismiss();
            return;
        }

        // Proxy parameters are built from this row's rate map, so the redirect returned is for
        // that bitrate.
        Map<String, Object> parameter = GetUrlParams.getProxyParameter(getContext(), dlParams.shopName, partNo, bitrateList.get(position), false,
                false, mVrAppType, false, mUserAgent);

        DmmListener<GetUrlEntity> listener = new DmmListener<GetUrlEntity>() {
            @Override
            public void onResponse(GetUrlEntity response) {

                String redirect = response.getData().getRedirect();
                progressDialog.dismiss();

                startDownload(redirect, partNo, holder, position);

                // Each of the three result paths makes the button clickable again after the block
                // set just before sending.
                holder.downloadButton.setClickable(true);
            }

            @Override
            public void onErrorResponse(DmmApiError error) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                holder.downloadButton.setClickable(true);
            }
        };

        // isPast selects the past-purchase variant of the URL API.
        String apiName = dlParams.isPast ? "Digital_Api_Proxy.getURLPast" : "Digital_Api_Proxy.getURL";

        final ApiConnection<GetUrlEntity> connection = new GetUrlConnection<>(getContext(), apiName, parameter, GetUrlEntity.class, listener);

        // The connection's own error handler is kept and called first, then the dialog and button
        // are restored.
        Response.ErrorListener defaultErrListener = connection.getErrorListener();
        connection.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                defaultErrListener.onErrorResponse(error);

                progressDialog.dismiss();
                holder.downloadButton.setClickable(true);
            }
        });

        // Blocks repeat presses while the request is in flight, so one press sends one request.
        holder.downloadButton.setClickable(false);
        connection.connection();
    }

    /**
     * ダウンロード開始
     */
    private void startDownload(String redirect, int partNo, final ViewHolder holder, final int position) {

        // rateInfo comes from the same position as the row, so the queued bitrate matches the
        // title the user pressed.
        final Map<String, String> rateInfo = bitrateList.get(position);
        final DownloadRequest request = DownloadRequestFactory.makeDownloadRequest(getContext(),
                redirect, dlParams, rateInfo.get(RATE_PATTERN_BITRATE), partNo, true, new DownloadRequest.DownloadRequestListener() {
                    @Override
                    public void downloadSuccess(DownloadRequest downloadRequest) {
                        downloadSucceeded(downloadRequest, holder, position);
                    }

                    @Override
                    public void downloadFailed(DownloadRequest downloadRequest) {
                        DownloadAdapter.this.downloadFailed(downloadRequest, holder, position);
                    }

                    @Override
                    public void downloadProgress(int progress) {
                        //nop
                    }

                });
        /* DLリクエスト実行 */
        int id = DownloadClient.getInstance(getContext()).addDownloadRequest(request);

        // 正常にダウンロードリクエストが追加される場合
        if (id != 0) {
            // Fired after queuing, so a download that finishes before this answer keeps its
            // entity's own type.
            connectionGetRecommendedViewingType(request.productId);
            // Reached only when the client returned a non-zero id; with a zero id nothing is drawn
            // or saved and the row stays unchanged.
            drawLoading(holder, id, position);

            // Two entries are written: contentId mapped to itself, and contentId plus "downloading
            // bitrate" mapped to the chosen bitrate, e.g. content "abc" gives keys "abc" and
            // "abcdownloading bitrate"; removeBitrateSave deletes both.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("Bitrate Pref", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString(dlParams.contentId, dlParams.contentId).apply();
            // 選択した容量で保存
            sharedPreferences.edit().putString(dlParams.contentId + "downloading bitrate", rateInfo.get(RATE_PATTERN_BITRATE)).apply();
        }
    }

    /**
     * ダウンロード失敗時のステータス別描画変更。またアダプタをリフレッシュ
     */
    private void downloadFailed(DownloadRequest downloadRequest, final ViewHolder holder, final int position) {
        DownloadClient client = DownloadClient.getInstance(getContext());
        // The task's folder decides which observer stops monitoring this id; a path equal to
        // neither folder leaves both observers unchanged.
        DownloadTask task = client.findDownloadTaskFromId(downloadRequest.id);

        if (task.getRequest().downloadDirPath.equals(internalPath)) {
            dlObserverHolder.getDownloadObserver(DownloadObserverEnum.INTERNAL).removeMonitorFile(downloadRequest.id);
        }

        if (task.getRequest().downloadDirPath.equals(externalPath)) {
            dlObserverHolder.getDownloadObserver(DownloadObserverEnum.EXTERNAL).removeMonitorFile(downloadRequest.id);
        }

        // The holder is redrawn at once, and notifyDataSetChanged rebuilds every row from
        // DownloadStatus afterwards.
        drawFailed(holder, position);
        notifyDataSetChanged();
        removeBitrateSave();
    }

    /**
     * ダウンロード成功時のステータス別描画変更。またアダプタをリフレッシュ
     */
    private void downloadSucceeded(DownloadRequest downloadRequest, ViewHolder holder, int position) {
        // Sets download_complete_badge in "Badge Pref" before the entity is stored.
        saveDownloadBadgeStatus();

        DownloadContentsDao dao = new DownloadContentsDao(getContext());
        // downloadRequest.object must be a DownloadContentEntity or this cast throws.
        DownloadContentEntity entity = (DownloadContentEntity) downloadRequest.object;
        if (mRecommendType != null) {
            entity.recommendViewType = mRecommendType;
        }
        // The entity is inserted before the task lookup, so the record is saved even if the lookup
        // below throws.
        dao.insert(entity);

        DownloadClient client = DownloadClient.getInstance(getContext());
        DownloadTask task = client.findDownloadTaskFromId(downloadRequest.id);

        // Same folder match as in downloadFailed, releasing the observer that was watching this
        // request.
        if (task.getRequest().downloadDirPath.equals(internalPath)) {
            dlObserverHolder.getDownloadObserver(DownloadObserverEnum.INTERNAL).removeMonitorFile(downloadRequest.id);
        }

        if (task.getRequest().downloadDirPath.equals(externalPath)) {
            dlObserverHolder.getDownloadObserver(DownloadObserverEnum.EXTERNAL).removeMonitorFile(downloadRequest.id);
        }

        drawSuccess(holder, position);
        // Rebuilding the rows makes getView read the new status for every rate, not just this one.
        notifyDataSetChanged();
        removeBitrateSave();
    }

    private void saveDownloadBadgeStatus() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Badge Pref", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("download_complete_badge", true).apply();
    }


    /**
     * プログレスダイアログのview。ダウンロードリクエストのget前に表示される
     */
    private void showLoading() {
        // Built once and reused; outside touches do not close it while the URL request is pending.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getContext().getString(R.string.download_loading_text));
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * Only internal storage is tested here; when it is unusable the sdcard message is shown and
     * the download does not start.
     */
    private boolean canUseStorage() {
        if (!StorageUtil.canUseInternalStorage(getContext())) {
            Toast.makeText(getContext(), R.string.msg_required_sdcard, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Built from content id, the row's bitrate, part "1" and true; the same name keys the status
     * lookup, database rows and file deletion.
     */
    private String getFileName(int position) {
        return DownloadUtil.getDownloadFileName(mContentId, bitrateList.get(position).get(RATE_PATTERN_BITRATE), String.valueOf(RATE_PATTERN_PART_NO), true);
    }

    /**
     * ダウンロードキャンセルダイアログ表示
     */
    private void showCancelDialog(final ViewHolder holder, final int downloadId, final int position) {
        // On confirm, stops monitoring and cancels the task if the client still holds it, then
        // deletes any database row and any file with this name in every storage folder, and resets
        // the row.
        final String fileName = getFileName(position);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getContext().getString(R.string.download_cancel_dialog_title));

        // アラートダイアログのメッセージを設定します
        alertDialogBuilder.setMessage(getContext().getString(R.string.download_cancel_dialog_msg));

        // Back or an outside tap closes the dialog with no action, like the cancel button.
        alertDialogBuilder.setCancelable(true);

        // 確認ボタンの設定
        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadClient client = DownloadClient.getInstance(getContext());
                        DownloadTask task = client.findDownloadTaskFromId(downloadId);

                        // A missing task skips straight to the cleanup below, so records and files
                        // from an ended download are still removed.
                        if (task != null) {
                            if (task.getRequest().downloadDirPath.equals(internalPath)) {
                                dlObserverHolder.getDownloadObserver(DownloadObserverEnum.INTERNAL).removeMonitorFile(downloadId);
                            }

                            if (task.getRequest().downloadDirPath.equals(externalPath)) {
                                dlObserverHolder.getDownloadObserver(DownloadObserverEnum.EXTERNAL).removeMonitorFile(downloadId);
                            }

                            client.cancel(downloadId);
                        }

                        // DBからキャンセルした作品を確認する
                        DownloadContentsDao downloadContentsDao = new DownloadContentsDao(getContext());
                        DownloadContentEntity downloadContentEntity = downloadContentsDao.fetch(fileName);
                        // DBにキャンセルした作品があれば消去
                        if(downloadContentEntity != null) {
                            downloadContentsDao.delete(fileName);
                        }

                        // 外部、内部ストレージ関係無く削除する
                        MyLibraryUtil myLibraryUtil = new MyLibraryUtil();
                        List<File> storageAllFolder = myLibraryUtil.getStorageAllFolder(getContext());
                        // Every folder from getStorageAllFolder is checked, since the file may sit
                        // in internal or external storage.
                        for (File file : storageAllFolder) {
                            File deleteFile = new File(file.getAbsolutePath() + File.separator + fileName);
                            if (deleteFile.exists()) {
                                deleteFile.delete();
                            }
                        }

                        // Only this holder is redrawn; the adapter is not notified.
                        drawDefault(holder, position);
                        removeBitrateSave();
                    }
                });
        // 否定ボタンの設定
        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // ダイアログの作成と表示
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same cleanup as the cancel dialog's confirm, except that no task is looked up, unmonitored
     * or cancelled in DownloadClient.
     */
    private void showStopDialog(final ViewHolder holder, final int position) {
        final String fileName = getFileName(position);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getContext().getString(R.string.download_cancel_dialog_title));

        // アラートダイアログのメッセージを設定します
        alertDialogBuilder.setMessage(getContext().getString(R.string.download_cancel_dialog_msg));

        alertDialogBuilder.setCancelable(true);

        // 確認ボタンの設定
        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DBからキャンセルした作品を確認する
                        DownloadContentsDao downloadContentsDao = new DownloadContentsDao(getContext());
                        DownloadContentEntity downloadContentEntity = downloadContentsDao.fetch(fileName);
                        // DBにキャンセルした作品があれば消去
                        if(downloadContentEntity != null) {
                            downloadContentsDao.delete(fileName);
                        }

                        // 外部、内部ストレージ関係無く削除する
                        MyLibraryUtil myLibraryUtil = new MyLibraryUtil();
                        List<File> storageAllFolder = myLibraryUtil.getStorageAllFolder(getContext());
                        for (File file : storageAllFolder) {
                            File deleteFile = new File(file.getAbsolutePath() + File.separator + fileName);
                            if (deleteFile.exists()) {
                                deleteFile.delete();
                            }
                        }

                        // Row returns to the download button state after its file and record are
                        // gone.
                        drawDefault(holder, position);
                        removeBitrateSave();
                    }
                });
        // 否定ボタンの設定
        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // ダイアログの作成と表示
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Removes both keys written by startDownload; each removal is a separate asynchronous apply.
     */
    private void removeBitrateSave() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Bitrate Pref", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(dlParams.contentId).apply();
        sharedPreferences.edit().remove(dlParams.contentId + "downloading bitrate").apply();
    }
}
