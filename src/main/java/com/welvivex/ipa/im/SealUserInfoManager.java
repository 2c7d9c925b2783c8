package com.welvivex.ipa.im;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.livvy.common.base.BaseApplication;

/**
 * The IM user-info store: a SQLite database of users (id, name, portrait) kept on the device.
 * It is opened once a user has signed in to IM.
 */
public class SealUserInfoManager {

    private static final String DB_NAME = "seal_user_info.db";

    private static SealUserInfoManager sInstance;

    private SQLiteDatabase mDatabase;

    public static synchronized SealUserInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new SealUserInfoManager();
        }
        return sInstance;
    }

    /**
     * Opens (and on first use creates) the store; a second call keeps the open database.
     */
    public synchronized void openDB() {
        if (mDatabase != null && mDatabase.isOpen()) {
            return;
        }
        mDatabase = new SQLiteOpenHelper(BaseApplication.getInstance(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS users (id TEXT PRIMARY KEY, name TEXT, portrait TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }
}
