/*
 * Stores payment orders in the order_polling table and tracks which ones still await arrival.
 * addOrder inserts a row with is_arrived and retry_time at 0, and getNoArrivedOrder lists rows
 * that are still unarrived with fewer than five retries. updateOrderRetryTime adds one to a row's
 * count and setOrderArrived marks it arrived, so an order leaves the pending list once it arrives
 * or reaches five retries. Each query or update goes through the shared DBManager and calls
 * closeDatabase before returning, and rows are matched by order_id.
 */
package com.velvonex.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.bean.Order;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDao {

    private DBManager mDBManager;
    private static OrderDao mInstance;

    /**
     * Column names of order_polling; the read methods take cursor values by position in projection
     * arrays built from these, not by name.
     */
    private static final String MONEY = "money";
    private static final String ORDER_ID = "order_id";
    private static final String PAY_TYPE = "pay_type";
    private static final String PRODUCT_ID = "product_id";
    private static final String PRODUCT_NAME = "product_name";
    private static final String PRODUCT_COUNT = "product_count";
    private static final String PAY_INFO = "pay_info";
    private static final String IS_ARRIVED = "is_arrived";
    private static final String RETRY_TIME = "retry_time";

    private OrderDao(Context context) {
        mDBManager = DBManager.getInstance(context);
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context.
     */
    public static OrderDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OrderDao(context);
        }
        return mInstance;
    }

    /**
     * Returns the order whose order_id equals orderId, or null when no row matches or the query
     * throws; if several rows match, each pass replaces order, so the last one wins.
     */
    public Order getOrder(String orderId) {
        SQLiteDatabase db = mDBManager.getReadableDatabase();
        Cursor cursor = null;
        Order order = null;
        try {
            cursor = db.query("order_polling",
                    new String[]{MONEY, ORDER_ID, PAY_TYPE, PRODUCT_ID, PRODUCT_NAME, PRODUCT_COUNT, PAY_INFO},
                    String.format("%s=?", ORDER_ID), new String[]{orderId},
                    null, null, null);
            while (cursor.moveToNext()) {
                order = new Order();
                // Indices 0 to 6 follow the projection order above, so changing that array means
                // changing these.
                order.setMoney(cursor.getInt(0));
                order.setOrderId(cursor.getString(1));
                order.setPayType(cursor.getString(2));
                order.setProductId(cursor.getString(3));
                order.setProductName(cursor.getString(4));
                order.setProductCount(cursor.getInt(5));
                order.setPayInfo(cursor.getString(6));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            mDBManager.closeDatabase();
        }
        return order;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    public long addOrder(Order order) {
        SQLiteDatabase db = mDBManager.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(MONEY, order.getMoney());
        // The order_id column is filled from getVelvonexOrderId, while the read methods fill it back
        // in through setOrderId.
        cv.put(ORDER_ID, order.getVelvonexOrderId());
        cv.put(PAY_TYPE, order.getPayType());
        cv.put(PRODUCT_ID, order.getProductId());
        cv.put(PRODUCT_NAME, order.getProductName());
        cv.put(PAY_INFO, order.getPayInfo());
        cv.put(PRODUCT_COUNT, order.getProductCount());
        // A new row starts unarrived with zero retries, so getNoArrivedOrder lists it at once.
        cv.put(IS_ARRIVED, 0);
        cv.put(RETRY_TIME, 0);
        // One timestamp feeds both columns, so create_time and update_time start equal.
        int time = TimeUtil.unixTime();
        cv.put("create_time", time);
        cv.put("update_time", time);
        long result = db.insert("order_polling", null, cv);
        if (result == -1) {
            Log.e("OrderDao addOrder data error");
        } else {
            Log.d("OrderDao addOrder data success");
        }
        cv.clear();
        mDBManager.closeDatabase();
        return result;
    }

    /**
     * Returns an empty list, never null, when nothing matches or the query throws; rows read
     * before a failure stay in the list.
     */
    public List<Order> getNoArrivedOrder() {
        List<Order> list = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = mDBManager.getReadableDatabase();
        try {
            // The limit of 5 pairs with updateOrderRetryTime: a row at 4 retries is listed, and
            // after one more update stores 5 it drops out.
            cursor = db.query("order_polling",
                    new String[]{MONEY, ORDER_ID, PAY_TYPE, PRODUCT_ID, PRODUCT_NAME, PRODUCT_COUNT, PAY_INFO, RETRY_TIME},
                    String.format("%s=? and %s<5", IS_ARRIVED, RETRY_TIME), new String[]{"0"},
                    null, null, null);
            while (cursor.moveToNext()) {
                Order order = new Order();
                order.setMoney(cursor.getInt(0));
                order.setOrderId(cursor.getString(1));
                order.setPayType(cursor.getString(2));
                order.setProductId(cursor.getString(3));
                order.setProductName(cursor.getString(4));
                order.setProductCount(cursor.getInt(5));
                order.setPayInfo(cursor.getString(6));
                order.setRetryTime(cursor.getInt(7));
                list.add(order);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            mDBManager.closeDatabase();
        }
        return list;
    }

    /**
     * Sets is_arrived to 1 on every row with this order_id, removing it from getNoArrivedOrder;
     * retry_time is left as is.
     */
    public void setOrderArrived(String orderId) {
        SQLiteDatabase db = mDBManager.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(IS_ARRIVED, 1);
        long result = db.update("order_polling", cv, String.format("%s=?", ORDER_ID), new String[]{orderId});
        if (result == -1) {
            Log.e("OrderDao setOrderArrived error");
        } else {
            Log.d("OrderDao setOrderArrived success");
        }
        cv.clear();
        mDBManager.closeDatabase();
    }

    /**
     * 更新重试次数
     */
    public int updateOrderRetryTime(String orderId) {
        // getOrderRetryTime returns -1 when no row matches or the read fails, making this 0;
        // otherwise a stored 2 becomes 3.
        int orderRetryTime = getOrderRetryTime(orderId) + 1;
        Log.d("updateOrderRetryTime, " + orderId + " now orderRetryTime is " + orderRetryTime);
        // So 0 means no row was found: the write is skipped and 0 is returned, while counts kept
        // by this class give at least 1.
        if (orderRetryTime != 0) {
            SQLiteDatabase db = mDBManager.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(RETRY_TIME, orderRetryTime);
            long result = db.update("order_polling", cv, String.format("%s=?", ORDER_ID), new String[]{orderId});
            if (result == -1) {
                Log.e("OrderDao updateOrderRetryTime error");
            } else {
                Log.d("OrderDao updateOrderRetryTime success");
            }
            cv.clear();
            mDBManager.closeDatabase();
        }
        return orderRetryTime;
    }

    /**
     * 获取当前订单已经重试的次数.
     */
    private int getOrderRetryTime(String orderId) {
        Cursor cursor = null;
        SQLiteDatabase db = mDBManager.getReadableDatabase();
        try {
            cursor = db.query("order_polling", new String[]{RETRY_TIME},
                    String.format("%s=?", ORDER_ID), new String[]{String.valueOf(orderId)}, null, null, null, null);
            if (cursor.moveToNext()) {
                // Returning here still runs the finally block, which closes the cursor and the
                // database.
                return cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            mDBManager.closeDatabase();
        }
        return -1;
    }

}
