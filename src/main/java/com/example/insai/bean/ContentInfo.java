/*
 * Read-only model of the JSON inside a notification's content field. Any key a given notice lacks
 * leaves its field at 0 or null.
 */
package com.example.insai.bean;

/**
 * 通知 content 字段里的 JSON（H币通知与活动通知）
 */
public class ContentInfo {

    private int HCoin;
    private String name;
    private String STime;
    private String ETime;

    public int getHCoin() {
        return HCoin;
    }

    public String getName() {
        return name;
    }

    public String getSTime() {
        return STime;
    }

    public String getETime() {
        return ETime;
    }
}
