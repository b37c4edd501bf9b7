/*
 * Reply model: a Code and Message status, with the payment string carried in data.str.
 */
package com.example.insai.bean;

public class GetPayInfoBen {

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
        // 支付串，交给 PayEventActivity
        private String str;

        public String getStr() {
            return str;
        }
    }
}
