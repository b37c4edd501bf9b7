/*
 * Envelope of code and message whose data is a single WithdrawalInfo object rather than a list.
 */
package com.example.insai.bean;

/**
 * 提现审核结果（/gettxinfo）：一条提现记录
 */
public class TxInfoJson {

    private int Code;
    private String Message;
    private WithdrawalInfo data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public WithdrawalInfo getData() {
        return data;
    }
}
