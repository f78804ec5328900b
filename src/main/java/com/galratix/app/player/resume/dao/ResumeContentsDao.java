/*
 * Data access for the resume_contents SQLite table, with one row per content, bitrate, part and
 * play type holding its resume position. All instances share one DatabaseUtil helper set by the
 * first constructor call, and every method opens the database through it. Lookups match the four
 * key columns and map at most the first row to a ResumeContentsEntity. Writes build ContentValues
 * through setContentVal, which turns null strings into SQL NULL and clamps a negative part or
 * position to 0.
 */
package com.galratix.app.player.resume.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galratix.app.player.resume.entity.ResumeContentsEntity;
import com.galratix.app.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class ResumeContentsDao {
  /** ResumeContentsテーブル名 **/
  public static final String TABLE_NAME = "resume_contents";
  /**
   * Row key used by update and delete; findAll returns rows ordered by it.
   */
  public static final String ID = "_id";
  // 商品ID
  public static final String PRODUCT_ID = "product_id";
  // コンテンツID
  public static final String CONTENT_ID = "content_id";
  // ビットレート
  public static final String BITRATE = "bitrate";
  // パート番号
  public static final String PART = "part";
  // レジューム位置
  public static final String RESUME_POSITION = "resume_position";
  public static final String PLAY_TYPE = "play_type";

  // SELECT_ALL_SQL
  private final static String SELECT_SQL =
    "SELECT * FROM " + TABLE_NAME + " ORDER BY " + ID;
  /**
   * Column list for the single-row query; the cursor is read by column name, so the order here
   * does not affect mapping.
   */
  private final static String[] COLUMNS = new String[] {
    ID,
    PRODUCT_ID,
    CONTENT_ID,
    BITRATE,
    PART,
    RESUME_POSITION,
    PLAY_TYPE
  };
  /**
   * Static, so the helper obtained from the first context is reused by every later instance and
   * later contexts are ignored.
   */
  private static DatabaseUtil DB_HELPER = null;

  public ResumeContentsDao(final Context context) {
    if(null == DB_HELPER) DB_HELPER = DatabaseUtil.getInstance(context);
  }

  /**
   * 既存のContentsレコードを更新します.
   *
   * @param entity 更新対象Entity
   * @return 影響を受けた行数
   */
  public int update(final ResumeContentsEntity entity) {
    // Every column except the id is rewritten from the entity, so null strings overwrite stored
    // values with NULL.
    final ContentValues values = setContentVal(entity);
    // The id is written into the clause, so only the row with that id is matched; an unmatched id
    // makes update return 0.
    final String whereClause = ResumeContentsDao.ID + "=" + entity.getId();
    return DB_HELPER.getWritableDatabase()
        .update(TABLE_NAME, values, whereClause, null);
  }

  /**
   * Contentsレコードを作成.
   *
   * @param entity 登録情報を含むEntity
   * @return 登録されたレコードのId
   */
  public long insert(ResumeContentsEntity entity) {
    ContentValues values = setContentVal(entity);
    // SQLiteDatabase.insert returns the new row id, or -1 when the row cannot be inserted.
    return DB_HELPER.getWritableDatabase().insert(ResumeContentsDao.TABLE_NAME, null, values);
  }

  /**
   * 既存のContentsレコードを削除します.
   *
   * @param id レコードID
   * @return 消した行数
   */
  public int delete(int id) {
    return DB_HELPER.getWritableDatabase().delete(ResumeContentsDao.TABLE_NAME, ResumeContentsDao.ID + "=" + id, null);
  }

  /**
   * ContentsのEntityインスタンスを取得します.
   *
   * @param entity 検索条件を含むEntity
   * @return 該当するEntity、なければnull
   */
  public ResumeContentsEntity fetch(ResumeContentsEntity entity) {
    // The part number is passed as a string so it can go into the bound arguments alongside the
    // other keys.
    return fetch(
      entity.getContentId(),
      entity.getBitrate(),
      entity.getPartNoToString(),
      entity.getPlayType()

    );
  }

  /**
   * ContentsのEntityインスタンスを取得します.
   *
   * @param contentId コンテンツID
   * @param bitrate ビットレート
   * @param partNo パート番号
   * @param playType 種別
   * @return 該当するEntity、なければnull
   */
  public ResumeContentsEntity fetch(
    final String contentId,
    final String bitrate,
    final String partNo,
    final String playType)
  {
    // Builds "content_id = ? AND bitrate = ? AND part = ? AND play_type = ? " with the four values
    // bound in that order.
    return fetch(
      new StringBuilder(
        ResumeContentsDao.CONTENT_ID)
        .append(" = ? AND ")
        .append(ResumeContentsDao.BITRATE)
        .append(" = ? AND ")
        .append(ResumeContentsDao.PART)
        .append(" = ? AND ")
        .append(ResumeContentsDao.PLAY_TYPE)
        .append(" = ? ")
        .toString(),
      new String[] { contentId, bitrate, partNo, playType });
  }

  /**
   * ContentsのEntityインスタンスを取得します.
   *
   * @param selection 条件句
   * @param selectionArgs 条件句キー
   * @return 該当するEntity、なければnull
   */
  private ResumeContentsEntity fetch(String selection, String[] selectionArgs) {
    ResumeContentsEntity contentsEntity = null;
    SQLiteDatabase db = DB_HELPER.getReadableDatabase();
    boolean isNullExists = false;
    // Flags whether any argument is null, which decides which query form runs below.
    for (String args : selectionArgs) {
      if(args==null) isNullExists=true;
    }
    Cursor cursor;
    if(!isNullExists) {
      cursor = db.query(ResumeContentsDao.TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
    } else {
      cursor = db.query(ResumeContentsDao.TABLE_NAME, COLUMNS, selection, null, null, null, null);
    }
    try {
      // Only the first matching row is mapped and any further matches are ignored; an empty result
      // leaves the method returning null.
      cursor.moveToFirst();
      if(cursor.getCount()!=0) {
        contentsEntity = new ResumeContentsEntity();
        contentsEntity.setId(
          cursor.getInt(cursor.getColumnIndex(ResumeContentsDao.ID)));
        contentsEntity.setProductId(
          cursor.getString(cursor.getColumnIndex(ResumeContentsDao.PRODUCT_ID)));
        contentsEntity.setContentId(
          cursor.getString(cursor.getColumnIndex(ResumeContentsDao.CONTENT_ID)));
        contentsEntity.setBitrate(
          cursor.getInt(cursor.getColumnIndex(ResumeContentsDao.BITRATE)));
        contentsEntity.setPartNo(
          cursor.getInt(cursor.getColumnIndex(ResumeContentsDao.PART)));
        contentsEntity.setResumePosition(
          cursor.getInt(cursor.getColumnIndex(ResumeContentsDao.RESUME_POSITION)));
        contentsEntity.setPlayType(
          cursor.getString(cursor.getColumnIndex(ResumeContentsDao.PLAY_TYPE)));
      }
    } finally{
      // Closing in finally releases the cursor even if reading a column throws.
      if(cursor != null) cursor.close();
    }
    return contentsEntity;
  }

  /**
   * Contentsに対する全件取得
   *
   * @return 全件のContentsEntityリスト
   */
  public  List<ResumeContentsEntity> findAll() {
    return  executeContentsFindAll(SELECT_SQL, null);
  }

  /**
   * リゾルバメソッド(Contents).
   *  @param queryStr クエリ文字列
   *  @param whereArgs 条件句引数
   * @return Contentsレコード群のEntityリスト
   */
  private  List<ResumeContentsEntity> executeContentsFindAll(String queryStr, String[] whereArgs) {
    List<ResumeContentsEntity> viewList = new ArrayList<>();

    SQLiteDatabase db = DB_HELPER.getReadableDatabase();
    final Cursor cursor = db.rawQuery(queryStr, whereArgs);

    ResumeContentsEntity entity;

    // The cursor starts before the first row, so every row is visited once and an empty table
    // yields an empty list.
    while (cursor.moveToNext()) {
      entity = new ResumeContentsEntity();

      entity.setId(
        cursor.getInt(cursor.getColumnIndex(ResumeContentsDao.ID)));
      entity.setProductId(
        cursor.getString(cursor.getColumnIndex(ResumeContentsDao.PRODUCT_ID)));
      entity.setContentId(
        cursor.getString(cursor.getColumnIndex(ResumeContentsDao.CONTENT_ID)));
      entity.setBitrate(
        cursor.getInt(cursor.getColumnIndex(ResumeContentsDao.BITRATE)));
      entity.setPartNo(
        cursor.getInt(cursor.getColumnIndex(ResumeContentsDao.PART)));
      entity.setResumePosition(
        cursor.getInt(cursor.getColumnIndex(ResumeContentsDao.RESUME_POSITION)));
      entity.setPlayType(
        cursor.getString(cursor.getColumnIndex(ResumeContentsDao.PLAY_TYPE)));

      viewList.add(entity);
    }

    cursor.close();

    return viewList;
  }

  /**
   *
   * ContentValueを取得します.
   *
   * @return ContentValue
   */
  private ContentValues setContentVal(ResumeContentsEntity entity) {
    ContentValues values = new ContentValues();
    // Null strings are stored as explicit NULL, so the column is always set rather than left out
    // of the values.
    if(null != entity.getProductId()) {
      values.put(ResumeContentsDao.PRODUCT_ID, entity.getProductId());
    } else {
      values.putNull(ResumeContentsDao.PRODUCT_ID);
    }
    if(null != entity.getContentId()) {
      values.put(ResumeContentsDao.CONTENT_ID, entity.getContentId());
    } else {
      values.putNull(ResumeContentsDao.CONTENT_ID);
    }
    if(null != entity.getBitrate()) {
      values.put(ResumeContentsDao.BITRATE, entity.getBitrate());
    } else {
      values.putNull(ResumeContentsDao.BITRATE);
    }
    // A negative part number is stored as 0, so -1 becomes 0; zero and positive values pass
    // through unchanged.
    if(0 <= entity.getPartNo()) {
      values.put(ResumeContentsDao.PART, entity.getPartNo());
    } else {
      values.put(ResumeContentsDao.PART, 0);
    }
    // The same clamp applies to the position: -500 is stored as 0, so a stored position is never
    // negative.
    if(0 <= entity.getResumePosition()) {
      values.put(ResumeContentsDao.RESUME_POSITION, entity.getResumePosition());
    } else {
      values.put(ResumeContentsDao.RESUME_POSITION, 0);
    }
    if(null != entity.getPlayType()) {
      values.put(ResumeContentsDao.PLAY_TYPE, entity.getPlayType());
    } else {
      values.putNull(ResumeContentsDao.PLAY_TYPE);
    }
    return values;
  }
}
