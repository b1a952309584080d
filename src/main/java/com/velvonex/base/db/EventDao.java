/*
 * Stores click events in the event table and reads them back. add appends one row per EventBean,
 * queryEventData returns all rows with their ids, and deleteAll removes rows up to a given id. The
 * ids from a query can be passed back to clear just the rows already read while keeping rows added
 * since.
 */
package com.velvonex.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.statistics.EventBean;
import com.velvonex.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class EventDao {
    private DBManager mDBManager;
    private static EventDao mInstance;

    private EventDao(Context context) {
        mDBManager = DBManager.getInstance(context);
    }

    public static EventDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EventDao(context);
        }
        return mInstance;
    }

    /***
     * 添加数据
     * @param eventBean
     */
    public void add(EventBean eventBean) {
        long id = -1;
        ContentValues values = new ContentValues();
        SQLiteDatabase db = mDBManager.getWritableDatabase();
        values.put("event_tag", eventBean.getEventTag());
        values.put("click_time", eventBean.getClickTime());
        id = db.insert(DBHelper.EVENT_TABLE, null, values);
        String msg = "EventDao add " + eventBean.getEventTag() + " ";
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
     * 删除数据
     */
    public void deleteAll(int eventId) {
        SQLiteDatabase db = mDBManager.getWritableDatabase();
        // 0 clears the whole table; any other value deletes every row whose id is at or below it.
        // For example, 42 deletes ids 1 through 42 and keeps 43 onward, and because AUTOINCREMENT
        // ids only grow, rows added after a read survive.
        if (eventId == 0) {
            db.delete(DBHelper.EVENT_TABLE, null, null);
        } else {
            String whereClause = String.format("%s <= " + "%d",
                    "id", eventId);
            db.delete(DBHelper.EVENT_TABLE, whereClause, null);
        }
        mDBManager.closeDatabase();
    }

    /***
     * 从数据库中查询数据
     */
    public List<EventBean> queryEventData() {
        List<EventBean> events = new ArrayList<>();
        SQLiteDatabase db = mDBManager.getReadableDatabase();
        Cursor cursor = null;
        try {
            // There is no selection and no order by, so every row comes back in SQLite's own
            // order; take the largest id rather than the last element when calling deleteAll.
            cursor = db.query(DBHelper.EVENT_TABLE
                    , new String[]{"click_time", "event_tag", "id"}
                    , null
                    , null
                    , null
                    , null
                    , null);
            while (cursor.moveToNext()) {
                EventBean eventBean = new EventBean();
                eventBean.setClickTime(cursor.getString(0));
                eventBean.setEventTag(cursor.getString(1));
                eventBean.setId(cursor.getInt(2));
                events.add(eventBean);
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
        // After a failure the list holds whatever rows were read before the exception, possibly
        // none.
        return events;
    }
}
