/*
 * Opens the SQLite database that UserDao and FloatMenuDao share. On first creation it builds three
 * tables: one for users and two for float menu entries at two levels. Each DAO builds its own
 * helper with the same name and version, so both reach the same database file. onUpgrade only
 * logs, so raising VERSION leaves existing tables unchanged.
 */
package com.velvonex.plugin.login.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvonex.base.utils.Log;

public class DBHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DB_NAME = "jh_star_sdk_db";

    /**
     * Package-private, so only classes in this package can build it. A null cursor factory gives
     * default cursors.
     */
    DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DbHelper onCreate");
        // uid is unique, so inserting a second row with the same uid makes insert return -1.
        // create_time and update_time have no default, so every insert must supply them.
        String createUserTableSql = "create table if not exists user (id INTEGER PRIMARY KEY AUTOINCREMENT, uid varchar(64) unique, user_name varchar(64) not null, " +
                "phone_number varchar(20), password varchar(64) not null, user_type char(1) not null, access_token varchar(64), bind_phone varchar(20), is_certification SMALLINT(1), " +
                " register_time INTEGER, age SMALLINT(4), create_time INTEGER not null, update_time INTEGER not null);";
        db.execSQL(createUserTableSql);
        String createLevelOneFloatMenuTableSql = "create table if not exists level_one_float_menu (id INTEGER PRIMARY KEY AUTOINCREMENT, uid varchar(64), menu_name varchar(16) not null , " +
                "menu_id varchar(16) not null, show_red_dot SMALLINT(1) not null default 0, create_time INTEGER not null, update_time INTEGER not null);";
        db.execSQL(createLevelOneFloatMenuTableSql);
        // parent_menu_pid is filled from getParentMenuPid on insert and is 0 when the value is
        // left out.
        String createLevelTwoFloatMenuTableSql = "create table if not exists level_two_float_menu (id INTEGER PRIMARY KEY AUTOINCREMENT, uid varchar(64), menu_name varchar(16) not null , " +
                "menu_id varchar(16) not null, parent_menu_pid INIEGER not null default 0, show_red_dot SMALLINT(1) not null, create_time INTEGER not null, update_time INTEGER not null);";
        db.execSQL(createLevelTwoFloatMenuTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DbHelper onUpgrade " + oldVersion + " to " + newVersion);
    }

    /**
     * Table names used by the DAOs. They must match the names in the create statements above.
     */
    static final String USER_TABLE ="user";
    static final String LEVEL_ONE_FLOAT_MENU_TABLE = "level_one_float_menu";
    static final String LEVEL_TWO_FLOAT_MENU_TABLE = "level_two_float_menu";
}
