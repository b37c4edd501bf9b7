/*
 * Reply model with a Code, a RequestId string, and data holding a single hcoin integer, all read
 * through getters.
 */
package com.example.insai.bean;

public class GetHCoinRequestJson {

    private int Code;
    private String RequestId;
    private DataBean data;

    public int getCode() {
        return Code;
    }

    public String getRequestId() {
        return RequestId;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int hcoin;

        public int getHcoin() {
            return hcoin;
        }
    }
}
