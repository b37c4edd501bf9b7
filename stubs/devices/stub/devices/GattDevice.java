/*
 * Stand-in (not the real hardware): the common part of the app's BLE devices (the B2 bracelet
 * and the 8H bike), which these machines lack. It sits behind Robolectric's Bluetooth shadows:
 * it advertises its name through ShadowBluetoothLeScanner, accepts the GATT connection the app
 * opens (ShadowBluetoothDevice's connection interceptor), offers one service with a write and a
 * notify characteristic, sees every frame the app writes and notifies its answers once the app
 * has enabled notifications. What it answers is up to the device subclass.
 */
package stub.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public abstract class GattDevice {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static int count = 0;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final UUID serviceUuid;
    private final UUID writeUuid;
    private final UUID notifyUuid;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean notifying;

    /** A new device with its own address (so no two tests share one), named as it advertises. */
    protected GattDevice(String name, UUID service, UUID write, UUID notify) {
        this.serviceUuid = service;
        this.writeUuid = write;
        this.notifyUuid = notify;
        count++;
        String address = String.format("C0:DE:00:00:%02X:%02X", count / 256, count % 256);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt g) {
                accept(g);
            }
        });
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** Starts advertising (Bluetooth must be on): every scan the app starts from now on sees it. */
    public void advertise(int rssi) {
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[5 + name.length];
        record[0] = 2;
        record[1] = 0x01; // flags
        record[2] = 0x06; // LE general discoverable, no BR/EDR
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 5, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    /** True while the app holds a GATT link to this device. */
    public boolean isLinked() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** The link is lost (phone radio off, out of range): both ends see the disconnection. */
    public void dropLink() {
        if (isLinked()) {
            shadowOf(gatt).notifyDisconnection(getAddress());
        }
    }

    /** A frame the app wrote to the write characteristic. */
    protected abstract void received(byte[] frame);

    /** The link went down. */
    protected void linkDown() {
    }

    /** Notifies the app of a frame; false when there is no link or notifications are off. */
    protected boolean send(byte[] frame) {
        if (!isLinked() || !notifying) {
            return false;
        }
        notifyCharacteristic.setValue(frame);
        app.onCharacteristicChanged(gatt, notifyCharacteristic, frame.clone());
        return true;
    }

    private void accept(final BluetoothGatt g) {
        final ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        final BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Relay(g, appCallback));
        if (gatt != null) {
            dropLink();
        }
        gatt = g;
        app = appCallback;
        notifyCharacteristic = notify;
        notifying = false;
        // the link comes up a moment later, as over the air
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt == g && !shadow.isClosed()) {
                    shadow.notifyConnection(getAddress());
                }
            }
        });
    }

    /** Passes the callbacks the app takes on to it and lets the device see writes and disconnections. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGatt g;
        private final BluetoothGattCallback app;

        Relay(BluetoothGatt g, BluetoothGattCallback app) {
            this.g = g;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt bg, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                notifying = false;
                linkDown();
            }
            app.onConnectionStateChange(bg, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bg, int status) {
            app.onServicesDiscovered(bg, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bg, BluetoothGattDescriptor descriptor, int status) {
            if (g == gatt && CLIENT_CONFIG.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(bg, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bg, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] frame = characteristic.getValue().clone();
            app.onCharacteristicWrite(bg, characteristic, status);
            if (g == gatt) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isLinked()) {
                            received(frame);
                        }
                    }
                });
            }
        }
    }
}
