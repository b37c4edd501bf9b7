/*
 * Response envelope for a sign-in list. It holds a status code and a payload with a count and the
 * MySignInfo records.
 */
package com.example.insai.bean;

import java.util.List;

public class MySignJson {

    private int Code;
    private DataBean data;

    public int getCode() {
        return Code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int num;
        private List<MySignInfo> result;

        public int getNum() {
            return num;
        }

        public List<MySignInfo> getResult() {
            return result;
        }
    }
}
