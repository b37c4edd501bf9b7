/*
 * Built in code rather than parsed, since it has setters: one row of the exercise history, holding
 * one group of a day's records. daylist uses the same List1Bean type as one inner list of
 * GetSportListJson's list1.
 */
package com.example.insai.bean;

import java.util.List;

/**
 * 运动历史中一天的一组运动
 */
public class DaySportInfo {

    private String date;
    // 当天的第一组，显示日期
    private boolean first;
    private List<GetSportListJson.DataBean.ResultBean.List1Bean> daylist;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public List<GetSportListJson.DataBean.ResultBean.List1Bean> getDaylist() {
        return daylist;
    }

    public void setDaylist(List<GetSportListJson.DataBean.ResultBean.List1Bean> daylist) {
        this.daylist = daylist;
    }
}
