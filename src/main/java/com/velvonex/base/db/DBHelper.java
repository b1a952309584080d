/*
 * Defines the SQLite schema for three tables, event, game_cycle_time and order_polling, and hands
 * out one shared helper. SQLiteOpenHelper calls onCreate only when the database file is first
 * created, so its statements run once per install. onUpgrade only logs, so a later schema change
 * in onCreate would not reach existing installs.
 */
package com.velvonex.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvonex.base.utils.Log;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, not onCreate, on databases that already
     * exist.
     */
    private static final int VERSION = 1;  //数据库版本号

    private static final String DB_NAME = "jh_middleware_sdk_db"; //数据库名称

    /**
     * Table names are package-private so the DAOs in this package can name them directly.
     */
    static final String EVENT_TABLE = "event";  //实体表名

    static final String GAME_CYCLE_TIME_TABLE = "game_cycle_time"; //cycle_game_time表，每个Uid都要分配一个游戏周期。

    static final String ORDER_POLLING_TABLE = "order_polling";  //orderPolling表，保存轮询的订单。

    private static DBHelper dbHelper;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Keeps the first Context it is given for the rest of the process.
     */
    public static DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DbHelper onCreate");
        String sql = "create table if not exists " + EVENT_TABLE + " ("
                + "id" + " "
                + "INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                + "click_time"  + " "
                + "varchar(128)"  + ", "
                + "event_tag"  + " "
                + "varchar(128)"
                + ");";
        db.execSQL(sql);
        // uid is unique, which is what makes a second addCycleGameTime for the same uid fail;
        // start, end and total are varchar, so numbers put into them are stored as text.
        sql = "create table if not exists " + GAME_CYCLE_TIME_TABLE + " ("
                + "id" + " "
                + "INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                + "uid varchar(64) unique, "
                + "start_time" + " "
                + "varchar(20) not null"  + ", "
                + "end_time" + " "
                + "varchar(20)"  + ", "
                + "total_time"  + " "
                + "varchar(20) not null"  + ", "
                + "create_time" + " "
                + "INTEGER" + " "
                + "not null" + ", "
                + "update_time" + " "
                + "INTEGER" + " "
                + "not null" + ""
                + ");";
        db.execSQL(sql);
        // pay_type falls back to the string 'unkown' when an insert leaves it out; every other
        // column is not null and must be supplied, including is_arrived and retry_time.
        sql = "create table if not exists " + ORDER_POLLING_TABLE + "("
                + "id" + " "
                + "INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                + "money INTEGER not null" + ", "
                + "pay_type varchar(20) not null default 'unkown', "
                + "order_id varchar(64) not null" + ", "
                + "product_id varchar(128) not null" + ", "
                + "product_name varchar(64) not null" + ", "
                + "pay_info varchar(64) not null" + ", "
                + "product_count INTEGER not null"  + ", "
                + "is_arrived SMALLINT(1) not null"  + ", "
                + "retry_time SMALLINT(1) not null"  + ", "
                + "create_time" + " "
                + "INTEGER" + " "
                + "not null" + ", "
                + "update_time" + " "
                + "INTEGER" + " "
                + "not null" + ""
                + ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DbHelper onUpgrade " + oldVersion + " to " + newVersion);
        // Only logs; no schema change is applied for any pair of versions.
        if (oldVersion == newVersion) {
            Log.e("the database is already update");
        }
    }
}
