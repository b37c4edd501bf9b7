/*
 * Holds a department name and a selection flag for one item in a department list, through plain
 * getters and setters. The flag starts false and the name starts null.
 */
package com.example.insai.bean;

/**
 * 我的群组中的部门list中item的info类
 */
public class MyClubDepartmentInfo {
    private String departmentName;
    // 选择了隐藏这些人员
    private boolean selectDepartment;

    public boolean isSelectDepartment() {
        return selectDepartment;
    }

    public void setSelectDepartment(boolean selectDepartment) {
        this.selectDepartment = selectDepartment;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }
}
