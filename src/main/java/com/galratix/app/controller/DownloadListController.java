/*
 * Bridges downloads between a Unity menu scene and the native download stack. A request enters
 * through downloadVideoContent, which marks a pending entry in the status map and asks
 * DownloadUrlApi for a URL. onDownloadUrl then fetches a recommended viewing type, and on success
 * startDownload hands the file to DownloadApi. Start, progress, success and failure callbacks save
 * rows through DownloadContentsDao and report to Unity through UnitySendMessage and to the
 * Listener. Both in-memory maps use the same "contentId,bitrate,partNo" key, so every path must
 * build keys from identical values. The other public methods query, queue, update or delete stored
 * download rows.
 */
package com.galratix.app.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.NativeApplication;
import com.galratix.app.api.DownloadApi;
import com.galratix.app.api.DownloadLicenseApi;
import com.galratix.app.api.DownloadUrlApi;
import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.util.DownloadUtil;
import com.galratix.app.vrplayer.connection.GetRecommendedViewingTypeConnection;
import com.galratix.app.vrplayer.database.DownloadContentsDao;
import com.galratix.app.vrplayer.download.DownloadClient;
import com.galratix.app.vrplayer.download.DownloadRequest;
import com.galratix.app.vrplayer.download.DownloadRequestFactory;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContents;
import com.galratix.app.vrplayer.entity.connection.GetRecommendViewTypeEntity;
import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;
import com.galratix.app.vrplayer.utility.MyLibraryUtil;
import com.galratix.app.vrplayer.utility.StorageUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The constructor registers this one instance as listener for both DownloadApi and DownloadUrlApi,
 * so a single controller follows a download from URL lookup through to completion.
 */
public class DownloadListController implements DownloadApi.Listener, DownloadUrlApi.Listener {

    /**
     * Unity GameObject that receives every progress, success, error and cancel message sent below;
     * the other four constants are the method names called on it.
     */
    private static final String UNITY_PURCHASED_LIST_CONTROLLER_NAME = "MenuSceneController";
    private static final String UNITY_DOWNLOAD_LIST_CONTROLLER_PROGRESS_CALLBACK = "DownloadProgress";
    private static final String UNITY_DOWNLOAD_LIST_CONTROLLER_SUCCESS_CALLBACK = "DownloadSuccess";
    private static final String UNITY_DOWNLOAD_LIST_CONTROLLER_ERROR_CALLBACK = "DownloadError";
    private static final String UNITY_DOWNLOAD_LIST_CONTROLLER_CANCEL_CALLBACK = "DownloadCancel";
    private Context mContext;
    private DownloadApi mDownloadApi;
    private DownloadUrlApi mDownloadUrlApi;
    /**
     * Maps a status key to -1 while the URL and viewing type are still being resolved, then to the
     * nonzero value returned by DownloadApi.downloadFile; entries are removed on success, on
     * failure or by a cancel-all.
     */
    private Map<String, Integer> mStatusMap = new HashMap<String, Integer>();
    /**
     * Holds the expiry captured in startDownload for each status key, read back by onDownloadStart
     * and onDownloadSuccess when the row is saved; no method here removes entries.
     */
    private Map<String, DlInfo> mDlInfoMap = new HashMap<String, DlInfo>();
    /**
     * Receives start, success, error and cancel notifications, each identified by the status key
     * string.
     */
    private Listener mListener;

    /**
     * Carries the expiry string from the request parameters to saveVideoContent, which copies it
     * onto the stored row.
     */
    class DlInfo implements Serializable {
        String expire;
    }
    /**
     * The application singleton becomes the context for every DAO created later, and both API
     * objects are bound to this instance as their listener.
     */
    public DownloadListController(Listener listener) {
        mListener = listener;
        mContext = NativeApplication.getInstance();
        mDownloadApi = new DownloadApi(this);
        mDownloadUrlApi = new DownloadUrlApi(this);
    }

    /**
     * Returns null when no row matches.
     */
    public String downloadContentJson(final String fileName) {
        // Looks the row up by its stored file-name key and serializes the whole entity with Gson,
        // so every entity field appears in the JSON.
        final DownloadContentsDao dao = new DownloadContentsDao(mContext);
        final DownloadContentEntity entity = dao.fetch(fileName);
        if (entity != null) {
            final Gson gson = new Gson();
            return gson.toJson(entity);
        } else {
            return null;
        }
    }

    /**
     * Resolves the row through getDownloadContentEntity, so a failure while building the file name
     * there also yields null here.
     */
    public String downloadContentJson(final String contentId, final int part, final String bitrate) {
        final DownloadContentEntity entity = getDownloadContentEntity(contentId, part, bitrate);
        if (entity != null) {
            final Gson gson = new Gson();
            return gson.toJson(entity);
        } else {
            return null;
        }
    }

    /**
     * ダウンロードしているコンテンツのライセンスを取得する.
     * @param contentId コンテンツID
     * @return 保存されているライセンス、保存されていない場合はnullを返す.
     */
    public String downloadLicense(final String contentId) {
        // An empty stored license is reported as null, so callers need only one absent check.
        final DownloadContentsDao downloadContentsDao = new DownloadContentsDao(mContext);
        final DownloadContentEntity entity = downloadContentsDao.fetch(contentId);

        final String rtn = entity.getLicense(mContext);

        if (DmmCommonUtil.isEmpty(rtn)) {
            return null;
        } else {
            return rtn;
        }
    }

    /**
     * ライセンスの期限切れ判定を返す.
     * @param contentId コンテンツID
     * @param fileName DBから取得するダウンロードコンテンツのキー
     * @return ライセンスAPIの判定結果
     */
    public String downloadLicenseExpired(final String contentId, final String fileName) {
        // The entity is fetched by file name while contentId is passed separately, and the expiry
        // decision is left entirely to DownloadLicenseApi.checkLicenseExpired.
        final DownloadContentsDao downloadContentsDao = new DownloadContentsDao(mContext);
        final DownloadContentEntity entity = downloadContentsDao.fetch(fileName);

        final NativeApplication application = NativeApplication.getInstance();
        final DownloadLicenseApi api = new DownloadLicenseApi(application, null);
        return api.checkLicenseExpired(contentId, entity);
    }

    /**
     * Returns "internal" or "external" by prefix-matching dirPath against the storage roots, and
     * "" when neither matches or no row is stored. Internal is checked first, so it wins when both
     * prefixes match.
     */
    public String downloadStorage(final String fileName) {
        final DownloadContentsDao dao = new DownloadContentsDao(mContext);
        final DownloadContentEntity entity = dao.fetch(fileName);
        String rtn = "";

        String internalStoragePath = StorageUtil.getInternalStoragePath(mContext);
        String externalStoragePath = StorageUtil.getExternalStoragePath(mContext);

        if (entity == null) {
            return rtn;
        }
        // 内部ストレージ
        if (entity.dirPath.startsWith(internalStoragePath)) {
            rtn = "internal";

        // 外部ストレージ
        } else if (entity.dirPath.startsWith(externalStoragePath)) {
            rtn = "external";
        }
        return rtn;
    }

    /**
     * Serializes every stored row as one JSON array; an empty list gives "[]".
     */
    public String downloadContentAllJson() {
        final DownloadContentsDao dao = new DownloadContentsDao(mContext);
        final List<DownloadContentEntity> entityList = dao.findAll();

        final Gson gson = new Gson();
        return gson.toJson(entityList);
    }

    /**
     * Delegates to the DAO, returning every row it holds for the given contentId.
     */
    public List<DownloadContentEntity> downloadContentAll(final String contentId) {
        final DownloadContentsDao dao = new DownloadContentsDao(mContext);
        return dao.fetchListByContentId(contentId);
    }

    /**
     * Walks ratePattern, androidVrPattern, dl and its inner dl in turn and returns null as soon as
     * any level is missing, otherwise the bitrate map at the end; contents.contents must be
     * non-null.
     */
    public Map<String, Map<String, String>> getDownloadBitrates(final GetListEntityContents contents) {
        final GetListEntityContents.Contents.RatePattern ratePattern = contents.contents.ratePattern;
        if (ratePattern == null) {
            return null;
        }
        final GetListEntityContents.Contents.RatePattern.Pattern androidVrPattern = ratePattern.androidVrPattern;
        if (androidVrPattern == null) {
            return null;
        }
        final GetListEntityContents.Contents.RatePattern.Pattern.Dl dl = androidVrPattern.dl;
        if (dl != null) {
            final GetListEntityContents.Contents.RatePattern.Pattern.Info dlInfo = dl.dl;
            if (dlInfo != null) {
                return dlInfo.bitrate;
            }
        }
        return null;
    }

    /**
     * Counts tasks in the shared DownloadClient, the same client that the cancel methods clear.
     */
    public int getDownloadTaskCount() {
        final NativeApplication application = NativeApplication.getInstance();
        return DownloadClient.getInstance(application).getTaskCount();

    }

    /**
     * Fetches the row by contentId and lets the entity format its expiry; a row must exist for
     * that key.
     */
    public String getExpiredString(String contentId){
        return  new DownloadContentsDao(mContext).fetch(contentId).getExpiredString( NativeApplication.getInstance());
    }

    public DownloadContentEntity getDownloadContentEntity(final String contentId, final int part, final String bitrate) {

        try {
            // Builds the stored file name from the same inputs addDownloadQueue uses, with part
            // turned into a string, so rows queued there are found here; any exception is reported
            // to Crashlytics and becomes a null result.
            final String targetFileName = DownloadUtil.getDownloadFileName(contentId, bitrate, String.valueOf(part), true);

            final DownloadContentsDao dao = new DownloadContentsDao(mContext);
            return dao.fetch(targetFileName);
        } catch (final Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    public DownloadContentEntity getFirstDownloadQueueEntity() {
        final NativeApplication application = NativeApplication.getInstance();
        final DownloadContentsDao dao = new DownloadContentsDao(application);
        final List<DownloadContentEntity> entityList = dao.fetchDownloadQueues();

        // Takes the first queued row in the order the DAO returns them, or null when nothing is
        // queued.
        if (entityList.size() > 0) {
            return entityList.get(0);
        }

        return null;
    }

    public DownloadContentEntity getFirstDownloadingEntity() {
        final NativeApplication application = NativeApplication.getInstance();
        final DownloadContentsDao dao = new DownloadContentsDao(application);
        final List<DownloadContentEntity> entityList = dao.fetchDownloadingQueues();

        // Same as getFirstDownloadQueueEntity, but over the rows the DAO reports as downloading.
        if (entityList.size() > 0) {
            return entityList.get(0);
        }

        return null;
    }

    /**
     * ダウンロード済みか否かを返す.
     * @param contentId コンテンツID
     * @return ダウンロード済みの場合はtrue、それ以外の場合はfalseを返す
     */
    public boolean getIsDownLoaded(final String contentId, final int part, final String bitrate) {
        final DownloadContentEntity entity = getDownloadContentEntity(contentId, part, bitrate);
        // Only COMPLETED counts; a queued or downloading row returns false, as does a missing row.
        if (entity != null
                && entity.status == DownloadContentEntity.Status.COMPLETED.getInt()) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * ダウンロード中か否かを返す.
     * @param contentId コンテンツID
     * @return ダウンロード中の場合はtrue、それ以外の場合はfalseを返す
     */
    public boolean getIsDownloading(final String contentId, final String bitrate, final int part) {
        // Bitrate comes before part in this signature, the reverse of getIsDownLoaded; only the
        // DOWNLOADING status returns true.
        final DownloadContentEntity entity = getDownloadContentEntity(contentId, part, bitrate);
        if (entity != null
                && entity.status == DownloadContentEntity.Status.DOWNLOADING.getInt()) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * 待機中・ダウンロード中のコンテンツの残りサイズの合計を返す.
     * @return サイズ
     */
    public long getQueuedAndDownloadingFileSize() {
        long queuedSize = 0L;
        long downloadingSize = 0L;
        final DownloadContentsDao dao = new DownloadContentsDao(mContext);
        for (final DownloadContentEntity entity : dao.findAll()) {
            // サイズ不明・失敗済みのものは対象外
            if (entity.fileSize <= 0L || entity.failedCount > 0) {
                continue;
            }
            int partTotal = entity.partTotal;
            // A part total of zero or less is treated as one part, so the division below never
            // divides by zero.
            if (partTotal <= 0) {
                partTotal = 1;
            }
            // Each row stands for one part and is charged an even share of the total size; for
            // example fileSize 900 with partTotal 3 gives 300.
            long partSize = entity.fileSize / partTotal;
            // Queued parts count their full share, since none of their data is on disk yet.
            if (entity.status == DownloadContentEntity.Status.QUEUED.getInt()) {
                queuedSize += partSize;
                continue;
            }
            if (entity.status == DownloadContentEntity.Status.DOWNLOADING.getInt()) {
                // For a row being downloaded, the partial file at its full path reduces the
                // remaining share, but only when that file exists and is non-empty.
                final File file = new File(entity.getFullPath());
                if (file.exists()) {
                    final long length = file.length();
                    if (length > 0L) {
                        // ダウンロード済みのバイト数をMBに換算して差し引く
                        partSize -= length / 1048576L;
                    }
                }
                downloadingSize += partSize;
            }
        }
        // Rows in any status other than QUEUED or DOWNLOADING, such as COMPLETED, add nothing to
        // either sum.
        return queuedSize + downloadingSize;
    }

    /**
     * Implemented by the owner passed to the constructor; every callback receives the status key
     * built by statusMapKey, for example "abc,hq,2".
     */
    public interface Listener {
        void onDownloadError(final String statusMapKey, final String json);
        void onDownloadSuccess(final String statusMapKey);
        void onDownloadStart(final String statusMapKey);
        void onDownloadCancel(final String statusMapKey);
    }

    /**
     * statusMapのサイズを返す.
     * @return サイズ
     */
    public int getStatusMapSize() {
        // Counts both pending entries holding -1 and started ones, so it stays non-zero from
        // downloadVideoContent until success, failure or a cancel-all.
        return mStatusMap.size();
    }

    public void cancelDownloadVideo(final String contentId, String bitrate, final int part) {

        final NativeApplication application = NativeApplication.getInstance();
        final DownloadClient client = DownloadClient.getInstance(application);

        // partNo is boxed as an Integer, which deleteVideoContent and statusMapKey cast back, so
        // it must stay an int here.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("contentId", contentId);
        map.put("bitrate", bitrate);
        map.put("partNo", part);

        // The DOWNLOADING status decides the path. An active download stops every task and URL
        // request, not only this one, and clears the status map before the listener is told.
        // Otherwise only the database row is removed, leaving any file in place. Unity receives
        // DownloadCancel on both paths.
        boolean isDownloading = getIsDownloading(contentId, bitrate, part);

        if (isDownloading) {
            client.cancelAll();
            //DownloadUrlApiのリクエストもキャンセルする
            cancelDownloadVideoAll();
            mListener.onDownloadCancel(statusMapKey(map));

        } else {
            // DBからレコードを削除する
            deleteVideoContent(map);
        }

        final Gson gson = new Gson();
        UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_DOWNLOAD_LIST_CONTROLLER_CANCEL_CALLBACK, gson.toJson(map));
    }

    public void cancelDownloadVideoAll() {
        // Cancels pending URL requests first, then every DownloadClient task, then drops all
        // status entries without notifying Unity or the listener.
        mDownloadUrlApi.cancelAll();

        final NativeApplication application = NativeApplication.getInstance();
        final DownloadClient client = DownloadClient.getInstance(application);
        client.cancelAll();
        mStatusMap.clear();
    }

    public void downloadVideoContent(final String url, final DownloadRequestFactory.DownloadRequestParams contents, final String quality, final int part) {

        // The key is marked pending with -1 before the URL request, so getStatusMapSize already
        // counts it while onDownloadUrl and the viewing-type lookup run.
        setStatusMap(contents.contentId, quality, part);
        mDownloadUrlApi.connectGetContentData(url, contents, quality, part);
    }
    public boolean deleteDownload(final String fileName) {
        final DownloadContentsDao dao = new DownloadContentsDao(mContext);
        final DownloadContentEntity entity = dao.fetch(fileName);

        boolean rtn = false;
        if (entity != null) {
            String actualFilePath;
            // A folder row deletes dirPath itself; a file row joins the two parts, so dirPath "/d"
            // and fileName "x.wsdcf" give "/d/x.wsdcf".
            if (entity.fileType.equals("folder")) {
                actualFilePath = String.format(Locale.US, "%s", entity.dirPath);
            } else {
                actualFilePath = String.format(Locale.US, "%s%s%s", entity.dirPath, File.separator, entity.fileName);
            }
            final MyLibraryUtil myLibraryUtil = new MyLibraryUtil();
            rtn = myLibraryUtil.deleteFile(mContext, actualFilePath);

            // The row is deleted only after the file deletion succeeds, so a failed file deletion
            // keeps the row.
            if (rtn) {
                dao.delete(entity.id);
            }
        }
        return rtn;
    }

    public boolean deleteDownloadFromStatusMapKey(final String statusMapKey) {
        // Parses a key produced by statusMapKey, so contentId and bitrate must contain no commas;
        // "abc,hq,2" yields contentId abc, bitrate hq and part 2, and a non-numeric third field
        // throws NumberFormatException.
        final String[] params = statusMapKey.split(",");

        final String contentId = params[0];
        final String bitrate = params[1];
        final int partNo = Integer.valueOf(params[2]);

        final DownloadContentsDao dao = new DownloadContentsDao(mContext);
        final DownloadContentEntity entity = dao.fetch(contentId, bitrate, partNo);
        boolean rtn = false;
        if (entity != null) {
            String actualFilePath;
            // Uses the same path rule and delete order as deleteDownload, but the row is found by
            // the parsed key fields instead of by file name.
            if (entity.fileType.equals("folder")) {
                actualFilePath = String.format(Locale.US, "%s", entity.dirPath);
            } else {
                actualFilePath = String.format(Locale.US, "%s%s%s", entity.dirPath, File.separator, entity.fileName);
            }
            final MyLibraryUtil myLibraryUtil = new MyLibraryUtil();
            rtn = myLibraryUtil.deleteFile(mContext, actualFilePath);

            if (rtn) {
                dao.delete(entity.id);
            }
        }
        return rtn;
    }

    public boolean updateDownloadStatusFromStatusMapKey(final String statusMapKey, final DownloadContentEntity.Status status) {
        // Parses the key as deleteDownloadFromStatusMapKey does, and reports true only when the
        // DAO update changed at least one row.
        final String[] params = statusMapKey.split(",");

        final String contentId = params[0];
        final String bitrate = params[1];
        final int partNo = Integer.valueOf(params[2]);

        final DownloadContentsDao dao = new DownloadContentsDao(mContext);
        final DownloadContentEntity entity = dao.fetch(contentId, bitrate, partNo);
        boolean rtn = false;
        if (entity != null) {
            entity.status = status.getInt();
            final int flags = dao.update(entity);
            if (flags > 0) {
                rtn = true;
            }
        }
        return rtn;
    }

    /**
     * Creates a new QUEUED row whose file name comes from DownloadUtil with the same inputs
     * getDownloadContentEntity uses, so the row can later be found by content, bitrate and part.
     */
    public boolean addDownloadQueue(final String downloadType, final DownloadRequestFactory.DownloadRequestParams contents) {
        final NativeApplication application = NativeApplication.getInstance();
        final DownloadContentsDao dao = new DownloadContentsDao(application);

        final DownloadContentEntity entity = new DownloadContentEntity();

        entity.title = contents.title;
        entity.productId = contents.productId;
        entity.contentId = contents.contentId;

        String bitrate = contents.quality;

        entity.bitrate = bitrate;
        // The quality is matched exactly as given, without lowercasing, so for example "HQ" stores
        // a null label here.
        String bitrateText = getBitrateText(bitrate);
        entity.bitrateText = bitrateText;
        entity.part = contents.partNo;
        entity.thumbnailUrl = contents.packageImageUrl;
        entity.expire = contents.expire;
        entity.status = DownloadContentEntity.Status.QUEUED.getInt();
        entity.myLibraryId = contents.myLibraryId;
        entity.partTotal = contents.partTotal;
        entity.shopName = contents.shopName;
        entity.isPast = contents.isPast;
        entity.downloadType = downloadType;

        final String fileName = DownloadUtil.getDownloadFileName(contents.contentId, bitrate, String.valueOf(contents.partNo), true);
        final String dirPath = DownloadUtil.getDownloadPath(application);
        entity.fileName = fileName;
        entity.dirPath = dirPath;
        // Every queued row is recorded as a single file, so deleteDownload later removes dirPath
        // plus fileName rather than a folder.
        entity.fileType = "wsdcf";
        entity.fileSize = contents.fileSize;
        final long downloadUid = dao.insert(entity);

        // Success is judged only by the returned row id being positive.
        if (downloadUid > 0) {
            return true;
        }

        return false;
    }

    /**
     * Only informs Unity; unlike onDownloadFailed, the status map, failure count and listener are
     * left untouched.
     */
    public void notifyDownloadError(String contentId, String bitrate, int partNo) {

        final Gson gson = new Gson();

        Map<String, Object> map = new HashMap<>();

        map.put("contentId", contentId);
        map.put("bitrate", bitrate);
        map.put("partNo", partNo);

        UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_DOWNLOAD_LIST_CONTROLLER_ERROR_CALLBACK, gson.toJson(map));
    }

    /**
     * Convenience overload that leaves recommendViewType on the entity as it already is.
     */
    private boolean saveVideoContent(final DownloadRequest request, final String bitrateText, final int part, final int partTotal, final long fileSize, final DlInfo dlInfo, final DownloadContentEntity.Status status) {
        return saveVideoContent(request, bitrateText, part, partTotal, fileSize, dlInfo, status, null);
    }

    /**
     * Saves the entity attached to the request, keyed by its fileName. The row is inserted when
     * none exists, otherwise updated using the stored id. dlInfo supplies expire and must be
     * non-null, and a null recommendViewType keeps whatever the request entity holds. Returns
     * false when the insert id or update count is not positive.
     */
    private boolean saveVideoContent(final DownloadRequest request, final String bitrateText, final int part, final int partTotal, final long fileSize, final DlInfo dlInfo, final DownloadContentEntity.Status status, String recommendViewType) {
        final NativeApplication application = NativeApplication.getInstance();
        final DownloadContentsDao dao = new DownloadContentsDao(application);

        final DownloadContentEntity entity = (DownloadContentEntity) request.object;

        final DownloadContentEntity localEntity = dao.fetch(entity.fileName);

        // 見つからなかった場合
        if (localEntity == null) {
            entity.part = part;
            entity.partTotal = partTotal;
            entity.bitrateText = bitrateText;
            entity.expire = dlInfo.expire;
            entity.status = status.getInt();
            entity.fileSize = fileSize;
            if(recommendViewType!=null) {
                entity.recommendViewType = recommendViewType;
            }
            final long downloadUid = dao.insert(entity);
            if (downloadUid <= 0) {
                return false;
            }
        } else {
            // Copying the stored id makes the update target the existing row instead of adding a
            // second one.
            entity.id = localEntity.id;
            entity.part = part;
            entity.partTotal = partTotal;
            entity.bitrateText = bitrateText;
            entity.expire = dlInfo.expire;
            entity.status = status.getInt();
            entity.fileSize = fileSize;
            if(recommendViewType!=null) {
                entity.recommendViewType = recommendViewType;
            }
            final long flags = dao.update(entity);
            if (flags <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes only the database row matched by contentId, bitrate and partNo, never a file, and
     * returns true when at least one row was deleted.
     */
    private boolean deleteVideoContent(final Map<String, Object> map) {

        final String contentId = (String) map.get("contentId");
        final String bitrate = (String) map.get("bitrate");
        final int partNo = (Integer) map.get("partNo");

        final NativeApplication application = NativeApplication.getInstance();
        final DownloadContentsDao dao = new DownloadContentsDao(application);

        final DownloadContentEntity entity = dao.fetch(contentId, bitrate, partNo);

        if (entity != null) {
            if (dao.delete(entity.id) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the row's failure count to the map's failedCount plus one, so the map must carry that
     * entry; rows with a positive count are left out of getQueuedAndDownloadingFileSize.
     */
    private int markFailed(final Map<String, Object> map) {

        final String contentId = (String) map.get("contentId");
        final String bitrate = (String) map.get("bitrate");
        final int partNo = (Integer) map.get("partNo");
        final int failedCount = (int) map.get("failedCount");

        final NativeApplication application = NativeApplication.getInstance();
        final DownloadContentsDao dao = new DownloadContentsDao(application);

        final DownloadContentEntity entity = dao.fetch(contentId, bitrate, partNo);

        entity.failedCount = failedCount + 1;

        return dao.update(entity);
    }

    /**
     * Joins the three fields with commas, so "abc", "hq" and 2 give "abc,hq,2"; this one format
     * keys both maps and every listener call.
     */
    private String statusMapKey(final String contentId, final String bitrate, final int partNo) {
        return contentId + "," + bitrate + "," + partNo;
    }

    /**
     * Reads contentId, bitrate and partNo, so a caller's map must use exactly these names and box
     * partNo as an Integer.
     */
    private String statusMapKey(final Map<String, Object> map) {
        final String contentId = (String) map.get("contentId");
        final String bitrate = (String) map.get("bitrate");
        final int partNo = (int) map.get("partNo");

        return statusMapKey(contentId, bitrate, partNo);
    }

    public void setStatusMap(final String contentId, final String quality, final int part) {
        final String key = statusMapKey(contentId, quality, part);
        // -1 marks a download that has been requested but not yet handed to DownloadApi;
        // startDownload replaces it with the returned status.
        mStatusMap.put(key, -1);
    }

    public void removeStatusMap(final String contentId, final String quality, final int part) {
        // Drops only the status entry; mDlInfoMap and the database are not touched.
        final String key = statusMapKey(contentId, quality, part);
        mStatusMap.remove(key);
    }

    private String getBitrateText(Map<String, Map<String, String>> bitrate, Map<String, String> dlInfo) {

        final String bitrateString = dlInfo.get("rate");

        String bitrateText = "";
        int i = 0;
        // キーの並び順で画質を判定する
        for (String key : bitrate.keySet()) {
            if (key.equals(bitrateString)) {
                switch (i) {
                    case 0:
                        bitrateText = "低画質";
                        break;
                    case 1:
                        bitrateText = "中画質";
                        break;
                    case 2:
                        bitrateText = "高画質";
                        break;
                    case 3:
                        bitrateText = "HQ";
                        break;
                    case 4:
                        bitrateText = "UHQ";
                        break;
                    default:
                        break;
                }
            }
            i++;
        }
        return bitrateText;
    }

    /**
     * Maps known quality codes to display labels, for example "12000" to 高画質 and "uhq" to UHQ; the
     * match is case-sensitive and any other value returns null.
     */
    private String getBitrateText(String bitrateString) {

        String bitrateText = null;
        if (bitrateString.equals("4000")) {
            bitrateText = "低画質";
        } else if (bitrateString.equals("6000")) {
            bitrateText = "中画質";
        } else if (bitrateString.equals("12000")) {
            bitrateText = "高画質";
        } else if (bitrateString.equals("hq")) {
            bitrateText = "HQ";
        } else if (bitrateString.equals("uhq")) {
            bitrateText = "UHQ";
        }
        return bitrateText;
    }


    @Override
    public void onDownloadProgress(Map<String, Object> map) {
        final Gson gson = new Gson();
        // Forwards the progress map to Unity as JSON without changing any state.
        UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_DOWNLOAD_LIST_CONTROLLER_PROGRESS_CALLBACK, gson.toJson(map));
    }

    @Override
    public void onDownloadSuccess(Map<String, Object> map, final DownloadRequest request, final String bitrate) {

        String key = statusMapKey(map);
        // The key is removed before saving, so the status map stops counting this part even if the
        // save fails; the row becomes COMPLETED with the expiry stored by startDownload.
        mStatusMap.remove(key);
        final int partNo = (int) map.get("partNo");
        final int partTotal = (int) map.get("partTotal");
        // fileSize must be boxed as a Long in the map, because the cast from Object fails for an
        // Integer.
        long fileSize = (long) map.get("fileSize");
        saveVideoContent(request, bitrate, partNo, partTotal, fileSize, mDlInfoMap.get(key), DownloadContentEntity.Status.COMPLETED);

        final Gson gson = new Gson();
        UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_DOWNLOAD_LIST_CONTROLLER_SUCCESS_CALLBACK, gson.toJson(map));

        mListener.onDownloadSuccess(key);
    }

    @Override
    public void onDownloadStart(Map<String, Object> map, final DownloadRequest request, final String bitrate) {

        // Writes the row as DOWNLOADING once the transfer begins, including the viewing type
        // carried in the map; startDownload has already told the listener, so no notification is
        // sent here.
        String key = statusMapKey(map);

        final int partNo = (int) map.get("partNo");
        final int partTotal = (int) map.get("partTotal");
        final long fileSize = (long) map.get("fileSize");
        String recommendViewType = (String) map.get("recommendViewType");

        saveVideoContent(request, bitrate, partNo, partTotal, fileSize, mDlInfoMap.get(key), DownloadContentEntity.Status.DOWNLOADING, recommendViewType);

    }

    @Override
    public void onDownloadFailed(Map<String, Object> map) {

        // Clears the key, increments the stored failure count, then sends the same JSON to Unity
        // and to the listener.
        String key = statusMapKey(map);
        mStatusMap.remove(key);

        markFailed(map); // ダウンロード失敗回数を記録

        final Gson gson = new Gson();
        UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_DOWNLOAD_LIST_CONTROLLER_ERROR_CALLBACK, gson.toJson(map));

        mListener.onDownloadError(key, gson.toJson(map));
    }

    @Override
    public void onDownloadUrl(final String url, final Map<String, Object> params) {

        // ________________________________________ ここで recommendViewType 取得APIを叩く  ________________________________________

        final DownloadRequestFactory.DownloadRequestParams contents = (DownloadRequestFactory.DownloadRequestParams) params.get("contents");
        // Runs once the URL is known, and first asks for the product's recommended viewing type
        // instead of starting the transfer. Only a non-null answer leads to startDownload; a null
        // value, an API error or a network error all end in internalDownloadFailed.
        final int partNo = (int) params.get("partNo");
        final String quality = (String) params.get("quality");

        final String product = contents.productId;
        final NativeApplication application = NativeApplication.getInstance();
        final String vrAppliType = application.getVrAppliType();

        // The request carries the product id and the application's VR app type under these
        // parameter names.
        Map<String, Object> paramsToLib = new HashMap<String, Object>();
        paramsToLib.put("product_id", product);
        paramsToLib.put("vr_appli_type", vrAppliType);

        final DmmListener<GetRecommendViewTypeEntity> requestListener = new DmmListener<GetRecommendViewTypeEntity>() {
            @Override
            public void onResponse(final GetRecommendViewTypeEntity entity) {
                String recommendedViewingType = entity.data.recommendedViewingType;

                if (recommendedViewingType != null) {
                    startDownload(url, partNo, quality, contents, recommendedViewingType);
                } else {
                    internalDownloadFailed(params);
                }
            }

            @Override
            public void onErrorResponse(final DmmApiError error) {
                FirebaseCrashlytics.getInstance().log(error.getErrorMessage());

                internalDownloadFailed(params);
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);

                internalDownloadFailed(params);
            }
        };
        GetRecommendedViewingTypeConnection connection = new GetRecommendedViewingTypeConnection(application, paramsToLib, GetRecommendViewTypeEntity.class, requestListener, errorListener);
        connection.connection(false);
    }

    /**
     * getRecommendViewType API が通らなかったとき、unityにdownloadErrorを通知
     */
    private void internalDownloadFailed(final Map<String, Object> params) {
        // Builds the key from the original params map, so it needs contentId, bitrate and partNo;
        // unlike onDownloadFailed, no failure count is written to the database.
        String statusMapKey = statusMapKey(params);

        mStatusMap.remove(statusMapKey);

        final Gson gson = new Gson();
        UnityPlayer.UnitySendMessage(UNITY_PURCHASED_LIST_CONTROLLER_NAME, UNITY_DOWNLOAD_LIST_CONTROLLER_ERROR_CALLBACK, gson.toJson(params));
        mListener.onDownloadError(statusMapKey, gson.toJson(params));
    }

    /**
     * ここでDownloadAPIを叩いて、StateMapに格納する
     */
    public void startDownload(final String url, final int partNo, final String quality, DownloadRequestFactory.DownloadRequestParams contents, final String recommendViewType) {
        // The label comes from the lowercased quality while the key below keeps quality as given,
        // so "HQ" gets the HQ label but a key such as "abc,HQ,2".
        final String bitrateText = getBitrateText(quality.toLowerCase(Locale.US));

        final String contentId = contents.contentId;

        final DlInfo dlInfo = new DlInfo();
        dlInfo.expire = contents.expire;

        String key = statusMapKey(contentId, quality, partNo);
        // The expiry is stored before downloadFile is called, so onDownloadStart and
        // onDownloadSuccess can find it under this key.
        mDlInfoMap.put(key, dlInfo);

        final int status = mDownloadApi.downloadFile(contents, url, contentId, partNo, bitrateText, quality, recommendViewType);

        // When the returned status is 0, the preferences, status map and listener are left
        // untouched, so any -1 entry from setStatusMap stays in place.
        if (status != 0) {

            // For example, contentId "abc" with quality "hq" stores "abc" -> "abc" and
            // "abcdownloading bitrate" -> "hq".
            SharedPreferences preferences = mContext.getSharedPreferences("Bitrate Pref", Context.MODE_PRIVATE);
            preferences.edit().putString(contentId, contentId).apply();
            preferences.edit().putString(contentId + "downloading bitrate", quality).apply();

            mStatusMap.put(key, status);
            mListener.onDownloadStart(key);
        }
    }

}
