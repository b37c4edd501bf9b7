/*
 * Lists nearby Bluetooth devices for a fitness bike, lets the user pick one, pairs it if needed
 * and then opens BikeSportActivity with the chosen device. Discovery is started through
 * BluetoothUtil, and results come back as broadcasts to MyReceiver, which fills mListData, the
 * list the SearchBluetoothAdapter shows. The tapped device and its row index are kept in fields so
 * the receiver can finish a pairing begun from the confirm dialog. A main-looper Handler turns
 * messages into toasts, and the inner socket thread classes post their raw reads to it. The
 * receiver is registered in onStart and unregistered only in onDestroy.
 */
package com.example.insai.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.insai.R;
import com.example.insai.adapter.SearchBluetoothAdapter;
import com.example.insai.utils.BluetoothChatService;
import com.example.insai.utils.BluetoothUtil;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Handles three user actions: a click on the scan label, a tap on a device row, and the user
 * cancelling the scan progress dialog.
 */
public class SearchBlueToothActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {


    /**
     * Local message code for reads posted by ConnectThread; the switch below also uses
     * BluetoothChatService codes as case labels, so this value must differ from all of them or the
     * switch will not compile.
     */
    private static final int MESSAGE_READ = 85;
    public static final int MESSAGE_RECEIVE = 3;
    public static final int MESSAGE_TOAST_ERROR = 0;
    public static final int MESSAGE_TOAST_SEND = 2;
    public static final int MESSAGE_TOAST_STATE_CHANGE = 1;
    /**
     * Intent extra key under which each launch of BikeSportActivity in this class passes the
     * selected BluetoothDevice.
     */
    public static final String PARAM_NAME = "Devices";
    private TextView scan;
    private BluetoothAdapter mBluetoothAdapter;
    private ProgressDialog progressDialog;
    /**
     * Shared with mAdapter and filled by MyReceiver; bonded devices are inserted at the front and
     * unbonded ones appended, and the list is cleared at the start of each scan.
     */
    private ArrayList<BluetoothDevice> mListData = new ArrayList<>();
    private ListView lv_search_bluetooth;
    private SearchBluetoothAdapter mAdapter;
    private RelativeLayout rl_searchblurtooth_find;
    private RelativeLayout rl_searchblurtooth_finding;
    private ImageView img_searchbluetooth_searchstutas;
    private TextView tv_searchblurtooth_finding_title;
    private TextView tv_searchblurtooth_finding_instruction;
    /**
     * Guards registerReceiver and unregisterReceiver so that the receiver is registered at most
     * once, and unregisterReceiver is not called when nothing was registered, which would throw
     * IllegalArgumentException.
     */
    private boolean hasRegister = false;
    /**
     * Stays -1 until a row is tapped; MyReceiver uses -1 to ignore pairing requests that arrive
     * before any tap.
     */
    private int position = -1;
    /**
     * Device of the last tapped row; MyReceiver compares bond broadcasts against it to decide
     * whether to open the sport screen.
     */
    private BluetoothDevice device;
    private BluetoothManager myBluetoothManager;
    private static final int REQUEST_ENABLE = 2;
    private static final int REQUEST_ACCESS_COARSE_LOCATION = 55;
    /**
     * Bound to the main looper so worker threads can post messages and handleMessage, with its
     * toasts, runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BluetoothChatService.MESSAGE_READ://收到消息
                    if (msg.obj != null) {
                        // The sender must put a String in obj, since this cast throws
                        // ClassCastException for any other type.
                        String receive_msg = (String) msg.obj;
                        T.toast(receive_msg);
                    }
                    break;
                case BluetoothChatService.MESSAGE_WRITE://发送状态
                    if (msg.obj != null) {
                        String buffer = (String) msg.obj;
                        T.toast(buffer);
                    }
                    break;
                case BluetoothChatService.MESSAGE_STATE_CHANGE://连接状态
                    // arg1 carries the connection state; only the values 0 to 3 show a toast, and
                    // any other value falls through silently.
                    switch (msg.arg1) {
                        case 0:
                            T.toast("未初始化");
                            break;
                        case 1:
                            T.toast("正在监听...");
                            break;
                        case 2:
                            T.toast("正在连接...");
                            break;
                        case 3:
                            T.toast("已经连接");
                            break;
                    }
                    break;
                case BluetoothChatService.MESSAGE_FAILED://连接异常
                    if (msg.obj != null) {
                        String error = String.valueOf(msg.obj);
                        T.toast(error);
                    }
                    break;
                // Messages from ConnectThread carry a byte array in obj, and this case toasts
                // String.valueOf of whatever obj holds.
                case MESSAGE_READ:
                    String message = String.valueOf(msg.obj);
                    T.toast(message);
                    break;
            }
        }
    };
    private MyReceiver mMyReceiver = new MyReceiver();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_searchbluetooth);
        // The status bar takes the same color resource as the header.
        StatusBarUtils.setColor(this,  getResources().getColor(R.color.header_bg));
        lv_search_bluetooth = (ListView) findViewById(R.id.lv_search_bluetooth);
        rl_searchblurtooth_find = (RelativeLayout) findViewById(R.id.rl_searchblurtooth_find);
        rl_searchblurtooth_finding = (RelativeLayout) findViewById(R.id.rl_searchblurtooth_finding);
        img_searchbluetooth_searchstutas = (ImageView) findViewById(R.id.img_searchbluetooth_searchstutas);
        // The adapter keeps a reference to mListData, so later list changes appear only after
        // refreshData is called.
        mAdapter = new SearchBluetoothAdapter(this, mListData);
        lv_search_bluetooth.setAdapter(mAdapter);
        lv_search_bluetooth.setOnItemClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示:");
        progressDialog.setMessage("正在扫描...\n此过程大约需要12秒.");
        // Cancelling the progress dialog calls onCancel, which stops discovery.
        progressDialog.setOnCancelListener(this);
        scan = (TextView) findViewById(R.id.tv_search_bluetooth_scan);
        tv_searchblurtooth_finding_title = (TextView) findViewById(R.id.tv_searchblurtooth_finding_title);
        tv_searchblurtooth_finding_instruction = (TextView) findViewById(R.id.tv_searchblurtooth_finding_instruction);
        myBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // Always null on a fresh create, so the adapter comes from BluetoothUtil; onStart later
        // reads the field to decide whether to ask for Bluetooth to be turned on.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothUtil.getInstance();
        }
        scan.setOnClickListener(this);
        // Requested because discovery results need location permission from API 23 on; the request
        // is asynchronous, so the scan below starts whether or not permission has been granted
        // yet.
        if (Build.VERSION.SDK_INT >= 23) {
            int locationPermission = ContextCompat.checkSelfPermission(SearchBlueToothActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            // 如果没有获取Manifest.permission.ACCESS_COARSE_LOCATION授权
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                // 打开获取权限的弹出框
                ActivityCompat.requestPermissions(SearchBlueToothActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_COARSE_LOCATION);
                //当用户拒绝后，第二次弹出相应的界面来获取用户授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(SearchBlueToothActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(SearchBlueToothActivity.this, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // onResume runs right after onCreate and calls startScan, so a first launch asks
        // BluetoothUtil to scan from both places.
        BluetoothUtil.scan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so coming back from BikeSportActivity clears the
        // list and scans again.
        startScan();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted request whose code equals REQUEST_ENABLE gives a toast; any other
        // result is ignored.
        if (resultCode == RESULT_OK) {//点击允许时
            if (requestCode == REQUEST_ENABLE) {
                T.toast("打开蓝牙后，进入选择蓝牙设备界面");

            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_bluetooth_scan:
                startScan();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Both values are saved in fields before branching, because the dialog callback and
        // MyReceiver read them later rather than the click arguments.
        device = mListData.get(position);
        this.position = position;

        // An already-bonded device skips the dialog and goes straight to the sport screen after
        // discovery is stopped.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {//已经配对过
            T.toast("正在进入运动界面，请做好运动准备");
            BluetoothUtil.cancelScan();
            Intent bikesport = new Intent(SearchBlueToothActivity.this, BikeSportActivity.class);
            bikesport.putExtra(PARAM_NAME, device);
            startActivity(bikesport);

        } else {//未配过
            AlertDialog.Builder dialog = new AlertDialog.Builder(SearchBlueToothActivity.this);
            dialog.setTitle("确认配对此设备吗?");
            dialog.setMessage(device.getName() + ":" + device.getAddress());
            dialog.setPositiveButton("配对", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Discovery is stopped before bonding starts, and the progress dialog is
                    // closed so it does not cover the result.
                    BluetoothUtil.cancelScan();//停止扫描
                    progressDialog.dismiss();
                    // A true result means only that bonding began; the outcome is read from
                    // getBondState just after, or reported later by MyReceiver.
                    boolean bondStarted = BluetoothUtil.createBond(device);
                    if (bondStarted) {//配对成功
                        if (mBluetoothAdapter == null) {
                            mBluetoothAdapter = BluetoothUtil.getInstance();
                        }
                        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                        if (pairedDevices.size() > 0) {
                            for (BluetoothDevice mydevice : pairedDevices) {
                                if (mydevice.getAddress().equals(device.getAddress())) {
                                    break;
                                }
                            }
                        }
                        // Right after createBond the state is usually BOND_BONDING; BOND_BONDED
                        // here opens the screen at once, and any other state shows the failure
                        // view.
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {//已配对
                            T.toast("配对完成，正在进入运动界面，请做好运动准备");
                            Intent bikesport = new Intent(SearchBlueToothActivity.this, BikeSportActivity.class);
                            bikesport.putExtra(PARAM_NAME, device);
                            startActivity(bikesport);
                        } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                            // Bonding goes on after createBond returns; MyReceiver opens the sport
                            // screen once the device reports BOND_BONDED.
                        } else {//没有成功的情况
                            T.toast("绑定失败");
                            // Shows the not-found panel and hides the results panel, with a retry
                            // label on the scan button.
                            img_searchbluetooth_searchstutas.setBackgroundResource(R.drawable.blue_tooth_search_none);
                            rl_searchblurtooth_find.setVisibility(View.VISIBLE);
                            rl_searchblurtooth_finding.setVisibility(View.GONE);
                            tv_searchblurtooth_finding_title.setText("未能与指定的蓝牙设备连接");
                            tv_searchblurtooth_finding_instruction.setText(
                                    "●该蓝牙设备可能已被他人连接\r\n" +
                                            "●如果多次连接失败，请手动重启一下\r\n" +
                                            " 手机蓝牙再连接健身单车\r\n"
                            );
                            scan.setText("重新搜索");
                            scan.setVisibility(View.VISIBLE);
                        }


                    } else {//绑定失败的情况
                        // Same failure view as above, for the case where createBond did not start.
                        T.toast("绑定失败");
                        img_searchbluetooth_searchstutas.setBackgroundResource(R.drawable.blue_tooth_search_none);
                        rl_searchblurtooth_find.setVisibility(View.VISIBLE);
                        rl_searchblurtooth_finding.setVisibility(View.GONE);
                        tv_searchblurtooth_finding_title.setText("未能与指定的蓝牙设备连接");
                        tv_searchblurtooth_finding_instruction.setText(
                                "●该蓝牙设备可能已被他人连接\r\n" +
                                        "●如果多次连接失败，请手动重启一下\r\n" +
                                        " 手机蓝牙再连接健身单车\r\n"
                        );
                        scan.setText("重新搜索");
                        scan.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The cancel button only closes the dialog; device and position keep the tapped
            // values.
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();


        }

    }

    @Override
    protected void onStart() {
        // The field is set in onCreate, which runs first, so this asks for Bluetooth only when
        // BluetoothUtil.getInstance() returned null.
        if (mBluetoothAdapter == null) {
            BluetoothUtil.openBluetooth(this);
        }
        //动态注册
        if (!hasRegister) {

            hasRegister = true;
            // Covers discovery results, bond changes and pairing requests for MyReceiver; the
            // scan-mode and adapter-state actions are registered but match no branch in onReceive.
            IntentFilter filter = new IntentFilter(
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            registerReceiver(mMyReceiver, filter);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Discovery is stopped and the dialog dismissed before unregistering, so no broadcast or
        // open dialog outlives the activity.
        BluetoothUtil.cancelScan();
        progressDialog.dismiss();
        if (hasRegister) {
            hasRegister = false;
            unregisterReceiver(mMyReceiver);
        }
        super.onDestroy();
    }
    /**
     * Does nothing when BluetoothUtil.openBluetooth returns false; otherwise it empties the list,
     * shows the empty list, starts discovery and sets the searching texts.
     */
    private void startScan() {
        if (BluetoothUtil.openBluetooth(this)) {
            // mListData is created with the field and never reassigned, so this branch runs on
            // every call and the scan call and text setup below run a second time.
            if (mListData != null) {
                mListData.clear();
                BluetoothUtil.scan();
                tv_searchblurtooth_finding_title.setText("正在搜索健身单车蓝牙设备……");
                tv_searchblurtooth_finding_instruction.setText("请确认健身单车蓝牙已开启，并在手机附近");
                scan.setText("正在扫描...");
            }
            // Pushes the emptied list to the adapter so rows from the previous scan disappear
            // before new ACTION_FOUND results arrive.
            mAdapter.refreshData(mListData);
            BluetoothUtil.scan();
            tv_searchblurtooth_finding_title.setText("正在搜索健身单车蓝牙设备……");
            tv_searchblurtooth_finding_instruction.setText("请确认健身单车蓝牙已开启，并在手机附近");
            scan.setText("正在扫描...");
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Stops discovery when the user backs out of the progress dialog and changes the button
        // label to a rescan prompt.
        BluetoothUtil.cancelScan();
        scan.setText("重新扫描");
    }

    /**
     * Runs on the main thread, so it can update the views directly, and it shares mListData,
     * device and position with the activity.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {//Found device
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // There is no check for a device already in the list, so a device reported twice
                // gets two rows. Example: unbonded A found, then bonded B found gives [B, A].
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {//没配过对,加到列表中
                    mListData.add(device);
                    img_searchbluetooth_searchstutas.setBackgroundResource(R.drawable.blue_tooth_search);
                    rl_searchblurtooth_find.setVisibility(View.GONE);
                    rl_searchblurtooth_finding.setVisibility(View.VISIBLE);
                    scan.setVisibility(View.VISIBLE);
                    mAdapter.refreshData(mListData);
                } else {//配过对了,置顶显示
                    // Inserting at index 0 keeps bonded devices above the unbonded ones found so
                    // far.
                    mListData.add(0, device);
                    rl_searchblurtooth_find.setVisibility(View.GONE);
                    rl_searchblurtooth_finding.setVisibility(View.VISIBLE);
                    scan.setVisibility(View.VISIBLE);
                    mAdapter.refreshData(mListData);
                }


            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                // An empty list at the end of discovery switches to the not-found panel with hints
                // and a toast.
                if (mListData.size() == 0) {
                    img_searchbluetooth_searchstutas.setBackgroundResource(R.drawable.blue_tooth_search_none);
                    rl_searchblurtooth_find.setVisibility(View.VISIBLE);
                    rl_searchblurtooth_finding.setVisibility(View.GONE);
                    tv_searchblurtooth_finding_title.setText("未找到任何蓝牙设备");
                    tv_searchblurtooth_finding_instruction.setText(
                            "●请确认健身单车电源已开启\r\n" +
                                    "●请确认健身单车在手机附近\r\n" +
                                    "●请确认手机蓝牙已开启\r\n"
                    );
                    scan.setText("重新搜索");
                    scan.setVisibility(View.VISIBLE);
                    T.toast("没有发现任何蓝牙设备");
                }
                // These two steps run whether or not anything was found, so this label replaces
                // the one set in the empty case above.
                progressDialog.dismiss();
                scan.setText("继续搜索");
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                // -1 means no row has been tapped yet. The device is the one the request names,
                // as a rescan may have changed the list since the tap.
                if (position != -1) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    T.toast(device + "  配对成功");
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Fires for bond changes of any device; only the device tapped in this activity is
                // acted on.
                BluetoothDevice bonded = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // BluetoothDevice.equals compares addresses, so the broadcast's instance matches
                // the stored one even though they are different objects.
                if (device != null && device.equals(bonded) && bonded.getBondState() == BluetoothDevice.BOND_BONDED) {
                    T.toast("配对完成，正在进入运动界面，请做好运动准备");
                    Intent bikesport = new Intent(SearchBlueToothActivity.this, BikeSportActivity.class);
                    bikesport.putExtra(PARAM_NAME, device);
                    startActivity(bikesport);
                } else if (device != null && device.equals(bonded) && bonded.getBondState() == BluetoothDevice.BOND_NONE) {
                    T.toast("绑定失败");
                }
            }
        }
    }

    /**
     * Appends every bonded device without clearing the list or refreshing the adapter, so the
     * caller must call refreshData for them to be shown.
     */
    public void getMyBondeDevices() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothUtil.getInstance();
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            mListData.addAll(pairedDevices);
        }
    }

    /**
     * Owns one connected socket and its streams, reads in a loop on its own thread and posts each
     * read to handler.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectThread(BluetoothSocket socket) {
            mmSocket = socket;

            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // If getting either stream throws, the exception is dropped and the stream stays null,
            // so run or write would then fail with NullPointerException.
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            // The same 1024-byte array is posted with every read, so a receiver that keeps it must
            // copy it before the next read overwrites its contents.
            byte[] buffer = new byte[1024];
            int bytes;
            while (true) {
                try {
                    bytes = mmInStream.read(buffer);
                    // arg1 holds the number of bytes read, which may be less than the buffer
                    // length; only that many leading bytes are new.
                    handler.obtainMessage(MESSAGE_READ, bytes, -1, buffer)
                            .sendToTarget();
                } catch (IOException e) {
                    // An IOException ends the loop; closing the socket through cancel is what
                    // unblocks read and stops the thread.
                    break;
                }
            }
        }

        public void write(byte[] bytes) {
            try {
                // Write errors are dropped, so a caller gets no sign that the bytes were not sent.
                mmOutStream.write(bytes);
            } catch (IOException e) {
            }
        }

        public void cancel() {
            try {
                // Closing the socket makes a blocked read in run throw, which ends that thread.
                mmSocket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Listens for one incoming RFCOMM connection and hands it to a new ConnectThread.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;
        private BluetoothDevice device;

        public AcceptThread(BluetoothDevice device) {
            BluetoothServerSocket tmp = null;
            try {
                // The service record is named after the given device and uses a new random UUID
                // each time, so a connecting peer must learn that exact UUID; if listening fails,
                // the server socket stays null.
                tmp = mBluetoothAdapter
                        .listenUsingRfcommWithServiceRecord(device.getName(),
                                UUID.randomUUID());
            } catch (IOException e) {
            }
            mmServerSocket = tmp;
        }

        public void run() {
            BluetoothSocket socket = null;

            while (true) {
                try {
                    // accept blocks until a peer connects or the server socket is closed, which
                    // makes it throw and ends the loop.
                    socket = mmServerSocket.accept();
                } catch (IOException e) {
                    break;
                }
                if (socket != null) {
                    // After the first connection the server socket is closed, so each AcceptThread
                    // accepts at most one peer.
                    new ConnectThread(socket).start();
                    try {
                        mmServerSocket.close();
                    } catch (IOException e) {
                    }
                    break;
                }
            }
        }

        public void cancel() {
            try {
                // Closing from another thread makes the pending accept in run throw, which stops
                // the thread.
                mmServerSocket.close();
            } catch (IOException e) {
            }
        }
    }
}
