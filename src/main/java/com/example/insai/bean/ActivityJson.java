/*
 * Reply wrapper holding a Code, a Message and a single ActivityInfo as data.
 */
package com.example.insai.bean;

public class ActivityJson {

    private int Code;
    private String Message;
    private ActivityInfo data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public ActivityInfo getData() {
        return data;
    }
}
