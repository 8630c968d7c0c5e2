/*
 * SQLite helper for the db.sqlite file. On first open it creates the cache table, and when the
 * version rises it drops and recreates that table, discarding every cached row.
 */
package com.melromex.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {
    private static final String TAG = "Database";

    private static final String DB_NAME = "db.sqlite";
    /**
     * Raising this value makes existing installs run onUpgrade on their next open.
     */
    private static final int DB_VERSION = 1;
    public static final String KEY_ID = "_id";

    public Database(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CacheDao.getCreateTableQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(CacheDao.getDropTableQuery());
        onCreate(db);
    }
}
