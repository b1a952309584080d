/*
 * Stores and reads saved user accounts in the user table, keyed by the unique uid column. A
 * singleton built from the application context holds one DBHelper. Each method opens the database,
 * runs one insert, update, delete or query, logs the outcome and closes it. getLatestLoginUser
 * picks the row with the highest update_time. saveUser, updateUser, updatePassword and
 * updateCertificationStatus refresh that column and so change which account counts as latest;
 * updatePhone does not. Reads swallow exceptions and return whatever was built before the failure.
 */
package com.velvonex.plugin.login.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.bean.User;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
    /**
     * Built with the application context, so the caller's own context is not passed to DBHelper.
     * Created lazily without synchronization.
     */
    private static UserDao mInstance = null;
    private DBHelper mDBHelper;

    private UserDao(Context context) {
        this.mDBHelper = new DBHelper(context);
    }

    public static UserDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserDao(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Inserts a full user row with create_time and update_time both set to now, and returns the
     * row id or -1. Because uid is unique, saving a uid that is already stored returns -1 and
     * leaves the old row as it is.
     */
    public long saveUser(User user) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(UID, user.getUserId());
        cv.put(USER_NAME, user.getUserName());
        cv.put(PHONE_NUMBER, user.getPhoneNumber());
        cv.put(PASSWORD, user.getPassword());
        cv.put(USER_TYPE, user.getUserType());
        cv.put(BIND_PHONE, user.getBindPhone());
        cv.put(ACCESS_TOKEN, user.getAccessToken());
        cv.put(AGE, user.getAge());
        // The boolean is stored as 1 or 0, so the == 1 checks in the readers read it back
        // correctly.
        cv.put(IS_CERTIFICATION, user.isCertification());
        cv.put(REGISTER_TIME, user.getRegisterTime());

        int time = TimeUtil.unixTime();
        cv.put(CREATE_TIME, time);
        cv.put(UPDATE_TIME, time);
        long result = db.insert(DBHelper.USER_TABLE, null, cv);
        if (result == -1) {
            Log.e("UserDao saveUser data error");
        } else {
            Log.d("UserDao saveUser data success");
        }
        cv.clear();
        db.close();
        return result;
    }

    /**
     * Updates the row whose uid is user.getUserId(); password, uid and create_time are not
     * touched. A null phone number keeps the stored one. The other fields are always written, so a
     * null from those getters overwrites the column.
     */
    public void updateUser(User user) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ACCESS_TOKEN, user.getAccessToken());
        cv.put(AGE, user.getAge());
        cv.put(USER_NAME, user.getUserName());
        cv.put(BIND_PHONE, user.getBindPhone());
        cv.put(REGISTER_TIME, user.getRegisterTime());
        cv.put(IS_CERTIFICATION, user.isCertification());
        cv.put(USER_TYPE, user.getUserType());
        int time = TimeUtil.unixTime();
        cv.put(UPDATE_TIME, time);
        if (user.getPhoneNumber() != null) {
            cv.put(PHONE_NUMBER, user.getPhoneNumber());
        }
        long result = db.update(DBHelper.USER_TABLE, cv, String.format("%s=?", UID), new String[]{user.getUserId()});
        // update returns the number of rows changed, so a result below 1 means no stored row has
        // this uid.
        if (result < 1) {
            Log.e("UserDao updateUser error");
        } else {
            Log.d("UserDao updateUser success");
        }
        cv.clear();
        db.close();
    }

    /**
     * Removes the row with this uid. A result below 1 means nothing matched.
     */
    public void deleteUser(String userId) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        long result = db.delete(DBHelper.USER_TABLE, String.format("%s=?", UID), new String[]{userId});
        if (result < 1) {
            Log.e("UserDao deleteUser data error");
        } else {
            Log.d("UserDao deleteUser data success");
        }
        db.close();
    }

    /**
     * Unlike updateUser, this writes phone_number even when it is null.
     */
    public void updatePhone(User user) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(PHONE_NUMBER, user.getPhoneNumber());
        cv.put(BIND_PHONE, user.getBindPhone());
        long id = db.update(DBHelper.USER_TABLE, cv, String.format("%s=?", UID), new String[]{user.getUserId()});
        if (id < 1) {
            Log.e("UserDao updatePhone error");
        } else {
            Log.e("UserDao updatePhone success");
        }
        cv.clear();
        db.close();
    }

    /**
     * Only password and update_time change; the stored access token is left as it is.
     */
    public void updatePassword(User user) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(PASSWORD, user.getPassword());
        cv.put(UPDATE_TIME, TimeUtil.unixTime());
        long id = db.update(DBHelper.USER_TABLE, cv, String.format("%s=?", UID), new String[]{user.getUserId()});
        if (id < 1) {
            Log.e("UserDao updatePassword error");
        } else {
            Log.e("UserDao updatePassword success");
        }
        cv.clear();
        db.close();
    }

    public void updateCertificationStatus(User user) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Converted to 1 or 0 here; the readers treat only 1 as certified.
        cv.put(IS_CERTIFICATION, user.isCertification() ? 1 : 0);
        cv.put(UPDATE_TIME, TimeUtil.unixTime());
        long id = db.update(DBHelper.USER_TABLE, cv, String.format("%s=?", UID), new String[]{user.getUserId()});
        if (id < 1) {
            Log.e("UserDao updateCertificationStatus error");
        } else {
            Log.e("UserDao updateCertificationStatus success");
        }
        cv.clear();
        db.close();
    }

    /**
     * 获取最近登录用户
     *
     * @param userType 0 表示获取所有用户的    其他值只查询该userType的
     */
    public User getLatestLoginUser(int userType) {
        // Sorts by update_time from newest to oldest and limits the result to one row with the
        // offset,count form "0,1", so the most recently written row wins. Returns null when the
        // table, or the chosen user type, has no rows.
        Cursor cursor = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        User user = null;
        try {
            if (userType == 0) {
                cursor = db.query(DBHelper.USER_TABLE, new String[]{UID, USER_NAME, PASSWORD, ACCESS_TOKEN, USER_TYPE,
                        AGE, IS_CERTIFICATION, REGISTER_TIME, BIND_PHONE, PHONE_NUMBER}, null, null,
                        null, null, String.format("%s desc", UPDATE_TIME), "0,1");
            } else {
                // userType is bound as a text argument. For example, userType 2 selects rows where
                // user_type equals '2' and still keeps only the newest one.
                cursor = db.query(DBHelper.USER_TABLE, new String[]{UID, USER_NAME, PASSWORD, ACCESS_TOKEN, USER_TYPE,
                                AGE, IS_CERTIFICATION, REGISTER_TIME, BIND_PHONE, PHONE_NUMBER},
                        String.format("%s=?", USER_TYPE), new String[]{String.valueOf(userType)},
                        null, null, String.format("%s desc", UPDATE_TIME), "0,1");
            }
            if (cursor.moveToNext()) {
                user = new User();
                user.setUserId(cursor.getString(0));
                user.setUserName(cursor.getString(1));
                user.setPassword(cursor.getString(2));
                user.setAccessToken(cursor.getString(3));
                user.setUserType(cursor.getInt(4));
                user.setAge(cursor.getInt(5));
                // Any stored value other than 1 reads as not certified.
                user.setCertification(cursor.getShort(6) == 1);
                user.setRegisterTime(cursor.getInt(7));
                user.setBindPhone(cursor.getString(8));
                user.setPhoneNumber(cursor.getString(9));
            }

            cursor.close();
        } catch (Exception e) {
            // The exception is printed and swallowed, so the caller sees null, or a partly filled
            // user, instead of an error.
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            db.close();
        }

        return user;
    }

    /**
     * True when at least one row has this uid. Only the uid column is fetched because the row's
     * values are not needed.
     */
    public boolean hasUser(String userId) {
        Cursor cursor = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        boolean has = false;
        try {
            cursor = db.query(DBHelper.USER_TABLE, new String[]{UID}, String.format("%s=?", UID), new String[]{userId},
                    null, null, null);
            if (cursor.moveToNext()) {
                has = true;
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
        return has;
    }

    /**
     * Returns users with the most recently created first. Only uid, name, password, token and type
     * are mapped, so age, phone and the other fields stay unset on these objects. userType 0 means
     * every type, as in getLatestLoginUser.
     */
    public List<User> queryAllUser(int userType) {
        Cursor cursor = null;
        List<User> users = new ArrayList<>();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        try {
            if (userType == 0) {
                cursor = db.query(DBHelper.USER_TABLE, new String[]{UID, USER_NAME, PASSWORD, ACCESS_TOKEN, USER_TYPE}, null, null,
                        null, null, "create_time desc");
            } else {
                cursor = db.query(DBHelper.USER_TABLE, new String[]{UID, USER_NAME, PASSWORD, ACCESS_TOKEN, USER_TYPE},
                        String.format("%s=?", USER_TYPE), new String[]{String.valueOf(userType)},
                        null, null, "create_time desc");
            }
            while (cursor.moveToNext()) {
                User user = new User();
                user.setUserId(cursor.getString(0));
                user.setUserName(cursor.getString(1));
                user.setPassword(cursor.getString(2));
                user.setAccessToken(cursor.getString(3));
                user.setUserType(cursor.getInt(4));
                users.add(user);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (null != cursor) {
                cursor.close();
            }
            db.close();
        }

        return users;
    }


    /**
     * Column names shared by every method here. They must match the create statement in DBHelper.
     */
    private static final String UID = "uid";
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    private static final String USER_TYPE = "user_type";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String CREATE_TIME = "create_time";
    private static final String UPDATE_TIME = "update_time";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String BIND_PHONE = "bind_phone";
    private static final String AGE = "age";
    private static final String IS_CERTIFICATION = "is_certification";
    private static final String REGISTER_TIME = "register_time";

}
