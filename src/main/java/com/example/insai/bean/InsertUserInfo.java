/*
 * Write-only upload item: three ints set through setters. There are no getters, so the values are
 * read only when the object is serialised into the request.
 */
package com.example.insai.bean;

/**
 * 上传积分时的一个动作（InsertUserJson.list 的元素）
 */
public class InsertUserInfo {

    private int mid;
    private int perfect;
    private int longtime;

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setPerfect(int perfect) {
        this.perfect = perfect;
    }

    public void setLongtime(int longtime) {
        this.longtime = longtime;
    }
}
