/*
 * Logs each string given to initData at info level under the tag LogcatPrint.
 */
package com.example.insai.utils;

import android.util.Log;

/**
 * 把收到的数据打印到logcat
 */
public class LogcatPrint {
    private static final String TAG = "LogcatPrint";

    public void initData(String data) {
        Log.i(TAG, data);
    }
}
