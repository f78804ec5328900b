/*
 * Reads and writes rows of the resume_contents SQLite table through a database helper that the
 * first constructor call stores in a static field shared by every instance. Reads either run a raw
 * query (findAll) or a projected query with a selection (the fetch overloads and fetchList), and
 * each copies the seven columns into a ResumeContentsEntity by column name. Writes build
 * ContentValues in setContentVal and run insert, update or delete inside a non-exclusive
 * transaction. A constructor must have run before any method is called, because every method
 * dereferences the static helper. Rows are identified by _id, which update and delete match
 * against the entity id or the given id.
 */
package com.galratix.app.vrplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galratix.app.util.DatabaseUtil;
import com.galratix.app.vrplayer.entity.ResumeContentsEntity;

import java.util.ArrayList;
import java.util.List;

public class ResumeContentsDao {

	/** レジューム再生テーブル */
	public static final String TABLE_NAME = "resume_contents";

	/** ID */
	public static final String ID = "_id";

	/** プロダクトID */
	public static final String PRODUCT_ID = "product_id";

	/** コンテントID */
	public static final String CONTENT_ID = "content_id";

	/** ビットレート */
	public static final String BITRATE = "bitrate";

	/** パートNo */
	public static final String PART = "part";

	/** レジューム再生ポジション */
	public static final String RESUME_POSITION = "resume_position";

	/** 再生形式 */
	public static final String PLAY_TYPE = "play_type";

	/** 全レコードをID順に取得する */
	private static final String SELECT_SQL = "SELECT * FROM " + TABLE_NAME + " ORDER BY _id";

	/**
	 * This helper is shared by all instances and set only once, so the Context passed to later
	 * constructors is ignored.
	 */
	private static DatabaseUtil DB_HELPER;

	/**
	 * This projection is used by the query-based reads; its order does not matter because values
	 * are read back by column name.
	 */
	private static final String[] COLUMNS = {
		ID,
		PRODUCT_ID,
		CONTENT_ID,
		BITRATE,
		PART,
		RESUME_POSITION,
		PLAY_TYPE,
	};

	public ResumeContentsDao(final Context context) {
		// The first non-null assignment wins; the check is not synchronized.
		if (DB_HELPER == null) {
			DB_HELPER = DatabaseUtil.getInstance(context);
		}
	}
	
	/**
	 * SQL文による全レコード検索
	 */
	private List<ResumeContentsEntity> executeContentsFindAll(final String sql, final String[] args) {
		// The result is an empty list, never null, when no rows match.
		List<ResumeContentsEntity> list = new ArrayList<>();
		Cursor cursor = null;

		try {
			// SQL文でAll
			final SQLiteDatabase db = DB_HELPER.getReadableDatabase();
			// args may be null when sql has no placeholders, as it is for findAll.
			cursor = db.rawQuery(sql, args);

			// The cursor starts before the first row, so moveToNext visits each row once and
			// returns false after the last.
			while (cursor.moveToNext()) {
				ResumeContentsEntity resumeContentsEntity = new ResumeContentsEntity();
				resumeContentsEntity.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				resumeContentsEntity.setProductId(cursor.getString(cursor.getColumnIndex(PRODUCT_ID)));
				resumeContentsEntity.setContentId(cursor.getString(cursor.getColumnIndex(CONTENT_ID)));
				resumeContentsEntity.setBitrate(cursor.getString(cursor.getColumnIndex(BITRATE)));
				resumeContentsEntity.setPartNo(cursor.getString(cursor.getColumnIndex(PART)));
				resumeContentsEntity.setResumePosition(cursor.getInt(cursor.getColumnIndex(RESUME_POSITION)));
				resumeContentsEntity.setPlayType(cursor.getString(cursor.getColumnIndex(PLAY_TYPE)));
				list.add(resumeContentsEntity);
			}

		} finally {
			// The cursor stays null if opening the database or running the query throws, so the
			// close is guarded.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 条件に一致するResumeContentsEntityの一覧を返す。
	 * 
	 * @param selection 検索条件
	 * @param selectionArgs 検索条件の引数
	 * @return 検索結果の一覧
	 */
	private List<ResumeContentsEntity> fetchList(final String selection, final String[] selectionArgs) {
		// The row mapping is the same as in executeContentsFindAll, but the query uses COLUMNS and
		// a selection; a null selection returns every row, and try-with-resources closes the
		// cursor.
		List<ResumeContentsEntity> list = new ArrayList<>();
		try (Cursor cursor = DB_HELPER.getReadableDatabase().query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null)) {
			while (cursor.moveToNext()) {
				ResumeContentsEntity resumeContentsEntity = new ResumeContentsEntity();
				resumeContentsEntity.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				resumeContentsEntity.setProductId(cursor.getString(cursor.getColumnIndex(PRODUCT_ID)));
				resumeContentsEntity.setContentId(cursor.getString(cursor.getColumnIndex(CONTENT_ID)));
				resumeContentsEntity.setBitrate(cursor.getString(cursor.getColumnIndex(BITRATE)));
				resumeContentsEntity.setPartNo(cursor.getString(cursor.getColumnIndex(PART)));
				resumeContentsEntity.setResumePosition(cursor.getInt(cursor.getColumnIndex(RESUME_POSITION)));
				resumeContentsEntity.setPlayType(cursor.getString(cursor.getColumnIndex(PLAY_TYPE)));
				list.add(resumeContentsEntity);
			}
		}
		return list;
	}

	/**
	 * 引数のクエリ => executeContentsFindAll();
	 * findAllでテーブルのカラムのデータすべて返す。
	 */
	public List<ResumeContentsEntity> findAll() {
		// No bind arguments are needed, and rows come back in ascending _id order.
		return executeContentsFindAll(SELECT_SQL, null);
	}

	/**
	 * 現在のシーケンス番号を取得する
	 */
	public int getCurrentSeq() {
		// The result stays 1 when SQLITE_SEQUENCE has no rows.
		int res = 1;
		// There is no WHERE clause, so the loop visits every AUTOINCREMENT entry in the database
		// and keeps the seq of the last row returned. For example, rows with seq 5 and then 12
		// yield 12.
		try (Cursor cursor = DB_HELPER.getReadableDatabase().rawQuery("SELECT * FROM SQLITE_SEQUENCE", null)) {
			if (cursor.moveToFirst()) {
				do {
					res = cursor.getInt(cursor.getColumnIndex("seq"));
				} while (cursor.moveToNext());
			}
		}
		return res;
	}

	/**
	 * ContentValuesにデータを詰める
	 * 
	 * @param resumeContentsEntity
	 */
	private ContentValues setContentVal(final ResumeContentsEntity resumeContentsEntity) {

		// _id is never put, so insert lets SQLite assign it and update leaves it unchanged. Null
		// strings are written as explicit NULLs, so an update clears the old value instead of
		// keeping it.
		ContentValues val = new ContentValues();

		if (resumeContentsEntity.getProductId() != null) {
			val.put(PRODUCT_ID, resumeContentsEntity.getProductId());
		} else {
			val.putNull(PRODUCT_ID);
		}

		if (resumeContentsEntity.getContentId() != null) {
			val.put(CONTENT_ID, resumeContentsEntity.getContentId());
		} else {
			val.putNull(CONTENT_ID);
		}

		if (resumeContentsEntity.getBitrate() != null) {
			val.put(BITRATE, resumeContentsEntity.getBitrate());
		} else {
			val.putNull(BITRATE);
		}

		// The part is written from getPartNoToString, while reads restore it through setPartNo
		// with the stored string.
		if (resumeContentsEntity.getPartNoToString() != null) {
			val.put(PART, resumeContentsEntity.getPartNoToString());
		} else {
			val.putNull(PART);
		}

		// The resume position has no null branch and is always written.
		val.put(RESUME_POSITION, resumeContentsEntity.getResumePosition());

		if (resumeContentsEntity.getPlayType() != null) {
			val.put(PLAY_TYPE, resumeContentsEntity.getPlayType());
		} else {
			val.putNull(PLAY_TYPE);
		}
		return val;
	}

	/**
	 * 指定されたIDのレジューム再生データを削除する。
	 * 
	 * @param id 削除するデータのID
	 * @return 削除された行数
	 */
	public int delete(final int id) {
		SQLiteDatabase db = DB_HELPER.getWritableDatabase();
		int cnt;

		// endTransaction in the finally block commits only if setTransactionSuccessful was
		// reached; if the delete throws, the work is rolled back and the exception propagates.
		db.beginTransactionNonExclusive();
		try {
			// The int id is concatenated directly, for example 7 gives "_id=7"; the count is 0
			// when no row has that id.
			String where = ResumeContentsDao.ID + "=" + id;
			cnt = db.delete(ResumeContentsDao.TABLE_NAME, where, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return cnt;
	}

	/**
	 * 条件に一致するレジューム再生データを1件返す。
	 * 
	 * @param selection 検索条件
	 * @param selectionArgs 検索条件の引数
	 * @return 該当データ。存在しない場合はnull
	 */
	public ResumeContentsEntity fetch(final String selection, final String[] selectionArgs) {
		ResumeContentsEntity resumeContentsEntity = null;
		try (Cursor cursor = DB_HELPER.getReadableDatabase().query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null)) {
			// The result of moveToFirst is ignored and getCount decides whether a row exists. With
			// several matches, only the first returned row is mapped, and no ORDER BY fixes which
			// one that is.
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				resumeContentsEntity = new ResumeContentsEntity();
				resumeContentsEntity.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				resumeContentsEntity.setProductId(cursor.getString(cursor.getColumnIndex(PRODUCT_ID)));
				resumeContentsEntity.setContentId(cursor.getString(cursor.getColumnIndex(CONTENT_ID)));
				resumeContentsEntity.setBitrate(cursor.getString(cursor.getColumnIndex(BITRATE)));
				resumeContentsEntity.setPartNo(cursor.getString(cursor.getColumnIndex(PART)));
				resumeContentsEntity.setResumePosition(cursor.getInt(cursor.getColumnIndex(RESUME_POSITION)));
				resumeContentsEntity.setPlayType(cursor.getString(cursor.getColumnIndex(PLAY_TYPE)));
			}
		}
		return resumeContentsEntity;
	}

	public ResumeContentsEntity fetch(final int id) {
		// For example, id 42 becomes the selection "_id = ?" with the argument "42".
		return fetch(ID + " = ?", new String[] {String.valueOf(id)});
	}

	public ResumeContentsEntity fetch(final String contentId, final String bitrate, final int partNo) {
		// partNo is bound as text, so for example 2 is compared as "2"; String.valueOf turns a
		// null bitrate into the text "null".
		return fetch(CONTENT_ID + " = ?" + " AND " + BITRATE + " = ?" + " AND " + PART + " = ?",
				new String[] {contentId, String.valueOf(bitrate), String.valueOf(partNo)});
	}

	public ResumeContentsEntity fetch(final String playType, final String contentId, final String bitrate, final int partNo) {
		// This adds play_type as a fourth key to the three-key lookup above.
		return fetch(PLAY_TYPE + " = ?" + " AND " + CONTENT_ID + " = ?" + " AND " + BITRATE + " = ?" + " AND " + PART + " = ?",
				new String[] {playType, contentId, String.valueOf(bitrate), String.valueOf(partNo)});
	}

	/**
	 * 追加されたレジューム再生データ のIDを返す。
	 * 
	 * @param resumeContentsEntity
	 * @return INSERTされた行 のID。エラー時は -1
	 */
	public long insert(final ResumeContentsEntity resumeContentsEntity) {

		SQLiteDatabase db = DB_HELPER.getWritableDatabase();

		ContentValues val = setContentVal(resumeContentsEntity);

		long res;
		// SQLiteDatabase.insert reports a failed row as -1 rather than throwing, so that value
		// reaches the caller while the transaction still completes.
		db.beginTransactionNonExclusive();
		try {
			res = db.insert(ResumeContentsDao.TABLE_NAME, null, val);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return res;
	}

	/**
	 * 指定されたIDのデータを更新する。
	 * 
	 * @param resumeContentsEntity
	 * @return 更新された行数
	 */
	public int update(final ResumeContentsEntity resumeContentsEntity) {
		SQLiteDatabase db = DB_HELPER.getWritableDatabase();

		db.beginTransactionNonExclusive();
		int cnt;
		try {
			ContentValues val = setContentVal(resumeContentsEntity);
			// The where clause comes from the entity id; an id with no matching row updates
			// nothing and returns 0.
			String where = ResumeContentsDao.ID + "=" + resumeContentsEntity.getId();
			cnt = db.update(ResumeContentsDao.TABLE_NAME, val, where, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return cnt;
	}
}
