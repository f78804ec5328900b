/*
 * Reads and writes rows of the download_contents SQLite table, mapping each row to a
 * DownloadContentEntity field by field. All instances share one static DatabaseUtil helper, set on
 * the first construction. Reads go either through db.query with a selection and bound arguments
 * (fetchList, fetch) or through fixed raw SQL (findAll and the two queue queries), and each reader
 * copies the same 21 columns. Writes build ContentValues with setContentVal or by hand and run
 * each insert, update or delete in its own non-exclusive transaction, returning the row id or
 * affected count. updateFailedCountZero resets failed_count, which both queue queries require to
 * be 0.
 */
package com.galratix.app.vrplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galratix.app.util.DatabaseUtil;
import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * ダウンロードしているコンテンツ一覧情報にアクセスするクラス.
 */
public class DownloadContentsDao {

    /**
     * Also spliced directly into the raw SQL strings further down, so renaming the table means
     * changing only this constant.
     */
    public static final String TABLE_NAME = "download_contents";
    public static final String ID  = "_id";
    public static final String TITLE = "title";
    public static final String PRODUCT_ID = "product_id";
    public static final String CONTENT_ID = "content_id";
    public static final String BITRATE = "bitrate";
    public static final String PART = "part";
    public static final String BITRATE_TEXT = "bitrate_text";
    public static final String DIR_PATH = "dir_path";
    public static final String FILE_NAME = "file_name";
    public static final String FILE_TYPE = "file_type";
    public static final String FILE_SIZE = "file_size";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String RECOMMEND_VIEW_TYPE = "recommend_view_type";
    public static final String EXPIRE = "expire";
    public static final String STATUS = "status";
    public static final String MY_LIBRARY_ID = "my_library_id";
    public static final String PART_TOTAL = "part_total";
    public static final String SHOP_NAME = "shop_name";
    public static final String IS_PAST = "is_past";
    public static final String DOWNLOAD_TYPE = "download_type";
    public static final String FAILED_COUNT = "failed_count";

    /**
     * Projection passed to db.query; every column the readers look up with getColumnIndex must be
     * listed here, or getColumnIndex returns -1 and the getter fails.
     */
    private static final String[] COLUMNS = {
            ID,
            TITLE,
            PRODUCT_ID,
            CONTENT_ID,
            BITRATE,
            PART,
            BITRATE_TEXT,
            DIR_PATH,
            FILE_NAME,
            FILE_TYPE,
            FILE_SIZE,
            THUMBNAIL_URL,
            RECOMMEND_VIEW_TYPE,
            EXPIRE,
            STATUS,
            MY_LIBRARY_ID,
            PART_TOTAL,
            SHOP_NAME,
            IS_PAST,
            DOWNLOAD_TYPE,
            FAILED_COUNT,
    };


    /**
     * Static and shared by every DAO instance; once set, later constructors keep the first helper
     * regardless of the Context they pass.
     */
    private static DatabaseUtil DB_HELPER;

    public DownloadContentsDao(Context context) {
        // The null check runs without synchronization, so two threads constructing at once may
        // both call getInstance; only the last assignment is kept.
        if (DB_HELPER == null) {
            DB_HELPER = DatabaseUtil.getInstance(context);
        }
    }

    /**
     * ダウンロードしているコンテンツ一覧を取得します.
     */
    public List<DownloadContentEntity> fetchList(String dirPath) {
        // Exact match on dir_path; an empty list comes back when no row has that directory.
        return fetchList(DIR_PATH + " = ?", new String[]{dirPath});
    }

    /**
     * Same row mapping as fetchList(dirPath), filtered on content_id instead, so all bitrates and
     * parts of one content are returned.
     */
    public List<DownloadContentEntity> fetchListByContentId(String contentId) {
        return fetchList(CONTENT_ID + " = ?", new String[]{contentId});
    }

    /**
     * ダウンロードしているコンテンツ一覧を取得します.
     */
    private List<DownloadContentEntity> fetchList(String selection, String[] selectionArgs) {
        List<DownloadContentEntity> entities = new ArrayList<>();

        SQLiteDatabase db = DB_HELPER.getReadableDatabase();

        // The three trailing nulls mean no GROUP BY, HAVING or ORDER BY, so row order is whatever
        // SQLite returns.
        Cursor cursor = db.query(
                TABLE_NAME,
                COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        // moveToNext starts before the first row, so an empty result skips the loop and returns
        // the empty list.
        while (cursor.moveToNext()) {
            DownloadContentEntity entity = new DownloadContentEntity();
            entity.id = cursor.getInt(cursor.getColumnIndex(ID));
            entity.title = cursor.getString(cursor.getColumnIndex(TITLE));
            entity.productId = cursor.getString(cursor.getColumnIndex(PRODUCT_ID));
            entity.contentId = cursor.getString(cursor.getColumnIndex(CONTENT_ID));
            entity.bitrate = cursor.getString(cursor.getColumnIndex(BITRATE));
            entity.part = cursor.getInt(cursor.getColumnIndex(PART));
            entity.bitrateText = cursor.getString(cursor.getColumnIndex(BITRATE_TEXT));
            entity.dirPath = cursor.getString(cursor.getColumnIndex(DIR_PATH));
            entity.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
            entity.fileType = cursor.getString(cursor.getColumnIndex(FILE_TYPE));
            // file_size is read as long; setContentVal never writes it when the size is 0 or less,
            // so such rows hold whatever the column had before.
            entity.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
            entity.thumbnailUrl = cursor.getString(cursor.getColumnIndex(THUMBNAIL_URL));
            entity.recommendViewType = cursor.getString(cursor.getColumnIndex(RECOMMEND_VIEW_TYPE));
            entity.expire = cursor.getString(cursor.getColumnIndex(EXPIRE));
            entity.status = cursor.getInt(cursor.getColumnIndex(STATUS));
            entity.myLibraryId = cursor.getString(cursor.getColumnIndex(MY_LIBRARY_ID));
            entity.partTotal = cursor.getInt(cursor.getColumnIndex(PART_TOTAL));
            entity.shopName = cursor.getString(cursor.getColumnIndex(SHOP_NAME));
            // Only the stored value 1 maps to true; 0, NULL (read as 0) or any other number gives
            // false.
            entity.isPast = cursor.getInt(cursor.getColumnIndex(IS_PAST)) == 1;
            entity.downloadType = cursor.getString(cursor.getColumnIndex(DOWNLOAD_TYPE));
            entity.failedCount = cursor.getInt(cursor.getColumnIndex(FAILED_COUNT));
            entities.add(entity);
        }
        // Closed only after the loop finishes; an exception inside the loop skips this line.
        cursor.close();

        return entities;
    }

    /**
     * ダウンロードしているコンテンツ一覧にデータを追加します.
     *
     * @param entity データ
     */
    public long insert(DownloadContentEntity entity) {

        // setContentVal writes every column except _id, so SQLite assigns the id on insert.
        SQLiteDatabase db = DB_HELPER.getWritableDatabase();
        ContentValues values = setContentVal(entity);

        // Non-exclusive (immediate) transaction: other readers can continue while this write holds
        // the write lock.
        db.beginTransactionNonExclusive();
        // Starts at -1 so the method still returns -1 if the insert call fails and does not throw;
        // SQLiteDatabase.insert also returns -1 on error.
        long insertId = -1;
        try {
            insertId = db.insert(TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful ran; if insert threw, the transaction is
            // rolled back and the exception propagates.
            db.endTransaction();
        }

        return insertId;
    }

    /**
     * ダウンロードしているコンテンツ一覧を更新します.
     *
     * @param entity データ
     */
    public int update(DownloadContentEntity entity) {
        // Every column from setContentVal is overwritten, so fields left null or 0 in the entity
        // become NULL in the row, except file_size, which is left unchanged when 0 or less.
        SQLiteDatabase db = DB_HELPER.getWritableDatabase();
        ContentValues values = setContentVal(entity);

        // The int id is concatenated into the clause; an id with no matching row updates nothing
        // and returns 0.
        String where = ID + "=" + entity.id;

        db.beginTransactionNonExclusive();
        int updateCount = 0;
        try {
            updateCount = db.update(TABLE_NAME, values, where, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return updateCount;
    }

    /**
     * すべての失敗カウントをゼロにします.
     */
    public int updateFailedCountZero() {
        // Clears failed_count on every row in the table. Rows that are QUEUED or DOWNLOADING
        // become visible again to fetchDownloadQueues and fetchDownloadingQueues.
        SQLiteDatabase db = DB_HELPER.getWritableDatabase();
        db.beginTransactionNonExclusive();
        int updateCount = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(FAILED_COUNT, 0);
            // A null where clause matches all rows, so the return value is the table's row count.
            updateCount = db.update(TABLE_NAME, values, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return updateCount;
    }

    /**
     * ダウンロードしているコンテンツ情報を削除します.
     *
     * @param id レコードID
     */
    public int delete(int id) {

        SQLiteDatabase db = DB_HELPER.getWritableDatabase();

        // Deletes at most one row, since _id is the row key; the result is 0 when the id does not
        // exist.
        String where = ID + "=" + id;

        db.beginTransactionNonExclusive();
        int deleteCount;
        try {
            deleteCount = db.delete(TABLE_NAME, where, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return deleteCount;
    }

    /**
     * ダウンロードコンテンツデータを取得します。.
     *
     * @param contentId  DB上に保存している動画のコンテンツID
     * @param bitrate    DB上 に保存している動画のビットレート
     * @param part       DB上 に 保存している動画の分割数(1分割の場合は非分割の場合は必ず1となる)
     */
    public DownloadContentEntity fetch(String contentId, String bitrate, int part) {
        // All three values are bound as text. String.valueOf on a null bitrate gives the text
        // "null" rather than a SQL NULL. A part of 0 is stored as NULL by setContentVal, so rows
        // saved with part 0 never match here. Example: contentId "abc", bitrate "3000", part 1
        // binds {"abc","3000","1"}.
        return fetch(CONTENT_ID + " = ? AND " + BITRATE + " = ? AND " + PART + " = ?", new String[]{contentId, String.valueOf(bitrate), String.valueOf(part)});
    }

    /**
     * ダウンロードコンテンツデータを取得します。.
     * @param fileName ファイル名
     */
    public DownloadContentEntity fetch(String fileName) {
        // Looks up by file name; if several rows share it, only the first row returned by SQLite
        // is used.
        return fetch(FILE_NAME + " = ?", new String[]{fileName});
    }

    /**
     * ダウンロードコンテンツデータを取得します.
     */
    private DownloadContentEntity fetch(String selection, String[] selectionArgs) {
        // Stays null when nothing matches, so callers get null rather than an empty entity.
        DownloadContentEntity entity = null;
        SQLiteDatabase db = DB_HELPER.getReadableDatabase();

        // try-with-resources closes the cursor even if a getter throws.
        try (Cursor cursor = db.query(
                TABLE_NAME,
                COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                null
        )) {
            // Its return value is ignored; the getCount check below is what protects against
            // reading from an empty cursor.
            cursor.moveToFirst();

            if(cursor.getCount() != 0){
                entity = new DownloadContentEntity();
                entity.id = cursor.getInt(cursor.getColumnIndex(ID));
                entity.title = cursor.getString(cursor.getColumnIndex(TITLE));
                entity.productId = cursor.getString(cursor.getColumnIndex(PRODUCT_ID));
                entity.contentId = cursor.getString(cursor.getColumnIndex(CONTENT_ID));
                entity.bitrate = cursor.getString(cursor.getColumnIndex(BITRATE));
                entity.part = cursor.getInt(cursor.getColumnIndex(PART));
                entity.bitrateText = cursor.getString(cursor.getColumnIndex(BITRATE_TEXT));
                entity.dirPath = cursor.getString(cursor.getColumnIndex(DIR_PATH));
                entity.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
                entity.fileType = cursor.getString(cursor.getColumnIndex(FILE_TYPE));
                entity.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
                entity.thumbnailUrl = cursor.getString(cursor.getColumnIndex(THUMBNAIL_URL));
                entity.recommendViewType = cursor.getString(cursor.getColumnIndex(RECOMMEND_VIEW_TYPE));
                entity.expire = cursor.getString(cursor.getColumnIndex(EXPIRE));
                entity.status = cursor.getInt(cursor.getColumnIndex(STATUS));
                entity.myLibraryId = cursor.getString(cursor.getColumnIndex(MY_LIBRARY_ID));
                entity.partTotal = cursor.getInt(cursor.getColumnIndex(PART_TOTAL));
                entity.shopName = cursor.getString(cursor.getColumnIndex(SHOP_NAME));
                entity.isPast = cursor.getInt(cursor.getColumnIndex(IS_PAST)) == 1;
                entity.downloadType = cursor.getString(cursor.getColumnIndex(DOWNLOAD_TYPE));
                entity.failedCount = cursor.getInt(cursor.getColumnIndex(FAILED_COUNT));
            }
        }

        // Only the first matching row is mapped; any further matches are ignored.
        return entity;
    }

    /**
     * コンテンツ情報をDB登録用の値に変換します.
     */
    private ContentValues setContentVal(DownloadContentEntity entity) {
        // Builds the value set shared by insert and update(entity). Null strings are written as
        // explicit NULL so an update clears the old value instead of keeping it.
        ContentValues values = new ContentValues();
        if (entity.title != null) {
            values.put(TITLE, entity.title);
        } else {
            values.putNull(TITLE);
        }

        if (entity.productId != null) {
            values.put(PRODUCT_ID, entity.productId);
        } else {
            values.putNull(PRODUCT_ID);
        }

        if (entity.contentId != null) {
            values.put(CONTENT_ID, entity.contentId);
        } else {
            values.putNull(CONTENT_ID);
        }

        if(entity.bitrate != null) {
            values.put(BITRATE, entity.bitrate);
        } else {
            values.putNull(BITRATE);
        }

        // part uses 0 to mean unset, so part 0 is stored as NULL and reads back as 0 through
        // getInt.
        if(entity.part != 0) {
            values.put(PART, entity.part);
        } else {
            values.putNull(PART);
        }

        if (entity.bitrateText != null) {
            values.put(BITRATE_TEXT, entity.bitrateText);
        } else {
            values.putNull(BITRATE_TEXT);
        }

        if (entity.dirPath != null) {
            values.put(DIR_PATH, entity.dirPath);
        } else {
            values.putNull(DIR_PATH);
        }

        if (entity.fileName != null) {
            values.put(FILE_NAME, entity.fileName);
        } else {
            values.putNull(FILE_NAME);
        }

        if (entity.fileType != null) {
            values.put(FILE_TYPE, entity.fileType);
        } else {
            values.putNull(FILE_TYPE);
        }

        // The column is left out entirely when the size is 0 or negative: an insert leaves the
        // column's default, and an update keeps the stored size.
        if (0 < entity.fileSize) {
            values.put(FILE_SIZE, entity.fileSize);
        }

        if (entity.thumbnailUrl != null) {
            values.put(THUMBNAIL_URL, entity.thumbnailUrl);
        } else {
            values.putNull(THUMBNAIL_URL);
        }

        if (entity.recommendViewType != null) {
            values.put(RECOMMEND_VIEW_TYPE, entity.recommendViewType);
        } else {
            values.putNull(RECOMMEND_VIEW_TYPE);
        }

        if (entity.expire != null) {
            values.put(EXPIRE, entity.expire);
        } else {
            values.putNull(EXPIRE);
        }

        // status and part_total are always written, even when 0, because they are primitive ints
        // with no unset marker.
        values.put(STATUS, entity.status);

        if (entity.myLibraryId != null) {
            values.put(MY_LIBRARY_ID, entity.myLibraryId);
        } else {
            values.putNull(MY_LIBRARY_ID);
        }

        values.put(PART_TOTAL, entity.partTotal);

        if (entity.shopName != null) {
            values.put(SHOP_NAME, entity.shopName);
        } else {
            values.putNull(SHOP_NAME);
        }

        // Stored as 1 or 0 to match the == 1 check in the readers.
        values.put(IS_PAST, entity.isPast ? 1 : 0);

        if (entity.downloadType != null) {
            values.put(DOWNLOAD_TYPE, entity.downloadType);
        } else {
            values.putNull(DOWNLOAD_TYPE);
        }

        // Clamps negative counts to 0, so a count of -3 is stored as 0; the queue queries then
        // treat such rows as eligible.
        values.put(FAILED_COUNT, Math.max(0, entity.failedCount));

        return values;
    }

    /**
     * Moves every row with the given file name to a new directory, changing only dir_path; the
     * return value is how many rows changed.
     */
    public int update(String fileName, String dirPath) {
        SQLiteDatabase db = DB_HELPER.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DIR_PATH, dirPath);

        String whereClause = FILE_NAME + " = ?";

        db.beginTransactionNonExclusive();
        int updateCount = 0;
        try {
            // The file name is bound as an argument rather than concatenated, unlike the id-based
            // update.
            updateCount = db.update(TABLE_NAME, values, whereClause, new String[]{fileName});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return updateCount;
    }
    /**
     * Removes every row whose file_name matches, which can be more than one row, and returns the
     * count; 0 means no match.
     */
    public int delete(String fileName) {
        SQLiteDatabase db = DB_HELPER.getWritableDatabase();

        String whereClause = FILE_NAME + " = ?";

        db.beginTransactionNonExclusive();
        int deleteCount = 0;
        try {
            deleteCount = db.delete(TABLE_NAME, whereClause, new String[]{fileName});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return deleteCount;
    }

    // 未完了のものを先に、完了済みのものを新しい順に並べる
    private static final String SELECT_SQL = "SELECT * FROM ("
            + "SELECT * FROM " + DownloadContentsDao.TABLE_NAME
            + " WHERE " + STATUS + " != " + DownloadContentEntity.Status.COMPLETED.getInt()
            + " ORDER BY " + STATUS + " DESC, " + ID + " ASC"
            + ")"
            + " UNION ALL "
            + " SELECT * FROM ("
            + "SELECT * FROM " + DownloadContentsDao.TABLE_NAME
            + " WHERE " + STATUS + " = " + DownloadContentEntity.Status.COMPLETED.getInt()
            + " ORDER BY " + ID + " DESC"
            + ")";

    /**
     * Rows waiting to download that have not failed, oldest id first; any row with a non-zero
     * failed_count is left out until updateFailedCountZero clears it.
     */
    private static final String QUEUE_SQL = "SELECT * FROM " + TABLE_NAME
            + " WHERE " + STATUS + "=" + DownloadContentEntity.Status.QUEUED.getInt()
            + " AND " + FAILED_COUNT + "=0"
            + " ORDER BY " + ID + " ASC";

    /**
     * Same filter as QUEUE_SQL but for rows in the downloading state.
     */
    private static final String DOWNLOADING_SQL = "SELECT * FROM " + TABLE_NAME
            + " WHERE " + STATUS + "=" + DownloadContentEntity.Status.DOWNLOADING.getInt()
            + " AND " + FAILED_COUNT + "=0"
            + " ORDER BY " + ID + " ASC";


    /**
     * Row order comes from SELECT_SQL: unfinished rows first by status descending then id
     * ascending, then completed rows newest id first.
     */
    public List<DownloadContentEntity> findAll() {
        return executeContentsFindAll(SELECT_SQL, null);
    }

    public List<DownloadContentEntity> fetchDownloadQueues() {
        return executeContentsFindAll(QUEUE_SQL, null);
    }

    public List<DownloadContentEntity> fetchDownloadingQueues() {
        return executeContentsFindAll(DOWNLOADING_SQL, null);
    }

    /**
     * Runs a raw query and maps each row the same way as fetchList. Passing null args is fine
     * because the SQL strings above have no placeholders.
     */
    private List<DownloadContentEntity> executeContentsFindAll(String sql, String[] args) {
        List<DownloadContentEntity> downloads = new ArrayList<>();
        SQLiteDatabase db = DB_HELPER.getReadableDatabase();
        // SELECT * returns every column in the table, so getColumnIndex finds each name below as
        // long as the table still has those columns.
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            DownloadContentEntity item = new DownloadContentEntity();
            item.id = cursor.getInt(cursor.getColumnIndex(ID));
            item.title = cursor.getString(cursor.getColumnIndex(TITLE));
            item.productId = cursor.getString(cursor.getColumnIndex(PRODUCT_ID));
            item.contentId = cursor.getString(cursor.getColumnIndex(CONTENT_ID));
            item.bitrate = cursor.getString(cursor.getColumnIndex(BITRATE));
            item.part = cursor.getInt(cursor.getColumnIndex(PART));
            item.bitrateText = cursor.getString(cursor.getColumnIndex(BITRATE_TEXT));
            item.dirPath = cursor.getString(cursor.getColumnIndex(DIR_PATH));
            item.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
            item.fileType = cursor.getString(cursor.getColumnIndex(FILE_TYPE));
            item.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
            item.thumbnailUrl = cursor.getString(cursor.getColumnIndex(THUMBNAIL_URL));
            item.recommendViewType = cursor.getString(cursor.getColumnIndex(RECOMMEND_VIEW_TYPE));
            item.expire = cursor.getString(cursor.getColumnIndex(EXPIRE));
            item.status = cursor.getInt(cursor.getColumnIndex(STATUS));
            item.myLibraryId = cursor.getString(cursor.getColumnIndex(MY_LIBRARY_ID));
            item.partTotal = cursor.getInt(cursor.getColumnIndex(PART_TOTAL));
            item.shopName = cursor.getString(cursor.getColumnIndex(SHOP_NAME));
            item.isPast = cursor.getInt(cursor.getColumnIndex(IS_PAST)) == 1;
            item.downloadType = cursor.getString(cursor.getColumnIndex(DOWNLOAD_TYPE));
            item.failedCount = cursor.getInt(cursor.getColumnIndex(FAILED_COUNT));
            downloads.add(item);
        }
        // Not in a finally block, so an exception while mapping leaves the cursor open.
        cursor.close();
        return downloads;
    }
}
