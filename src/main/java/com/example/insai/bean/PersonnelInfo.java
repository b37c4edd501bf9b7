/*
 * Holds a person's name, an approval state and a selection flag. The approval state is meant to
 * take one of the three constants below, and a new instance starts in the default state and
 * unselected.
 */
package com.example.insai.bean;

public class PersonnelInfo {

    public static final int PERSONNELINFO_DEFAULT = 0;
    public static final int PERSONNELINFO_ACCEPT = 1;
    public static final int PERSONNELINFO_REFUSE = 2;

    /**
     * Repeats the field initializers, so every new instance begins with isAccept 0 and isSelect
     * false.
     */
    public PersonnelInfo() {
        isAccept = PERSONNELINFO_DEFAULT;
        isSelect = false;
    }

    private String personnelname;
    private int isAccept = PERSONNELINFO_DEFAULT; // 0:待批准 1:已批准 2:已拒绝
    // 是否选择
    private boolean isSelect;

    public String getPersonnelname() {
        return personnelname;
    }

    public void setPersonnelname(String personnelname) {
        this.personnelname = personnelname;
    }

    public int getIsAccept() {
        return isAccept;
    }

    /**
     * Stores any int as given; nothing checks it against the three constants.
     */
    public void setIsAccept(int isAccept) {
        this.isAccept = isAccept;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

}
