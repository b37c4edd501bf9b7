package com.example.insai.bean;

import java.io.Serializable;

/**
 * 测评页面地址（EvaWebActivity 从 Intent 取出）
 */
public class EvaList implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
