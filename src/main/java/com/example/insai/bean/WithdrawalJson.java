/*
 * Withdrawal history envelope: a code plus a list of WithdrawalInfo records that stays null unless
 * the JSON sets it.
 */
package com.example.insai.bean;

import java.util.List;

public class WithdrawalJson {

    private int Code;
    private DataBean data;

    public int getCode() {
        return Code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<WithdrawalInfo> result;

        public List<WithdrawalInfo> getResult() {
            return result;
        }
    }
}
