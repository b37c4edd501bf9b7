/*
 * Single-method callback that passes a device address along with a raw byte array.
 */
package com.example.insai.ble.listener;

public interface dyk {
    void dyktest(String address , byte[] scanRecord);
}
