/*
 * Stores and reads playback positions in the local resume table, with one row per play type,
 * content id, bitrate and part. A downloaded item is first looked up in the download table by file
 * name, and that row supplies the content id, bitrate, part, product id and title. A streaming
 * item uses the caller's values, with bitrate fixed at 1. Each save fetches the matching row, then
 * inserts a new one or updates the fetched one in place, so repeated saves for the same key keep a
 * single row. Reads return 0 when no row exists.
 */
package com.galratix.app;

import android.content.Context;

import com.galratix.app.base.Define;
import com.galratix.app.vrplayer.database.DownloadContentsDao;
import com.galratix.app.vrplayer.database.ResumeContentsDao;
import com.galratix.app.vrplayer.entity.ResumeContentsEntity;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContents;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContentsV2;
import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;

public class ResumePositionManager {

    /**
     * Holds the Application instance; it is null if this object is built before
     * NativeApplication.onCreate.
     */
    private Context mContext;

    public ResumePositionManager() {
        mContext = NativeApplication.getInstance();
    }

    /**
     * 再生位置を保存する (ダウンロード)
     *
     */
    public void saveResumePosition(String fileName, long position) {
        DownloadContentsDao downloadContentsDao = new DownloadContentsDao(mContext);
        // The file name is the only input key. A file with no download row is skipped, and no
        // position is saved for it.
        DownloadContentEntity dbDownloadEntity = downloadContentsDao.fetch(fileName);

        // DL済みでかつダウンロード時のデータが残っている場合にのみ実行
        if (dbDownloadEntity != null) {
            ResumeContentsDao resumeContentsDao = new ResumeContentsDao(mContext);
            // The lookup uses the downloaded row's own bitrate and part, so positions for
            // different bitrates of one content stay in separate rows.
            ResumeContentsEntity dbResumeEntity = resumeContentsDao.fetch(Define.PlayType.download.toString(),
                    dbDownloadEntity.contentId, dbDownloadEntity.bitrate, dbDownloadEntity.part);
            // True when no row exists yet: a new entity is filled and inserted. Otherwise the
            // fetched entity is overwritten and updated.
            boolean isInsertMode = dbResumeEntity == null;

            if (isInsertMode) {
                dbResumeEntity = new ResumeContentsEntity();
            }

            // エンティティを更新
            dbResumeEntity.setProductId(dbDownloadEntity.productId);
            dbResumeEntity.setContentId(dbDownloadEntity.contentId);
            dbResumeEntity.setBitrate(dbDownloadEntity.bitrate);
            dbResumeEntity.setPartNo(dbDownloadEntity.part);
            dbResumeEntity.setResumePosition(position);
            dbResumeEntity.setTitle(dbDownloadEntity.title);
            dbResumeEntity.setPlayType(Define.PlayType.download.toString());

            // DBデータを更新
            if (isInsertMode) {
                resumeContentsDao.insert(dbResumeEntity);
            } else {
                resumeContentsDao.update(dbResumeEntity);
            }

        }
    }

    /**
     * 再生位置を取得する (ダウンロード)
     *
     * @param fileName
     * @return 保存済み再生位置
     */
    public long getResumePosition(String fileName) {

        DownloadContentsDao downloadContentsDao = new DownloadContentsDao(mContext);
        DownloadContentEntity dbDownloadEntity = downloadContentsDao.fetch(fileName);
        if (dbDownloadEntity != null) {

            ResumeContentsDao resumeContentsDao = new ResumeContentsDao(mContext);
            ResumeContentsEntity dbResumeEntity = resumeContentsDao
                    .fetch(Define.PlayType.download.toString(),
                            dbDownloadEntity.contentId, dbDownloadEntity.bitrate, dbDownloadEntity.part);
            if (dbResumeEntity != null) {
                return dbResumeEntity.getResumePosition();
            }
        }
        // Returns 0 both when the file has no download row and when no position was saved, so a
        // caller cannot tell these cases from a saved position of 0.
        return 0;
    }

    /**
     * 再生位置を保存する (ストリーミング)
     *
     */
    public void saveResumePosition(String contentId, String productId, String title, int part, long position) {
        // 高画質固定
        String quality = "1";

        // Streaming lookups always use quality "1" and rows are always written with bitrate 1, so
        // only the content id and part vary between streaming keys.
        ResumeContentsDao resumeContentsDao = new ResumeContentsDao(mContext);
        ResumeContentsEntity dbResumeEntity = resumeContentsDao
                .fetch(Define.PlayType.streaming.toString(),
                        contentId, quality, part);
        boolean isInsertMode = dbResumeEntity == null;

        if (isInsertMode) {
            dbResumeEntity = new ResumeContentsEntity();
        }

        // エンティティを更新
        dbResumeEntity.setProductId(productId);
        dbResumeEntity.setContentId(contentId);
        dbResumeEntity.setBitrate(1);
        dbResumeEntity.setPartNo(part);
        // The position is stored as given, with no range check here.
        dbResumeEntity.setResumePosition(position);
        dbResumeEntity.setTitle(title);
        // The play type is also the first lookup key, so this row stays apart from a download row
        // for the same content id and part.
        dbResumeEntity.setPlayType(Define.PlayType.streaming.toString());

        // DBデータを更新
        if (isInsertMode) {
            resumeContentsDao.insert(dbResumeEntity);
        } else {
            resumeContentsDao.update(dbResumeEntity);
        }
    }

    /**
     * 再生位置を保存する (ストリーミング)
     * 旧APIのデータ取得のみ定義済みの場合
     *
     */
    public void saveResumePosition(GetListEntityContents.Contents content, int part, long position) {
        // 高画質固定
        String quality = "1";

        // Same steps as the id-based overload, with product id, content id and title read from the
        // list entry. content must not be null.
        ResumeContentsDao resumeContentsDao = new ResumeContentsDao(mContext);
        ResumeContentsEntity dbResumeEntity = resumeContentsDao
                .fetch(Define.PlayType.streaming.toString(),
                        content.contentId, quality, part);
        boolean isInsertMode = dbResumeEntity == null;

        if (isInsertMode) {
            dbResumeEntity = new ResumeContentsEntity();
        }

        // エンティティを更新
        dbResumeEntity.setProductId(content.productId);
        dbResumeEntity.setContentId(content.contentId);
        dbResumeEntity.setBitrate(1);
        dbResumeEntity.setPartNo(part);
        dbResumeEntity.setResumePosition(position);
        dbResumeEntity.setTitle(content.title);
        dbResumeEntity.setPlayType(Define.PlayType.streaming.toString());

        // DBデータを更新
        if (isInsertMode) {
            resumeContentsDao.insert(dbResumeEntity);
        } else {
            resumeContentsDao.update(dbResumeEntity);
        }
    }

    /**
     * 再生位置を保存する (ストリーミング)
     * 新APIのデータ取得が可能の場合
     *
     */
    public void saveResumePosition(GetListEntityContentsV2.Contents contentV2, int part, long position) {
        // 高画質固定
        String quality = "1";

        // Same steps again, reading the fields from the newer list entry type.
        ResumeContentsDao resumeContentsDao = new ResumeContentsDao(mContext);
        ResumeContentsEntity dbResumeEntity = resumeContentsDao
                .fetch(Define.PlayType.streaming.toString(),
                        contentV2.contentId, quality, part);
        boolean isInsertMode = dbResumeEntity == null;

        if (isInsertMode) {
            dbResumeEntity = new ResumeContentsEntity();
        }

        // エンティティを更新
        dbResumeEntity.setProductId(contentV2.productId);
        dbResumeEntity.setContentId(contentV2.contentId);
        dbResumeEntity.setBitrate(1);
        dbResumeEntity.setPartNo(part);
        dbResumeEntity.setResumePosition(position);
        dbResumeEntity.setTitle(contentV2.title);
        dbResumeEntity.setPlayType(Define.PlayType.streaming.toString());

        // DBデータを更新
        if (isInsertMode) {
            resumeContentsDao.insert(dbResumeEntity);
        } else {
            resumeContentsDao.update(dbResumeEntity);
        }
    }

    /**
     * 再生位置を取得する (ストリーミング)
     *
     * @param contentId
     * @param part
     * @return 保存済み再生位置
     */
    public long getResumePosition(String contentId, int part) {
        // 高画質固定
        String quality = "1";

        ResumeContentsDao resumeContentsDao = new ResumeContentsDao(mContext);
        ResumeContentsEntity dbResumeEntity = resumeContentsDao
                .fetch(Define.PlayType.streaming.toString(),
                        contentId, quality, part);

        if (dbResumeEntity != null) {
            return dbResumeEntity.getResumePosition();

        } else {
            // 0 is returned when nothing was saved for this content id and part, which is the same
            // value as a saved position at the very start.
            return 0;
        }
    }
}
