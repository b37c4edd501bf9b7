/*
 * Gson target for the /getorderinfo answer: Code and Message carry status and text, and data
 * carries the pay fields that WXPayManager copies one by one into a PayReq.
 */
package com.example.insai.wxapi;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单应答。data holds the PayReq fields under WeChat's own keys, "package" included
 * (a Java keyword, hence the field packageValue).
 */
public class WXRequest {

    /**
     * Gson maps by field name, so the JSON keys must be exactly Code and Message. A missing Code
     * reads 0, which PayEventActivity treats as failure.
     */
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

    /**
     * All fields stay null when the answer has no data object, and sendPayReq checks only for a
     * null DataBean.
     */
    public static class DataBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        @SerializedName("package")
        private String packageValue;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
