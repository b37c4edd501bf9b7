/*
 * One exercise, filled from JSON or through the constructor. Of the server fields, only bt_text
 * can change afterwards. Serializable, so an instance can be written into an Intent or Bundle
 * extra.
 */
package com.example.insai.bean;

import java.io.Serializable;

/**
 * 一个运动动作。gif 是动作视频的地址；batchDownload 和 downloadProgress 只在客户端记录下载状态。
 */
public class SportInfo implements Serializable {

    private int id;
    // 前三个字符是编号
    private String name;
    // 1 自动开始
    private int type;
    // 毫秒
    private int interval;
    private int num;
    private String png;
    private String gif;
    private String place;
    private String profiles;
    private String bt_text;
    private int isvideo;
    /**
     * The constructor does not set this, so it starts false on every new object, whether parsed or
     * constructed.
     */
    private boolean batchDownload;
    /**
     * No range is enforced: setDownloadProgress stores any int, and the field starts at 0.
     */
    private int downloadProgress;

    /**
     * Takes every server field in declaration order; the two client download fields keep their
     * defaults of false and 0.
     */
    public SportInfo(int id, String name, int type, int interval, int num, String png, String gif,
                     String place, String profiles, String bt_text, int isvideo) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.interval = interval;
        this.num = num;
        this.png = png;
        this.gif = gif;
        this.place = place;
        this.profiles = profiles;
        this.bt_text = bt_text;
        this.isvideo = isvideo;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getInterval() {
        return interval;
    }

    public int getNum() {
        return num;
    }

    public String getPng() {
        return png;
    }

    public String getGif() {
        return gif;
    }

    public String getPlace() {
        return place;
    }

    public String getProfiles() {
        return profiles;
    }

    public String getBt_text() {
        return bt_text;
    }

    /**
     * The only setter for a server field, so the button text can be changed on an existing object
     * without rebuilding it.
     */
    public void setBt_text(String bt_text) {
        this.bt_text = bt_text;
    }

    public int getIsvideo() {
        return isvideo;
    }

    public boolean isBatchDownload() {
        return batchDownload;
    }

    public void setBatchDownload(boolean batchDownload) {
        this.batchDownload = batchDownload;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }
}
