/*
 * Converts between Java values and the big-endian byte layouts used by the wristband protocol.
 */
package com.example.insai.utils;

import java.util.Calendar;

/**
 * 手环协议的字节工具：多字节数值高位在前
 */
public class Utils {

    /**
     * 从 offset 起的4个字节读一个int，高位在前
     */
    public static int bytesToInt2(byte[] src, int offset) {
        // The 0xFF masks stop sign extension; bytes 00 00 01 02 give 258. The array must hold
        // offset + 3 as an index.
        return ((src[offset] & 0xFF) << 24)
                | ((src[offset + 1] & 0xFF) << 16)
                | ((src[offset + 2] & 0xFF) << 8)
                | (src[offset + 3] & 0xFF);
    }

    /**
     * 当前时间：年(减2000)、月(1-12)、日、时、分、秒，各一字节
     */
    public static byte[] nowTimeToBytes() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1, and each field is cast down to one byte.
        return new byte[]{
                (byte) (c.get(Calendar.YEAR) - 2000),
                (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND)};
    }

    /**
     * 一个6字节的加速度样本拆成 x、y、z 三个有符号16位数，高位在前
     */
    public static int[] testtoint(byte[] data) {
        // An odd trailing byte is dropped, so 6 bytes give 3 values.
        int[] xyz = new int[data.length / 2];
        for (int i = 0; i < xyz.length; i++) {
            // The short cast restores the sign, so bytes FF 38 give -200.
            xyz[i] = (short) (((data[2 * i] & 0xFF) << 8) | (data[2 * i + 1] & 0xFF));
        }
        return xyz;
    }
}
