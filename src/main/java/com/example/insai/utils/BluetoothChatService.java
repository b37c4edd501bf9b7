/*
 * Runs one RFCOMM link at a time on a background LinkThread. connect stops any old link, sets
 * CONNECTING and starts a thread that opens the socket, reports CONNECTED, then reads until
 * failure and posts each chunk to the Handler. Writes go through the current thread's output
 * stream on the caller's own thread, and only while CONNECTED. State is guarded by this object's
 * lock. lost and connected compare the calling thread with linkThread, so a cancelled or replaced
 * link cannot change the state of a newer one.
 */
package com.example.insai.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 旧款单车屏的经典蓝牙串口（SPP）连接。状态和数据以消息发给构造时的 Handler：
 * 18 状态变化（arg1 为新状态），35 收到数据（obj 为 byte[]），34 数据已写出（obj 为 byte[]），
 * 17 连接失败或断开（obj 为说明文字）。
 */
public class BluetoothChatService {

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_FAILED = 17;
    public static final int MESSAGE_STATE_CHANGE = 18;
    public static final int MESSAGE_WRITE = 34;
    public static final int MESSAGE_READ = 35;

    /**
     * The standard Serial Port Profile UUID; the device has to offer this service for the socket
     * to connect.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private Handler handler;
    private int state = STATE_NONE;
    private LinkThread linkThread;

    public BluetoothChatService(Context context, Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        // A message is sent only when the value really changes, so a second stop in a row posts
        // nothing.
        if (this.state != state) {
            this.state = state;
            handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
    }

    public synchronized void connect(BluetoothDevice device) {
        // Stopping first closes any earlier socket. linkThread is replaced before the old thread
        // can report, so lost ignores that thread's failure.
        stop();
        linkThread = new LinkThread(device);
        setState(STATE_CONNECTING);
        linkThread.start();
    }

    /**
     * 未连接时不发送。
     */
    public void write(byte[] out) {
        LinkThread thread;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            // The thread is taken under the lock but written to outside it, so a slow write does
            // not block getState, stop or the thread's own callbacks.
            thread = linkThread;
        }
        thread.write(out);
    }

    public synchronized void stop() {
        if (linkThread != null) {
            linkThread.cancel();
            linkThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * 连接失败或连接中断：仍是当前连接时才报告。
     */
    private synchronized void lost(LinkThread thread, String reason) {
        // Reports from a thread that stop or connect has already replaced are dropped, so a cancel
        // produces no failure message.
        if (thread != linkThread) {
            return;
        }
        linkThread = null;
        // The failure reason is posted before the change to NONE, so the Handler receives the
        // reason first.
        handler.obtainMessage(MESSAGE_FAILED, reason).sendToTarget();
        setState(STATE_NONE);
    }

    private synchronized void connected(LinkThread thread) {
        if (thread == linkThread) {
            setState(STATE_CONNECTED);
        }
    }

    /**
     * 建立连接后一直读，直到连接断开或被 cancel。
     */
    private class LinkThread extends Thread {
        private BluetoothDevice device;
        /**
         * Marked volatile because cancel, called from another thread, reads it to close the socket
         * while connect may still be blocking.
         */
        private volatile BluetoothSocket socket;
        private volatile boolean canceled = false;
        private OutputStream out;

        LinkThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            InputStream in;
            try {
                // 搜索会拖慢连接
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.cancelDiscovery();
                }
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until the link is up or fails. Closing the socket from cancel meanwhile
                // makes this call throw.
                socket.connect();
                // Covers a cancel that arrives just after connect returns.
                if (canceled) {
                    close();
                    return;
                }
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                // After a cancel, lost finds that linkThread no longer matches and stays silent.
                close();
                lost(this, "无法连接设备");
                return;
            }
            connected(this);
            // Each read copies out only the n bytes received, so the Handler gets its own array
            // while the buffer is reused.
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int n = in.read(buffer);
                    if (n < 0) {
                        // A negative count means the stream has ended, which is handled like a
                        // broken link.
                        throw new IOException("end of stream");
                    }
                    byte[] data = new byte[n];
                    System.arraycopy(buffer, 0, data, 0, n);
                    handler.obtainMessage(MESSAGE_READ, n, -1, data).sendToTarget();
                } catch (IOException e) {
                    close();
                    lost(this, "设备连接已断开");
                    return;
                }
            }
        }

        void write(byte[] data) {
            try {
                out.write(data);
                // The message carries the same array the caller passed in, not a copy.
                handler.obtainMessage(MESSAGE_WRITE, -1, -1, data).sendToTarget();
            } catch (IOException e) {
                close();
                lost(this, "设备连接已断开");
            }
        }

        void cancel() {
            canceled = true;
            close();
        }

        private void close() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                // 已关闭
            }
        }
    }
}
