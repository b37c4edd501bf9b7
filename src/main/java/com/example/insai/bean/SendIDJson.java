/*
 * Response envelope whose payload pairs a company name with its SendIdInfo department entries.
 */
package com.example.insai.bean;

import java.util.List;

/**
 * 公司名和它的部门列表
 */
public class SendIDJson {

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
        private String cname;
        /**
         * result stays null unless the parsed JSON sets it.
         */
        private List<SendIdInfo> result;

        public String getCname() {
            return cname;
        }

        public List<SendIdInfo> getResult() {
            return result;
        }
    }
}
