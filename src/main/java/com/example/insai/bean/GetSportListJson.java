/*
 * Exercise history reply. data.result is a list of days, each with a date and list1. Within list1,
 * each group is itself a list of List1Bean records. Each record carries aname, mname, a time
 * string, and integral, score and perfect counts, all read-only.
 */
package com.example.insai.bean;

import java.util.List;

/**
 * 运动历史：每天一项，list1 是当天的若干组运动
 */
public class GetSportListJson {

    private int Code;
    private DataBean data;

    public int getCode() {
        return Code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {
            private String date;
            /**
             * There are two list levels, so list1.get(g).get(i) is record i of group g on this
             * day. For example, [[a,b],[c]] is two groups holding two records and one record.
             */
            private List<List<List1Bean>> list1;

            public String getDate() {
                return date;
            }

            public List<List<List1Bean>> getList1() {
                return list1;
            }

            public static class List1Bean {
                private String aname;
                private String mname;
                private String time;
                private int integral;
                private int score;
                private int perfect;

                public String getAname() {
                    return aname;
                }

                public String getMname() {
                    return mname;
                }

                public String getTime() {
                    return time;
                }

                public int getIntegral() {
                    return integral;
                }

                public int getScore() {
                    return score;
                }

                public int getPerfect() {
                    return perfect;
                }
            }
        }
    }
}
