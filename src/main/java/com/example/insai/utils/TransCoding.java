/*
 * Reads the sign_key string resource once, when the class loads. decoding returns its argument
 * unchanged.
 */
package com.example.insai.utils;

import com.example.insai.R;

import org.xutils.x;

/**
 * 请求签名的密钥：取自应用的设置（字符串资源 sign_key），decoding 原样交出
 */
public class TransCoding {
    public static final String value = x.app().getString(R.string.sign_key);

    public static String decoding(String value) {
        return value;
    }
}
