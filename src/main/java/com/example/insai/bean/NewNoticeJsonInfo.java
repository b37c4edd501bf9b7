/*
 * Response envelope for notices: a code, a message and a data object whose result list holds one
 * ResultBean per notice. There are no setters or constructors, so every value here is whatever the
 * JSON parse put in, and the getters only read it back.
 */
package com.example.insai.bean;

import java.util.List;

public class NewNoticeJsonInfo {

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
        /**
         * result stays null unless the parsed JSON sets it, because nothing else assigns it, so
         * check it before iterating.
         */
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        /**
         * One notice entry; type decides whether content is plain text or must be parsed again as
         * JSON, as the field notes say.
         */
        public static class ResultBean {
            private int id;
            // 1 系统，4 H币，5 活动
            private int type;
            private int islook;
            private int status;
            // type 4/5 时是 JSON 字符串（ContentInfo / NoticeContentBen）
            private String content;
            private String ctime;
            private int hcoin;
            private String sendname;

            public int getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public int getIslook() {
                return islook;
            }

            public int getStatus() {
                return status;
            }

            public String getContent() {
                return content;
            }

            public String getCtime() {
                return ctime;
            }

            public int getHcoin() {
                return hcoin;
            }

            public String getSendname() {
                return sendname;
            }
        }
    }
}
