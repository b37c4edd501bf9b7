/*
 * Ranking response: code and message wrap a payload with the ranking name, the user's own rank and
 * the list of ranked entries.
 */
package com.example.insai.bean;

import java.util.List;

/**
 * 排行榜（/getranklistnew）：排好的名次和我的名次（0 = 未上榜）
 */
public class RankJson {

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
        private String name;
        private int myrank;
        /**
         * The list keeps the order it arrived in, since nothing here sorts it, and it stays null
         * unless the JSON sets it.
         */
        private List<ResultBean> result;

        public String getName() {
            return name;
        }

        public int getMyrank() {
            return myrank;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {
            /**
             * rank is taken as given from the server; it is not derived from the entry's position
             * in the list.
             */
            private int rank;
            private String name;
            private int integral;
            private int num;
            private int day;

            public int getRank() {
                return rank;
            }

            public String getName() {
                return name;
            }

            public int getIntegral() {
                return integral;
            }

            public int getNum() {
                return num;
            }

            public int getDay() {
                return day;
            }
        }
    }
}
