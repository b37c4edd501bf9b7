/*
 * Envelope of code, message and a list of elements, each with a key, a display name and a selected
 * flag.
 */
package com.example.insai.bean;

import java.util.List;

/**
 * 行为要素参数（/getactionelementlist）：排行可按的指标，selected 为 1 的是本活动用的
 */
public class RankElementJson {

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
         * result stays null unless the parsed JSON sets it.
         */
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        /**
         * Each element's selected value is an int flag compared against 1, not a boolean.
         */
        public static class ResultBean {
            private String key;
            private String name;
            private int selected;

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public int getSelected() {
                return selected;
            }
        }
    }
}
