/*
 * Read-only totals for one joined activity. It is Serializable so that it can travel as an Intent
 * extra; its values come from ActivityJson.data.
 */
package com.example.insai.bean;

import java.io.Serializable;

/**
 * 我参加的活动：天数、次数、H币（MyStateActivity 从 Intent 取出）
 */
public class ActivityInfo implements Serializable {

    private int day;
    private int num;
    private int hcoin;

    public int getDay() {
        return day;
    }

    public int getNum() {
        return num;
    }

    public int getHcoin() {
        return hcoin;
    }
}
