/*
 * A notice entry parsed from JSON that keeps only its read flag.
 */
package com.example.insai.bean;

public class NoticeInfo {

    // 0 未读
    private int islook;

    public int getIslook() {
        return islook;
    }
}
