/*
 * Serializable record of one downloaded item, whose DRM helpers read the file at dirPath/fileName,
 * look up its rights in the DRM library's terminal rights store, and compare them with the expire
 * date or a caller-supplied time string. The expire field decides the path: when it is set,
 * isLicenseExpires compares dates only, while getLicense and latestLicenseExpire consult the
 * rights store. isLicenseExpires also removes stored rights it finds missing, out of term or
 * unparsable, so a later getLicense call on the same file can report 認証前.
 */
package com.galratix.app.vrplayer.entity.database;

import android.content.Context;

import com.galratix.app.vrplayer.utility.TimeUtil;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import jp.co.ixnerex.drm.android.pub.WsdConstraints;
import jp.co.ixnerex.drm.android.pub.WsdMetadata;
import jp.co.ixnerex.drm.android.pub.WsdTerminalStorage;
import jp.co.ixnerex.drm.android.pub.WsdcfPackage;

/**
 * 認証済みダウンロードコンテンツ情報Entityクラス
 */
public class DownloadContentEntity implements Serializable {
    private static final long serialVersionUID = 6515449990459711647L;

    public static final String IS_FOLDER = "folder";
    private static final String FILE_DRM = "wsdcf";

    /**
     * The stored ids run opposite to declaration order, so getInt gives COMPLETED 0, QUEUED 1 and
     * DOWNLOADING 2, while ordinal() would give DOWNLOADING 0.
     */
    public enum Status {
        DOWNLOADING(2),
        QUEUED(1),
        COMPLETED(0);

        private final int id;

        Status(int id) {
            this.id = id;
        }

        public int getInt() {
            return this.id;
        }
    }

    public enum DownloadType {
        UNKNOWN("unknown"),
        PURCHASED("purchased"),
        MONTHLY("monthly");

        private final String text;

        DownloadType(String t) {
            this.text = t;
        }

        public String getString() {
            return this.text;
        }
    }

    public int id = 0;
    public int part = 0;
    public int partTotal = 0;
    public int failedCount = 0;
    public int status;
    public long fileSize = 0L;
    public boolean isPast = false;

    public String contentId;
    public String productId;
    public String title;
    public String shopName;
    public String fileName;
    public String fileType;
    public String dirPath;
    public String thumbnailUrl;
    public String downloadType;
    /**
     * Date in yyyy-MM-dd form; isLicenseExpires appends " 23:59:59" to it. Null makes getLicense
     * report 認証済 without a rights lookup and makes isLicenseExpires fall through to the file-type
     * and rights-store checks.
     */
    public String expire;
    public String myLibraryId;
    public String recommendViewType;
    public String bitrate;
    public String bitrateText;

    /**
     * 有効期限を表示形式に変更
     * ex.)yyyy-mm-dd→yyyy/mm/dd
     *
     * @return 有効期限
     */
    public String getExpiredString(Context context) {

        if (this.expire != null) {
            return this.expire.replace("-", "/");
        } else {
            return "";
        }

    }

    public String getFullPath() {
        return dirPath + File.separator + fileName;
    }

    public String getLicense(Context context) {
        String filepath = dirPath + "/" + fileName;

        if (expire == null) {
            // 視聴期限のないライセンスを保存している場合、ライセンス保持中と返す
            return "認証済";
        }

        WsdMetadata metadata = WsdcfPackage.extractor().readMetadataOrNull(filepath);
        WsdTerminalStorage.WsdRightsStore wsdRightsStore = WsdTerminalStorage.getRightsStore(context);
        WsdConstraints constraints = wsdRightsStore.getConstraintsOrNull(metadata, false);

        return (constraints != null) ? "認証済" : "認証前";
    }

    /**
     * nowTime must be in yyyy-MM-dd HH:mm:ss form, or the parse fails and the item counts as
     * expired.
     */
    public boolean isLicenseExpires(Context context, String nowTime) {
        String filepath = dirPath + "/" + fileName;
        if (this.expire != null) {
            // 有効期限が過ぎてたらtrueを返す
            DateFormat sdf = TimeUtil.createSdf("yyyy-MM-dd HH:mm:ss");

            try {
                // Appending the day's last second keeps the whole expiry day valid; only a nowTime
                // after 23:59:59 on that day counts as expired.
                Date endDate = sdf.parse(this.expire + " 23:59:59");
                Date present = sdf.parse(nowTime);

                return present.after(endDate);
            } catch (ParseException e) {
                return true;
            }
        } else if (!FILE_DRM.equals(this.fileType)) {
            return false;
        } else {
            WsdMetadata metadata = WsdcfPackage.extractor().readMetadataOrNull(filepath);
            WsdTerminalStorage.WsdRightsStore wsdRightsStore = WsdTerminalStorage.getRightsStore(context);
            WsdConstraints constraints = wsdRightsStore.getConstraintsOrNull(metadata, false);
            if (constraints == null) {
                // Missing rights count as expired, and the entry is cleared from the store.
                wsdRightsStore.removeRights(metadata);
                return true;
            }

            DateFormat sdf = TimeUtil.createSdf("yyyy-MM-dd HH:mm:ss");
            boolean isLicenseExpires = true;

            try {
                // Formatting then reparsing drops milliseconds, so the term bounds have the same
                // one-second precision as nowTime.
                Date startDate = sdf.parse(sdf.format(constraints.term.start));
                Date endDate = sdf.parse(sdf.format(constraints.term.end));
                Date present = sdf.parse(nowTime);

                // Valid only while start is strictly before and end strictly after the present; a
                // time equal to either bound expires the rights.
                if (!startDate.before(present) || !endDate.after(present)) {
                    wsdRightsStore.removeRights(metadata);
                } else {
                    isLicenseExpires = false;
                }
            } catch (ParseException e) {
                wsdRightsStore.removeRights(metadata);
            }

            return isLicenseExpires;
        }
    }

    /**
     * Returns expire unchanged, possibly null, unless a date is set and the rights store still
     * holds constraints for the file.
     */
    public String latestLicenseExpire(Context context) {
        if (this.expire != null) {
            String filepath = dirPath + "/" + fileName;
            WsdMetadata metadata = WsdcfPackage.extractor().readMetadataOrNull(filepath);
            WsdTerminalStorage.WsdRightsStore wsdRightsStore = WsdTerminalStorage.getRightsStore(context);
            WsdConstraints constraints = wsdRightsStore.getConstraintsOrNull(metadata, false);
            if (constraints != null) {
                // ライセンス証の視聴期限の1時間前の日付を取得する。
                DateFormat format1 = TimeUtil.createSdf("yyyy-MM-dd");
                // One hour (3,600,000 ms) is subtracted before taking the date, so a term ending
                // at 00:30 reports the previous day.
                return format1.format(constraints.term.end - 60 * 60 * 1000);
            }
        }
        return this.expire;
    }

}
