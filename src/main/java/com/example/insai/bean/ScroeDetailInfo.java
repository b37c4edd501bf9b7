/*
 * One score entry: points in jf, a type code and a timestamp string, all parsed from JSON.
 */
package com.example.insai.bean;

public class ScroeDetailInfo {

    private int jf;
    // 2 签到
    private int type;
    // yyyy-MM-ddTHH:mm:ss
    private String time;

    public int getJf() {
        return jf;
    }

    public int getType() {
        return type;
    }

    public String getTime() {
        return time;
    }
}
