package com.example.insai.bean;

import java.io.Serializable;

/**
 * 网页地址（WebActivity 从 Intent 取出，也作分享链接）
 */
public class ResultInfo implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
