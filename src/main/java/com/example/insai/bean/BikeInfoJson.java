/*
 * Reply model for cumulative cycling totals. Code and Message are followed by data, which holds
 * the distance as a long, the calories as a float and the ride count as an int. The capitalised
 * field names match the reply's keys.
 */
package com.example.insai.bean;

/**
 * 骑行累计数据
 */
public class BikeInfoJson {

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
        private long Distance;
        private float Calorie;
        private int CyclingCount;

        public long getDistance() {
            return Distance;
        }

        public float getCalorie() {
            return Calorie;
        }

        public int getCyclingCount() {
            return CyclingCount;
        }
    }
}
