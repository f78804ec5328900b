/*
 * Hosts the Unity player and acts as its native side: public methods take a Unity game object
 * name, start API or controller work, and answer through UnityPlayer.UnitySendMessage. onCreate
 * makes the window secure, builds every API and controller object, and repairs the download
 * database before anything reads it. Downloads save their request JSON in default
 * SharedPreferences under contentId plus "_purchased" or "_monthly", resolve a redirect URL, then
 * hand it to DownloadListController. Success and cancel callbacks start the next queued entry, and
 * a five-second loop run between onResume and onPause restarts a stalled one. setExploitId and
 * updateCurrentTimeFromServer fill mExploitId and mCurrentTime, which later member-bound requests
 * and expiry checks read.
 */
package com.galratix.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.api.ActressListApi;
import com.galratix.app.api.AppMaintenanceApi;
import com.galratix.app.api.AppNoticeApi;
import com.galratix.app.api.ContentInfoApi;
import com.galratix.app.api.MonthlyCallContentInfoApi;
import com.galratix.app.api.MonthlyContentInfoApi;
import com.galratix.app.api.MonthlyListApi;
import com.galratix.app.api.MonthlyStatusApi;
import com.galratix.app.api.MovieDetailApi;
import com.galratix.app.api.PlayHistoryApi;
import com.galratix.app.api.PurchasedListApiV2;
import com.galratix.app.api.PurchasedMovieDetailApi;
import com.galratix.app.api.RecommendViewTypeApi;
import com.galratix.app.api.SeriesListApi;
import com.galratix.app.api.StreamingUrlApi;
import com.galratix.app.api.UpdateMarkingApi;
import com.galratix.app.common.DialogPlugin;
import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.common.DmmDate;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.controller.ActressListController;
import com.galratix.app.controller.BookmarkListController;
import com.galratix.app.controller.ContentInfoController;
import com.galratix.app.controller.DownloadListController;
import com.galratix.app.controller.GenreListController;
import com.galratix.app.controller.MakerListController;
import com.galratix.app.controller.MonthlyListController;
import com.galratix.app.controller.PurchasedListControllerV2;
import com.galratix.app.controller.PurchasedListControllerV2Array;
import com.galratix.app.controller.SeriesListController;
import com.galratix.app.entity.UserInfo;
import com.galratix.app.player.PlayerFragment;
import com.galratix.app.vrplayer.connection.GetRecommendedViewingTypeConnection;
import com.galratix.app.vrplayer.database.DownloadContentsDao;
import com.galratix.app.vrplayer.download.DownloadClient;
import com.galratix.app.vrplayer.download.DownloadRequestFactory;
import com.galratix.app.vrplayer.entity.connection.GetContentInfoEntity;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContents;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContentsV2;
import com.galratix.app.vrplayer.entity.connection.GetMonthlyCallContentInfoEntity;
import com.galratix.app.vrplayer.entity.connection.GetMonthlyContentInfoEntity;
import com.galratix.app.vrplayer.entity.connection.GetMovieDetailEntity;
import com.galratix.app.vrplayer.entity.connection.GetPurchasedMovieDetailEntity;
import com.galratix.app.vrplayer.entity.connection.GetRecommendViewTypeEntity;
import com.galratix.app.vrplayer.entity.connection.UpdateMarkingEntity;
import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;
import com.galratix.app.vrplayer.entity.preference.DownloadSettingEntity;
import com.galratix.app.vrplayer.utility.ContentsUtil;
import com.galratix.app.vrplayer.utility.StorageUtil;
import com.galratix.app.vrplayer.utility.TimeUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.velnenor.xvr.CustomUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Unity activity that also receives download lifecycle events from DownloadListController and DRM
 * URL results from PlayerFragment. All its state lives in fields set up in onCreate, so none of
 * its methods can be used before onCreate has run.
 */
public class NativeActivity extends CustomUnityPlayerActivity implements DownloadListController.Listener, PlayerFragment.OnDrmUrlCallListener {
    private static final String TAG = "NativeActivity";
    /**
     * Method names on the menu scene object. onPause and onResume call them with an empty message
     * so the Unity side can follow the activity lifecycle.
     */
    private static final String UNITY_START_SCENE_CONTROLLER_ON_PAUSE_CALLBACK = "OnPause";
    private static final String UNITY_START_SCENE_CONTROLLER_ON_RESUME_CALLBACK = "OnResume";

    /**
     * Receives the pause and resume messages, and is the default target that the shorter
     * getPurchasedList overload passes on.
     */
    private static final String UNITY_PURCHASED_LIST_CONTROLLER_NAME = "MenuSceneController";

    private static final String UNITY_PLAYER_SCENE_CONTROLLER_NAME = "PlayerSceneController";
    /**
     * Method name invoked on whatever game object name onDrmUrlCalled receives, with the streaming
     * URL as its message.
     */
    private static final String UNITY_PLAYER_SCENE_CONTROLLER_DRM_URL_CALLBACK = "DrmUrl";

    /**
     * Holds one PurchasedListControllerV2 per PurchasedListControllerV2.Type. Every list, expiry
     * and marking method picks its controller through getContentListController.
     */
    private PurchasedListControllerV2Array mPurchasedListControllerV2Array;
    private DownloadListController mDownloadListController;
    private ResumePositionManager mResumePositionManager;
    private AudioManager mAudioManager;
    private UserInfo userInfo;
    private MonthlyStatusApi mMonthlyStatusApi;
    private StreamingUrlApi mStreamingUrlApi;
    private RecommendViewTypeApi mRecommendViewTypeApi;
    /**
     * Used only for download URLs. The streaming requests go through
     * mStreamingContentInfoController, and setExploitId gives both objects the same member id.
     */
    private ContentInfoController mDownloadContentInfoController;
    private ContentInfoController mStreamingContentInfoController;
    private AppNoticeApi mAppNoticeApi;
    private AppMaintenanceApi mAppMaintenanceApi;
    private PurchasedMovieDetailApi mPurchasedMovieDetailApi;
    private MovieDetailApi mMovieDetailApi;
    private PlayHistoryApi mPlayHistoryApi;
    private ActressListController mActressListController;
    private SeriesListController mSeriesListController;
    private MonthlyListController mMonthlyListController;
    private BookmarkListController mBookmarkListController;
    private PlayerFragment mPlayerFragment;
    /**
     * Null until setExploitId is called. The monthly, marking and play-history requests read it at
     * call time, so they send null if it has not been set.
     */
    private String mExploitId;
    /**
     * Holds a "yyyy-MM-dd HH:mm:ss" string taken from the server, or from the device clock when
     * the server call fails. It stays empty until updateCurrentTimeFromServer finishes, and every
     * expiry and reservation check compares against it.
     */
    private String mCurrentTime = "";

    /**
     * Bound to the main looper, so the retry runnable runs on the UI thread. onResume posts it and
     * onPause removes it.
     */
    private Handler mRetryDownloadHandler = new Handler(Looper.getMainLooper());
    private Runnable mRetryDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            // A download is restarted only when all three hold: no task is running in the
            // controller, a network is connected, and some entity is still marked DOWNLOADING. Any
            // other case just waits for the next tick.
            boolean isRunningDownloadTask = mDownloadListController.getDownloadTaskCount() > 0;
            DownloadContentEntity entity = mDownloadListController.getFirstDownloadingEntity();
            if (!isRunningDownloadTask && isNetworkAvaiable() && entity != null) {
                execDownloadQueueFromCache(entity);

            }
            // 5秒ごとに再チェックする
            mRetryDownloadHandler.postDelayed(this, 5000);
        }
    };

    private boolean mIsDownloadError = false;

    /**
     * Serializable record of one queued request. It holds the content id, a kind (MONTHLY = 1,
     * PURCHASED = 2, default PURCHASED) and the request JSON.
     */
    private class DownloadQueueData implements Serializable
    {
        public static final int MONTHLY = 1;
        public static final int PURCHASED = 2;

        String id;
        int type = PURCHASED;
        String dlParamsJson;
    }

    /**
     * true selects the _2D list and false selects the VR list. The same flag is what callers pass
     * as isShowDayExpire, and the returned list is indexed by the Unity-side list number.
     */
    private List<GetListEntityContentsV2> getContentList(boolean is2dContent) {
        PurchasedListControllerV2.Type type = PurchasedListControllerV2.Type._2D;
        if (!is2dContent) {
            type = PurchasedListControllerV2.Type.VR;
        }

        PurchasedListControllerV2 controller = mPurchasedListControllerV2Array.getContentListController(type);

        return controller.getContentList();
    }


    /**
     * The controller takes the part number before the bitrate, so the argument order differs from
     * this signature.
     */
    private DownloadContentEntity getDownloadContentEntity(String contentId, int partNo, String bitrate) {
        return mDownloadListController.getDownloadContentEntity(contentId, partNo, bitrate);
    }

    /**
     * Starts the first QUEUED entity when the selected storage has room for one part. The free
     * space is in MB (bytes / 1024 / 1024). For example, fileSize 6000 with partTotal 3 needs 2000
     * MB free, so 1500 MB free leaves the entry waiting. onDownloadSuccess and onDownloadCancel
     * call this, which chains the queue one download at a time.
     */
    private void execDownloadQueue() {
        DownloadContentEntity entity = mDownloadListController.getFirstDownloadQueueEntity();
        if(entity == null) {
            return;
        }
        DownloadRequestFactory.DownloadRequestParams dlParams = DownloadRequestFactory.requestParamsFromDownloadContentEntity(entity);
            // getDownloadPathState returns true for external storage, so the free space is
            // measured where the file will be written.
            long availableSize = getDownloadPathState() ? getExternalAvailableSize() : getInternalAvailableSize();
            availableSize = availableSize / 1024 / 1024;

            // A size of zero or less means the size is not known yet. fixDownloadEntitiesFileSize
            // fills it in, and until then the entry is skipped rather than checked against free
            // space.
            if (entity.fileSize <= 0) {
                return;
            }
            // 空き容量(MB)が1パート分に満たなければ中止
            int partTotal = entity.partTotal <= 0 ? 1 : entity.partTotal;
            if (availableSize < entity.fileSize / partTotal) {
                return;
            }

        // The params are rebuilt from the entity and sent down the matching path. An entity whose
        // downloadType is neither PURCHASED nor MONTHLY starts nothing.
        String dlParamsJson = new Gson().toJson(dlParams);
        if(Objects.equals(entity.downloadType, DownloadContentEntity.DownloadType.PURCHASED.getString())) {
            downloadVideoContent(dlParamsJson);

        } else if(Objects.equals(entity.downloadType, DownloadContentEntity.DownloadType.MONTHLY.getString())) {
            downloadCallMonthlyVideo(dlParamsJson);

        }
    }

    /**
     * Takes the first QUEUED entity. When there is none, the overload below receives null and does
     * nothing.
     */
    private void execDownloadQueueFromCache() {
        DownloadContentEntity entity = mDownloadListController.getFirstDownloadQueueEntity();
        execDownloadQueueFromCache(entity);
    }

    /**
     * Replays a download from the JSON that downloadVideoContent or downloadCallMonthlyVideo
     * saved, not from the entity fields. It applies the same one-part space check as
     * execDownloadQueue. If both keys exist the purchased path wins, and if neither exists nothing
     * starts.
     */
    private void execDownloadQueueFromCache(DownloadContentEntity entity) {
        int partTotal;
        if(entity != null) {
            long availableSize = getDownloadPathState() ? getExternalAvailableSize() : getInternalAvailableSize();
            availableSize = availableSize / 1024 / 1024;
            if (entity.fileSize <= 0) {
                return;
            }
            // 空き容量(MB)が1パート分に満たなければ中止
            partTotal = entity.partTotal <= 0 ? 1 : entity.partTotal;
            if (availableSize < entity.fileSize / partTotal) {
                return;
            }

            // These key formats must match the ones the two download methods write, or saved
            // requests can never be replayed.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            final String purchasedKey = entity.contentId + "_purchased";
            final String monthlyKey = entity.contentId + "_monthly";
            String purchasedParamsJson = sharedPreferences.getString(purchasedKey, null);
            String monthlyParamsJson = sharedPreferences.getString(monthlyKey, null);

            if(purchasedParamsJson != null) {
                downloadVideoContent(purchasedParamsJson);
            } else if(monthlyParamsJson != null) {
                downloadCallMonthlyVideo(monthlyParamsJson);
            }
        }
    }

    public long getQueuedAndDownloadingFileSize() {
        return mDownloadListController.getQueuedAndDownloadingFileSize();
    }

    private void cancelPurchasedList() {
        mPurchasedListControllerV2Array.cancelConnectGetListAll();
    }

    /**
     * Reports false when there is no active network at all, and otherwise whether the active
     * network is connected.
     */
    private boolean isNetworkAvaiable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        else {
            return false;
        }
    }

    /**
     * Runs from onCreate in two passes over every stored row. The first pass renames files whose
     * extension differs from fileType. The second pass normalises statuses, so that rows left as
     * DOWNLOADING wait in the queue again and the queue and retry logic can pick them up.
     */
    private void fixDownloadEntitiesFileName() {
        /*
         * ダウンロードエンティティのファイル名の修正
         * 拡張子がfileTypeと一致しないファイルをリネームする
         */
        DownloadContentsDao downloadContentsDao = new DownloadContentsDao(NativeApplication.getInstance());
        List<DownloadContentEntity> entities = downloadContentsDao.findAll();
        for (DownloadContentEntity entity : entities) {
            int index = entity.fileName.lastIndexOf("."); // 最後のドットの位置（なければ-1）
            // With no dot, index is -1 and the whole name is taken. For example, "movie.mp4"
            // yields "mp4" and is left alone when fileType is "mp4", while "movie" yields "movie"
            // and gets renamed.
            String currentLastExtension = entity.fileName.substring(index + 1);
            if (!currentLastExtension.equals(entity.fileType)) {
                File invalidFile = new File(entity.dirPath, entity.fileName);

                int extensionIndex = entity.fileName.lastIndexOf('.');
                // For example, "movie.tmp" with fileType "mp4" becomes "movie.mp4" in the same
                // directory, and so does "movie" without a dot.
                String fixedFileName = entity.fileName.substring(0, extensionIndex < 0 ? entity.fileName.length() : extensionIndex) + "." + entity.fileType;
                File validFile = new File(entity.dirPath, fixedFileName);
                // The row becomes COMPLETED with its new name only if the file exists and the
                // rename succeeds. Otherwise the row is left as it was and is tried again on the
                // next launch.
                if (invalidFile.exists() && invalidFile.renameTo(validFile)) {
                    entity.status = DownloadContentEntity.Status.COMPLETED.getInt();
                    entity.fileName = fixedFileName;
                    downloadContentsDao.update(entity);
                }
            }
        }

        /*
         * ダウンロードステータスの修正
         * ステータス-1はCOMPLETEDに、DOWNLOADINGはQUEUEDに戻す
         */
        entities = downloadContentsDao.findAll();
        // The rows are read again because the first pass may have written new names and statuses,
        // and the objects from the first list would not reflect that.
        for (DownloadContentEntity entity : entities) {
            // A raw status of -1 is counted as finished. Both checks run on the same row, so a row
            // that was -1 is not then requeued.
            if (entity.status == -1) {
                entity.status = DownloadContentEntity.Status.COMPLETED.getInt();
                downloadContentsDao.update(entity);
            }
            if (entity.status == DownloadContentEntity.Status.DOWNLOADING.getInt()) {
                entity.status = DownloadContentEntity.Status.QUEUED.getInt();
                downloadContentsDao.update(entity);
            }
        }
    }

    /**
     * Fills in size data only for QUEUED or DOWNLOADING rows whose fileSize is still zero or less.
     * It first completes blank fields from the saved request JSON and writes once, then asks the
     * detail API for the device's delivery pattern. From the pattern entry whose quality equals
     * the row's bitrate, it takes fileSize and partTotal.
     */
    private void fixDownloadEntitiesFileSize(final DownloadContentsDao downloadContentsDao, final DownloadContentEntity entity, SharedPreferences sharedPreferences) {
        if (entity.fileSize > 0) {
            return;
        }
        if (entity.status != DownloadContentEntity.Status.QUEUED.getInt() && entity.status != DownloadContentEntity.Status.DOWNLOADING.getInt()) {
            return;
        }

        Gson gson = new Gson();
        String purchasedKey = entity.contentId + "_purchased";
        String monthlyKey = entity.contentId + "_monthly";
        String downloadParamsJson = sharedPreferences.getString(purchasedKey, null);
        String callMonthlyDownloadParamsJson = sharedPreferences.getString(monthlyKey, null);
        // Collects every blank-field change so the row is written at most once before the network
        // call.
        boolean needUpdate = false;

        DownloadRequestFactory.DownloadRequestParams dlParams;
        if (downloadParamsJson != null) {
            dlParams = gson.fromJson(downloadParamsJson, DownloadRequestFactory.DownloadRequestParams.class);
            if (dlParams != null) {
                // Only null or empty fields are filled. Values already stored always win over the
                // saved JSON.
                if (entity.downloadType == null || entity.downloadType.equals("")) {
                    entity.downloadType = DownloadContentEntity.DownloadType.PURCHASED.getString();
                    needUpdate = true;
                }
                if (entity.shopName == null || entity.shopName.equals("")) {
                    entity.shopName = dlParams.shopName;
                    needUpdate = true;
                }
                if (entity.productId == null || entity.productId.equals("")) {
                    entity.productId = dlParams.productId;
                    needUpdate = true;
                }
                if (entity.myLibraryId == null || entity.myLibraryId.equals("")) {
                    entity.myLibraryId = dlParams.myLibraryId;
                    needUpdate = true;
                }
            }
        } else if (callMonthlyDownloadParamsJson != null) {
            dlParams = gson.fromJson(callMonthlyDownloadParamsJson, DownloadRequestFactory.DownloadRequestParams.class);
            if (dlParams != null) {
                if (entity.downloadType == null || entity.downloadType.equals("")) {
                    entity.downloadType = DownloadContentEntity.DownloadType.MONTHLY.getString();
                    needUpdate = true;
                }
                if (entity.contentId == null || entity.contentId.equals("")) {
                    entity.contentId = dlParams.contentId;
                    needUpdate = true;
                }
            }
        }

        if (needUpdate) {
            downloadContentsDao.update(entity);
        }

        // Branches on downloadType after it may have been filled above. A row that still has
        // neither type gets no request, and its size stays unknown.
        if (Objects.equals(entity.downloadType, DownloadContentEntity.DownloadType.PURCHASED.getString())) {
            mPurchasedMovieDetailApi.connectGetData(false, entity.shopName, entity.productId,
                    entity.myLibraryId, new PurchasedMovieDetailApi.Listener() {
                        @Override
                        public void onResponse(GetPurchasedMovieDetailEntity entityResp) {
                            List<GetPurchasedMovieDetailEntity.Data.VrDeliveryPattern.Contents.Download> patternList = GetVrPattern(entityResp);
                            if (patternList != null) {
                                for (GetPurchasedMovieDetailEntity.Data.VrDeliveryPattern.Contents.Download vrPattern : patternList) {
                                    // The first pattern whose quality equals the bitrate wins. If
                                    // no pattern matches, fileSize stays at zero or less, so
                                    // execDownloadQueue keeps skipping the row and the next
                                    // setExploitId call retries.
                                    if (Objects.equals(entity.bitrate, vrPattern.quality)) {
                                        entity.fileSize = vrPattern.fileSize;
                                        // The purchased response names the part count "part",
                                        // while the monthly response below names it "parts".
                                        entity.partTotal = vrPattern.part;
                                        downloadContentsDao.update(entity);
                                        break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String err) {
                            // 失敗回数をインクリメントとdbアップデート
                            entity.failedCount += 1;
                            downloadContentsDao.update(entity);
                        }
                    });

        } else if (Objects.equals(entity.downloadType, DownloadContentEntity.DownloadType.MONTHLY.getString())) {
            // Monthly rows use the public movie detail keyed by contentId, not the purchased
            // detail with shop, product and library ids.
            mMovieDetailApi.connectGetData(entity.contentId, new MovieDetailApi.Listener() {
                @Override
                public void onResponse(GetMovieDetailEntity entityResp) {
                    // デバイスに合わせた配信パターンからファイル容量を取得
                    List<GetMovieDetailEntity.Data.VrDeliveryPattern.Contents.Download> patternList = GetVrPattern(entityResp);
                    if (patternList != null) {
                        for (GetMovieDetailEntity.Data.VrDeliveryPattern.Contents.Download vrPattern : patternList) {
                            if (Objects.equals(entity.bitrate, vrPattern.quality)) {
                                entity.fileSize = vrPattern.fileSize;
                                entity.partTotal = vrPattern.parts;
                                downloadContentsDao.update(entity);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onFailed(DmmApiError dmmApiError) {
                    // 失敗回数をインクリメントとdbアップデート
                    entity.failedCount += 1;
                    downloadContentsDao.update(entity);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    // 失敗回数をインクリメントとdbアップデート
                    entity.failedCount += 1;
                    downloadContentsDao.update(entity);
                }
            });
        }
    }

    /**
     * The request is sent only for COMPLETED rows whose recommendViewType is null or empty, so
     * rows that already have a value never cost a network call.
     */
    private void fixRecommendedViewType(final DownloadContentsDao downloadContentsDao, final DownloadContentEntity entity, Context context, final String vrAppliType) {
        // ダウンロード完了ステータスかつ、recommendedViewingTypeが空のもの
        // 該当すれば、GetRecommendedViewingTypeを実行して取得したものをdbアップデート
        if (entity.status != DownloadContentEntity.Status.COMPLETED.getInt()){
            return;
        }
        if (entity.recommendViewType != null && !entity.recommendViewType.isEmpty()) {
            return;
        }
        // Raw map keys become the request parameters "product_id" and "vr_appli_type".
        Map params = new HashMap();
        params.put("product_id", entity.productId);
        params.put("vr_appli_type", vrAppliType);
        GetRecommendedViewingTypeConnection<GetRecommendViewTypeEntity> connection = new GetRecommendedViewingTypeConnection<GetRecommendViewTypeEntity>(context, params, GetRecommendViewTypeEntity.class, new DmmListener<GetRecommendViewTypeEntity>() {
            @Override
            public void onResponse(GetRecommendViewTypeEntity response) {
                String recommendedViewingType = response.data.recommendedViewingType;
                // A null type in the response leaves the row untouched, so the next fixEntities
                // run asks again.
                if (recommendedViewingType != null) {
                    entity.recommendViewType = recommendedViewingType;
                    entity.status = DownloadContentEntity.Status.COMPLETED.getInt();
                    downloadContentsDao.update(entity);
                }
            }

            // Errors are only logged or recorded to Crashlytics; the row is not changed, so it is
            // retried on the next run.
            @Override
            public void onErrorResponse(DmmApiError error) {
                FirebaseCrashlytics.getInstance().log(error.getErrorMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        });
        connection.connection(false);
    }

    /**
     * Runs both repairs on every stored row. setExploitId calls it after the member id has been
     * set on mPurchasedMovieDetailApi, so the purchased detail requests inside carry that id.
     */
    private void fixEntities() {
        NativeApplication app = NativeApplication.getInstance();

        String vrAppliType = app.getVrAppliType();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        // エンティティを検査し不足があれば補完する

        DownloadContentsDao downloadContentsDao = new DownloadContentsDao(NativeApplication.getInstance());
        List<DownloadContentEntity> entities = downloadContentsDao.findAll();
        for (final DownloadContentEntity entity : entities) {
            // Both calls receive the same entity object, and their asynchronous callbacks may
            // update it later in either order.
            fixDownloadEntitiesFileSize(downloadContentsDao, entity, sharedPreferences);
            fixRecommendedViewType(downloadContentsDao, entity, app, vrAppliType);
        }
    }

    /**
     * Sets every row's failed count to zero in one DAO call during onCreate, so counts restart
     * from zero on each launch.
     */
    private void resetFailedCount() {
        DownloadContentsDao dao = new DownloadContentsDao(NativeApplication.getInstance());
        dao.updateFailedCountZero();
    }

    /**
     * Looks only at the direct children of mUnityPlayer and marks each SurfaceView as secure.
     * Nested views are not reached, and a null player does nothing.
     */
    private void setSecureView() {
        if (mUnityPlayer != null) {
            for (int i = 0, l = mUnityPlayer.getChildCount(); i < l; i++) {
                View child = mUnityPlayer.getChildAt(i);
                if (child instanceof SurfaceView) {
                    ((SurfaceView) child).setSecure(true);
                }
            }
        }
    }

    /**
     * Moves the current stream volume down by one step and plays the feedback sound; volumeUp
     * mirrors it upward.
     */
    private void volumeDown() {
        mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
    }

    private void volumeUp() {
        mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * FLAG_SECURE is cleared and then set before super.onCreate, so the window is secure from the
     * moment the Unity content appears.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // キャプチャ制御
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        // Unityの描画用SurfaceViewにもセキュア設定を行う
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Runs after super.onCreate and tests mUnityPlayer for null, so it does nothing when
            // no player view exists yet.
            setSecureView();
        }

        // WebView remote debugging is turned on only on Android 4.4 or later, and only when the
        // app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Every collaborator is created once here and kept for the life of the activity. Methods
        // that use them will fail if called before this point.
        mPurchasedListControllerV2Array = new PurchasedListControllerV2Array();

        mDownloadListController = new DownloadListController(this);

        mResumePositionManager = new ResumePositionManager();

        mMonthlyStatusApi = new MonthlyStatusApi();

        mStreamingUrlApi = new StreamingUrlApi();

        mRecommendViewTypeApi = new RecommendViewTypeApi();

        mAppNoticeApi = new AppNoticeApi();

        mAppMaintenanceApi = new AppMaintenanceApi();

        mPurchasedMovieDetailApi = new PurchasedMovieDetailApi();

        mMovieDetailApi = new MovieDetailApi();

        mPlayHistoryApi = new PlayHistoryApi();

        mActressListController = new ActressListController();

        mSeriesListController = new SeriesListController();

        mDownloadContentInfoController = new ContentInfoController();

        mStreamingContentInfoController = new ContentInfoController();

        mMonthlyListController = new MonthlyListController();

        mBookmarkListController = new BookmarkListController();

        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // ユーザー情報取得
        userInfo = new UserInfo(this);

        // ダウンロードエンティティの内容を修正
        fixDownloadEntitiesFileName();

        // Runs after the file-name and status repair, so the queue and the retry loop start from
        // consistent rows with zero failures.
        resetFailedCount();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sent before the retry loop starts, with an empty message, to the menu scene object.
        UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_START_SCENE_CONTROLLER_ON_RESUME_CALLBACK, "");

        // ダウンロードの再試行チェックを始める
        mRetryDownloadHandler.post(mRetryDownloadRunnable);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_START_SCENE_CONTROLLER_ON_PAUSE_CALLBACK, "");

        // Stops the five-second loop while the activity is paused, so no downloads restart in the
        // background from here.
        mRetryDownloadHandler.removeCallbacks(mRetryDownloadRunnable);
    }

    /**
     * 16進のコードポイント表記を区切って文字列に変換する
     */
    private String convertToOriginal(String escapedText) {
        String[] inputSplit = escapedText.split("\\\\u"); // 最初は文字ではない
        int[] codePoints = new int[inputSplit.length - 1];
        for (int i = 0; i < codePoints.length; i++)
            codePoints[i] = Integer.parseInt(inputSplit[i + 1], 16);
        return new String(codePoints, 0, codePoints.length);
    }

    private void cancelDownloadVideoAll() {
        mDownloadListController.cancelDownloadVideoAll();
    }

    public void cancelDownloadVideo(String contentId, String bitrate, int partNo) {
        mDownloadListController.cancelDownloadVideo(contentId, bitrate, partNo);
    }

    /**
     * The setting value 1 means external storage; putDownloadPathState writes 1 or 0.
     */
    public boolean getDownloadPathState() {
        int SAVE_EXTERNAL = 1;
        return DownloadSettingEntity.getInstance(getApplicationContext()).getSavePathState() == SAVE_EXTERNAL;
    }

    /**
     * Counts tasks in the DownloadClient singleton. isRunningDownloadTask counts status map
     * entries instead, and that count also includes requests still waiting for their URL.
     */
    public int getDownloadTaskSize() {
        return DownloadClient.getInstance(this).getTaskCount();
    }

    /**
     * Purchased download flow: save the JSON, check the network, fetch the purchased detail for
     * pastDlFlag, request the download content info, and pass its "normal" redirect URL to the
     * controller. The JSON is saved before the network check, so the retry loop can replay the
     * request once a connection is back.
     */
    public void downloadVideoContent(String downloadParamsJson) {
        Gson gson = new Gson();
        final DownloadRequestFactory.DownloadRequestParams dlParams
                = gson.fromJson(downloadParamsJson, DownloadRequestFactory.DownloadRequestParams.class);
        // Always set to PURCHASED here, whatever the JSON said.
        dlParams.downloadType = DownloadContentEntity.DownloadType.PURCHASED.getString();
        // キャッシュから再実行できるようパラメータを保存する
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // There is one saved entry per content id and kind, so a later request for the same
        // content overwrites the earlier JSON.
        final String key = dlParams.contentId + "_purchased";
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, downloadParamsJson);
        editor.apply();

        if(!isNetworkAvaiable()) {
            return;
        }

        mPurchasedMovieDetailApi.connectGetData(false, dlParams.shopName, dlParams.productId, dlParams.myLibraryId, new PurchasedMovieDetailApi.Listener() {

            @Override
            public void onResponse(GetPurchasedMovieDetailEntity entity) {
                dlParams.isPast = entity.data.pastDlFlag;

                ContentInfoApi.Params params = new ContentInfoApi.Params();

                params.productId = dlParams.productId;
                params.parentProductId = dlParams.productId;
                params.transferType = "download";
                params.quality = dlParams.quality.toLowerCase(Locale.US);
                params.part = dlParams.dlPartNo();
                params.shop = dlParams.shopName;
                params.isPast = dlParams.isPast;

                // Registered before the content info request, so isRunningDownloadTask already
                // reports true while the URL is being fetched.
                mDownloadListController.setStatusMap(dlParams.contentId, dlParams.quality, dlParams.partNo);
                mDownloadContentInfoController.connectGetData(params, false, new ContentInfoApi.Listener() {

                    @Override
                    public void onResponse(ContentInfoApi.Params params, GetContentInfoEntity entity) {
                        final String downloadUrl = entity.data.contentInfo.get("normal").redirect;
                        mDownloadListController.downloadVideoContent(downloadUrl, dlParams, dlParams.quality, dlParams.partNo);
                    }

                    @Override
                    public void onError(String errorType) {
                        // The status map entry is removed on this inner error because it was added
                        // just above. The outer onError only notifies, since nothing was
                        // registered yet at that point.
                        mDownloadListController.removeStatusMap(dlParams.contentId, dlParams.quality, dlParams.partNo);

                        mDownloadListController.notifyDownloadError(dlParams.contentId, dlParams.quality, dlParams.partNo);
                    }
                });
            }

            @Override
            public void onError(String errorType) {
                mDownloadListController.notifyDownloadError(dlParams.contentId, dlParams.quality, dlParams.partNo);
            }
        });
    }

    @Override
    public void onDownloadStart(String statusMapKey) {
        // notify download status was DOWNLOADING.
        mDownloadListController.updateDownloadStatusFromStatusMapKey(statusMapKey, DownloadContentEntity.Status.DOWNLOADING);
    }

    @Override
    public void onDownloadSuccess(String statusMapKey) {
        // A finished download starts the next QUEUED entry, which keeps the queue moving one item
        // at a time.
        execDownloadQueue();
    }

    @Override
    public void onDownloadCancel(String statusMapKey) {
        // notify download status was CANCEL.
        mDownloadListController.deleteDownloadFromStatusMapKey(statusMapKey);

        execDownloadQueue();
    }

    /**
     * Nothing is started from here. Only success and cancel advance the queue, and the retry loop
     * re-checks DOWNLOADING rows.
     */
    @Override
    public void onDownloadError(String statusMapKey, String errorType) {
    }

    /**
     * Monthly download flow. Unlike the purchased flow, it sends the quality unchanged, does no
     * detail lookup, and calls MonthlyCallContentInfoApi directly with the member id. The JSON is
     * still saved before the network check so the retry loop can replay it.
     */
    public void downloadCallMonthlyVideo(String downloadParamsJson) {
        Gson gson = new Gson();
        final DownloadRequestFactory.DownloadRequestParams dlParams
                = gson.fromJson(downloadParamsJson, DownloadRequestFactory.DownloadRequestParams.class);
        dlParams.downloadType = DownloadContentEntity.DownloadType.MONTHLY.getString();
        MonthlyCallContentInfoApi.Params params = new MonthlyCallContentInfoApi.Params();
        params.productId = dlParams.productId;
        params.transferType = "download";
        params.quality = dlParams.quality;
        params.part = dlParams.dlPartNo();
        // キャッシュから再実行できるようパラメータを保存する
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String key = dlParams.contentId + "_monthly";
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, downloadParamsJson);
        editor.apply();

        if(!isNetworkAvaiable()) {
            return;
        }

        // Registered before the request starts, and removed only on error; on success the
        // controller keeps it while the file downloads.
        mDownloadListController.setStatusMap(dlParams.contentId, dlParams.quality, dlParams.partNo);

        MonthlyCallContentInfoApi monthlyCallContentInfoApi = new MonthlyCallContentInfoApi(new MonthlyCallContentInfoApi.Listener() {
            @Override
            public void onResponse(MonthlyCallContentInfoApi.Params params, GetMonthlyCallContentInfoEntity entity) {
                String url = entity.data.contentInfo.get("normal").redirect;

                mDownloadListController.downloadVideoContent(url, dlParams, dlParams.quality, dlParams.partNo);
            }

            @Override
            public void onError(String errorMessage) {
                mDownloadListController.removeStatusMap(dlParams.contentId, dlParams.quality, dlParams.partNo);

                mDownloadListController.notifyDownloadError(dlParams.contentId, dlParams.quality, dlParams.partNo);
            }
        });

        // mExploitId must already be set through setExploitId, otherwise the request goes out with
        // a null member id.
        monthlyCallContentInfoApi.setMemberId(mExploitId);
        monthlyCallContentInfoApi.setParams(params);
        monthlyCallContentInfoApi.connectGetData();
    }

    public boolean getIsDownLoaded(String contentId, String bitrate, int partNo) {
        // The controller takes the part number before the bitrate, hence the swapped order.
        return mDownloadListController.getIsDownLoaded(contentId, partNo, bitrate);
    }

    public boolean getIsDownloading(String contentId, String bitrate, int partNo) {
        return mDownloadListController.getIsDownloading(contentId, bitrate, partNo);
    }

    /**
     * Reads the row straight from the database with a new DAO each call. It is true only when a
     * row exists and its status is QUEUED.
     */
    public boolean getIsQueued(String contentId, String bitrate, int partNo) {
        DownloadContentsDao dao = new DownloadContentsDao(NativeApplication.getInstance());
        DownloadContentEntity entity = dao.fetch(contentId, bitrate, partNo);

        return entity != null && entity.status == DownloadContentEntity.Status.QUEUED.getInt();
    }

    public String downloadExpiredString(String productId) {
        return mDownloadListController.getExpiredString(productId);
    }

    public String downloadContentAllJson() {
        return mDownloadListController.downloadContentAllJson();
    }

    public String downloadContentJson(String fileName) {
        return mDownloadListController.downloadContentJson(fileName);
    }

    public String downloadContentJson(String contentId, String bitrate, int partNo) {
        return mDownloadListController.downloadContentJson(contentId, partNo, bitrate);
    }

    public String downloadLicenseExpired(String productId) {
        // The result depends on mCurrentTime, so it is meaningful only after
        // updateCurrentTimeFromServer has finished.
        return mDownloadListController.downloadLicenseExpired(mCurrentTime, productId);
    }

    public String downloadLicense(String productId) {
        String downloadContentLicense = mDownloadListController.downloadLicense(productId);
        return downloadContentLicense;
    }

    public long getInternalTotalSize() {
        String path = StorageUtil.getInternalStoragePath(this);
        return StorageUtil.getTotalSize(path);
    }

    // ストレージ情報
    public String downloadStorage(String fileName) {
        return mDownloadListController.downloadStorage(fileName);
    }

    public long getInternalAvailableSize() {
        String path = StorageUtil.getInternalStoragePath(this);
        // execDownloadQueue turns the value from this method and getExternalAvailableSize into MB
        // by dividing by 1024 twice.
        return StorageUtil.getAvailableSize(path);
    }

    public boolean getIsExistDownloadFile(String downloadFilePath) {
        return new File(downloadFilePath).exists();
    }

    public long getExternalTotalSize() {
        String path = StorageUtil.getExternalStoragePath(this);
        return StorageUtil.getTotalSize(path);
    }

    public long getExternalAvailableSize() {
        String path = StorageUtil.getExternalStoragePath(this);
        return StorageUtil.getAvailableSize(path);
    }

    public boolean isMountedExternalStorage() {
        // Counts the SD card files directories StorageUtil finds; external storage is mounted when
        // there is at least one.
        int numberOfSdCard = StorageUtil.getSdCardFilesDirPathListForLollipop(this).size();
        return numberOfSdCard > 0;
    }

    public boolean deleteDownload(String fileName) {
        return mDownloadListController.deleteDownload(fileName);
    }

    /**
     * Chooses the download pattern list for the current device type from the movie detail. Any
     * type not listed uses the default case. The result is null when the entity or any link down
     * to the download list is missing, and callers must test for that.
     */
    private List<GetMovieDetailEntity.Data.VrDeliveryPattern.Contents.Download> GetVrPattern(final GetMovieDetailEntity entity){

        List<GetMovieDetailEntity.Data.VrDeliveryPattern.Contents.Download> downloadList = null;

        switch (NativeApplication.getInstance().getDeviceType()) {

            case OCULUS_GO:
                if (entity != null && entity.data != null && entity.data.vrRatePattern != null && entity.data.vrRatePattern.oculusgoVr != null  && entity.data.vrRatePattern.oculusgoVr.download != null) {
                    downloadList = entity.data.vrRatePattern.oculusgoVr.download;
                }
                break;

            case OCULUS_QUEST:
                if (entity != null && entity.data != null && entity.data.vrRatePattern != null && entity.data.vrRatePattern.oculusquestVr != null && entity.data.vrRatePattern.oculusquestVr.download != null) {
                    downloadList = entity.data.vrRatePattern.oculusquestVr.download;
                }
                break;

            case OCULUS_QUEST2:
                if (entity != null && entity.data != null && entity.data.vrRatePattern != null && entity.data.vrRatePattern.oculusquest2Vr != null && entity.data.vrRatePattern.oculusquest2Vr.download != null) {
                    downloadList = entity.data.vrRatePattern.oculusquest2Vr.download;
                }
                break;

            case XPERIA_VR:
                if (entity != null && entity.data != null && entity.data.vrRatePattern != null && entity.data.vrRatePattern.xperiaVr != null && entity.data.vrRatePattern.xperiaVr.download != null) {
                    downloadList = entity.data.vrRatePattern.xperiaVr.download;
                }
                break;

            default:
                if (entity != null && entity.data != null && entity.data.vrRatePattern != null && entity.data.vrRatePattern.oculusgearVr != null && entity.data.vrRatePattern.oculusgearVr.download != null) {
                    downloadList = entity.data.vrRatePattern.oculusgearVr.download;
                }
                break;
        }

        return downloadList;
    }

    /**
     * Same device-type choice for the purchased detail response. The download list itself is not
     * tested, but the outcome is the same: null when it is absent.
     */
    private List<GetPurchasedMovieDetailEntity.Data.VrDeliveryPattern.Contents.Download> GetVrPattern(final GetPurchasedMovieDetailEntity entity){

        List<GetPurchasedMovieDetailEntity.Data.VrDeliveryPattern.Contents.Download> downloadList = null;

        switch (NativeApplication.getInstance().getDeviceType()) {

            case OCULUS_GO:
                if (entity != null && entity.data != null && entity.data.vrRatePattern != null && entity.data.vrRatePattern.oculusgoVr != null) {
                    downloadList = entity.data.vrRatePattern.oculusgoVr.download;
                }
                break;

            case OCULUS_QUEST:
                if (entity != null && entity.data != null && entity.data.vrRatePattern != null && entity.data.vrRatePattern.oculusquestVr != null) {
                    downloadList = entity.data.vrRatePattern.oculusquestVr.download;
                }
                break;

            case OCULUS_QUEST2:
                if (entity != null && entity.data != null && entity.data.vrRatePattern != null && entity.data.vrRatePattern.oculusquest2Vr != null) {
                    downloadList = entity.data.vrRatePattern.oculusquest2Vr.download;
                }
                break;

            case XPERIA_VR:
                if (entity != null && entity.data != null && entity.data.vrRatePattern != null && entity.data.vrRatePattern.xperiaVr != null) {
                    downloadList = entity.data.vrRatePattern.xperiaVr.download;
                }
                break;

            default:
                if (entity != null && entity.data != null && entity.data.vrRatePattern != null && entity.data.vrRatePattern.oculusgearVr != null) {
                    downloadList = entity.data.vrRatePattern.oculusgearVr.download;
                }
                break;
        }

        return downloadList;
    }

    public void clearAccessToken() {
        userInfo.clearAccessToken();
    }

    public void setUserId(String userId) {
        userInfo.setUserId(userId);
    }

    public String getUserId_2() {
        return userInfo.getUserId();
    }

    /**
     * true checks the _2D list by day and false checks the VR list; listNumber must be a valid
     * index into that list. It returns a resource string when the item has expired, or "" when it
     * has not.
     */
    public String isContentsExpired(boolean isShowDayExpire, boolean isForceStreamingPlay, int listNumber) {
        PurchasedListControllerV2.Type type = PurchasedListControllerV2.Type._2D;

        if (!isShowDayExpire) {
            type = PurchasedListControllerV2.Type.VR;
        }

        PurchasedListControllerV2 controller = mPurchasedListControllerV2Array.getContentListController(type);
        List<GetListEntityContentsV2> listEntityContentsList = controller.getContentList();
        GetListEntityContentsV2 data = listEntityContentsList.get(listNumber);

        if (isShowDayExpire) {
            String expireDateStr = data.contents.streamExpire;
            // "999"は無期限
            if (!expireDateStr.equals("999")) {

                try {
                    DateFormat sdf = TimeUtil.createSdf("yyyy-MM-dd");

                    Date currentTime = sdf.parse(mCurrentTime.split(" ")[0]);
                    Date expireTime = sdf.parse(data.contents.expire);

                    if (currentTime.after(expireTime)) {
                        return getResources().getString(R.string.purchased_format_expiredate);
                    }

                } catch (ParseException e) {
                    // This also covers an empty mCurrentTime, which cannot be parsed and so
                    // reports the item as not expired.
                    return "";
                }
            }
        } else {
            // When both the distribution end and the purchase period have passed, the stronger
            // message is chosen. When only the purchase period has passed, the format message is
            // chosen.
            if (ContentsUtil.isDistributionExpire(data.contents.end, mCurrentTime) && ContentsUtil.isExpire(isForceStreamingPlay, data.transGetListEntityContents(), mCurrentTime)) {
                return getResources().getString(R.string.purchased_expiredate);
            } else if (ContentsUtil.isExpire(isForceStreamingPlay, data.transGetListEntityContents(), mCurrentTime)) {
                return getResources().getString(R.string.purchased_format_expiredate);
            }
        }

        return "";
    }

    /**
     * Uses the same list selection as isContentsExpired. It returns "" unless the reserve flag is
     * set, and otherwise returns the reservation text built against mCurrentTime.
     */
    public String isContentsReserved(boolean isShowDayExpire, int listNumber) {
        PurchasedListControllerV2.Type type = PurchasedListControllerV2.Type._2D;

        if (!isShowDayExpire) {
            type = PurchasedListControllerV2.Type.VR;
        }

        PurchasedListControllerV2 controller = mPurchasedListControllerV2Array.getContentListController(type);


        List<GetListEntityContentsV2> listEntityContentsList = controller.getContentList();
        GetListEntityContentsV2 data = listEntityContentsList.get(listNumber);

        boolean isReserve = data.contents.reserfveFlag;
        if (isReserve) {
            return ContentsUtil.getReservedContentsString(data.transGetListEntityContents(), mCurrentTime);
        }

        return "";
    }

    /**
     * The same two-level result as the VR branch above, but it takes raw end and expire strings
     * instead of a list index.
     */
    public String isContentsExpired(String end, String expire) {
        if (ContentsUtil.isDistributionExpire(end, mCurrentTime) && ContentsUtil.isExpire(expire, mCurrentTime)) {
            return getResources().getString(R.string.purchased_expiredate);
        } else if (ContentsUtil.isExpire(expire, mCurrentTime)) {
            return getResources().getString(R.string.purchased_format_expiredate);
        }
        return "";
    }

    public boolean isVRChContentsReserved(String vrChannel) {
        return ContentsUtil.isVRChReserved(vrChannel, mCurrentTime);
    }

    public void checkMaintenance() {
        mAppMaintenanceApi.connectGetData();
    }

    public void checkInformation() {
        mAppNoticeApi.connectGetData();
    }

    private void useMarkingContentList(boolean isMarking, int type) {
        // The int type is mapped through Type.getType, as in every list method below.
        PurchasedListControllerV2.Type listType = PurchasedListControllerV2.Type.getType(type);

        mPurchasedListControllerV2Array.useMarkingContentList(isMarking, listType);
    }

    private void getPurchasedList(String gameObjectName, int page, int sort, int type, boolean isMarkingData) {
        // The game object name is stored on the shared array, not on one controller, so the most
        // recent caller's name applies to every list type.
        mPurchasedListControllerV2Array.setGameObjectName(gameObjectName);

        PurchasedListControllerV2.Type listType = PurchasedListControllerV2.Type.getType(type);

        PurchasedListControllerV2 controller = mPurchasedListControllerV2Array.getContentListController(listType);

        controller.getListData(page, isMarkingData, PurchasedListApiV2.Sort.getOrder(sort));
    }

    private void getPurchasedList(int page, int sort, int type, boolean isMarkingData) {
        getPurchasedList(UNITY_PURCHASED_LIST_CONTROLLER_NAME, page, sort, type, isMarkingData);
    }

    /**
     * Reads getDefaultContentList, not getContentList, and serialises only the contents part. An
     * index at or past the end returns "" instead of throwing; a negative index is not caught.
     */
    private String getPurchasedVideoDataFromIndex(int index, int type) {
        PurchasedListControllerV2.Type listType = PurchasedListControllerV2.Type.getType(type);

        PurchasedListControllerV2 controller = mPurchasedListControllerV2Array.getContentListController(listType);
        List<GetListEntityContentsV2> listEntityContentsList = controller.getDefaultContentList();

        Gson gson = new Gson();
        return index < listEntityContentsList.size() ? gson.toJson(listEntityContentsList.get(index).contents) : "";
    }

    private void clearBookmarkList(int type) {
        PurchasedListControllerV2.Type listType = PurchasedListControllerV2.Type.getType(type);

        PurchasedListControllerV2 controller = mPurchasedListControllerV2Array.getContentListController(listType);
        controller.clearBookmarkList();
    }

    private void clearPurchasedList(int type) {
        PurchasedListControllerV2.Type listType = PurchasedListControllerV2.Type.getType(type);

        // Clearing is delegated to the array, which owns the controller for that type.
        mPurchasedListControllerV2Array.clearContentListController(listType);
    }

    public void updateRecommendViewTypeForDownloadEntity(final String productId) {
        mRecommendViewTypeApi.connectGetData(productId);
    }

    /**
     * Reads the purchased detail from cache only, so that detail must already have been fetched
     * for this item. Three of its fields are copied onto the converted list entry before the
     * streaming URL request.
     */
    public void getStreaming(String gameObjectName, int listNumber, String qualityGroup, int partNo, boolean isShowDayExpire) {
        GetListEntityContentsV2 data = getContentList(isShowDayExpire).get(listNumber);

        GetPurchasedMovieDetailEntity entity = mPurchasedMovieDetailApi.getFromCache(data.contents.shopName,
                data.contents.productId, String.valueOf(data.contents.mylibraryId));

        String vrAppliType = NativeApplication.getInstance().getVrAppliType();

        // The list entry converted for the streaming API.
        GetListEntityContents listEntity = data.transGetListEntityContents();
        listEntity.contents.pastStFlag = entity.data.pastStFlag;
        listEntity.contents.ratePattern = entity.data.ratePattern;
        listEntity.contents.parentProductId = entity.data.parentProductId;

        mStreamingUrlApi.connectGetData(gameObjectName, listEntity, partNo, vrAppliType, qualityGroup, isShowDayExpire);
    }

    /**
     * Fetches the purchased detail, then requests stream content info. It uses streamProductId as
     * the product and the list item's productId as the parent. The results go to
     * mStreamingContentInfoController, which reports to gameObjectName.
     */
    public void getStreamingContentInfo(String gameObjectName, int listNumber, String bitrate, String qualityGroup, int partNo, boolean isShowDayExpire) {
        GetListEntityContentsV2 data = getContentList(isShowDayExpire).get(listNumber);
        String libraryId = String.valueOf(data.contents.mylibraryId);

        mPurchasedMovieDetailApi.connectGetData(isShowDayExpire, data.contents.shopName, data.contents.productId, libraryId, new PurchasedMovieDetailApi.Listener() {

            @Override
            public void onResponse(GetPurchasedMovieDetailEntity entity) {
                String streamingProductId = entity.data.streamProductId;

                ContentInfoApi.Params params = new ContentInfoApi.Params();
                params.productId = streamingProductId;
                params.parentProductId = data.contents.productId;
                params.transferType = "stream";
                params.quality = bitrate.toLowerCase(Locale.US);

                if (isShowDayExpire) {
                    params.part = partNo;
                } else {
                    // For VR items, a first stream entry with part 0 means the delivery is not
                    // split. For example, partNo 2 is then sent as part 0, and an empty stream
                    // list leaves part at its default.
                    GetListEntityContentsV2.Contents.VrRatePattern.Pattern pattern = data.contents.vrRatePattern.getRatePattern();
                    if (pattern.stream.size() > 0) {
                        // パート分割のない配信はpart=0
                        params.part = pattern.stream.get(0).part > 0 ? partNo : 0;
                    }
                }
                params.shop = data.contents.shopName;

                ContentsUtil.getExpireInfo(data.transGetListEntityContents(), DmmDate.convertDate(mCurrentTime));
                params.isPast = entity.data.pastStFlag;
                // Only the single quality group passed in by the caller is sent.
                params.qualityGroups = Arrays.asList(qualityGroup);

                mStreamingContentInfoController.connectGetData(gameObjectName, isShowDayExpire, params);
            }

            @Override
            public void onError(String errorType) {
                // Only the detail lookup's failure is reported here; content info errors are
                // handled inside the controller.
                UnityPlayer.UnitySendMessage(gameObjectName, "OnContentInfoError", errorType);
            }
        });
    }

    public void saveResumePosition(String contentId, String productId, String title, int partNo, long position) {
        mResumePositionManager.saveResumePosition(contentId, productId, title, partNo, position);
    }

    /**
     * Looks up the item by index in the 2D or VR list and stores the position against its
     * contents.
     */
    public void saveResumePosition(boolean is2dContent, int listNumber, int partNo, long position) {
        GetListEntityContentsV2.Contents contents = getContentList(is2dContent).get(listNumber).contents;
        mResumePositionManager.saveResumePosition(contents, partNo, position);
    }

    /**
     * This overload and getResumePosition(String) key positions by file name, for downloaded files
     * rather than listed items.
     */
    public void saveResumePosition(String fileName, long position) {
        mResumePositionManager.saveResumePosition(fileName, position);
    }

    public long getResumePosition(String contentId, int partNo) {
        return mResumePositionManager.getResumePosition(contentId, partNo);
    }

    public long getResumePosition(String fileName) {
        return mResumePositionManager.getResumePosition(fileName);
    }

    public void getMonthlyStatus(String gameObjectName) {
        mMonthlyStatusApi.connectGetData(gameObjectName);
    }

    public void removeAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Passing null means nobody is told when the removal finishes; flush then writes the
        // cookie store to disk.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    public void getPlayHistory(String gameObjectName, int page) {
        // Sends mExploitId as read at call time.
        mPlayHistoryApi.connectGetData(gameObjectName, mExploitId, page);
    }

    public void getGenreList(String gameObjectName) {
        // A new controller is created on each call, so no earlier genre or maker request is kept
        // or reused.
        GenreListController listController = new GenreListController();
        listController.connectGetData(gameObjectName);
    }

    public void getMakerList(String gameObjectName) {
        MakerListController listController = new MakerListController();
        listController.connectGetData(gameObjectName);
    }

    public void getActressList(String gameObjectName, String initial) {
        ActressListApi.Params params = new ActressListApi.Params();
        params.initial = initial;

        mActressListController.connectGetData(gameObjectName, params);
    }

    public void getSeriesList(String gameObjectName, int page) {
        SeriesListApi.Params params = new SeriesListApi.Params();
        params.page = page;

        mSeriesListController.connectGetData(gameObjectName, params);
    }

    public void getMonthlyList(String gameObjectName, int page, String article, String articleId, int sort) {
        MonthlyListApi.Params params = new MonthlyListApi.Params();

        // article must equal a MonthlyListApi.Article constant name exactly, or valueOf throws
        // IllegalArgumentException.
        params.article = MonthlyListApi.Article.valueOf(article);
        params.articleId = articleId;
        params.sort = MonthlyListApi.Sort.getOrder(sort);
        params.page = page;

        mMonthlyListController.connectGetData(gameObjectName, params);
    }

    public void getMonthlyListCancel() {
        // Cancels through the shared controller, so it only affects requests started by
        // getMonthlyList.
        mMonthlyListController.cancel();
    }

    public void getMovieDetail(String gameObjectName, String productId) {
        mMovieDetailApi.connectGetData(gameObjectName, productId);
    }

    public void getPurchasedMovieDetail(final String gameObjectName, final String shopName, final String productId, final String myLibraryId, boolean isShowDayExpire) {
        // The API takes isShowDayExpire first, before gameObjectName, so the argument order
        // differs from this method.
        mPurchasedMovieDetailApi.connectGetData(isShowDayExpire, gameObjectName, shopName, productId, myLibraryId);
    }

    public void getBookmarkList(String gameObjectName, int page) {
        mBookmarkListController.connectGetData(gameObjectName, page);
    }

    public void postBookmark(String gameObjectName, String productId) {
        mBookmarkListController.post(gameObjectName, productId);
    }

    public void deleteBookmark(String gameObjectName, String productId) {
        mBookmarkListController.delete(gameObjectName, productId);
    }

    public void isExistBookmark(String gameObjectName, String productId) {
        mBookmarkListController.isExist(gameObjectName, productId);
    }

    /**
     * Returns "" when the package lookup fails; the exception is recorded to Crashlytics.
     */
    public String getVersionName() {
        String versionName = "";

        PackageManager packageManager = getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return versionName;
    }

    public boolean isLogin() {
        return DmmCommonUtil.isLogin(this);
    }

    public boolean isRunningDownloadTask() {
        // Counts status map entries, so requests still waiting for a URL count as running.
        return mDownloadListController.getStatusMapSize() > 0;
    }

    public void updateDownloadLicenseExpired(String productId) {
        // Recomputes expire for every row of the product from its latest licence and writes each
        // row back.
        List<DownloadContentEntity> entities = mDownloadListController.downloadContentAll(productId);
        DownloadContentsDao dao = new DownloadContentsDao(this);
        for (DownloadContentEntity entity : entities) {
            entity.expire = entity.latestLicenseExpire(this);
            String updateDownloadLicenseExpireLog = "updateDownloadLicenseExpired: " + String.valueOf(dao.update(entity));
        }
    }

    public void updateIndefiniteExpire(String productId) {
        List<DownloadContentEntity> entities = mDownloadListController.downloadContentAll(productId);
        DownloadContentsDao dao = new DownloadContentsDao(this);
        for (DownloadContentEntity entity : entities) {
            // A null expire is how rows of this product are marked as having no end date.
            entity.expire = null;
            String updateIndefiniteExpireLog = "updateIndefiniteExpire: " + entity.status;
            dao.update(entity);
        }
    }

    /**
     * Only adds the parsed request to the controller's queue. Nothing here starts it; that happens
     * through execDownloadQueue or the retry loop.
     */
    public void queueDownloadVideo(String downloadType, String downloadParamsJson) {
        Gson gson = new Gson();
        DownloadRequestFactory.DownloadRequestParams dlParams
                = gson.fromJson(downloadParamsJson, DownloadRequestFactory.DownloadRequestParams.class);
        mDownloadListController.addDownloadQueue(downloadType, dlParams);
    }

    // Call If Unity changed download path setting
    public void putDownloadPathState(boolean isExternalStoragePath) {
        final DownloadSettingEntity downloadSettingEntity = DownloadSettingEntity.getInstance(getApplicationContext());
        if (isExternalStoragePath) {
            // 1 means external and 0 internal, matching the value getDownloadPathState compares
            // with.
            downloadSettingEntity.putSavePathState(1);
        } else {
            downloadSettingEntity.putSavePathState(0);
        }
    }

    public void setExploitId(String exploitId) {
        // Stores the id in this field and passes it to seven collaborators. Only then does
        // fixEntities run, because its purchased detail requests need the id.
        mExploitId = exploitId;
        userInfo.setExploitID(exploitId);
        mPurchasedMovieDetailApi.setMemberId(exploitId);
        mPurchasedListControllerV2Array.setMemberId(exploitId);
        mMonthlyStatusApi.setMemberId(exploitId);
        mDownloadContentInfoController.setMemberId(exploitId);
        mStreamingContentInfoController.setMemberId(exploitId);
        mBookmarkListController.setMemberId(exploitId);

        fixEntities();
    }

    public void setDeviceType(String deviceType) {
        // Stored on the application object; GetVrPattern reads it back when choosing a delivery
        // pattern.
        NativeApplication.getInstance().setDeviceType(deviceType);
    }

    public void updateCurrentTimeFromServer(final String gameObjectName) {
        final Context context = getApplicationContext();
        final Calendar calendar = Calendar.getInstance();
        final DateFormat sdf = TimeUtil.createSdf("yyyy-MM-dd HH:mm:ss");
        // The device time is captured before the request and used as the fallback if either error
        // path is taken.
        final String currentTime = sdf.format(calendar.getTime());

        TimeUtil.getServerTime(context, new TimeUtil.TimeUtilListener() {
            @Override
            public void onFinished() {
                mCurrentTime = TimeUtil.getCurrentTime();
                // Unity gets UpdatedCurrentTime with an empty message on success and on both
                // failures, so it can always read the time afterwards.
                UnityPlayer.UnitySendMessage(gameObjectName, "UpdatedCurrentTime", "");

            }

            @Override
            public void onErrorResponse(DmmApiError error) {
                // 取得失敗時は端末の時刻を使う
                mCurrentTime = currentTime;
                UnityPlayer.UnitySendMessage(gameObjectName, "UpdatedCurrentTime", "");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mCurrentTime = currentTime;
                UnityPlayer.UnitySendMessage(gameObjectName, "UpdatedCurrentTime", "");
            }
        });
    }

    @Override
    public void onDrmUrlCalled(String gameObjectName, String streamingUrl) {
        // DRM URLをUnityに通知する
        UnityPlayer.UnitySendMessage(gameObjectName, UNITY_PLAYER_SCENE_CONTROLLER_DRM_URL_CALLBACK, streamingUrl);
    }

    /**
     * Adds a PlayerFragment by tag without a container. A valid URL is parsed as is, and anything
     * else is treated as a local file path. Each call replaces mPlayerFragment, so
     * destroyDrmStreamingServer removes only the latest fragment.
     */
    public void requestStreamingUrlFromDrmUrl(String gameObjectName, String drmUrl, String streamingUrl, String dmmAppUid, String secid) {
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mPlayerFragment = PlayerFragment.newInstance(dmmAppUid, secid);
        mPlayerFragment.setGameObjectName(gameObjectName);
        mPlayerFragment.setFileName(drmUrl);
        if (URLUtil.isValidUrl(streamingUrl)) {
            mPlayerFragment.setVideoFileUri(Uri.parse(streamingUrl));
        } else {
            //local file
            final File filePath = new File(streamingUrl);
            mPlayerFragment.setVideoFileUri(Uri.fromFile(filePath));
        }
        fragmentTransaction.add(mPlayerFragment, PlayerFragment.class.getName());
        fragmentTransaction.commit();
    }

    public void destroyDrmStreamingServer() {
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // mPlayerFragment must have been set by requestStreamingUrlFromDrmUrl before this runs.
        fragmentTransaction.remove(mPlayerFragment);
        fragmentTransaction.commit();
    }

    public String getAccessToken() {
        return userInfo.getAccessToken();
    }

    public void setAccessToken(String accessToken) {
        userInfo.setAccessToken(accessToken);
    }

    public void showAlertViewDefaultCancel(Activity activity, String message1, String message2, String positive, String negative) {
        // Forwards to DialogPlugin with the activity the caller passes, not necessarily this one.
        DialogPlugin.showAlertViewDefaultCancel(activity, message1, message2, positive, negative);
    }

    public void showAlertViewSingle(Activity activity, String message1, String message2, String button) {
        DialogPlugin.showAlertViewSingle(activity, message1, message2, button);
    }

    /**
     * Sends the marking update, then writes the returned marking into the first cached
     * default-list entry with the same productId. It sends the marking as JSON to OnUpdateMarking;
     * errors go to OnUpdateMarkingError.
     */
    public void updateMarkingPurchased(final String gameObjectName, int myLibraryId, final String productId, int type) {
        final PurchasedListControllerV2.Type listType = PurchasedListControllerV2.Type.getType(type);

        UpdateMarkingApi updateMarkingApi = new UpdateMarkingApi(new UpdateMarkingApi.Listener() {
            @Override
            public void onResponse(UpdateMarkingEntity entity) {
                // 一覧のキャッシュにも反映する
                PurchasedListControllerV2 controller = mPurchasedListControllerV2Array.getContentListController(listType);
                for (GetListEntityContentsV2 data : controller.getDefaultContentList()) {
                    if (Objects.equals(data.contents.productId, productId)) {
                        data.contents.marking = entity.data;
                        break;
                    }
                }

                Gson gson = new Gson();
                String responseJson = gson.toJson(entity.data);

                UnityPlayer.UnitySendMessage(gameObjectName, "OnUpdateMarking", responseJson);
            }

            @Override
            public void onError(String errorMessage) {
                UnityPlayer.UnitySendMessage(gameObjectName, "OnUpdateMarkingError", errorMessage);
            }
        });

        updateMarkingApi.setMemberId(mExploitId);
        updateMarkingApi.connectGetData(myLibraryId, productId);
    }

    /**
     * Requests monthly content with quality "auto" and one quality group. On success Unity
     * receives {"param": {"part", "product_id"}, "response": data}. A response with null data
     * sends nothing at all.
     */
    public void monthlyCallVideoContent(final String gameObjectName, final String productId, String transferType, String qualityGroup, final int part) {
        MonthlyCallContentInfoApi.Params params = new MonthlyCallContentInfoApi.Params();
        params.productId = productId;
        params.transferType =transferType;
        params.quality = "auto";
        params.qualityGroups = Arrays.asList(qualityGroup);
        params.part = part;

        MonthlyCallContentInfoApi monthlyCallContentInfoApi = new MonthlyCallContentInfoApi(new MonthlyCallContentInfoApi.Listener() {
            @Override
            public void onResponse(MonthlyCallContentInfoApi.Params params, GetMonthlyCallContentInfoEntity entity) {
                if(entity.data == null) {
                    return;
                }

                Map map = new HashMap();
                map.put("part", part);
                map.put("product_id", productId);

                Map map2 = new HashMap();
                map2.put("param", map);
                map2.put("response", entity.data);

                Gson gson = new Gson();
                String responseJson = gson.toJson(map2);

                UnityPlayer.UnitySendMessage(gameObjectName, "OnMonthlyStreamingContent", responseJson);
            }

            @Override
            public void onError(String errorMessage) {
                UnityPlayer.UnitySendMessage(gameObjectName, "OnMonthlyContentError", errorMessage);
            }
        });

        monthlyCallContentInfoApi.setMemberId(mExploitId);
        monthlyCallContentInfoApi.setParams(params);
        monthlyCallContentInfoApi.connectGetData();
    }

    /**
     * Uses a bitrate instead of quality groups. The reply is a flat map of partNo, the redirect
     * URL and recommended_viewing_type, sent to the same OnMonthlyStreamingContent method but in a
     * different shape from monthlyCallVideoContent.
     */
    public void monthlyVideoContent(final String gameObjectName, final String productId, String transferType, String bitrate, final int part) {
        MonthlyContentInfoApi.Params params = new MonthlyContentInfoApi.Params();
        params.productId = productId;
        params.transferType = transferType;
        params.bitrate = bitrate;
        params.part = part;

        MonthlyContentInfoApi monthlyContentInfoApi = new MonthlyContentInfoApi(new MonthlyContentInfoApi.Listener() {

            @Override
            public void onResponse(MonthlyContentInfoApi.Params params, GetMonthlyContentInfoEntity entity) {
                if(entity.data == null) {
                    return;
                }

                Map map = new HashMap();
                map.put("partNo", part);
                map.put("response", entity.data.redirect);
                map.put("recommended_viewing_type", entity.data.recommendedViewingType);

                Gson gson = new Gson();
                String responseJson = gson.toJson(map);

                UnityPlayer.UnitySendMessage(gameObjectName, "OnMonthlyStreamingContent", responseJson);
            }

            @Override
            public void onError(String errorMessage) {
                UnityPlayer.UnitySendMessage(gameObjectName, "OnMonthlyContentError", errorMessage);
            }
        });

        monthlyContentInfoApi.setMemberId(mExploitId);
        monthlyContentInfoApi.setParams(params);
        monthlyContentInfoApi.connectGetData();
    }
}
