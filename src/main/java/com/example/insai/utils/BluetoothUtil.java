/*
 * Static helpers around the default BluetoothAdapter. openBluetooth, scan and cancelScan do
 * nothing when there is no adapter. Their results arrive later, through an activity result or
 * through system broadcasts, not as return values. The hex helpers convert between byte arrays and
 * text.
 */
package com.example.insai.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙适配器的常用操作（打开蓝牙、经典蓝牙搜索、配对）和十六进制工具。
 */
public class BluetoothUtil {

    public static final int REQUEST_ENABLE = 2;

    /**
     * 本机蓝牙适配器，不支持蓝牙时为 null。
     */
    public static BluetoothAdapter getInstance() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 蓝牙已打开返回 true；未打开时请求用户打开（结果以 REQUEST_ENABLE 回到 activity）并返回 false。
     */
    public static boolean openBluetooth(Activity activity) {
        BluetoothAdapter adapter = getInstance();
        if (adapter == null) {
            return false;
        }
        if (adapter.isEnabled()) {
            return true;
        }
        // The user may refuse; the answer arrives in onActivityResult with request code 2.
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE);
        return false;
    }

    /**
     * 开始经典蓝牙搜索，结果通过 ACTION_FOUND / ACTION_DISCOVERY_FINISHED 广播送达。
     */
    public static void scan() {
        BluetoothAdapter adapter = getInstance();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        // A discovery already running is cancelled and then started again, so the search restarts
        // from the beginning.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    public static void cancelScan() {
        BluetoothAdapter adapter = getInstance();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * 发起配对，发起成功返回 true（配对结果由 ACTION_BOND_STATE_CHANGED 广播送达）。
     */
    public static boolean createBond(BluetoothDevice device) {
        return device.createBond();
    }

    /**
     * 每字节两位小写十六进制，无分隔，如 {0xf0, 0x0b} → "f00b"。
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null) {
            return sb.toString();
        }
        for (byte b : bytes) {
            // Masking with 0xff turns negative bytes into 0 to 255; for example, -16 becomes 240,
            // which prints as "f0".
            String hex = Integer.toHexString(b & 0xff);
            // Single-digit values get a leading zero, so 11 gives "b", which is padded to "0b".
            if (hex.length() < 2) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 空白分隔的十六进制字节，如 "f0 a2 0 0 92"。
     */
    public static byte[] hexStringToBytes(String hex) {
        // Each token is parsed as base 16 and cast to a byte, so "ff" gives -1. A blank input
        // splits into one empty token, and parseInt throws NumberFormatException on it.
        String[] parts = hex.trim().split("\\s+");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    /**
     * 把字符串按 length 个字符一段切开，最后一段可能较短。
     */
    public static List<String> getDivLines(String str, int length) {
        List<String> lines = new ArrayList<String>();
        // For example, "abcdefg" with length 3 gives "abc", "def", "g", and an empty string gives
        // an empty list. length must be positive for i to advance.
        for (int i = 0; i < str.length(); i += length) {
            lines.add(str.substring(i, Math.min(str.length(), i + length)));
        }
        return lines;
    }
}
