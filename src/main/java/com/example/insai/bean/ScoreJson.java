/*
 * Score response envelope: a code, a message and a ScoreInfo payload in data.
 */
package com.example.insai.bean;

public class ScoreJson {

    private int Code;
    private String Message;
    private ScoreInfo data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public ScoreInfo getData() {
        return data;
    }
}
