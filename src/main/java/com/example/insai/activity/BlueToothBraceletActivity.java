/*
 * Hosts the bracelet screens: depending on the launch intent it shows either the sport fragment,
 * for a bracelet whose address is already known, or the search fragment, in one shared container.
 * Fragments read and change shared flags and connection details through the public accessors, and
 * register per-address Handlers that updateList feeds. onCreate also asks for coarse location on
 * Android 6.0 and later. When SPUtil holds a "BluetoothAddress" that matches a bonded device, it
 * connects a Peripheral with this activity as its CallbackContext, and the connect and disconnect
 * callbacks toast through mhandler.
 */
package com.example.insai.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.example.insai.R;
import com.example.insai.ble.central.CallbackContext;
import com.example.insai.ble.central.Peripheral;
import com.example.insai.fragment.BraceletSportFragment;
import com.example.insai.fragment.SearchBraceletFragment;
import com.example.insai.utils.BackHandlerHelper;
import com.example.insai.utils.BluetoothUtil;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.x;

public class BlueToothBraceletActivity extends FragmentActivity implements CallbackContext {
    /**
     * Request code passed to requestPermissions so a result for the location request can be told
     * apart from other requests.
     */
    private static final int REQUEST_ACCESS_COARSE_LOCATION = 85;
    private FrameLayout framelayout_fragment_container;
    public static final String TAG_SEARCHBRACELETFRAGMENT = "searchBraceletFragment";
    public static final String TAG_BRACELETSPORTFRAGMENT = "BraceletSportFragment";
    private String addressstr;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean isHavebluetoothaddress;
    private boolean isBluetoothconnected;
    private String connenctDeviceaddress;
    private String connenctDeviceName;
    private Peripheral peripheral;
    private BluetoothDevice bluetoothDevice;
    /**
     * Device address to the Handler registered for it; insertion order is kept, and setHandler
     * keeps only the first Handler given for an address.
     */
    Map<String, Handler> mHandlers = new LinkedHashMap<>();
    /**
     * These three flags are only stored and exposed through the accessors at the end of the class;
     * nothing in this class reads them itself.
     */
    private boolean isBraceletsport = false;
    private boolean isBraceletSportcomplete = false;
    private boolean isgosport = false;

    public String getConnenctDeviceaddress() {
        return connenctDeviceaddress;
    }

    public void setConnenctDeviceaddress(String connenctDeviceaddress) {
        this.connenctDeviceaddress = connenctDeviceaddress;
    }

    public String getConnenctDeviceName() {
        return connenctDeviceName;
    }

    public void setConnenctDeviceName(String connenctDeviceName) {
        this.connenctDeviceName = connenctDeviceName;
    }

    public boolean isBluetoothconnected() {
        return isBluetoothconnected;
    }

    public void setBluetoothconnected(boolean bluetoothconnected) {
        isBluetoothconnected = bluetoothconnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracelet_sport);
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.header_bg));
        Intent sportintent = getIntent();
        // Every extra read here falls back to false or null when the launcher did not supply it,
        // which routes the activity to the search screen.
        isHavebluetoothaddress = sportintent.getBooleanExtra("isHaveBluetoothAddress", false);
        if (isHavebluetoothaddress) {
            addressstr = sportintent.getStringExtra("BraceletBluetoothAddress");
        }
        isBluetoothconnected = sportintent.getBooleanExtra("IsbluetoothConnect", false);
        if (isBluetoothconnected) {
            connenctDeviceaddress = sportintent.getStringExtra("pairedDevicesAddress");
            connenctDeviceName = sportintent.getStringExtra("pairedDevicesName");
        }
        //如果已有手环地址，直接跳转显示运动模式界面
        if (isHavebluetoothaddress) {
            Bundle bundle = new Bundle();
            // The address given to the fragment is read from SPUtil under the same key, not from
            // the intent extra kept in addressstr.
            bundle.putString("BraceletBluetoothAddress", SPUtil.getString(x.app(), "BraceletBluetoothAddress"));
            bundle.putBoolean("isHaveBluetoothAddress", true);
            // After a configuration change the FragmentManager restores fragments by tag, so this
            // check stops a second copy being stacked in the container.
            if (getSupportFragmentManager().findFragmentByTag(TAG_BRACELETSPORTFRAGMENT) == null) {
                BraceletSportFragment startSportFragment = new BraceletSportFragment();
                startSportFragment.setArguments(bundle);
                mBluetoothAdapter = BluetoothUtil.getInstance();
                addFragment(startSportFragment, TAG_BRACELETSPORTFRAGMENT);
            }
        } else {
            //如果未绑定手环的话，跳转到寻找手环界面
            if (getSupportFragmentManager().findFragmentByTag(TAG_SEARCHBRACELETFRAGMENT) == null) {
                framelayout_fragment_container = (FrameLayout) findViewById(R.id.framelayout_bracelet_container);
                SearchBraceletFragment searchBraceletFragment = new SearchBraceletFragment();
                mBluetoothAdapter = BluetoothUtil.getInstance();
                addFragment(searchBraceletFragment, TAG_SEARCHBRACELETFRAGMENT);
            }
        }


        //要在运行时申请权限
        if (android.os.Build.VERSION.SDK_INT >= 23) {    //android6.0以上
            // From Android 6.0 scanning for Bluetooth LE devices needs location permission granted
            // at run time, not only in the manifest.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {//没有权限
                //申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_COARSE_LOCATION);

                // This runs right after the request is issued; it is true when the user denied the
                // permission before without choosing not to be asked again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    //通过提示框，提示用户为何授予权限

                    Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();

                }
            }
        }

        //检查系统中已经设置的蓝牙。如果使用了蓝牙设备地址的配对过程。做连接
        //获取SP文件中保持的蓝牙地址用来连接
        String BluetoothAddress = SPUtil.getString(x.app(), "BluetoothAddress");
        if (BluetoothAddress != null) {
            // After recreation no fragment was added above, so the adapter is fetched here.
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothUtil.getInstance();
            }
            // If several bonded devices matched, the loop would keep the last; a Bluetooth address
            // normally identifies one device, so at most one is expected.
            Set<BluetoothDevice> deviceset = mBluetoothAdapter.getBondedDevices();
            if (deviceset.size() > 0) {
                for (BluetoothDevice btd : deviceset) {
                    if (btd.getAddress().equals(BluetoothAddress)) {
                        bluetoothDevice = btd;
                    }
                }
            }
            if (bluetoothDevice != null) {
                if (peripheral == null) {
                    // Connecting with this activity as the callback is what routes the outcome to
                    // onConnectedCallBack and onDisConnectedCallBack below.
                    peripheral = Peripheral.getInstance(bluetoothDevice, false);
                    if (!peripheral.isConnected()) {
                        peripheral.connect(this);
                    }
                } else {
                    if (!peripheral.isConnected()) {
                        peripheral.connect(this);
                    }
                }
            }

        }

    }


    //添加activity中Fragment的方法，并隐藏另一个Fragment
    public void addFragment(Fragment fragment, String tag) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.framelayout_bracelet_container, fragment, tag);
        if (tag == TAG_BRACELETSPORTFRAGMENT) {
            SearchBraceletFragment searchBraceletFragment = (SearchBraceletFragment) fm.findFragmentByTag(TAG_SEARCHBRACELETFRAGMENT);
            if (searchBraceletFragment != null) {
                transaction.hide(searchBraceletFragment);
            }
        } else if (tag == TAG_SEARCHBRACELETFRAGMENT) {
            BraceletSportFragment braceletSportFragment = (BraceletSportFragment) fm.findFragmentByTag(TAG_BRACELETSPORTFRAGMENT);
            if (braceletSportFragment != null) {
                transaction.hide(braceletSportFragment);
            }
        }
        transaction.commit();
    }


    @Override
    public void updateRssi(String address, int rssi) {

    }

    //处理异步消息的handler
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    @Override
    public void onConnectedCallBack(String address) {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                T.toast("连接成功");
            }
        });
    }

    @Override
    public void onDisConnectedCallBack(String address) {
        // The flag is written before the toast is posted, so the next launcher that reads
        // "IsbluetoothConnect" from SPUtil sees the device as disconnected.
        SPUtil.put(x.app(), "IsbluetoothConnect", false);
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                T.toast("连接失败");
            }
        });
    }

    @Override
    public void onNotify(String address, int cmd, byte[] value) {

    }

    @Override
    public void dyk(String address, byte[] value) {

    }

    @Override
    public void sendHistory(String address, int cmd, List<byte[]> historyData) {

    }

    @Override
    public void onSendImageAndFontsResult(int cmd, int progress, int group) {

    }

    @Override
    public void onDeviceMessage(String address, byte[] data) {

    }

    /**
     * A later call for an address already present is ignored, so re-registering a new Handler
     * needs the old entry removed first.
     */
    public void setHandler(String address, Handler mHandler) {
        System.out.println("setHandler :" + address);
        if (!mHandlers.containsKey(address)) mHandlers.put(address, mHandler);
    }

    /**
     * Sends the value as a message with what 3, its Bundle keyed by the device address itself, to
     * the Handler registered for that address. With no Handler registered the value is dropped
     * silently, though "clearList" is still printed.
     */
    public void updateList(String address, String value) {
        Handler cHandler = mHandlers.get(address);
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(address, value);
        msg.setData(b);
        msg.what = 3;
        if (cHandler != null) {
            cHandler.sendMessage(msg);
        }
        System.out.println("clearList");
    }

    @Override
    public void onBackPressed() {
        //由Fragment决定是否处理返回键
        if (BackHandlerHelper.handleBackPress(this)){

        }else {
            super.onBackPressed();
        }


    }

    public boolean isBraceletSportcomplete() {
        return isBraceletSportcomplete;
    }

    public void setBraceletSportcomplete(boolean braceletSportcomplete) {
        isBraceletSportcomplete = braceletSportcomplete;
    }

    public boolean isBraceletsport() {
        return isBraceletsport;
    }

    public void setBraceletsport(boolean braceletsport) {
        isBraceletsport = braceletsport;
    }

    public boolean isgosport() {
        return isgosport;
    }

    public void setIsgosport(boolean isgosport) {
        this.isgosport = isgosport;
    }
}
