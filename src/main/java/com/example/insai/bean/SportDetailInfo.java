/*
 * Response envelope for a sport's steps. The data list holds Result entries, each an image address
 * plus instruction text.
 */
package com.example.insai.bean;

import java.util.List;

/**
 * 动作分解：每一步的图片和说明
 */
public class SportDetailInfo {

    private int Code;
    private DataBean data;

    public int getCode() {
        return Code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<Result> result;

        public List<Result> getResult() {
            return result;
        }
    }

    /**
     * Result sits in the outer class, not inside DataBean, but DataBean's list still refers to it
     * by its simple name.
     */
    public static class Result {
        private String img;
        private String instructions;

        public String getImg() {
            return img;
        }

        public String getInstructions() {
            return instructions;
        }
    }
}
