/*
 * One read-only H coin record: a time string, an hcoin amount, and the text fields sm and aname.
 */
package com.example.insai.bean;

/**
 * H币记录
 */
public class MyHbInfo {

    private String time;
    private int hcoin;
    private String sm;
    private String aname;

    public String getTime() {
        return time;
    }

    public int getHcoin() {
        return hcoin;
    }

    public String getSm() {
        return sm;
    }

    public String getAname() {
        return aname;
    }
}
