/*
 * Holds one person's name, their department name, and flags for sport and selection, through plain
 * getters and setters. Both flags start false and both strings start null.
 */
package com.example.insai.bean;

/**
 * 人员信息
 */
public class MyClubDepartmentPeopleInfo {
    private String peopleName;
    /**
     * These capitalized fields differ from the setter parameters, which is why setSport and
     * setSelect assign them without this.
     */
    private boolean IsSport;
    private boolean IsSelect;
    // 人员所在的部门
    private String peopleDepatrment;

    public String getPeopleName() {
        return peopleName;
    }

    public void setPeopleName(String peopleName) {
        this.peopleName = peopleName;
    }

    public boolean isSport() {
        return IsSport;
    }

    public void setSport(boolean sport) {
        IsSport = sport;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setSelect(boolean select) {
        IsSelect = select;
    }

    public String getPeopleDepatrment() {
        return peopleDepatrment;
    }

    public void setPeopleDepatrment(String peopleDepatrment) {
        this.peopleDepatrment = peopleDepatrment;
    }
}
