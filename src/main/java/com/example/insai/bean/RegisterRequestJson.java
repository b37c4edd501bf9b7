/*
 * Status-only reply with a code, a request id and a message, and no data payload.
 */
package com.example.insai.bean;

/**
 * 只有状态的应答（报名、绑定手机、签到积分等）
 */
public class RegisterRequestJson {

    private int Code;
    private String RequestId;
    private String Message;

    public int getCode() {
        return Code;
    }

    public String getRequestId() {
        return RequestId;
    }

    public String getMessage() {
        return Message;
    }
}
