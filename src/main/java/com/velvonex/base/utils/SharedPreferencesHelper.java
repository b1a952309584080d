package com.velvonex.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @description 运行缓存SharedPreferences辅助类
 */
public class SharedPreferencesHelper {

    // FILE_NAME 文件名称
    private static final String FILE_NAME = "JH.SpCache";

    /**
     * Cached for the whole process after the first call, so every later call reuses this instance
     * whatever Context is passed.
     */
    private static SharedPreferences sharedPreferences;

    private SharedPreferencesHelper() {
    }

    /**
     * 获取SharedPreferences
     *
     * @return
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        // Only the first caller's Context is used to open the file; any Context of the same app
        // reaches the same private file.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * 获取Editor,通过getSharedPreferences获取SharedPreferences
     *
     * @param context
     * @return
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    /**
     * 保存字符串类型的值
     *
     * @param context
     * @param key   键
     * @param value 值
     */
    public static void save(Context context, String key, String value) {
        // Wraps the single pair in one-element arrays so all writes go through the batch path and
        // a single commit.
        save(context, new String[]{key}, new String[]{value});
    }

    /**
     * 保存字符串类型的值
     *
     * @param context
     * @param key   键
     * @param value 值
     */
    public static void save(Context context, String[] key, String[] value) {
        // All puts in a batch share one Editor and one commit, so the keys are written together.
        // The value array must be at least as long as the key array, or an
        // ArrayIndexOutOfBoundsException is thrown midway and nothing is committed. Extra values
        // are ignored.
        SharedPreferences.Editor editor = getEditor(context);
        int i = 0;
        for (String k : key) {
            editor.putString(k, value[i++]);
        }
        // commit writes synchronously on the calling thread and returns whether it succeeded. The
        // result is dropped here, so callers cannot tell when a write failed.
        editor.commit();
    }

    /**
     * 保存一个整型的值
     *
     * @param context
     * @param key   键
     * @param value 值
     */
    public static void save(Context context, String key, int value) {
        save(context, new String[]{key}, new int[]{value});
    }

    /**
     * 保存一个整型的值
     *
     * @param context
     * @param key   键
     * @param value 值
     */
    public static void save(Context context, String[] key, int[] value) {
        SharedPreferences.Editor editor = getEditor(context);
        int i = 0;
        for (String k : key) {
            editor.putInt(k, value[i++]);
        }
        editor.commit();
    }

    /**
     * 保存一个long型的值
     *
     * @param context
     * @param key   键
     * @param value 值
     */
    public static void save(Context context, String key, long value) {
        save(context, new String[]{key}, new long[]{value});
    }

    /**
     * 保存一个long型的值
     *
     * @param context
     * @param key   键
     * @param value 值
     */
    public static void save(Context context, String[] key, long[] value) {
        SharedPreferences.Editor editor = getEditor(context);
        int i = 0;
        for (String k : key) {
            editor.putLong(k, value[i++]);
        }
        editor.commit();
    }

    /**
     * 保存一个float型的值
     *
     * @param context
     * @param key   键
     * @param value 值
     */
    public static void save(Context context, String key, float value) {
        save(context, new String[]{key}, new float[]{value});
    }

    /**
     * 保存一个float型的值
     *
     * @param context
     * @param key   键
     * @param value 值
     */
    public static void save(Context context, String[] key, float[] value) {
        SharedPreferences.Editor editor = getEditor(context);
        int i = 0;
        for (String k : key) {
            editor.putFloat(k, value[i++]);
        }
        editor.commit();
    }

    /**
     * 保存一个boolean型的值
     *
     * @param context
     * @param key   键
     * @param value 值
     */
    public static void save(Context context, String key, boolean value) {
        save(context, new String[]{key}, new boolean[]{value});
    }

    /**
     * 保存一个boolean型的值
     *
     * @param context
     * @param key   键
     * @param value 值
     */
    public static void save(Context context, String[] key, boolean[] value) {
        SharedPreferences.Editor editor = getEditor(context);
        int i = 0;
        for (String k : key) {
            editor.putBoolean(k, value[i++]);
        }
        editor.commit();
    }

    /**
     * 查询字符串类型的值
     *
     * @param context
     * @param key     键
     * @return
     */
    public static String[] getString(Context context, String[] key) {
        // Reassigning the cached field with the value it already holds has no effect.
        sharedPreferences = getSharedPreferences(context);
        String[] result = new String[key.length];
        int i = 0;
        for (String k : key) {
            // A missing key reads as an empty string, so a stored empty string and an absent key
            // look the same.
            result[i++] = sharedPreferences.getString(k, "");
        }
        return result;
    }

    /**
     * 查询字符串类型的值
     *
     * @param context
     * @param key     键
     * @return
     */
    public static String getString(Context context, String key) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(key, "");
    }

    /**
     * 查询字符串类型的值
     *
     * @param context
     * @param key   键
     * @return
     */
    public static String getString(Context context, String key, String defValue) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * 查询整型的值
     *
     * @param key 键
     * @return
     */
    public static int[] getInt(Context context, String[] key) {
        sharedPreferences = getSharedPreferences(context);
        int[] result = new int[key.length];
        int i = 0;
        for (String k : key) {
            // A missing int reads as -1 here, so a stored -1 cannot be told apart from an absent
            // key.
            result[i++] = sharedPreferences.getInt(k, -1);
        }
        return result;
    }

    /**
     * 查询整型的值
     *
     * @param key 键
     * @return
     */
    public static int getInt(Context context, String key) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(key, -1);
    }

    /**
     * 查询整型的值
     *
     * @param key 键
     * @return
     */
    public static int getInt(Context context, String key, int defValue) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(key, defValue);
    }

    /**
     * 查询long型的值
     *
     * @param key 键
     * @return
     */
    public static long[] getLong(Context context, String[] key) {
        sharedPreferences = getSharedPreferences(context);
        long[] result = new long[key.length];
        int i = 0;
        for (String k : key) {
            // The array form falls back to -1 for missing keys, but the single-key getLong below
            // falls back to 0.
            result[i++] = sharedPreferences.getLong(k, -1);
        }
        return result;
    }

    /**
     * 查询long型的值
     *
     * @param key 键
     * @return
     */
    public static long getLong(Context context, String key) {
        sharedPreferences = getSharedPreferences(context);
        // Missing key returns 0, unlike the -1 used by getLong with an array. Reading a key stored
        // with another type throws ClassCastException.
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * 查询float型的值
     *
     * @param key 键
     * @return
     */
    public static float[] getFloat(Context context, String[] key) {
        sharedPreferences = getSharedPreferences(context);
        float[] result = new float[key.length];
        int i = 0;
        for (String k : key) {
            // A missing float reads as -1.
            result[i++] = sharedPreferences.getFloat(k, -1);
        }
        return result;
    }

    /**
     * 查询float型的值
     *
     * @param key 键
     * @return
     */
    public static float getFloat(Context context, String key) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getFloat(key, -1);
    }

    /**
     * 查询boolean型的值
     *
     * @param key 键
     * @return
     */
    public static boolean[] getBoolean(Context context, String[] key) {
        sharedPreferences = getSharedPreferences(context);
        boolean[] result = new boolean[key.length];
        int i = 0;
        for (String k : key) {
            // The ternary returns the same value as the call itself; a missing key reads as false.
            result[i++] = sharedPreferences.getBoolean(k, false) ? true : false;
        }
        return result;
    }

    /**
     * 查询boolean型的值
     *
     * @param key 键
     * @return
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * 查询boolean型的值
     *
     * @param key 键
     * @return
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * 清空某个key的value值
     *
     * @param context
     * @param key
     */
    public static void removeValue(Context context, String key) {
        // Removes the key and commits at once. Removing a key that is absent still commits and
        // changes nothing.
        getEditor(context).remove(key).commit();
    }
}
