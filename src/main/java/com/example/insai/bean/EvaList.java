/*
 * Serializable so that an instance can go into an Intent extra; title and url have no setters and
 * come only from parsing.
 */
package com.example.insai.bean;

import java.io.Serializable;

/**
 * 测评：标题（WebListActivity 列出）和页面地址（EvaWebActivity 从 Intent 取出）
 */
public class EvaList implements Serializable {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
