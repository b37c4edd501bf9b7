package com.example.insai.bean;

import java.util.List;

/**
 * The payload is read under key "data" like the other envelopes, though its getter is
 * getNoticeDataInfo.
 */
public class NoticeJsonInfo {

    private int Code;
    private String Message;
    private DataBean data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public DataBean getNoticeDataInfo() {
        return data;
    }

    public static class DataBean {
        private List<NoticeInfo> result;

        public List<NoticeInfo> getResult() {
            return result;
        }
    }
}
