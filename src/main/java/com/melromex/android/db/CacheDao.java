/*
 * Key–value store of JSON strings in the SQLite table named cache. Saves either run at once or are
 * queued on a shared single-thread executor, which serializes the object with the app's Gson
 * instance. Reads return the stored string or null. The table's create and drop SQL is supplied to
 * Database, which runs it on create and on upgrade.
 */
package com.melromex.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melromex.android.App;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CacheDao {
    public static final String TABLE = "cache";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_DATA = "data";
    /**
     * One background thread, so async saves run in submission order; a later save of a key
     * overwrites an earlier one.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();

    public static void saveDataAsync(final SQLiteDatabase db, final String key, final Object data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Serialization runs when the task executes, not at submission, so changes made to
                // data in the meantime are included.
                saveData(db, key, App.instance.gson.toJson(data));
            }
        });
    }

    public static void saveData(SQLiteDatabase db, String key, String json) {
        long start = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_KEY, key);
        cv.put(COLUMN_DATA, json);
        // Deleting existing rows for the key before inserting keeps one row per key, since the key
        // column has no unique constraint.
        db.delete(TABLE, COLUMN_KEY + "=?", new String[]{key});
        db.insert(TABLE, null, cv);
        Log.d("CacheDao", "saveData done in " + (System.currentTimeMillis() - start) + " ms");
    }

    public static String getData(SQLiteDatabase db, String key) {
        String result;
        Cursor cursor = db.query(TABLE, null, COLUMN_KEY + "=?", new String[]{key}, null, null, null);
        // A missing key returns null, and the cursor is closed on both paths.
        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex(COLUMN_DATA));
            cursor.close();
        } else {
            cursor.close();
            result = null;
        }
        return result;
    }

    public static String getCreateTableQuery() {
        // _id is the integer primary key, and key and data are plain TEXT columns.
        return "CREATE TABLE " + TABLE + " ( "
                + Database.KEY_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_KEY + " TEXT,"
                + COLUMN_DATA + " TEXT"
                + " ) ";
    }

    public static String getDropTableQuery() {
        return "DROP TABLE IF EXISTS " + TABLE;
    }
}
