/*
 * One sign-in record parsed from JSON, exposing only its check-in time.
 */
package com.example.insai.bean;

public class MySignInfo {

    // yyyy-MM-dd...
    private String checkintime;

    public String getCheckintime() {
        return checkintime;
    }
}
