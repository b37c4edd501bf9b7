/*
 * Article title and url; Serializable, so the whole object can be carried as an Intent extra.
 */
package com.example.insai.bean;

import java.io.Serializable;

/**
 * 文章：标题（WebListActivity 列出）和网页地址（WebActivity 从 Intent 取出，也作分享链接）
 */
public class ResultInfo implements Serializable {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
