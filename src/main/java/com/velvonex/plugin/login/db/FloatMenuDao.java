/*
 * Reads and writes float menu entries in the two menu tables, matched by menu id and user id, with
 * a red-dot flag stored as 0 or 1. A lazily created singleton holds one DBHelper. Each method
 * opens the database, runs a single query, insert or update, and closes it before returning.
 * Queries map a row into LevelOneFloatMenuItem or LevelTwoFloatMenuItem and return null when
 * nothing matches. Inserts stamp create and update times from TimeUtil.unixTime.
 */
package com.velvonex.plugin.login.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.TimeUtil;
import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;
import com.velvonex.plugin.login.bean.LevelTwoFloatMenuItem;

public class FloatMenuDao {
    /**
     * Created on the first getInstance call, without synchronization. Later calls ignore their
     * context argument.
     */
    private static FloatMenuDao mInstance = null;
    private DBHelper mDBHelper;

    private FloatMenuDao(Context context) {
        this.mDBHelper = new DBHelper(context);
    }

    public static FloatMenuDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FloatMenuDao(context);
        }
        return mInstance;
    }

    /**
     * Sets show_red_dot to 1 or 0 on the row whose primary key is id. update_time is left
     * unchanged.
     */
    public void updateLevelOneMenuItemRedDot(long id, boolean showRedDot) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("show_red_dot", showRedDot ? 1 : 0);
        long result = db.update(DBHelper.LEVEL_ONE_FLOAT_MENU_TABLE, cv, "id=?", new String[]{id + ""});
        if (result == -1) {
            Log.e("FloatMenuDao updateLevelOneMenuItemRedDot error");
        } else {
            Log.d("FloatMenuDao updateLevelOneMenuItemRedDot success");
        }
        cv.clear();
        // Closing here means the next call opens the database again through the helper.
        db.close();
    }

    /**
     * Returns null when no row matches menuId and userId. If several rows match, each one
     * overwrites item, so the last row read is returned.
     */
    public LevelOneFloatMenuItem queryLevelOneMenuItem(String menuId, String userId) {
        Cursor cursor = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        LevelOneFloatMenuItem item = null;
        try {
            cursor = db.query(DBHelper.LEVEL_ONE_FLOAT_MENU_TABLE, new String[]{"id", "uid", "menu_name", "menu_id", "show_red_dot"}, "menu_id=? and uid=?",
                    new String[]{menuId, userId}, null, null, null);
            while (cursor.moveToNext()) {
                item = new LevelOneFloatMenuItem();
                item.setId(cursor.getInt(0));
                item.setUserId(cursor.getString(1));
                item.setMenuName(cursor.getString(2));
                item.setMenuId(cursor.getString(3));
                // Only a stored 1 counts as showing the dot; any other value reads as false.
                item.setShowRedDot(cursor.getShort(4) == 1);
            }
            cursor.close();
        } catch (Exception e) {
            // Errors are printed and swallowed, so the caller gets null, or whatever item was
            // built before the failure.
            e.printStackTrace();
        } finally {
            // The try block may already have closed the cursor. This covers the exception path,
            // and db is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return item;
    }

    /**
     * Same lookup as the level-one query but on the level-two table. parent_menu_pid is not
     * selected, so it is never set on the returned item.
     */
    public LevelTwoFloatMenuItem queryLevelTwoMenuItem(String menuId, String userId) {
        Cursor cursor = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        LevelTwoFloatMenuItem item = null;
        try {
            cursor = db.query(DBHelper.LEVEL_TWO_FLOAT_MENU_TABLE, new String[]{"id", "uid", "menu_name", "menu_id", "show_red_dot"}, "menu_id=? and uid=?",
                    new String[]{menuId, userId}, null, null, null);
            while (cursor.moveToNext()) {
                item = new LevelTwoFloatMenuItem();
                item.setId(cursor.getInt(0));
                item.setUserId(cursor.getString(1));
                item.setMenuName(cursor.getString(2));
                item.setMenuId(cursor.getString(3));
                item.setShowRedDot(cursor.getShort(4) == 1);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return item;
    }

    /**
     * Inserts a new level-one row with both timestamps set to the same current time. Returns the
     * new row id, or -1 when the insert fails.
     */
    public long saveLevelOneMenuItem(LevelOneFloatMenuItem item) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("menu_id", item.getMenuId());
        cv.put("menu_name", item.getMenuName());
        cv.put("uid", item.getUserId());
        // The boolean goes into ContentValues as is, and SQLite binds it as 1 or 0, which matches
        // the == 1 check in the queries.
        cv.put("show_red_dot", item.isShowRedDot());
        long time = TimeUtil.unixTime();
        cv.put("create_time", time);
        cv.put("update_time", time);
        long result = db.insert(DBHelper.LEVEL_ONE_FLOAT_MENU_TABLE, null, cv);
        if (result == -1) {
            Log.e("FloatMenuDao saveLevelOneMenuItem data error");
        } else {
            Log.d("FloatMenuDao saveLevelOneMenuItem data success");
        }
        cv.clear();
        db.close();
        return result;
    }

    /**
     * Same as saveLevelOneMenuItem plus parent_menu_pid. The table has no unique key on menu_id
     * and uid, so two saves add two rows, and the query then returns the last one read.
     */
    public long saveLevelTwoMenuItem(LevelTwoFloatMenuItem item) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("menu_id", item.getMenuId());
        cv.put("parent_menu_pid", item.getParentMenuPid());
        cv.put("menu_name", item.getMenuName());
        cv.put("uid", item.getUserId());
        cv.put("show_red_dot", item.isShowRedDot());
        long time = TimeUtil.unixTime();
        cv.put("create_time", time);
        cv.put("update_time", time);
        long result = db.insert(DBHelper.LEVEL_TWO_FLOAT_MENU_TABLE, null, cv);
        if (result == -1) {
            Log.e("FloatMenuDao saveLevelTwoMenuItem data error");
        } else {
            Log.d("FloatMenuDao saveLevelTwoMenuItem data success");
        }
        cv.clear();
        db.close();
        return result;
    }


}
