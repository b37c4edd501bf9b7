/*
 * Keeps one GATT link per device address and moves every system callback to the main thread, where
 * it is ignored unless it belongs to the current gatt. Connecting runs connectGatt, then service
 * discovery, then the notification descriptor write. Only after that write succeeds does connected
 * become true and sending start. Outgoing frames wait in a queue that onCharacteristicWrite drains
 * one write at a time, and incoming notifications are copied, posted and routed by receive.
 * closeGatt resets the link state on both disconnect paths.
 */
package com.example.insai.ble.central;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.example.insai.utils.BluetoothUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

/**
 * 一台 BLE 设备（手环或健身单车）的 GATT 连接，每个蓝牙地址一个实例。
 * 连接后发现服务、打开通知，之后 onConnectedCallBack；设备发来的每一帧在主线程交给
 * CallbackContext：手环的原始运动帧（首字节 0x71）给 dyk，其余给 onDeviceMessage。
 *
 * 手环帧（两个方向相同）：cmd | ver/type | seq | len | data[len]，4 字节头加最多 16 字节数据，
 * 正好一个 20 字节的包，不带校验（BLE 链路层已校验）。
 * - 手机发出：ver/type = 0x10（协议版本 1，类型 0 请求），seq 为序列号（write_setData 设置，每帧加 1）。
 * - 绑定结果：cmd 0x21，第二字节为所回复的命令，data[0]（第 5 字节）为结果码，0 成功，9 未登录。
 * - 运动数据：cmd 0x31，ver/type = 0x16（类型 6），data 为步数、卡路里、里程各 4 字节。
 * - 原始运动帧：0x71 0x17 后接 3 组 x、y、z（每组 6 字节），没有 seq 和 len，18 字节数据占满一包。
 * 单车帧由调用者按单车协议组好（f0 a2 ... 校验和），writeBike 原样发送。
 */
public class Peripheral {

    public static final UUID BRACELET_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID BRACELET_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID BRACELET_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID BIKE_SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID BIKE_WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    public static final UUID BIKE_NOTIFY = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int CMD_MOTION = 0x71;
    public static final int FRAME_HEAD = 4;
    public static final int VERSION_REQUEST = 0x10;

    /**
     * Registry shared across the process. No entry is removed here, so getInstance returns the
     * same object for an address even after a disconnect.
     */
    private static HashMap<String, Peripheral> peripherals = new HashMap<String, Peripheral>();

    private BluetoothDevice device;
    private boolean isBike;
    private CallbackContext callback;
    private Context context;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private boolean connected = false;
    private int seq = 0;
    private LinkedList<byte[]> sendQueue = new LinkedList<byte[]>();
    private boolean writing = false;
    private File motionFile;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Peripheral(BluetoothDevice device) {
        this.device = device;
    }

    public static synchronized Peripheral getInstance(BluetoothDevice device, boolean isBike) {
        Peripheral peripheral = peripherals.get(device.getAddress());
        if (peripheral == null) {
            peripheral = new Peripheral(device);
            peripherals.put(device.getAddress(), peripheral);
        }
        // isBike is overwritten on every lookup, so the last caller decides which service and
        // which frame routing the next discovery uses.
        peripheral.isBike = isBike;
        return peripheral;
    }

    public void setOnCallbackListent(CallbackContext callback) {
        this.callback = callback;
    }

    /**
     * 还没有回调时，实现了 CallbackContext 的 context 成为回调。蓝牙关闭时不连接，
     * 正在连接或已连接时不重复连接。
     */
    public void connect(Context context) {
        if (callback == null && context instanceof CallbackContext) {
            callback = (CallbackContext) context;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // gatt stays non-null from connectGatt until closeGatt, which is how a second call is
        // skipped while a connection is in progress.
        if (gatt != null || adapter == null || !adapter.isEnabled()) {
            return;
        }
        this.context = context.getApplicationContext();
        // API 23 adds the transport argument, so LE is requested explicitly there.
        if (Build.VERSION.SDK_INT >= 23) {
            gatt = device.connectGatt(this.context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(this.context, false, gattCallback);
        }
    }

    /**
     * 断开并释放连接。已连接时随后回调 onDisConnectedCallBack。
     */
    public void disconnect() {
        if (gatt == null) {
            return;
        }
        // Read before closeGatt, because closeGatt clears connected.
        boolean wasConnected = connected;
        gatt.disconnect();
        // Closing at once makes the later system disconnect callback see a different gatt and be
        // dropped, so the disconnect callback is posted here instead.
        closeGatt();
        if (wasConnected) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDisConnectedCallBack(getAddress());
                    }
                }
            });
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * 发一条手环命令：data 取 len 字节（不足补 0）。
     */
    public void write(int len, int cmd, byte[] data) {
        // For example, len 3, cmd 0x21, data {1,2} and seq 5 give {0x21,0x10,5,3,1,2,0}; the last
        // byte stays 0 from the new array.
        byte[] frame = new byte[FRAME_HEAD + len];
        frame[0] = (byte) cmd;
        frame[1] = (byte) VERSION_REQUEST;
        frame[2] = (byte) seq;
        frame[3] = (byte) len;
        // Any bytes of data beyond len are left out.
        System.arraycopy(data, 0, frame, FRAME_HEAD, Math.min(len, data.length));
        // Wraps after 255 back to 0: a frame sent with seq 255 carries 0xff, and then seq becomes
        // 0.
        seq = (seq + 1) & 0xff;
        send(frame);
    }

    /**
     * 设置下一帧的序列号。
     */
    public void write_setData(int seq) {
        // Masking keeps 256 as 0 and -1 as 255.
        this.seq = seq & 0xff;
    }

    /**
     * 单车命令已按单车协议组好，原样发送。
     */
    public void writeBike(int len, int cmd, byte[] data) {
        // The copy keeps a queued frame unchanged if the caller reuses its array.
        send(data.clone());
    }

    /**
     * 新建原始运动数据文件，之后收到的每个原始运动帧以十六进制一行追加进去。
     */
    public void initfile() {
        // context is set only by connect, so before the first connect no file is made and motion
        // frames are not saved.
        File dir = context != null ? context.getExternalFilesDir(null) : null;
        if (dir == null) {
            return;
        }
        // The name uses the address without colons: 12:34:56:78:9A:BC gives dyk_123456789ABC.txt
        // in the app's external files directory.
        motionFile = new File(dir, "dyk_" + getAddress().replace(":", "") + ".txt");
        // Deleting first makes each call start from an empty file, which saveMotion creates again
        // on its first append.
        motionFile.delete();
    }

    private void send(byte[] frame) {
        // 未连接时丢弃
        if (!connected || writeCharacteristic == null) {
            return;
        }
        // Frames are written in the order send was called.
        sendQueue.add(frame);
        // While a write is in flight, onCharacteristicWrite drains the queue instead.
        if (!writing) {
            sendNext();
        }
    }

    /**
     * GATT 一次只能有一个写操作，上一个写完（onCharacteristicWrite）再写下一个。
     */
    private void sendNext() {
        byte[] frame = sendQueue.poll();
        if (frame == null || gatt == null) {
            // An empty queue clears writing, so the next send starts a write itself.
            writing = false;
            return;
        }
        writing = true;
        writeCharacteristic.setValue(frame);
        // When the write is not started, no completion callback follows, so the rest of the queue
        // is dropped to keep writing from staying true.
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            L.i("Peripheral", "write failed");
            writing = false;
            sendQueue.clear();
        }
    }

    private void closeGatt() {
        // Resets everything a new connection needs fresh; seq and motionFile are kept.
        connected = false;
        writing = false;
        sendQueue.clear();
        writeCharacteristic = null;
        if (gatt != null) {
            // Setting gatt to null lets connect open a new client, and it makes later callbacks
            // from the old client be dropped.
            gatt.close();
            gatt = null;
        }
    }

    private void receive(byte[] value) {
        if (callback == null || value == null) {
            return;
        }
        // Bike links never take the motion path, so a bike frame starting with 0x71 still goes to
        // onDeviceMessage.
        if (!isBike && value.length > 0 && (value[0] & 0xff) == CMD_MOTION) {
            saveMotion(value);
            callback.dyk(getAddress(), value);
        } else {
            callback.onDeviceMessage(getAddress(), value);
        }
    }

    private void saveMotion(byte[] value) {
        if (motionFile == null) {
            return;
        }
        try {
            // Opens in append mode for each frame, so lines build up across calls until initfile
            // deletes the file.
            FileWriter writer = new FileWriter(motionFile, true);
            writer.write(BluetoothUtil.bytesToHexString(value) + "\n");
            writer.close();
        } catch (IOException e) {
            // Write errors are only logged, so a failed save does not stop the dyk callback.
            L.i("Peripheral", "dyk file: " + e.getMessage());
        }
    }

    /**
     * 系统在 binder 线程回调，这里都转到主线程处理；已被替换或关闭的连接的回调丢弃。
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Services are discovered on every connect, and connected stays false
                        // until the descriptor write completes.
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Clears state before the callback, so a listener that calls connect right
                        // away can open a new link.
                        closeGatt();
                        if (callback != null) {
                            callback.onDisConnectedCallBack(getAddress());
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    // isBike picks both the service and its characteristics.
                    BluetoothGattService service = g.getService(isBike ? BIKE_SERVICE : BRACELET_SERVICE);
                    BluetoothGattCharacteristic write = null;
                    BluetoothGattCharacteristic notify = null;
                    BluetoothGattDescriptor config = null;
                    if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
                        write = service.getCharacteristic(isBike ? BIKE_WRITE : BRACELET_WRITE);
                        notify = service.getCharacteristic(isBike ? BIKE_NOTIFY : BRACELET_NOTIFY);
                        config = notify != null ? notify.getDescriptor(CLIENT_CONFIG) : null;
                    }
                    // 不是这个 App 的设备（服务不对）就断开
                    if (write == null || config == null || !g.setCharacteristicNotification(notify, true)) {
                        L.i("Peripheral", "no service on " + getAddress());
                        // The resulting disconnect callback closes the gatt and reports
                        // onDisConnectedCallBack.
                        g.disconnect();
                        return;
                    }
                    // Stored now, but send still refuses frames until connected is set after the
                    // descriptor write.
                    writeCharacteristic = write;
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // Its completion arrives in onDescriptorWrite, which finishes the connection.
                    g.writeDescriptor(config);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The connected check lets only the first descriptor write complete a
                    // connection.
                    if (g != gatt || connected) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        g.disconnect();
                        return;
                    }
                    // From here on, send accepts frames.
                    connected = true;
                    if (callback != null) {
                        callback.onConnectedCallBack(getAddress());
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        // Any completion, success or not, moves on to the next queued frame.
                        sendNext();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Copied here on the callback thread, so the posted runnable keeps this frame's bytes
            // even if the characteristic's value changes before it runs.
            byte[] value = characteristic.getValue();
            final byte[] data = value != null ? value.clone() : null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        receive(data);
                    }
                }
            });
        }
    };
}
