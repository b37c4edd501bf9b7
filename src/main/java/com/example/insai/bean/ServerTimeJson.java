package com.example.insai.bean;

import java.util.Date;

/**
 * data.time is read by Gson's default Date adapter, which takes ISO 8601 such as
 * "2024-01-02T15:04:05+08:00" on any locale.
 */
public class ServerTimeJson {

    private int Code;
    private DataBean data;

    public int getCode() {
        return Code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private Date time;

        public Date getTime() {
            return time;
        }
    }
}
