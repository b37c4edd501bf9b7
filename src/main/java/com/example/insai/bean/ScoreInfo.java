/*
 * Payload of ScoreJson. Its result list holds ScroeDetailInfo entries and stays null unless the
 * JSON sets it.
 */
package com.example.insai.bean;

import java.util.List;

/**
 * 用户积分：签到天数、总积分、次数和今日明细
 */
public class ScoreInfo {

    private int innum;
    private int integraltotal;
    private int num;
    private List<ScroeDetailInfo> result;

    public int getInnum() {
        return innum;
    }

    public int getIntegraltotal() {
        return integraltotal;
    }

    public int getNum() {
        return num;
    }

    public List<ScroeDetailInfo> getResult() {
        return result;
    }
}
