/*
 * Keeps one row per uid in game_cycle_time, holding a play-time total inside a repeating time
 * window. addCycleGameTime opens a window that starts now, and updateCycleGameTime overwrites the
 * stored total. queryCycleGameTime and isNextCycleGameTime both read the window end and, once the
 * current Unix time has passed it, move the window to start now through setNextCycleGameTime. Each
 * method opens the database from DBManager and calls closeDatabase before it returns.
 */
package com.velvonex.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.environment.GameTimeConfig;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.TimeUtil;

public class CycleGameTimeDao {
    /**
     * Built from the first Context passed in; Contexts passed in later are ignored.
     */
    private static CycleGameTimeDao mInstance;
    private DBManager mDBManager;

    private static final String UID = "uid";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    private static final String TOTAL_TIME = "total_time";

    private CycleGameTimeDao(Context context) {
        mDBManager = DBManager.getInstance(context);
    }

    public static CycleGameTimeDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CycleGameTimeDao(context);
        }
        return mInstance;
    }

    /***
     * 添加数据
     * @param uid
     * @return
     */
    public long addCycleGameTime(String uid) {
        // uid is unique in the table, so inserting a uid that already has a row fails and insert
        // returns -1, which is logged as an error.
        long id = -1;
        ContentValues values = new ContentValues();
        SQLiteDatabase db = mDBManager.getWritableDatabase();
        values.put(UID, uid);
        // Seconds since the epoch as an int; the varchar columns keep these numbers as text, which
        // cursor.getInt parses back when read.
        int startTime = TimeUtil.unixTime();
        values.put(START_TIME, startTime);
        // 15 days = 1,296,000 seconds; start at 1,700,000,000 gives end at 1,701,296,000.
        int endTime = startTime + GameTimeConfig.CYCLE_GAME_TIME;  // 游戏周期时长为15天。
        values.put(END_TIME, endTime);
        // A new window starts with no accumulated time.
        values.put(TOTAL_TIME, 0);
        values.put("create_time", startTime);  //创建时间
        values.put("update_time", startTime);  //更新时间
        id = db.insert(DBHelper.GAME_CYCLE_TIME_TABLE, null, values);
        String msg = "CycleGameTimeDao addCycleGameTime ";
        if (id == -1) {
            msg += "data error";
            Log.e(msg);
        } else {
            msg += "data success";
            Log.d(msg);
        }
        values.clear();
        mDBManager.closeDatabase();
        return id;
    }

    /***
     * 向数据库中更新数据
     * @param uid
     * @param totalTime
     */
    public void updateCycleGameTime(String uid, int totalTime) {
        long id = -1;
        ContentValues values = new ContentValues();
        SQLiteDatabase db = mDBManager.getWritableDatabase();
        // Replaces total_time outright rather than adding to it, so callers pass the new running
        // total; start and end are left alone, so this never rolls the window. A uid with no row
        // matches nothing and changes nothing.
        values.put(TOTAL_TIME, totalTime);
        String whereClause = String.format("%s=?", UID);
        String[] whereArgs = {uid};
        id = db.update(DBHelper.GAME_CYCLE_TIME_TABLE, values, whereClause, whereArgs);
        String msg = "CycleGameTimeDao updateCycleGameTime ";
        if (id == -1) {
            msg += "error";
            Log.e(msg);
        } else {
            msg += "success";
            Log.d(msg);
        }
        values.clear();
        mDBManager.closeDatabase();
    }

    /***
     * 从数据库中查询数据
     * @param uid
     */
    public int queryCycleGameTime(String uid) {
        // -1 means no row for uid or a failed query; 0 means the window had expired and was just
        // reset; otherwise the stored total is returned.
        int time = -1;
        SQLiteDatabase db = mDBManager.getReadableDatabase();
        Cursor cursor = null;
        try {
            String whereClause = String.format("%s=?", UID);
            String[] whereArgs = {uid};
            cursor = db.query(DBHelper.GAME_CYCLE_TIME_TABLE, new String[]{END_TIME, TOTAL_TIME},
                    whereClause, whereArgs, null, null, null, null);
            if (cursor.moveToNext()) {
                int endTime = cursor.getInt(0);
                int currentTime = TimeUtil.unixTime();
                // With an end of 1,701,296,000, a query at 1,701,296,001 resets the window and
                // returns 0 without reading total_time; at exactly 1,701,296,000 the stored total
                // is still returned.
                if (currentTime > endTime) { //已经经过了下个游戏周期。
                    Log.d("queryUserGameTime 进行下一个时间周期计时");
                    // The reset moves start and end only, so total_time keeps its old value in the
                    // row; the 0 returned here is not written back.
                    setNextCycleGameTime(uid);
                    time = 0;
                } else {
                    time = cursor.getInt(1);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDBManager.closeDatabase();
        }
        return time;
    }

    /**
     * 每个新的游戏周期都更新游戏开始时间和结束时间。
     * @param uid
     */
    private void setNextCycleGameTime(String uid) {
        long id = -1;
        SQLiteDatabase db = mDBManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(START_TIME, TimeUtil.unixTime());
        // Start and end each read the clock separately, so the end is counted from a second
        // reading rather than from the stored start.
        values.put(END_TIME, TimeUtil.unixTime() + GameTimeConfig.CYCLE_GAME_TIME);
        String whereClause = String.format("%s=?", UID);
        String[] whereArgs = {uid};
        id = db.update(DBHelper.GAME_CYCLE_TIME_TABLE, values, whereClause, whereArgs);
        String msg = "CycleGameTimeDao setNextCycleGameTime ";
        if (id == -1) {
            msg += "error";
            Log.e(msg);
        } else {
            msg += "success";
            Log.d(msg);
        }
        values.clear();
        mDBManager.closeDatabase();
    }

    /**
     * 查看是否需要开启下一个周期计时
     * @param uid
     * @return true 开启下一个周期计时
     *         false 没有开启下一个周期计时
     */
    public boolean isNextCycleGameTime(String uid) {
        // Uses the same expiry test as queryCycleGameTime but reports whether it reset the window;
        // it returns false both while the window is open and when uid has no row.
        SQLiteDatabase db = mDBManager.getReadableDatabase();
        Cursor cursor = null;
        try {
            String whereClause = String.format("%s=?", UID);
            String[] whereArgs = {uid};
            cursor = db.query(DBHelper.GAME_CYCLE_TIME_TABLE, new String[]{END_TIME}, whereClause,
                    whereArgs, null, null, null, null);
            if (cursor.moveToNext()) {
                int endTime = cursor.getInt(0);
                int currentTime = TimeUtil.unixTime();
                if (currentTime > endTime) { //已经经过了下个游戏周期。
                    Log.d("isNextCycleGameTime 进行下一个时间周期计时");
                    // 开启下一个周期
                    setNextCycleGameTime(uid);
                    // Returning from inside try still runs the finally block, which closes the
                    // cursor and the database.
                    return true;
                } else {
                    return false;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDBManager.closeDatabase();
        }
        return false;
    }
}
