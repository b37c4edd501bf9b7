/*
 * Code and message wrap the payload. integral is read as given and is not summed from the tasks
 * here.
 */
package com.example.insai.bean;

import java.util.List;

/**
 * 今日任务（/GetDateIntegral）：今天得到的积分和每个任务
 */
public class TaskJson {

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
        private int integral;
        /**
         * result stays null unless the parsed JSON sets it.
         */
        private List<ResultBean> result;

        public int getIntegral() {
            return integral;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        /**
         * Each task pairs its name with its points and an int finish flag, all taken from JSON.
         */
        public static class ResultBean {
            private String name;
            // 任务的积分
            private int jf;
            // 1 已完成
            private int finish;

            public String getName() {
                return name;
            }

            public int getJf() {
                return jf;
            }

            public int getFinish() {
                return finish;
            }
        }
    }
}
