package com.velvonex.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * One shared handle on the SDK database. Opens are counted: the database is closed when the last
 * user closes it, so a nested open or another thread's open cursor is not closed under it.
 */
public class DBManager {
    private static DBManager mInstance;
    private final DBHelper mDBHelper;
    private SQLiteDatabase mDatabase;
    private int mOpenCount;

    private DBManager(Context context) {
        // Only the application context is kept, so the singleton does not hold an Activity.
        mDBHelper = DBHelper.getInstance(context.getApplicationContext());
    }

    public static synchronized DBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBManager(context);
        }
        return mInstance;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        // Only the first open fetches the handle. Later opens share it and just raise the count.
        if (mOpenCount++ == 0) {
            mDatabase = mDBHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * The same handle as getWritableDatabase: SQLiteOpenHelper hands out one connection.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    public synchronized void closeDatabase() {
        // A close without a matching open is ignored, so the count never drops below 0.
        if (mOpenCount > 0 && --mOpenCount == 0) {
            mDatabase.close();
        }
    }
}
