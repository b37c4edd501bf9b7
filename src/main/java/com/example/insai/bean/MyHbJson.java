/*
 * H coin reply: a Code and Message status, then data with the current hcoin balance and result, a
 * list of MyHbInfo records. result is never initialised here, so it stays null when the key is
 * missing.
 */
package com.example.insai.bean;

import java.util.List;

/**
 * H币余额和流转记录（/getuserhcoinlist）
 */
public class MyHbJson {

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
        private int hcoin;
        private List<MyHbInfo> result;

        public int getHcoin() {
            return hcoin;
        }

        public List<MyHbInfo> getResult() {
            return result;
        }
    }
}
