/*
 * Reads string step settings from SPUtil's store through the application context, so holding an
 * instance does not keep an Activity alive.
 */
package com.example.insai.step.utils;

import android.content.Context;

import com.example.insai.utils.SPUtil;

/**
 * 计步的设置，存在与 SPUtil 相同的配置里
 */
public class SharedPreferencesUtils {
    private Context context;

    public SharedPreferencesUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 取字符串设置，没有时返回 defaultObject
     */
    public Object getParam(String key, Object defaultObject) {
        String value = SPUtil.getString(context, key);
        // An empty stored string counts as unset.
        return value.length() == 0 ? defaultObject : value;
    }
}
