/*
 * Plain holder for one sign row: DBManager.query creates it, and DBManager.add reads its public
 * fields.
 */
package com.example.insai.dao;

/**
 * 签到表中的一行：日期和签到标记
 */
public class sqlit {

    public String date;
    public String sign;

    public sqlit(String date, String sign) {
        this.date = date;
        this.sign = sign;
    }

    public String getDate() {
        return date;
    }
}
