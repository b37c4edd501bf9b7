/*
 * Code and message wrap a DataBean of two ints; both stay 0 when the JSON leaves them out.
 */
package com.example.insai.bean;

/**
 * 提现申请的应答（/tx）：提现记录 id 和剩下的 H币
 */
public class TxJson {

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
        private int id;
        /**
         * The balance is taken as returned and is not computed from anything here.
         */
        private int hcoin;

        public int getId() {
            return id;
        }

        public int getHcoin() {
            return hcoin;
        }
    }
}
