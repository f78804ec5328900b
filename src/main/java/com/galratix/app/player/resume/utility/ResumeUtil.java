/*
 * Reads and saves resume positions through one ResumeContentsDao, built in the constructor from
 * the given Context. getResumeContentsEntity turns cast parameters into an entity.
 * getResumePosition looks up the stored position for an entity's key. reflectionResumeContents
 * writes a new position, inserting a record or updating the existing one.
 */
package com.galratix.app.player.resume.utility;

import android.content.Context;

import com.galratix.app.player.chromecast.params.CastContentParams;
import com.galratix.app.player.resume.dao.ResumeContentsDao;
import com.galratix.app.player.resume.entity.ResumeContentsEntity;

public class ResumeUtil {

    // ==========================================================================
    // インスタンス
    // ==========================================================================
    Context mContext;
    ResumeContentsDao mResumeContentsDao;

    public ResumeUtil(Context context) {
        mContext = context;

        // Built once per ResumeUtil and reused by every method.
        mResumeContentsDao = getResumeContentsDao();
    }

    private ResumeContentsDao getResumeContentsDao() {
        return new ResumeContentsDao(mContext);
    }


    /**
     * レジューム再生位置取得
     */
    public long getResumePosition(ResumeContentsEntity contentsEntity) {

        long result = 0;
        try {
            // The lookup key is content id, bitrate text, part number as text, and play type.
            // Shop, title and productId play no part in this key.
            ResumeContentsEntity entity = mResumeContentsDao.fetch(contentsEntity.getContentId(), contentsEntity.getBitrate(), contentsEntity.getPartNoToString(), contentsEntity.getPlayType());
            if (null != entity) {
                result = entity.getResumePosition();
            }
        } catch (Exception e) {
        }
        // Stays 0 when no record matches and also when any exception is thrown, so callers get 0
        // in both cases.
        return result;
    }


    /**
     * Bitrate, part number and position go through integer parsing, so a null or non-numeric value
     * in the params throws NumberFormatException. Shop, title, live and monthly keep their
     * defaults.
     */
    public ResumeContentsEntity getResumeContentsEntity(CastContentParams castContentParams) {
        ResumeContentsEntity entity = new ResumeContentsEntity();
        entity.setProductId(castContentParams.getProductId());
        entity.setContentId(castContentParams.getContentId());
        entity.setBitrate(Integer.parseInt(castContentParams.getBitrate()));
        entity.setPartNo(Integer.parseInt(castContentParams.getPartNo()));
        entity.setResumePosition(Long.parseLong(castContentParams.getPosition()));
        entity.setPlayType(castContentParams.getPlayType());
        return entity;
    }

    /**
     * レジューム再生の反映
     *
     * @param summary
     * @param position 再生位置
     */
    public void reflectionResumeContents(ResumeContentsEntity summary, long position) {
        if (null == summary) {
            return;
        }

        ResumeContentsEntity savedEntity;
        // With no stored match, the caller's own entity gets the position and is inserted. With a
        // match, only the stored copy's position changes before it is updated, so other fields the
        // caller changed are not written.
        savedEntity = mResumeContentsDao.fetch(summary);
        if (null == savedEntity) {
            // 新規
            summary.setResumePosition(position);
            mResumeContentsDao.insert(summary);
        } else {
            // 既存データの反映
            savedEntity.setResumePosition(position);
            mResumeContentsDao.update(savedEntity);
        }
    }

}
