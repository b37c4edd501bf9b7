/*
 * Scans for nearby Bluetooth LE devices, lists them, and binds the one the user taps, showing the
 * result on screen and in saved preferences. onResume first removes bonds from devices whose names
 * start with "B2". scanLeDevice then starts a BLEManager scan whose ScanListener adds each named
 * device to mListData once per address, and SearchBraceletAdapter shows that list. A tap stops the
 * scan and connects a Peripheral with this fragment as its CallbackContext. onConnectedCallBack
 * sends the bind command, and onDeviceMessage reads the reply: on code 0 it saves the address and
 * writes the current time. Timeouts and panel switches are posted to one main-looper handler,
 * whose pending callbacks are cleared once binding succeeds.
 */
package com.example.insai.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.example.insai.activity.BlueToothBraceletActivity;
import com.example.insai.adapter.SearchBraceletAdapter;
import com.example.insai.ble.central.BLEManager;
import com.example.insai.ble.central.BluetoothDeviceBean;
import com.example.insai.ble.central.CallbackContext;
import com.example.insai.ble.central.L;
import com.example.insai.ble.central.Peripheral;
import com.example.insai.ble.listener.ScanListener;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.BluetoothUtil;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xutils.x;

/**
 * The host must be BlueToothBraceletActivity, because onCreate casts getActivity() to it and
 * initView reads its connection state.
 */
public class SearchBraceletFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, CallbackContext {
    public static final String BRACELET_PARAM_NAME = "Devices";
    private static final int MESSAGE_READ = 85;
    private static final int REQUEST_ACCESS_COARSE_LOCATION = 55;
    private static final int REQUEST_ENABLE = 2;
    /**
     * Static so that the delayed success callbacks in onDeviceMessage read the device chosen in
     * onItemClick; it stays null until an item is tapped.
     */
    public static BluetoothDevice device;
    private String connectedDeviceAddress;
    private String connectedDevicename;
    private FragmentManager fm;
    private ImageView img_searchbracelet_searchstutas;
    private BlueToothBraceletActivity mActivity;
    private SearchBraceletAdapter mAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    private Peripheral peripheral;
    private RelativeLayout rl_serachbuletooth_back;
    private RelativeLayout rl_searchbracelet_connecddevice;
    private RelativeLayout rl_searchbracelet_find;
    private RelativeLayout rl_searchbracelet_finding;
    private LoadingDialog searchDialog = null;
    /**
     * -1 means no list row has been tapped; onItemClick sets both this and selectitem to the
     * tapped row index.
     */
    private int position = -1;
    private ListView lv_search_bluetooth = null;
    /**
     * Backing list of SearchBraceletAdapter; it is cleared at the start of each scan and holds at
     * most one entry per device address.
     */
    private ArrayList<BluetoothDeviceBean> mListData = new ArrayList<>();
    private TextView scan = null;
    private LoadingDialog loadingDialogblue = null;
    private boolean Isconnect = false;
    private TextView tv_searchbracelet_finding_instruction = null;
    private TextView tv_searchbracelet_finding_title = null;
    private TextView tv_searchbracelet_connecddevice_name = null;
    private TextView tv_searchbracelet_connecddevice_status = null;
    /**
     * Set in scanLeDevice and on each found device, and cleared by stopScan and by a non-zero scan
     * result, so stopScan calls mBleManager.stopScan at most once per scan.
     */
    private boolean scaning = false;
    private BLEManager mBleManager = null;
    /**
     * Bound to the main looper so that runnables posted from BLE callbacks touch views on the UI
     * thread; only post and postDelayed are used, and handleMessage adds nothing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private int selectitem = -1;
    /**
     * Result texts indexed by the code in byte 4 of a device reply; onDeviceMessage treats index 0
     * as success and index 9 as the case to resend the bind command, and codes outside 0 to 16 map
     * to an empty string.
     */
    public static final String[] RESPONE_STATE = {"绑定成功", "版本号不正确，此协议只接受1", "长度信息和命令要求不匹配", "类型信息和命令要求不匹配", "命令不存在", "序列号不正常", "设备已经被绑定", "绑定信息和设备内部不匹配，无法删除绑定", "登录信息和设备内部不匹配，无法登录", "还没有登录，先登录先", "指令不支持，很多指令是设备发出去的，并不能接收，参考具体指令介绍", "指针移动失败，一般命令格式不对或者是指针已经移动到最末尾位置", "包数据不完整", "Data 不正确", "Param 不正确", "内存不够", "指令内部返回，不走标准返回模式"};

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment hides only the list view and showing it restores the list; a running
        // scan is not stopped here.
        if (hidden) {
            this.lv_search_bluetooth.setVisibility(View.GONE);
            return;
        }
        this.lv_search_bluetooth.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.mBleManager = new BLEManager(getActivity());
        // mActivity must be set here, because initView, called from onCreateView, reads its
        // connection state.
        this.mActivity = (BlueToothBraceletActivity) getActivity();
        // Name and address are copied only when the host already reports a connection, so
        // otherwise both stay null and initView hides the connected-device row.
        if (this.mActivity.isBluetoothconnected()) {
            this.connectedDevicename = this.mActivity.getConnenctDeviceName();
            this.connectedDeviceAddress = this.mActivity.getConnenctDeviceaddress();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_bracelet, container, false);
        initView(view);
        this.mAdapter = new SearchBraceletAdapter(getActivity(), this.mListData);
        this.lv_search_bluetooth.setAdapter(this.mAdapter);
        this.lv_search_bluetooth.setOnItemClickListener(this);
        // Coarse location is requested at runtime only on API 23 and above, where BLE scans need
        // it; the rationale check runs right after the request, so its toast shows only when the
        // system says an explanation is due.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_COARSE_LOCATION);
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Toast.makeText(getActivity(), "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
            }
        }
        L.isDebug = true;
        // A callback with errorCode 0 reports one found device; any other code is handled as the
        // end of the scan, and the UI switches to the not-found panel when nothing was collected.
        this.mBleManager.setScanListener(new ScanListener() {
            @Override
            public void onScanResult(int errorCode, final BluetoothDevice bleDevice, final int rssi, byte[] scanRecord, String deviceUUID) {
                if (errorCode == 0) {
                    SearchBraceletFragment.this.scaning = true;
                    // Devices with no name are only logged, never listed, and do not close the
                    // search dialog.
                    if (bleDevice.getName() != null) {
                        SearchBraceletFragment.this.closeLoadingDiaolg();
                        // A found device whose name starts with "B2" and is still bonded is
                        // unbonded before listing; a failure is only printed, the same treatment
                        // removePairDevice gives on resume.
                        if (bleDevice.getName().indexOf("B2") == 0 && bleDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            try {
                                SearchBraceletFragment.this.removeBond(bleDevice.getClass(), bleDevice);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        BluetoothDeviceBean bluetoothDeviceBean = new BluetoothDeviceBean();
                        bluetoothDeviceBean.setBluetoothDevice(bleDevice);
                        bluetoothDeviceBean.setRssi(rssi);
                        bluetoothDeviceBean.setConnected(false);
                        // Switches from the searching panel to the results panel on the main
                        // thread as soon as one named device arrives.
                        SearchBraceletFragment.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SearchBraceletFragment.this.rl_searchbracelet_find.setVisibility(View.VISIBLE);
                                SearchBraceletFragment.this.rl_searchbracelet_finding.setVisibility(View.GONE);
                            }
                        });
                        // Adds only addresses not yet in mListData, so a device reported many
                        // times in one scan appears once; two results from the same address leave
                        // one row holding the first RSSI.
                        if (SearchBraceletFragment.this.haveBluetooth(bleDevice) == 0) {
                            SearchBraceletFragment.this.mListData.add(bluetoothDeviceBean);
                        }
                        SearchBraceletFragment.this.mAdapter.notifyDataSetChanged();
                    }
                    Log.i("bleDevice", "找到了device:" + bleDevice.getName() + " Rssi : " + rssi + "Address : " + bleDevice.getAddress() + ",uuid:" + deviceUUID);
                    return;
                }
                // A non-zero code means the scan ended or failed, so the dialog is closed and
                // scaning is cleared.
                SearchBraceletFragment.this.closeLoadingDiaolg();
                SearchBraceletFragment.this.scaning = false;
                // With at least one device found the list stays as it is, and the posted runnable
                // does nothing.
                if (SearchBraceletFragment.this.mListData.size() > 0) {
                    SearchBraceletFragment.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    SearchBraceletFragment.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The search-status image is changed only while the fragment is
                            // visible, but the not-found panel and the retry button are set either
                            // way.
                            if (!SearchBraceletFragment.this.isHidden()) {
                                SearchBraceletFragment.this.img_searchbracelet_searchstutas.setBackgroundResource(R.drawable.blue_tooth_search_none);
                            }
                            SearchBraceletFragment.this.rl_searchbracelet_find.setVisibility(View.GONE);
                            SearchBraceletFragment.this.rl_searchbracelet_finding.setVisibility(View.VISIBLE);
                            SearchBraceletFragment.this.tv_searchbracelet_finding_title.setText("未找到任何蓝牙设备");
                            SearchBraceletFragment.this.tv_searchbracelet_finding_instruction.setText("●请确认蓝牙手环已开启\r\n●请确认蓝牙手环在手机附近\r\n●请确认手机蓝牙已开启\r\n");
                            SearchBraceletFragment.this.scan.setEnabled(true);
                            SearchBraceletFragment.this.scan.setText("重新搜索");
                            SearchBraceletFragment.this.scan.setVisibility(View.VISIBLE);
                            T.toast("未搜索到设备，请重新搜索");
                        }
                    });
                }
            }
        });
        return view;
    }

    /**
     * Linear search of mListData by address that returns 1 if the address is found and 0
     * otherwise; the scan listener treats 0 as a new device, and the cost grows with the list on
     * every result.
     */
    private int haveBluetooth(BluetoothDevice bleDevice) {
        boolean have = false;
        Iterator<BluetoothDeviceBean> it = this.mListData.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            BluetoothDeviceBean mbluetoothDeviceBean = it.next();
            if (mbluetoothDeviceBean.getBluetoothDevice().getAddress().equals(bleDevice.getAddress())) {
                have = true;
                break;
            }
        }
        return have ? 1 : 0;
    }

    /**
     * Closes the search dialog only while it reports isShow, so the 7 s timeout, the scan results
     * and the success path can each call this without closing it twice.
     */
    public void closeLoadingDiaolg() {
        if (this.searchDialog != null && this.searchDialog.isShow) {
            this.searchDialog.close();
        }
    }

    /**
     * Same guard for the connect dialog opened in onItemClick; both its 15 s timeout and the
     * success path call this.
     */
    public void closeLoadingDiaolgblue() {
        if (this.loadingDialogblue != null && this.loadingDialogblue.isShow) {
            this.loadingDialogblue.close();
        }
    }

    /**
     * Must run after onCreate because it reads mActivity; when the host reports a connection it
     * shows the connected row, using "B2" as the name when none was stored.
     */
    public void initView(View view) {
        this.lv_search_bluetooth = (ListView) view.findViewById(R.id.lv_search_bracelet);
        this.rl_serachbuletooth_back = (RelativeLayout) view.findViewById(R.id.rl_searchbracele_back);
        this.scan = (TextView) view.findViewById(R.id.tv_searchbracelet_scan);
        this.img_searchbracelet_searchstutas = (ImageView) view.findViewById(R.id.img_searchbracelet_searchstutas);
        this.rl_searchbracelet_find = (RelativeLayout) view.findViewById(R.id.rl_searchbracelet_find);
        this.rl_searchbracelet_finding = (RelativeLayout) view.findViewById(R.id.rl_searchbracelet_finding);
        this.tv_searchbracelet_finding_instruction = (TextView) view.findViewById(R.id.tv_searchbracelet_finding_instruction);
        this.tv_searchbracelet_finding_title = (TextView) view.findViewById(R.id.tv_searchbracelet_finding_title);
        this.rl_searchbracelet_connecddevice = (RelativeLayout) view.findViewById(R.id.rl_searchbracelet_connecddevice);
        this.tv_searchbracelet_connecddevice_name = (TextView) view.findViewById(R.id.tv_searchbracelet_connecddevice_name);
        this.tv_searchbracelet_connecddevice_status = (TextView) view.findViewById(R.id.tv_searchbracelet_connecddevice_status);
        if (this.mActivity.isBluetoothconnected()) {
            if (this.connectedDevicename == null) {
                this.connectedDevicename = "B2";
            }
            this.rl_searchbracelet_connecddevice.setVisibility(View.VISIBLE);
            this.tv_searchbracelet_connecddevice_status.setTextColor(ContextCompat.getColor(x.app(), R.color.activity_myhb_tv_blue));
            this.tv_searchbracelet_connecddevice_name.setText(this.connectedDevicename + "\n蓝牙地址" + this.connectedDeviceAddress + "\n");
            this.tv_searchbracelet_connecddevice_status.setText("已连接");
        } else {
            this.rl_searchbracelet_connecddevice.setVisibility(View.GONE);
        }
        this.scan.setOnClickListener(this);
        // The back row finishes the host activity instead of leaving only this fragment.
        this.rl_serachbuletooth_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchBraceletFragment.this.getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        // Bonds are removed on every resume before a scan can start, so B2 devices are found
        // unbonded; a hidden fragment skips the scan.
        boolean ishid = isHidden();
        removePairDevice();
        if (!ishid) {
            scanLeDevice();
        }
        super.onResume();
    }

    /**
     * Clears earlier results first, so each scan lists only devices seen in that scan.
     */
    private void scanLeDevice() {
        showLoadingDialog();
        if (this.mListData != null) {
            this.mListData.clear();
            this.mAdapter.notifyDataSetChanged();
        }
        this.scan.setText("搜索中……");
        // Resets the button label after 15 s, whether or not the scan has already reported its
        // end.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchBraceletFragment.this.scan.setText("重新搜索");
            }
        }, 15000L);
        this.mBleManager.startScan(15);
        this.scaning = true;
    }

    /**
     * A new dialog is built only when none is showing, so a second call during a search reuses the
     * visible dialog.
     */
    private void showLoadingDialog() {
        if (this.searchDialog == null || !this.searchDialog.isShow) {
            this.searchDialog = new LoadingDialog(getActivity(), "正在搜索蓝牙设备……");
        }
        this.searchDialog.show();
        // The search dialog closes after 7 s even if nothing was found; a named scan result closes
        // it sooner.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchBraceletFragment.this.closeLoadingDiaolg();
            }
        }, 7000L);
    }

    /**
     * The scaning guard keeps mBleManager.stopScan from being called for a scan that has already
     * ended or been stopped.
     */
    private void stopScan() {
        if (this.scaning) {
            this.scaning = false;
            this.mBleManager.stopScan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the scan button is handled; any other view that uses this listener falls to the
        // default and does nothing.
        switch (v.getId()) {
            case R.id.tv_searchbracelet_scan:
                // The button stays disabled for 14 s so scans do not overlap; scanLeDevice posts
                // its own 15 s reset, so the retry label is set twice, at 14 s and again at 15 s.
                this.scan.setEnabled(false);
                this.scan.setText("搜索中……");
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SearchBraceletFragment.this.scan.setEnabled(true);
                        SearchBraceletFragment.this.scan.setText("重新搜索");
                    }
                }, 14000L);
                scanLeDevice();
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stores the tapped device in the static field that onDeviceMessage reads later, then
        // stops the scan so it does not run during the connection attempt.
        device = this.mListData.get(position).getBluetoothDevice();
        this.position = position;
        this.selectitem = position;
        stopScan();
        // An existing bond is removed before the GATT connect, and a failed removal is only
        // printed.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            try {
                removeBond(device.getClass(), device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Connection results come back through this fragment's CallbackContext methods:
        // onConnectedCallBack, onDisConnectedCallBack and onDeviceMessage.
        this.peripheral = Peripheral.getInstance(device, false);
        this.peripheral.connect(getActivity());
        this.peripheral.setOnCallbackListent(this);
        this.loadingDialogblue = new LoadingDialog(getActivity(), "正在连接手环");
        this.loadingDialogblue.show();
        // Connect timeout: after 15 s the dialog is closed and a failure toast is shown, unless
        // the success path in onDeviceMessage has already removed all handler callbacks.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchBraceletFragment.this.closeLoadingDiaolgblue();
                T.toast("未能连接手环，请重新连接");
            }
        }, 15000L);
    }

    // removeBond is a hidden BluetoothDevice API, so it is invoked through reflection
    public boolean removeBond(Class btClass, BluetoothDevice btDevice) throws Exception {
        // Returns the boolean that the hidden method reports; errors from the lookup or the call
        // propagate, so both callers wrap this in try/catch.
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * Unbonds each bonded device whose name starts with "B2"; does nothing when BluetoothUtil
     * returns no adapter.
     */
    public void removePairDevice() {
        this.mBluetoothAdapter = BluetoothUtil.getInstance();
        if (this.mBluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = this.mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice bondedDevice : bondedDevices) {
                if (bondedDevice.getName() != null && bondedDevice.getName().indexOf("B2") == 0) {
                    unpairDevice(bondedDevice);
                }
            }
        }
    }

    /**
     * Same reflective call as removeBond, but a failure is logged under the class name plus "err"
     * instead of thrown, so one failure does not stop the loop in removePairDevice.
     */
    private void unpairDevice(BluetoothDevice bondedDevice) {
        try {
            Method m = bondedDevice.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(bondedDevice, (Object[]) null);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName() + "err", String.valueOf(e.getMessage()));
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

    @Override
    public void onDestroy() {
        stopScan();
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog that uses this listener stops the scan and restores the retry label.
        stopScan();
        this.scan.setText("重新搜索");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The warning toast shows only when the permission was not granted and the system offers
        // no rationale, as after the user chooses not to be asked again.
        if (requestCode == REQUEST_ACCESS_COARSE_LOCATION) {
            if ((grantResults.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return;
            }
            T.toast("用来扫描附件蓝牙设备的权限，请手动开启！");
        }
    }

    @Override
    public void updateRssi(String uuid, int rssi) {
    }

    @Override
    public void onConnectedCallBack(String uuid) {
        // Closes the search dialog and, 1 s after the link is up, sends the bind command through
        // superBound; the device's answer arrives in onDeviceMessage.
        closeLoadingDiaolg();
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchBraceletFragment.this.superBound();
            }
        }, 1000L);
    }

    @Override
    public void onDisConnectedCallBack(String uuid) {
        // Only the saved flag is cleared; the connected row on screen keeps showing what it
        // showed.
        SPUtil.put(x.app(), "IsbluetoothConnect", false);
    }

    @Override
    public void onNotify(String uuid, int length, byte[] value) {
    }

    @Override
    public void dyk(String uuid, byte[] value) {
    }

    @Override
    public void sendHistory(String uuid, int dayoffset, List<byte[]> list) {
    }

    @Override
    public void onDeviceMessage(String uuid, byte[] value) {
        // Only replies of at least 5 bytes whose first byte is 33 are handled, and byte 4 holds
        // the result code. Bytes are signed, so a code byte of 0xF0 reads as -16, fails the range
        // check and logs an empty text; toHexString of a negative byte 1 prints eight digits, for
        // example ffffff90.
        if (value != null && value.length > 4 && 33 == value[0]) {
            final int error = value[4];
            String state = (error >= 0 && error < RESPONE_STATE.length) ? RESPONE_STATE[error] : "";
            L.i("蓝牙错误", "0x" + Integer.toHexString(value[1]) + " 错误指令: 0x" + Integer.toHexString(error) + ":" + state);
            // Codes 0 and 9 are the only ones acted on; every other code is just logged.
            if (error == 0) {
                // A zero result stores the address of the static device after 1 s, marks only
                // selectitem as connected in the list and shows that device as connected.
                // selectitem stays -1 until an item is clicked, and then both are skipped.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (error == 0) {
                            SPUtil.put(x.app(), "BraceletBluetoothAddress", SearchBraceletFragment.device.getAddress());
                            SPUtil.put(x.app(), "isHaveBluetoothAddress", true);
                            if (SearchBraceletFragment.this.selectitem != -1) {
                                for (int i = 0; i < SearchBraceletFragment.this.mListData.size(); i++) {
                                    if (SearchBraceletFragment.this.selectitem == i) {
                                        SearchBraceletFragment.this.mListData.get(i).setConnected(true);
                                    } else {
                                        SearchBraceletFragment.this.mListData.get(i).setConnected(false);
                                    }
                                }
                                SearchBraceletFragment.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SPUtil.put(x.app(), "IsbluetoothConnect", true);
                                        SearchBraceletFragment.this.connectedDevicename = SearchBraceletFragment.device.getName();
                                        SearchBraceletFragment.this.connectedDeviceAddress = SearchBraceletFragment.device.getAddress();
                                        // A device with no name is shown as "B2", the same default
                                        // that initView uses.
                                        if (SearchBraceletFragment.this.connectedDevicename == null) {
                                            SearchBraceletFragment.this.connectedDevicename = "B2";
                                        }
                                        SearchBraceletFragment.this.rl_searchbracelet_connecddevice.setVisibility(View.VISIBLE);
                                        SearchBraceletFragment.this.tv_searchbracelet_connecddevice_name.setText(SearchBraceletFragment.this.connectedDevicename + "\n蓝牙地址" + SearchBraceletFragment.this.connectedDeviceAddress + "\n");
                                        SearchBraceletFragment.this.tv_searchbracelet_connecddevice_status.setTextColor(ContextCompat.getColor(x.app(), R.color.activity_myhb_tv_blue));
                                        SearchBraceletFragment.this.tv_searchbracelet_connecddevice_status.setText("已连接");
                                    }
                                });
                                SearchBraceletFragment.this.mAdapter.notifyDataSetChanged();
                            }
                            // Runs whether or not a row was selected: it closes both dialogs,
                            // saves the connected flag, writes the current time, and then removes
                            // every pending handler callback, including the 15 s connect-failure
                            // toast and the label resets.
                            SearchBraceletFragment.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SearchBraceletFragment.this.closeLoadingDiaolg();
                                    SearchBraceletFragment.this.closeLoadingDiaolgblue();
                                    SPUtil.put(x.app(), "IsbluetoothConnect", true);
                                    SearchBraceletFragment.this.writeBraceletTime();
                                    SearchBraceletFragment.this.handler.removeCallbacksAndMessages(null);
                                }
                            });
                            return;
                        }
                    }
                }, 1000L);
            } else if (error == 9) {
                // Code 9 resends the bind command, and each later code-9 reply sends it again.
                superBound();
            }
        }
    }

    /**
     * Sends the time encoded by Utils.nowTimeToBytes, passing its byte count and 1 to
     * Peripheral.write; it is called only after a code-0 reply, when onItemClick has already set
     * peripheral.
     */
    private void writeBraceletTime() {
        byte[] time = Utils.nowTimeToBytes();
        this.peripheral.write(time.length, 1, time);
    }

    @Override
    public void onSendImageAndFontsResult(int progress, int alreadySentCount, int totalCount) {
    }

    /**
     * Writes a fixed 16-byte payload, passing 36 as the second argument of Peripheral.write; it
     * needs the peripheral set in onItemClick and runs 1 s after connection and again on each
     * code-9 reply.
     */
    public void superBound() {
        byte[] SUPER_BOUND_DATA = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.peripheral.write(SUPER_BOUND_DATA.length, 36, SUPER_BOUND_DATA);
    }
}
