/*
 * The same record type is used by TxInfoJson for a single record and by WithdrawalJson for a list.
 */
package com.example.insai.bean;

/**
 * 一条提现记录
 */
public class WithdrawalInfo {

    // 0 处理中，1 成功，其他失败
    private int status;
    // 分
    private int money;
    // yyyy-MM-dd HH:mm
    private String txtime;
    private String cgtime;

    public int getStatus() {
        return status;
    }

    /**
     * Returns fen, so divide by 100 for yuan; for example, 1250 becomes 12.50.
     */
    public int getMoney() {
        return money;
    }

    public String getTxtime() {
        return txtime;
    }

    public String getCgtime() {
        return cgtime;
    }
}
