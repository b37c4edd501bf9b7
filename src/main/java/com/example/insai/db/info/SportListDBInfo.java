/*
 * xUtils entity for the sport_list table that is also Parcelable, so an action read from the
 * database can travel in an Intent or Bundle. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, and Android rebuilds the object through CREATOR. dbId is
 * not parcelled, so a rebuilt copy has dbId 0.
 */
package com.example.insai.db.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 当前选中的一套运动中的一个动作（本地数据库），可放进 Intent / Bundle
 */
@Table(name = "sport_list")
public class SportListDBInfo implements Parcelable {

    // 行号：按保存的顺序读出；同一动作可以存几次（在 AllSportListDBInfo 中可属于几套运动）
    @Column(name = "dbId", isId = true)
    private int dbId;
    // 动作编号
    @Column(name = "id")
    private int id;
    /**
     * The fragments drop the first three characters before showing the name, so it needs at least
     * three characters.
     */
    @Column(name = "name")
    private String name;
    @Column(name = "type")
    private int type;
    /**
     * Target repetition time in milliseconds used for scoring. BraceletSportFragment treats 0 as
     * 2000.
     */
    @Column(name = "interval")
    private int interval;
    /**
     * Number of repetitions BraceletSportFragment counts before it moves to the next action.
     */
    @Column(name = "num")
    private int num;
    @Column(name = "png")
    private String png;
    @Column(name = "gif")
    private String gif;
    @Column(name = "place")
    private String place;
    @Column(name = "profiles")
    private String profiles;
    @Column(name = "isvideo")
    private int isvideo;

    /**
     * Gives the class a no-argument constructor next to the Parcel one, so instances can be
     * created empty and filled through the setters.
     */
    public SportListDBInfo() {
    }

    /**
     * Must read the same fields in the same order that writeToParcel writes them. A field added to
     * one method but not the other shifts every value read after it.
     */
    protected SportListDBInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        interval = in.readInt();
        num = in.readInt();
        png = in.readString();
        gif = in.readString();
        place = in.readString();
        profiles = in.readString();
        isvideo = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(interval);
        dest.writeInt(num);
        dest.writeString(png);
        dest.writeString(gif);
        dest.writeString(place);
        dest.writeString(profiles);
        dest.writeInt(isvideo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name when it unparcels the class. newArray
     * supports typed arrays.
     */
    public static final Creator<SportListDBInfo> CREATOR = new Creator<SportListDBInfo>() {
        @Override
        public SportListDBInfo createFromParcel(Parcel in) {
            return new SportListDBInfo(in);
        }

        @Override
        public SportListDBInfo[] newArray(int size) {
            return new SportListDBInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getPng() {
        return png;
    }

    public String getProfiles() {
        return profiles;
    }

    public void setPng(String png) {
        this.png = png;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setProfiles(String profiles) {
        this.profiles = profiles;
    }

    public int getIsvideo() {
        return isvideo;
    }

    public void setIsvideo(int isvideo) {
        this.isvideo = isvideo;
    }
}
