package com.example.insai.bean;

import java.util.List;

/**
 * Keys: the payload is under "data" (getter getSportDataInfo) and its list under "sportresult".
 */
public class SportJsonInfo {

    private int Code;
    private DataBean data;

    public int getCode() {
        return Code;
    }

    public DataBean getSportDataInfo() {
        return data;
    }

    public static class DataBean {
        private List<SportInfo> sportresult;

        public List<SportInfo> getSportresult() {
            return sportresult;
        }
    }
}
