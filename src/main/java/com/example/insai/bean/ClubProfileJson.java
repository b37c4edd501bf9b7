/*
 * Club profile reply: a Code and Message status, then data with the club's code and name, both
 * read as strings.
 */
package com.example.insai.bean;

public class ClubProfileJson {

    private int Code;
    private String Message;
    private DataBean data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        // 俱乐部ID，存入 SP "ClubID" 后按字符串读取
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
