/*
 * Read-only row of the activity list reply. Every field is filled from JSON and exposed only
 * through a getter. status is the only field whose values are documented, and the start, end and
 * join times are kept as unparsed strings.
 */
package com.example.insai.bean;

/**
 * 活动列表中的一项
 */
public class ActivityListInfo {

    private int aid;
    private String name;
    private String stime;
    private String etime;
    private int num;
    // 1 进行中，99 可报名，0 审核中，88 已结束
    private int status;
    private int ismoney;
    private int money;
    private int days;
    private String jointime;
    private int orgid;

    public int getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }

    public String getStime() {
        return stime;
    }

    public String getEtime() {
        return etime;
    }

    public int getNum() {
        return num;
    }

    public int getStatus() {
        return status;
    }

    public int getIsmoney() {
        return ismoney;
    }

    public int getMoney() {
        return money;
    }

    public int getDays() {
        return days;
    }

    public String getJointime() {
        return jointime;
    }

    public int getOrgid() {
        return orgid;
    }
}
