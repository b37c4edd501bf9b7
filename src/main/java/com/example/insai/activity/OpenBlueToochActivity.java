/*
 * Turns Bluetooth on when the confirm text is tapped, then checks whether any bonded device's name
 * equals the name stored under "pairedDevicesName". If none matches, or nothing is bonded, it
 * opens SearchBlueToothActivity and finishes; if one matches, the screen stays open. Turning on
 * takes one of two paths: a direct enable() whose completion stateReceiver waits for, or the
 * system enable dialog whose result arrives in onActivityResult under REQUEST_ENABLE. hasRegister
 * records whether stateReceiver is currently registered, so it is unregistered once, either on
 * STATE_ON or in onDestroy.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.SPUtil;

import java.util.Set;

import org.xutils.x;

public class OpenBlueToochActivity extends Activity implements View.OnClickListener {
    /**
     * Request code for the system enable dialog; onActivityResult acts only on results that carry
     * it.
     */
    private static final int REQUEST_ENABLE = 2;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager myBluetoothManager;
    private TextView tv_open_sbluetooth_sure;
    private TextView tv_open_sbluetooth_close;
    private LoadingDialog loadingDialog;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True only while stateReceiver is registered, which prevents a second registration and an
     * unregister of a receiver that is not registered.
     */
    private boolean hasRegister = false;
    /**
     * Checks the bonded devices once the adapter that enable() began to turn on reports STATE_ON.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default 0 is not STATE_ON, so an Intent without the extra is ignored;
            // intermediate states such as turning on also leave the receiver registered.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
                hasRegister = false;
                // The receiver is removed and the flag cleared before findPairedDevices, which may
                // finish the activity, so onDestroy does not unregister it a second time.
                unregisterReceiver(this);
                findPairedDevices();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_bluetooth);

        myBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        tv_open_sbluetooth_sure = (TextView) findViewById(R.id.tv_open_sbluetooth_sure);
        tv_open_sbluetooth_close = (TextView) findViewById(R.id.tv_open_sbluetooth_close);
        tv_open_sbluetooth_close.setOnClickListener(this);
        tv_open_sbluetooth_sure.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        if (hasRegister) {
            hasRegister = false;
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // this runs only when the flag shows a pending registration.
            unregisterReceiver(stateReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user declines the dialog the result is not RESULT_OK, nothing happens and the
        // screen stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ENABLE) {
            findPairedDevices();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open_sbluetooth_close:
                OpenBlueToochActivity.this.finish();
                break;
            case R.id.tv_open_sbluetooth_sure:
                // 开启蓝牙
                if (!mBluetoothAdapter.isEnabled()) {
                    // Bluetooth is not enabled: try to enable it directly,
                    // otherwise ask the user with the ACTION_REQUEST_ENABLE Intent
                    boolean enableStarted = mBluetoothAdapter.enable();
                    // enable() returning true means turning on has begun, not that it has
                    // finished; bonded devices read as an empty set until the adapter is on, so
                    // the check waits for stateReceiver.
                    if (enableStarted) {
                        // Repeated taps while the adapter is still turning on find the flag
                        // already set and do not register the receiver again.
                        if (!hasRegister) {
                            hasRegister = true;
                            registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                        }
                    } else {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Used only when enable() reports it could not start; the system dialog
                        // asks the user, and the answer comes back in onActivityResult.
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE);
                    }
                } else {
                    // The adapter is already on, so the bonded set can be read at once.
                    findPairedDevices();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 蓝牙配对判断
     */
    public void findPairedDevices() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        String strpaired = SPUtil.getString(x.app(), "pairedDevicesName");
        boolean isHaveBlueToothDevices = false;
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // The match is by device name against the stored string, not by address; a
                // device whose name is not known (null) matches nothing.
                if (device.getName() != null && device.getName().equals(strpaired)) {
                    isHaveBlueToothDevices = true;
                    break;
                }
            }
            //判断是否绑定
            if (isHaveBlueToothDevices) {
                // A match leaves the activity open without starting a search.
                return;
            } else {
                // Bonded devices exist but none has the stored name, so the same search screen is
                // opened as when nothing is bonded at all.
                Intent searchBllueTooth = new Intent(OpenBlueToochActivity.this, SearchBlueToothActivity.class);
                startActivity(searchBllueTooth);
                finish();
            }
        } else {//没有找到
            Intent searchBllueTooth = new Intent(OpenBlueToochActivity.this, SearchBlueToothActivity.class);
            startActivity(searchBllueTooth);
            finish();
        }
    }

}
