/*
 * Activity list reply. Code is followed by data, which holds three separate ActivityListInfo lists
 * under the keys waitlist, joininglist and oldjoinlist. None of the lists is initialised here, so
 * a key missing from the reply leaves its getter returning null.
 */
package com.example.insai.bean;

import java.util.List;

public class ActivityListJson {

    private int Code;
    private DataBean data;

    public int getCode() {
        return Code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ActivityListInfo> waitlist;
        private List<ActivityListInfo> joininglist;
        private List<ActivityListInfo> oldjoinlist;

        public List<ActivityListInfo> getWaitlist() {
            return waitlist;
        }

        public List<ActivityListInfo> getJoininglist() {
            return joininglist;
        }

        public List<ActivityListInfo> getOldjoinlist() {
            return oldjoinlist;
        }
    }
}
