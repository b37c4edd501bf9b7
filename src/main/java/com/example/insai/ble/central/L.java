/*
 * Gates Log.i on a static switch that is read on every call, so changing it takes effect
 * immediately.
 */
package com.example.insai.ble.central;

import android.util.Log;

/**
 * 蓝牙模块的日志工具。isDebug 为 false 时不输出（搜索手环界面会把它打开）。
 */
public class L {

    public static boolean isDebug = false;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }
}
