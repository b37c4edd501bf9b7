/*
 * Parsed from JSON; only the department name is exposed.
 */
package com.example.insai.bean;

/**
 * 一个部门
 */
public class SendIdInfo {

    private String name;

    public String getName() {
        return name;
    }
}
