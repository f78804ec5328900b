/*
 * Opens the app's SQLite database through one shared instance. Tables are created by running SQL
 * files bundled in the assets directory sql/create. On every getReadableDatabase and
 * getWritableDatabase call, and in onCreate, each file in that directory is run against the opened
 * database. IOExceptions from reading assets are recorded to Crashlytics instead of being thrown.
 * onUpgrade adds columns to download_contents for each version boundary crossed, inside one
 * transaction.
 */
package com.galratix.app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Database関連ユーティリティ
 */
public final class DatabaseUtil extends SQLiteOpenHelper {

    // バージョンNO
    private static final int DATABASE_VERSION = 4;
    // DB名
    private static final String DATABASE_NAME = "DmmVRPlayer";
    // タグ名
    private static final String TAG = "DatabaseUtil";

    /**
     * Created by the first getInstance call and returned afterwards, so the Context passed on that
     * first call is the one kept.
     */
    private static DatabaseUtil INSTANCE;

    private int mCurrentVersion = -1;

    private final Context mContext;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    private DatabaseUtil(final Context context) {
        // A null factory means the default cursor factory. Because the version is 4, a database
        // file from an older version goes through onUpgrade when opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public static DatabaseUtil getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DatabaseUtil(context);
        }

        return INSTANCE;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // ReadableDatabase取得
        SQLiteDatabase sqLiteDatabase = super.getReadableDatabase();
        if (sqLiteDatabase != null) {
            try {
                // The create scripts run on every open, not only on first creation. A script that
                // fails against tables that already exist throws SQLException, which is not caught
                // here.
                execSql(sqLiteDatabase, "sql/create");
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return sqLiteDatabase;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // WritableDatabase取得
        SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
        if (sqLiteDatabase != null) {
            try {
                execSql(sqLiteDatabase, "sql/create");
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return sqLiteDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // DBスキーマ作成
        try {
            execSql(db, "sql/create");
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void execSql(final SQLiteDatabase sqLiteDatabase, final String loadDirName) throws IOException {
        final AssetManager aManager = mContext.getResources().getAssets();
        final String[] fileNameList;

        // Files are executed in the order AssetManager.list returns their names.
        fileNameList = aManager.list(loadDirName);

        for (int idx = 0; idx < fileNameList.length; idx++) {
            // readFile closes the reader wrapping this stream, which also closes the stream.
            final InputStream inputStream = aManager.open(loadDirName + "/" + fileNameList[idx]);
            final String strTemp = readFile(inputStream);
            // A slash separates statements, so "CREATE TABLE a(...);\n/\nCREATE TABLE b(...);"
            // runs as two execSQL calls. A statement cannot contain a slash of its own.
            final String[] sqlList = strTemp.split("/");
            for (String sql : sqlList) {
                sqLiteDatabase.execSQL(sql);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            // The blocks are cumulative. Upgrading from 1 to 4 runs all three blocks, while
            // upgrading from 3 to 4 runs only the last. If any ALTER fails, the transaction rolls
            // back and the exception propagates.
            if (oldVersion <= 1 && newVersion >= 2) {
                String query = "ALTER TABLE download_contents ADD expire TEXT default NULL";
                db.execSQL(query);
            }
            if (oldVersion <= 2 && newVersion >= 3) {
                String query1 = "ALTER TABLE download_contents ADD status INTEGER default -1";
                String query2 = "ALTER TABLE download_contents ADD my_library_id TEXT default NULL";
                String query3 = "ALTER TABLE download_contents ADD part_total INTEGER default 0";
                String query4 = "ALTER TABLE download_contents ADD shop_name TEXT";
                String query5 = "ALTER TABLE download_contents ADD is_past INTEGER default 0";
                String query6 = "ALTER TABLE download_contents ADD download_type TEXT";
                db.execSQL(query1);
                db.execSQL(query2);
                db.execSQL(query3);
                db.execSQL(query4);
                db.execSQL(query5);
                db.execSQL(query6);
            }
            if (oldVersion <= 3 && newVersion >= 4) {
                String query1 = "ALTER TABLE download_contents ADD file_size INTEGER default -1";
                String query2 = "ALTER TABLE download_contents ADD failed_count INTEGER default 0";
                db.execSQL(query1);
                db.execSQL(query2);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * DBスキーマファイルの読み込み処理
     *
     * @param inputStream InputStream
     * @return ファイル内容
     */
    private String readFile(final InputStream inputStream) throws IOException {
        final StringBuilder sbReadData = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                // A newline is re-added after every line, including the last, so line structure
                // survives for the split in execSql.
                sbReadData.append(str + "\n");
            }
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
        return sbReadData.toString();
    }
}
