/*
 * Searches for fitness-bike Bluetooth devices and opens the workout screen for the one the user
 * picks. Two searches feed the shared list mListData, which SearchBluetoothAdapter shows: a BLE
 * scan through mBleManager's ScanListener, and classic discovery broadcasts handled by MyReceiver.
 * Picking a row whose name contains "8H" stops both searches, stops chatService and unregisters
 * the receiver, then adds BikeSportFragment 500 ms later with the device in its arguments.
 * BluetoothChatService reports through handler, and a handshake reply starting f0 b0 leads to the
 * same switch after 2000 ms. onCreateView must run before onResume, because startScan and the
 * receiver use the views, mAdapter and chatService it creates.
 */
package com.example.insai.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.insai.R;
import com.example.insai.activity.SportBicycleActivity;
import com.example.insai.adapter.SearchBluetoothAdapter;
import com.example.insai.ble.central.BLEManager;
import com.example.insai.ble.listener.ScanListener;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.BluetoothChatService;
import com.example.insai.utils.BluetoothUtil;
import com.example.insai.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The fragment is its own listener: onClick serves the scan button, onItemClick serves the device
 * list and onCancel serves a dialog.
 */
public class SearchBlueToothFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {
    private static final int REQUEST_ENABLE = 2;
    /**
     * Passed to requestPermissions in onCreateView and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_ACCESS_COARSE_LOCATION = 55;
    public static final int MESSAGE_TOAST_ERROR = 0;
    public static final int MESSAGE_TOAST_STATE_CHANGE = 1;
    public static final int MESSAGE_TOAST_SEND = 2;
    public static final int MESSAGE_RECEIVE = 3;
    /**
     * This must differ from BluetoothChatService.MESSAGE_READ, because handler switches on both
     * and duplicate case labels would not compile. A message with this what has its obj shown as a
     * toast.
     */
    private static final int MESSAGE_READ = 0X55;
    private BluetoothAdapter mBluetoothAdapter;
    private ListView lv_search_bluetooth;
    private TextView scan;
    private SearchBluetoothAdapter mAdapter;
    /**
     * Stays -1 until onItemClick accepts a row with an "8H" name. MyReceiver uses it only to
     * decide whether to toast on a pairing request.
     */
    private int position = -1;
    /**
     * The BLE callback, MyReceiver, mAdapter and onItemClick all share this one list, and every
     * startScan clears it first, so row indexes are valid only for the current scan.
     */
    private ArrayList<BluetoothDevice> mListData = new ArrayList<BluetoothDevice>();
    /**
     * Because the field is static, every instance of the fragment shares it. onItemClick sets it,
     * and the bond-state broadcasts overwrite it. It is the device put under PARAM_NAME for
     * BikeSportFragment.
     */
    public static BluetoothDevice device;
    private BLEManager mBleManager;
    /**
     * Records whether mMyReceiver is registered. Every register and unregister site checks and
     * flips it, so the receiver is never registered twice or unregistered when it is not
     * registered.
     */
    private boolean hasRegister = false;
    private MyReceiver mMyReceiver = new MyReceiver();
    /**
     * Created in onCreateView. handler closes it when a connection fails, when a handshake reply
     * does not match, and inside the delayed switch to BikeSportFragment.
     */
    private LoadingDialog loadingDialog;
    /**
     * Becomes true when any handshake reply arrives, and the next MESSAGE_FAILED clears it.
     */
    private boolean Isconnect=false;
    private String oldname = "";
    private RelativeLayout rl_searchblurtooth_find;
    private RelativeLayout rl_serachbuletooth_back;
    private RelativeLayout rl_searchblurtooth_finding;
    private ImageView img_searchbluetooth_searchstutas;

    private TextView tv_searchblurtooth_finding_title;
    private TextView tv_searchblurtooth_finding_instruction;

    /**
     * On hide, the teardown runs only when chatService exists: it cancels discovery, stops the
     * service and drops every pending handler post, including a queued fragment switch. It does
     * not unregister the receiver. On show, it re-registers the receiver only if hasRegister says
     * it is gone.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (chatService != null) {
                BluetoothUtil.cancelScan();
                chatService.stop();
                handler.removeCallbacksAndMessages(null);
                lv_search_bluetooth.setEnabled(false);
                lv_search_bluetooth.setVisibility(View.GONE);
            }
        } else {
            if (!hidden) {
                lv_search_bluetooth.setEnabled(true);
                lv_search_bluetooth.setVisibility(View.VISIBLE);
                if (!hasRegister) {
                    hasRegister = true;
                    IntentFilter filter = new IntentFilter(
                            BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    filter.addAction(BluetoothDevice.ACTION_FOUND);
                    filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
                    getActivity().registerReceiver(mMyReceiver, filter);
                }
            }
        }
    }

    /**
     * Built in onCreateView with handler, so every state, read, write and failure report from the
     * service arrives in handleMessage.
     */
    private BluetoothChatService chatService;
    /**
     * Key under which the chosen BluetoothDevice is stored in BikeSportFragment's argument Bundle.
     */
    public static final String PARAM_NAME = "Devices";
    private FragmentManager fm;

    /**
     * Writes only while the service reports STATE_CONNECTED; in any other state it shows a toast
     * and sends nothing. The text is turned into bytes by BluetoothUtil.hexStringToBytes, and an
     * empty string writes nothing.
     */
    private void sendbikeMessage(String message) {
        // 3: 已连接
        if (chatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            T.toast("蓝牙连接异常,请重新连接蓝牙设备");
            return;
        }
        if (message.length() > 0) {
            byte[] command = BluetoothUtil.hexStringToBytes(message);
            chatService.write(command);
        }
    }

    // The Handler that gets information back from the BluetoothChatService
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A failure with a null obj is ignored completely, and the loading dialog stays
                // open.
                case BluetoothChatService.MESSAGE_FAILED:
                    if (null != msg.obj) {
                        loadingDialog.close();
                        String error = String.valueOf(msg.obj);
                        // After a handshake reply has arrived, one failure report is absorbed here
                        // and the flag is cleared. The failure after that shows the retry screen.
                        if (Isconnect==true){
                            Isconnect=false;
                        }else{
                            Log.i("connfailed", error);
                            img_searchbluetooth_searchstutas.setBackgroundResource(R.drawable.blue_tooth_search_none);
                            rl_searchblurtooth_find.setVisibility(View.VISIBLE);
                            rl_searchblurtooth_finding.setVisibility(View.GONE);
                            tv_searchblurtooth_finding_title.setText("未能与指定的蓝牙设备连接");
                            tv_searchblurtooth_finding_instruction.setText("●该蓝牙设备可能已被他人连接\r\n●如果多次连接失败，请手动重启一下\r\n" +
                            " 手机蓝牙再连接健身单车\r\n");
                            scan.setText("重新搜索");
                            scan.setVisibility(View.VISIBLE);
                            // Stopping the service here means the user must run a new search and
                            // choose again to retry.
                            chatService.stop();
                        }
                    }
                    break;
                case BluetoothChatService.MESSAGE_STATE_CHANGE:
                    // 连接状态变化
                    switch (msg.arg1) {
                        case BluetoothChatService.STATE_NONE:
                            Log.i("STATE_NONE", "未初始化");
                            break;
                        case 1:
                            Log.i("STATE_LISTEN", "正在监听...");
                            break;
                        case BluetoothChatService.STATE_CONNECTING:
                            Log.i("SSTATE_CONNECTING", "正在连接...");
                            break;
                        case BluetoothChatService.STATE_CONNECTED:
                            Log.i("SSTATE_CONNECTING", "已连接蓝牙设备...");
                            // The handshake goes out as soon as the service reports this state. Its
                            // answer comes back as BluetoothChatService.MESSAGE_READ and is checked
                            // there.
                            sendbikeMessage("f0 a0 0 0 90");
                            break;
                    }
                    break;
                // Echo of the bytes just written, logged in hex for tracing.
                case BluetoothChatService.MESSAGE_WRITE:
                    if (null != msg.obj) {
                        byte[] readBuf = (byte[]) msg.obj;
                        String readMessage = BluetoothUtil.bytesToHexString(readBuf);
                        Log.i("bluetoothsendMsg", readMessage + "  发送成功!");
                    }
                    break;
                case BluetoothChatService.MESSAGE_READ:
                    if (null != msg.obj) {
                        byte[] readBuf = (byte[]) msg.obj;

                        List<String> strlist = BluetoothUtil.getDivLines(BluetoothUtil.bytesToHexString(readBuf), 2);
                        // This is set before the reply is checked, so any reply counts, matching
                        // or not. After it, the next MESSAGE_FAILED only clears this flag and does not
                        // show the failure screen.
                        Isconnect=true;
                        // The reply is hex-encoded and cut into two-character pieces. The
                        // handshake is accepted only when the first two pieces are "f0" and "b0";
                        // a shorter reply counts as a failed one.
                        if (strlist.size() > 1 && strlist.get(0).equals("f0") && strlist.get(1).equals("b0")) {
                            // Scanning, the service and the receiver are all torn down before
                            // leaving, the same teardown that onItemClick performs.
                            BluetoothUtil.cancelScan();
                            chatService.stop();
                            if (hasRegister) {
                                hasRegister = false;
                                getActivity().unregisterReceiver(mMyReceiver);
                            }
                            rl_searchblurtooth_finding.setVisibility(View.VISIBLE);
                            // Clears all queued posts, so the delayed switch below is the only
                            // pending work on handler.
                            handler.removeCallbacksAndMessages(null);
                            final Bundle bundle = new Bundle();
                            bundle.putParcelable(PARAM_NAME, device);
                            final SportBicycleActivity activity = (SportBicycleActivity) getActivity();
                            final BikeSportFragment bikeSportFragment = new BikeSportFragment();
                            bikeSportFragment.setArguments(bundle);
                            final FragmentManager fm = getActivity().getSupportFragmentManager();
                            // The switch waits 2000 ms. The Runnable adds a new BikeSportFragment
                            // built from bundle to framelayout_fragment_container under the tag
                            // "bikeSportFragment". It also asks the activity to hide the fragment
                            // tagged "searchBlueToothFragment".
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SportBicycleActivity activity = (SportBicycleActivity) getActivity();
                                    if (activity != null) {
                                        activity.setIsgosport(true);
                                    }
                                    BikeSportFragment bikeSportFragment = new BikeSportFragment();
                                    bikeSportFragment.setArguments(bundle);
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    FragmentTransaction beFragmentTransaction = fm.beginTransaction();
                                    activity.setHideFragment("searchBlueToothFragment");
                                    beFragmentTransaction.add(R.id.framelayout_fragment_container, bikeSportFragment, "bikeSportFragment").commit();
                                    loadingDialog.close();
                                }
                            }, 2000);

                        } else {
                            // A reply of any other form, for example one starting f0 c0, only
                            // closes the dialog and shows a failure toast. The service keeps
                            // running.
                            loadingDialog.close();
                            T.toast("蓝牙连接失败");
                        }
                    }
                    break;
                // This fragment's own message code, distinct from the service's read code handled
                // above.
                case MESSAGE_READ:
                    String message = String.valueOf(msg.obj);
                    T.toast(message);
                    break;
            }
        }
    };
    private SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();


    /**
     * The BLE manager needs only the activity, so it is made before any view exists. Its scan
     * listener is attached later, in onCreateView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBleManager = new BLEManager(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first, because the adapter, the item listener and the BLE callback all
        // use the views it looks up.
        View view = inflater.inflate(R.layout.activity_searchbluetooth, container, false);
        initView(view);
        loadingDialog = new LoadingDialog(getActivity(), "蓝牙连接中");
        mAdapter = new SearchBluetoothAdapter(getActivity(), mListData);
        lv_search_bluetooth.setAdapter(mAdapter);
        lv_search_bluetooth.setOnItemClickListener(this);
        // 手机6.0需要定位(粗定位)权限才能搜索蓝牙
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_ACCESS_COARSE_LOCATION);
                // Checked right after the request, while the system dialog is already open.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(getActivity(), "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
            }
        }
        chatService = new BluetoothChatService(getActivity(), handler);
        // Also stored in mBluetoothAdapter by getAdapter itself.
        mBluetoothAdapter = getAdapter();
        /** 设置BLE蓝牙的回调监听 */
        mBleManager.setScanListener(new ScanListener() {
            @Override
            public void onScanResult(int error, BluetoothDevice bleDevice, int Rssi,
                                     byte[] scanRecord, String deviceUUID) {
                // error 0 means one device was found; any other value is treated as the end of the
                // scan.
                if (error == 0) { // 找到设备
                        scaning = true;
                        if (bleDevice != null) {
                            if (bleDevice.getName() != null) {
                                // Devices with no name, or with "B2" in the name, are left out of
                                // the list. The contains check uses BluetoothDevice equality,
                                // which compares addresses, so a device seen again is not added
                                // twice.
                                if (bleDevice.getName().indexOf("B2") == -1) {
                                    if (!mListData.contains(bleDevice)) {
                                        mListData.add(bleDevice);
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            lv_search_bluetooth.setVisibility(View.VISIBLE);
                                            img_searchbluetooth_searchstutas.setBackgroundResource(R.drawable.blue_tooth_search);
                                            rl_searchblurtooth_find.setVisibility(View.GONE);
                                            rl_searchblurtooth_finding.setVisibility(View.VISIBLE);
                                            scan.setVisibility(View.VISIBLE);
                                            mAdapter.refreshData(mListData);
                                        }
                                    });
                                }
                            }
                        }
                        Log.i("bleDevice", "找到了device:" + bleDevice.getName()
                                + " Rssi : " + Rssi + "Address : "
                                + bleDevice.getAddress() + ",uuid:" + deviceUUID);
                    }else
                {
                    // End of scan. With results, only the button label changes and a toast
                    // appears. With none, the "not found" panel is shown. Each toast is skipped
                    // while the fragment is hidden.
                    scaning = false;
                    if (mListData.size() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isHidden()) {
                                    scan.setText("继续搜索");
                                    T.toast("搜索完成");
                                }

                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isHidden()) {
                            if (mListData.size() ==0)
                                {
                                    img_searchbluetooth_searchstutas.setBackgroundResource(R.drawable.blue_tooth_search_none);
                                    rl_searchblurtooth_find.setVisibility(View.VISIBLE);
                                    rl_searchblurtooth_finding.setVisibility(View.GONE);
                                    tv_searchblurtooth_finding_title.setText("未找到任何蓝牙设备");
                                    tv_searchblurtooth_finding_instruction.setText("●请确认健身单车电源已开启\r\n●请确认健身单车在手机附近\r\n●请确认手机蓝牙已开启\r\n");
                                    scan.setText("重新搜索");
                                    scan.setVisibility(View.VISIBLE);
                                }
                                    scan.setText("继续搜索");
                                    if (!isHidden()) {
                                        T.toast("未搜索到设备，请重新搜索");
                                    }
                                }
                            }
                        });

                    }
                }
            }
        });
        return view;
    }

    // 获取蓝牙适配器
    private BluetoothAdapter getAdapter() {
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager)
                            getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter;
    }

    /**
     * Must run after inflation and before anything else uses the views. The back button cancels
     * discovery and unregisters the receiver if needed before finishing the whole activity.
     */
    public void initView(View view) {
        lv_search_bluetooth = (ListView) view.findViewById(R.id.lv_search_bluetooth);
        rl_searchblurtooth_find = (RelativeLayout) view.findViewById(R.id.rl_searchblurtooth_find);
        rl_searchblurtooth_finding = (RelativeLayout) view.findViewById(R.id.rl_searchblurtooth_finding);
        img_searchbluetooth_searchstutas = (ImageView) view.findViewById(R.id.img_searchbluetooth_searchstutas);
        rl_serachbuletooth_back = (RelativeLayout) view.findViewById(R.id.rl_serachbuletooth_back);
        scan = (TextView) view.findViewById(R.id.tv_search_bluetooth_scan);
        tv_searchblurtooth_finding_title = (TextView) view.findViewById(R.id.tv_searchblurtooth_finding_title);
        tv_searchblurtooth_finding_instruction = (TextView) view.findViewById(R.id.tv_searchblurtooth_finding_instruction);
        scan.setOnClickListener(this);
        rl_serachbuletooth_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothUtil.cancelScan();
                if (hasRegister) {
                    hasRegister = false;
                    getActivity().unregisterReceiver(mMyReceiver);
                }
                getActivity().finish();
            }
        });
    }

    /**
     * The receiver is registered here and a fresh scan starts on every resume, so returning to
     * this screen always clears and refills the list.
     */
    @Override
    public void onResume() {
        if (!hasRegister) {
            hasRegister = true;
            IntentFilter filter = new IntentFilter(
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            getActivity().registerReceiver(mMyReceiver, filter);
        }
        startScan();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the scan button is routed here; a tap restarts the search, which empties the current
     * list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_bluetooth_scan:
                startScan();
                break;
        }
    }

    /**
     * position indexes mListData directly, so it assumes the list has not changed since the
     * adapter last drew it. A blank or null name, or a name without "8H", only shows a toast and
     * nothing is torn down.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        device = mListData.get(position);
        if (device.getName() != null && !device.getName().trim().equals(""))
        {
            if (!device.getName().toString().contains("8H")) {
                T.toast("请选择单车");
                return;
            } else {
                this.position = position;
                if (device != null) {
                    BluetoothUtil.cancelScan();
                // scaning is true while BLE results are arriving, so the BLE scan is stopped only
                // when it is known to be running.
                if (scaning) {
                    mBleManager.stopScan();
                    scaning = false;
                }
                BluetoothUtil.cancelScan();
                chatService.stop();
                if (hasRegister) {
                    hasRegister = false;
                    getActivity().unregisterReceiver(mMyReceiver);
                }
                    rl_searchblurtooth_finding.setVisibility(View.VISIBLE);
                    // Dropping all queued posts also discards any list refresh still waiting from
                    // the BLE callback, so the list cannot redraw after the switch has been
                    // scheduled.
                    handler.removeCallbacksAndMessages(null);
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable(PARAM_NAME, device);
                    final SportBicycleActivity activity = (SportBicycleActivity) getActivity();
                    final BikeSportFragment bikeSportFragment = new BikeSportFragment();
                    bikeSportFragment.setArguments(bundle);
                    final FragmentManager fm = getActivity().getSupportFragmentManager();
                    // Unlike the handshake reply in the handler, choosing from the list switches
                    // screens after 500 ms without waiting for any reply. chatService has just
                    // been stopped.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SportBicycleActivity activity = (SportBicycleActivity) getActivity();
                            if (activity != null) {
                                activity.setIsgosport(true);
                            }
                            BikeSportFragment bikeSportFragment = new BikeSportFragment();
                            bikeSportFragment.setArguments(bundle);
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction beFragmentTransaction = fm.beginTransaction();
                            activity.setHideFragment("searchBlueToothFragment");
                            beFragmentTransaction.add(R.id.framelayout_fragment_container, bikeSportFragment, "bikeSportFragment").commit();

                        }
                    }, 500);
                }
            }
        }else {
            T.toast("请选择单车");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Repeats the leave-screen teardown. The hasRegister check keeps unregisterReceiver from
     * running when the back button or a selection already unregistered the receiver.
     */
    @Override
    public void onDestroy() {
        BluetoothUtil.cancelScan();
        chatService.stop();
        if (hasRegister) {
            hasRegister = false;
            getActivity().unregisterReceiver(mMyReceiver);
        }
        super.onDestroy();

    }
    /**
     * Set true by each BLE result and false when the scan ends or onItemClick stops it.
     */
    private boolean scaning=false;
    /**
     * Does nothing when BluetoothUtil.openBluetooth returns false. Otherwise it empties the list,
     * starts the BLE scan with 15, and resets the panels to the searching state. The scan button
     * stays hidden until the first result or the end of the scan shows it again.
     */
    private void startScan() {
        boolean openBluetooth = BluetoothUtil.openBluetooth(getActivity());
        if (openBluetooth) {
            if (mListData != null) {
                mListData.clear();
                mAdapter.refreshData(mListData);
            }
            mAdapter.refreshData(mListData);
            mBleManager.startScan(15);
            tv_searchblurtooth_finding_title.setText("正在搜索健身单车蓝牙设备……");
            tv_searchblurtooth_finding_instruction.setText("请确认健身单车蓝牙已开启，并在手机附近");
            img_searchbluetooth_searchstutas.setBackgroundResource(R.drawable.blue_tooth_search);
            rl_searchblurtooth_find.setVisibility(View.VISIBLE);
            rl_searchblurtooth_finding.setVisibility(View.GONE);
            scan.setText("正在搜索...");
            scan.setVisibility(View.GONE);
        }
    }

    /**
     * Cancelling the dialog stops classic discovery and relabels the scan button so the user can
     * search again.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        BluetoothUtil.cancelScan();
        scan.setText("重新搜索");
    }

    // 获取已配对的蓝牙设备，加入列表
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
     * A denial counts when the result array is empty, when the first permission is a different
     * one, or when it was not granted. The toast appears only when no rationale would be shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ACCESS_COARSE_LOCATION:
                // 权限被拒绝时提示
                if (grantResults.length == 0 || !permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        //禁止后不再询问，此时用户只能去设置界面手工开启
                        T.toast("用来扫描附件蓝牙设备的权限，请手动开启！");
                    }
                }
                break;
        }
    }

    /** 接收扫描蓝牙的广播类 */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 发现一个可用设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 获取蓝牙的设备信息
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Unbonded devices go to the end of the list, and bonded ones are inserted at
                // index 0 so that paired devices are listed first. Neither branch checks for
                // duplicates.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    mListData.add(device);
                    lv_search_bluetooth.setVisibility(View.VISIBLE);
                    img_searchbluetooth_searchstutas.setBackgroundResource(R.drawable.blue_tooth_search);
                    rl_searchblurtooth_find.setVisibility(View.GONE);
                    rl_searchblurtooth_finding.setVisibility(View.VISIBLE);
                    scan.setVisibility(View.VISIBLE);
                    mAdapter.refreshData(mListData);
                }else{
                    mListData.add(0, device);
                    rl_searchblurtooth_find.setVisibility(View.GONE);
                    rl_searchblurtooth_finding.setVisibility(View.VISIBLE);
                    scan.setVisibility(View.VISIBLE);
                    mAdapter.refreshData(mListData);
                    lv_search_bluetooth.setVisibility(View.VISIBLE);
                    rl_searchblurtooth_find.setVisibility(View.GONE);
                    rl_searchblurtooth_finding.setVisibility(View.VISIBLE);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                // 搜索结束
                if (mListData.size() ==0)
                {//没有找到任何设备
                    img_searchbluetooth_searchstutas.setBackgroundResource(R.drawable.blue_tooth_search_none);
                    rl_searchblurtooth_find.setVisibility(View.VISIBLE);
                    rl_searchblurtooth_finding.setVisibility(View.GONE);
                    tv_searchblurtooth_finding_title.setText("未找到任何蓝牙设备");
                    tv_searchblurtooth_finding_instruction.setText("●请确认健身单车电源已开启\r\n●请确认健身单车在手机附近\r\n●请确认手机蓝牙已开启\r\n");
                    scan.setText("重新搜索");
                    scan.setVisibility(View.VISIBLE);
                }
                scan.setText("继续搜索");
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                // position is the index from the last accepted click, or -1 if there was none.
                // Each scan clears and refills mListData, so the device is the one the request
                // names, not the row at that index.
                if (position != -1) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    T.toast(device + "  " + "配对成功");
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // There is no local declaration here, so this assigns the fragment's static device
                // and replaces the one chosen in onItemClick.
                device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        // "取消配对"
                        Log.d(device.getName(), "取消配对");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        // 正在配对
                        Log.d(device.getName(), "正在配对......");
                        T.toast(device.getName() + "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // 完成配对
                        Log.d(device.getName(), "完成配对");
                        T.toast(device.getName() + "配对成功");
                        // When pairing completes, all queued handler work is dropped, including a
                        // pending fragment switch, and BluetoothUtil.scan is started.
                        handler.removeCallbacksAndMessages(null);
                        BluetoothUtil.scan();
                        break;
                    default:
                        break;
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The state defaults to 0 if the extra is missing. Only STATE_ON is acted on,
                // restarting the search as soon as Bluetooth comes on.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        startScan();
                        break;
                }
            }
        }
    }


}
