/*
 * Holds one record of exercise figures (cycling time, distance, pace, speed, heart, calorie,
 * longtime) together with a token, id, integral, perfect, an identify string, an activity type and
 * a list of InsertUserInfo. Every value goes in and out through plain getters and setters with no
 * checks. Numeric fields stay 0 and reference fields stay null until set.
 */
package com.example.insai.bean;

import java.util.List;

public class InsertUserJson {

    private String identify;
    /**
     * These capitalized field names differ from the lowercase setter parameters, so the setters
     * assign them without this. If a field were renamed to match its parameter, the assignment
     * would assign the parameter to itself unless this. were added.
     */
    private int CyclingTime;
    private int Distance;
    private int Pace;
    private int Speed;
    private int Heart;
    private int Calorie;
    private int longtime;
    private String token;
    private int id;
    private int integral;
    private int perfect;
    // 0:四足运动 1.步行 2.骑行
    private int type;

    /**
     * The setter keeps the caller's list reference and the getter hands back that same reference,
     * so changes made through either side are shared. The list stays null until set.
     */
    private List<InsertUserInfo> list;

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public int getCyclingTime() {
        return CyclingTime;
    }

    public void setCyclingTime(int cyclingTime) {
        CyclingTime = cyclingTime;
    }

    public int getDistance() {
        return Distance;
    }

    public void setDistance(int distance) {
        Distance = distance;
    }

    public int getPace() {
        return Pace;
    }

    public void setPace(int pace) {
        Pace = pace;
    }

    public int getSpeed() {
        return Speed;
    }

    public void setSpeed(int speed) {
        Speed = speed;
    }

    public int getHeart() {
        return Heart;
    }

    public void setHeart(int heart) {
        Heart = heart;
    }

    public int getCalorie() {
        return Calorie;
    }

    public void setCalorie(int calorie) {
        Calorie = calorie;
    }

    public int getLongtime() {
        return longtime;
    }

    public void setLongtime(int longtime) {
        this.longtime = longtime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getPerfect() {
        return perfect;
    }

    public void setPerfect(int perfect) {
        this.perfect = perfect;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<InsertUserInfo> getList() {
        return list;
    }

    public void setList(List<InsertUserInfo> list) {
        this.list = list;
    }
}
