/*
 * Reads and writes one private SharedPreferences file named config through static methods, each of
 * which fetches the file from the given Context. put chooses the typed setter from the runtime
 * class of the value. The getters return a fixed default, or the one passed in, when the key is
 * absent.
 */
package com.example.insai.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类：保存和读取应用的配置
 */
public class SPUtil {
    private static final String FILE_NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按值的类型保存，null 删除该键
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // A null value removes the key, so a later getString returns "" and getInt returns its
        // default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its toString; a Double 1.5, for example, is stored as
            // "1.5" and can only be read back with getString.
            editor.putString(key, value.toString());
        }
        // commit writes the change before returning, on the calling thread.
        editor.commit();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as "", so callers cannot tell an absent key from an empty string.
        return sp(context).getString(key, "");
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException from
     * SharedPreferences.
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }
}
