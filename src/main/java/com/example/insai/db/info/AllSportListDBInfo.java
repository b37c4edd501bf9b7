/*
 * xUtils entity for all_sport_list. It reuses every column of SportListDBInfo and adds keyPlace
 * and bt_text, so rows that belong to different plans can be told apart. Parcelling uses the
 * inherited writeToParcel and CREATOR, which carry neither added field and rebuild a plain
 * SportListDBInfo.
 */
package com.example.insai.db.info;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 各套运动的全部动作（本地数据库），keyPlace 是所属那套运动的编号；
 * 其余各列（行号、动作编号、名称……）取自 SportListDBInfo（xUtils 连父类的列一起建表）
 */
@Table(name = "all_sport_list")
public class AllSportListDBInfo extends SportListDBInfo {

    @Column(name = "keyPlace")
    private String keyPlace;
    @Column(name = "bt_text")
    private String bt_text;

    public String getKeyPlace() {
        return keyPlace;
    }

    public void setKeyPlace(String keyPlace) {
        this.keyPlace = keyPlace;
    }

    public String getBt_text() {
        return bt_text;
    }

    public void setBt_text(String bt_text) {
        this.bt_text = bt_text;
    }
}
