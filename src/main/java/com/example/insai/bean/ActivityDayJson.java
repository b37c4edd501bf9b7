/*
 * Reply model for a participation detail: Code and Message, then data holding the activity name
 * and a list of per-day rows. Each ResultBean pairs one date with that day's exercise count (num)
 * and points (integral). Every class here has getters only, so its values come from parsing and
 * are read afterwards.
 */
package com.example.insai.bean;

import java.util.List;

/**
 * 用户参赛详情（/getuseractivitylist）：活动名和每天的运动次数、积分
 */
public class ActivityDayJson {

    /**
     * The field names are the JSON keys, so Code and Message keep their capital letters to match
     * the reply.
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

    public static class DataBean {
        private String name;
        private List<ResultBean> result;

        public String getName() {
            return name;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {
            // yyyy-MM-dd
            private String date;
            private int num;
            private int integral;

            public String getDate() {
                return date;
            }

            public int getNum() {
                return num;
            }

            public int getIntegral() {
                return integral;
            }
        }
    }
}
