/*
 * Holds the name read from a notice's JSON content string.
 */
package com.example.insai.bean;

public class NoticeContentBen {

    private String name;

    public String getName() {
        return name;
    }
}
