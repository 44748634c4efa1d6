/*
 * Each store wraps one table: get queries by key, and put inserts or replaces the row. The shared
 * helper is created lazily under the class lock. It is replaced, with the old one closed, when a
 * store is built with a different application context. Helper creates both the App and Cache
 * tables when the database file is first made, so each store's table exists whichever store opens
 * first.
 */
package com.torremex.www.wardrestaurant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One key/value table (columns DatabaseConstants.Id and Val) in the app's database. All stores
 * of one application share a single open helper.
 */
class KeyValueStore {

    /**
     * Shared by every store; read and replaced only inside the synchronized block of the
     * constructor.
     */
    private static SQLiteOpenHelper sharedHelper;
    private static Context helperContext;

    private final SQLiteOpenHelper helper;
    private final String table;

    KeyValueStore(Context context, String table) {
        this.table = table;
        // Using the application context means stores built from different activities compare equal
        // below and reuse one helper.
        Context appContext = context.getApplicationContext();
        synchronized (KeyValueStore.class) {
            // Compared by identity, so only a different application context object triggers a new
            // helper.
            if (sharedHelper == null || helperContext != appContext) {
                if (sharedHelper != null)
                    sharedHelper.close();
                sharedHelper = new Helper(appContext);
                helperContext = appContext;
            }
            helper = sharedHelper;
        }
    }

    /**
     * Returns the stored value, or null when the key has none.
     */
    String get(String key) {
        // The key goes in as a bound argument to the ? placeholder rather than being joined into
        // the SQL text.
        Cursor cursor = helper.getReadableDatabase().query(table, new String[]{DatabaseConstants.Val},
                DatabaseConstants.Id + " = ?", new String[]{key}, null, null, null);
        try {
            // Id is the primary key, so at most one row matches. An empty cursor, or a stored NULL
            // value, gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the value, or replaces the one already stored under the key.
     */
    void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConstants.Id, key);
        values.put(DatabaseConstants.Val, value);
        // CONFLICT_REPLACE removes the row already under this key and inserts the new one, so a
        // second put of "Basket" overwrites the first.
        helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // Schema version 1; onUpgrade is empty, so the tables are only ever created, never
            // altered.
            super(context, "wardrestaurant.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : new String[]{DatabaseConstants.App, DatabaseConstants.Cache}) {
                db.execSQL("CREATE TABLE " + table + " (" + DatabaseConstants.Id + " TEXT PRIMARY KEY, "
                        + DatabaseConstants.Val + " TEXT)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
