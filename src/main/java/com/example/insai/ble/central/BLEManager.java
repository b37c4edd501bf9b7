/*
 * Wraps platform BLE scanning with a timeout. startScan picks the API by SDK level, stores its
 * callback and arms a main-thread timeout, and stopScan cancels both. Every result goes through
 * report, which posts to the main thread and checks the scanning flag only when the post runs, so
 * a stop also drops found devices that were already in flight.
 */
package com.example.insai.ble.central;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.example.insai.ble.listener.ScanListener;

/**
 * BLE 搜索。结果在主线程交给 ScanListener：code 0 为搜到一个设备（同一设备可能多次上报），
 * code 2 为搜索结束（时间到、蓝牙未打开或系统搜索失败），结束时 device 为 null。
 * 调用 stopScan 主动停止时不再上报结束。
 */
public class BLEManager {

    public static final int SCAN_FOUND = 0;
    public static final int SCAN_END = 2;

    private BluetoothManager bluetoothManager;
    private ScanListener scanListener;
    /**
     * True from a successful start until stopScan, a timeout or a scan failure; report reads it to
     * drop found devices after a stop.
     */
    private boolean scanning = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Object scanCallback;// 5.0 以上为 ScanCallback，以下为 LeScanCallback

    /**
     * Runs at most once per start. stopScan removes it, so an explicit stop keeps the end report
     * from being sent.
     */
    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (scanning) {
                stopScan();
                report(SCAN_END, null, 0, null);
            }
        }
    };

    public BLEManager(Context context) {
        this.bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    /**
     * 搜索 seconds 秒，再次调用会重新开始计时。
     */
    public void startScan(int seconds) {
        // Stopping first ends any running scan and removes the old timeout, which is what restarts
        // the timer on a repeated call.
        stopScan();
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            report(SCAN_END, null, 0, null);
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner == null) {
                report(SCAN_END, null, 0, null);
                return;
            }
            ScanCallback callback = newScanCallback();
            scanCallback = callback;
            // Set before startScan because this API returns nothing; a start failure arrives later
            // in onScanFailed.
            scanning = true;
            scanner.startScan(callback);
        } else {
            BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    report(SCAN_FOUND, device, rssi, scanRecord);
                }
            };
            scanCallback = callback;
            // The older API reports a start failure through its return value, which is handled
            // below.
            scanning = adapter.startLeScan(callback);
        }
        if (scanning) {
            // The long multiply avoids int overflow; for example, 10 seconds posts the timeout
            // after 10000 ms.
            handler.postDelayed(timeout, seconds * 1000L);
        } else {
            report(SCAN_END, null, 0, null);
        }
    }

    public void stopScan() {
        handler.removeCallbacks(timeout);
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothAdapter adapter = getAdapter();
        // 蓝牙已关闭时系统已经停止了搜索
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        // Casts scanCallback with the same SDK test used when it was stored, so each branch gets
        // the type it stored.
        if (Build.VERSION.SDK_INT >= 21) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan((ScanCallback) scanCallback);
            }
        } else {
            adapter.stopLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
        }
    }

    private BluetoothAdapter getAdapter() {
        return bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    @TargetApi(21)
    private ScanCallback newScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // getScanRecord can be null, and then null is passed on as the record.
                byte[] record = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
                report(SCAN_FOUND, result.getDevice(), result.getRssi(), record);
            }

            @Override
            public void onScanFailed(int errorCode) {
                L.i("BLEManager", "scan failed " + errorCode);
                // Clears the flag and the timeout directly, without calling into the scanner, and
                // then reports the end.
                scanning = false;
                handler.removeCallbacks(timeout);
                report(SCAN_END, null, 0, null);
            }
        };
    }

    private void report(final int code, final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 停止后迟到的结果不再上报
                if (scanListener == null || (code == SCAN_FOUND && !scanning)) {
                    return;
                }
                // The address is null for an end report, because device is null then.
                scanListener.onScanResult(code, device, rssi, scanRecord, device != null ? device.getAddress() : null);
            }
        });
    }
}
