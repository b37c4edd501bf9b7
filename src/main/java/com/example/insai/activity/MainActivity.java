/*
 * Hosts the app's three-tab main screen and ties together the step-counting service, a bracelet
 * reached over BLE, server calls and WeChat payment. The radio group swaps HomeFragment,
 * PointFragment and MeFragment, and the callbacks later reach them by fixed index to push step
 * counts and connection state. On resume it loads the activity list, from ACache or the server,
 * and connects the saved bracelet. The connect callback sends a bind payload, and the device's
 * reply in onDeviceMessage either enables step reporting or retries the bind. Step totals come
 * from the bracelet while it is connected and from StepService otherwise, with SPUtil preferences
 * holding the state these paths share.
 */
package com.example.insai.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.insai.R;
import com.example.insai.bean.ActivityListInfo;
import com.example.insai.bean.ActivityListJson;
import com.example.insai.bean.ServerTimeJson;
import com.example.insai.ble.central.CallbackContext;
import com.example.insai.ble.central.L;
import com.example.insai.ble.central.Peripheral;
import com.example.insai.fragment.HomeFragment;
import com.example.insai.fragment.MeFragment;
import com.example.insai.fragment.PointFragment;
import com.example.insai.step.UpdateUiCallBack;
import com.example.insai.step.service.StepService;
import com.example.insai.step.utils.SharedPreferencesUtils;
import com.example.insai.userresult.UserInfo;
import com.example.insai.userresult.UserJsonInfo;
import com.example.insai.utils.ACache;
import com.example.insai.utils.AlarmSetClock;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.Utils;
import com.example.insai.utils.XUtil;
import com.example.insai.wxapi.WXPayManager;
import com.example.insai.wxapi.WXRequest;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Implements CallbackContext so the Peripheral reports connection changes and device frames back
 * here; getPeripheral and setPeripheral expose the same Peripheral instance.
 */
public class MainActivity extends FragmentActivity implements CallbackContext {
    private TextView tv_main_point;
    private SharedPreferencesUtils sp;
    /**
     * Fixed order: index 0 HomeFragment, 1 PointFragment, 2 MeFragment. The tab listener maps
     * radio-button position to this index, and the callbacks cast by these same indexes, so
     * reordering either side breaks the casts.
     */
    public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private RadioGroup radioGroup;
    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
     * press show it.
     */
    private long exitTime = 0;
    /**
     * Set after the first successful bind reply, so the bracelet clock is written once per
     * activity instance.
     */
    private boolean isTimeRefurbish = false;
    public static IWXAPI api;
    /**
     * Set when the points tab is opened; getMainInfo reads the copy persisted under pointONclick,
     * not this field.
     */
    public static boolean ispointclick = false;
    /**
     * When true, onDisConnectedCallBack skips reconnecting the bracelet.
     */
    public static boolean isbicycle = false;
    /**
     * Set true after a BLE connection or when the adapter reports STATE_ON, and false when the
     * adapter reports STATE_OFF.
     */
    public static boolean bluetoothIsconn = false;
    /**
     * True once the bracelet answers the bind with status 0; onDisConnectedCallBack clears it.
     */
    public static boolean isbluetoothBind = false;
    public boolean isHavebluetoothaddress = false;
    /**
     * Null until onServiceConnected runs; uses outside the ServiceConnection check for null first.
     */
    private StepService stepService;
    private ACache mCache;
    private UserInfo userInfo;
    /**
     * Guards registerReceiver and unregisterReceiver, so the receiver is registered at most once
     * between onStart and onDestroy.
     */
    private boolean hasRegister = false;
    private MyReceiver mMyReceiver = new MyReceiver();
    /**
     * Result of the last bindService call. A bind reply or a step frame clears it, so the next
     * disconnect binds the service again.
     */
    private boolean isBind = false;
    private String token;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothAdapter mBluetoothAdapter;
    private Peripheral peripheral;
    public static final int FITER_TO_STATE = 0xF;
    public static final int errorCommand = 0x21;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread. Device and
     * receiver callbacks post runnables here so fragment and view updates run on that thread;
     * handleMessage does no work.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    /**
     * Value of the low four bits of data[1] that marks a step-data frame in onDeviceMessage.
     */
    public static final byte STATE_SPORTS_BACK = 6;

    public Peripheral getPeripheral() {
        return peripheral;
    }

    public void setPeripheral(Peripheral peripheral) {
        this.peripheral = peripheral;
    }

    /**
     * Back is handled by exit() and returns false without passing the key to super; every other
     * key goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Double-press exit. A press more than 2000 ms after the last toast only shows the toast and
     * records the time. A press within 2000 ms saves the day and time slot for onCreate and ends
     * the process. Example: presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms
     * only show the toast again.
     */
    public void exit() {
        // 判断2次点击事件时间
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            Calendar c = Calendar.getInstance();
            int currentmonth = c.get(Calendar.MONTH);
            int currentday = c.get(Calendar.DATE);
            // Calendar.MONTH is zero-based and no year is included, so this key only matches the
            // one onCreate builds the same way.
            String stopappdata = currentmonth+"/"+currentday;
            int currenthour = c.get(Calendar.HOUR_OF_DAY);
            int stopappsign = 0;
            // Slots: hours 8 to 11 give 1, 12 to 17 give 2, and every other hour gives 0. For
            // example 14:30 gives 2.
            if(currenthour>=8 && currenthour <12) {
                stopappsign = 1;
            }else if (currenthour>=12 && currenthour< 18){
                stopappsign = 2;
            }else {
                stopappsign = 0;
            }
            Log.i("date",stopappdata);
            Log.i("sign",""+stopappsign);
            // Read back in onCreate to decide which stored scores and progress to reset.
            SPUtil.put(x.app(),"stopAppDate",stopappdata);
            SPUtil.put(x.app(),"stopAppSign",stopappsign);
            Date endDate = new Date(System.currentTimeMillis());
            long end = endDate.getTime();
            int endTime = new Long(end).intValue();
            SPUtil.put(x.app(), "endTime", endTime);
            //杀死进程退出
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mCache = ACache.get(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        WXPayManager.init(getApplicationContext());
        // Requests server time early; the reply stores the server-minus-local offset under
        // ServerTime.
        gettime();
        radioGroup = (RadioGroup) findViewById(R.id.main_bottom_rg);
        // Filled before the listener is attached, because checking a radio button makes occl index
        // into this list.
        fragments.add(new HomeFragment());
        fragments.add(new PointFragment());
        fragments.add(new MeFragment());
        tv_main_point = (TextView) findViewById(R.id.tv_main_point);
        // Turns off the analytics SDK's automatic per-activity duration tracking; onResume and
        // onPause still report the session.
        MobclickAgent.openActivityDurationTrack(false);
        AlarmSetClock.setAlarms(getApplicationContext());
        //是否清空分数
        Boolean isClean = true;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int currentmonth = c.get(Calendar.MONTH);
        int currentday = c.get(Calendar.DATE);
        String curretntdata = currentmonth + "/" + currentday;
        int currenthour = c.get(Calendar.HOUR_OF_DAY);
        int currentsign = 0;
        if (currenthour >= 8 && currenthour < 12) {
            currentsign = 1;
        } else if (currenthour >= 12 && currenthour < 18) {
            currentsign = 2;
        } else {
            currentsign = 0;
        }
        String stopappdata = SPUtil.getString(x.app(), "stopAppDate");
        int stopappsign = SPUtil.getInt(x.app(), "stopAppSign");

        // Three cases, say it is now 14:00. A last exit today at 15:00 is also slot 2, so
        // everything is kept. A last exit today at 09:00 is slot 1, so the sport scores, totalTime
        // and currentPage are reset. A last exit on any other day resets totalTime, newcurrentPage
        // and total_jd instead.
        if (stopappdata != null) {
            if (stopappdata.equals(curretntdata)) {
                if (currentsign == stopappsign) {
                    isClean = false;
                    SPUtil.put(x.app(), "isClean", isClean);
                } else {
                    // Resets the static score fields of StartSportActivity; perfectcount restarts
                    // at 1, not 0.
                    StartSportActivity.allperfectscore = 0;
                    StartSportActivity.perfectcount = 1;
                    SPUtil.put(x.app(), "totalTime", "");
                    SPUtil.put(x.app(), "currentPage", 0);
                    isClean = true;
                    SPUtil.put(x.app(), "isClean", isClean);
                }
            } else {
                SPUtil.put(x.app(), "totalTime", "");
                SPUtil.put(x.app(), "newcurrentPage", 0);
                isClean = true;
                SPUtil.put(x.app(), "isClean", isClean);
                SPUtil.put(x.app(), "total_jd", 0);
            }
        }
        // May open LoginActivity on top when the stored token is within two days of its expiry or
        // already past it.
        checkToken();


        /**
         * 是否第一次运行
         */
        SPUtil.put(this, "keyFirstRun", false);
        // Cleared on every launch; only a bind reply or a step frame from the bracelet sets it
        // true again.
        SPUtil.put(x.app(), "IsbluetoothConnect", false);
        radioGroup.setOnCheckedChangeListener(occl);
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        token = SPUtil.getString(this, "token");
        // Must be set before onResume, where connectBrcelet uses it to resolve the saved address.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initData();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        // Removes the bond of every paired device whose name starts with B2, through the hidden
        // removeBond method. removePairDevice below applies the same filter and logs failures
        // instead of printing them.
        for (BluetoothDevice device : devices) {
            Log.i("bounddevicename:", device.getName() + " : " + device.getAddress());
            if (device.getName() != null && device.getName().indexOf("B2") == 0) {
                try {
                    removeBond(device.getClass(), device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        removePairDevice();
    }


    /**
     * Calls the hidden BluetoothDevice.removeBond by reflection and returns its result. Any
     * reflection failure is thrown to the caller; onCreate prints it and continues.
     */
    public boolean removeBond(Class btClass, BluetoothDevice btDevice)
            throws Exception {
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }


    /**
     * When a bracelet address was saved, resolves it to a device, takes the Peripheral for it and
     * registers this activity for its callbacks. An unconnected peripheral is asked to connect,
     * and onConnectedCallBack then sends the bind; one already connected gets the bind right away.
     * Without a saved address, a peripheral set earlier through setPeripheral is still used.
     */
    private void connectBrcelet() {
        isHavebluetoothaddress = SPUtil.getBoolean(x.app(), "isHaveBluetoothAddress", false);
        if (isHavebluetoothaddress) {
            String addressstr = SPUtil.getString(x.app(), "BraceletBluetoothAddress");
            if (!addressstr.isEmpty() || !addressstr.equals("") || addressstr.length() > 0) {
                mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(addressstr);
                peripheral = Peripheral.getInstance(mBluetoothDevice, false);
                peripheral.setOnCallbackListent(this);
            }
        }
        if (peripheral != null) {
            if (!peripheral.isConnected()) {
                peripheral.connect(this);
            } else {
                bluetoothIsconn = true;
                superBound();
            }
        }
    }

    /**
     * Hide and show both wait 300 ms before changing the red-point view, so calls made in a row
     * take effect in the order posted.
     */
    public void setPointTextHide() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_main_point.setVisibility(View.INVISIBLE);
            }
        }, 300);
    }

    public void setPointTextShow() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_main_point.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    /**
     * Stores how far the server clock is ahead of the device, as server time minus local time in
     * ms. A server 5 s ahead gives 5000; one behind gives a negative value. Errors and non-200
     * codes leave the stored offset unchanged.
     */
    private org.xutils.common.Callback.CommonCallback<String> callback = new org.xutils.common.Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            ServerTimeJson fromJson = new Gson().fromJson(result, ServerTimeJson.class);
            if (fromJson.getCode() == 200) {
                Date time = fromJson.getData().getTime();
                Date data = new Date(System.currentTimeMillis());
                long gettime = time.getTime() - data.getTime();
                SPUtil.put(x.app(), "ServerTime", gettime);
                Log.i("gettime", "" + gettime);
            }
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }
    };


    /**
     * Posts an empty parameter map to /gettime; callback handles the reply.
     */
    private void gettime() {
        Map<String, Object> map = new HashMap<String, Object>();
        XUtil.md5Post("/gettime", map, callback, T.getIMEI());
    }

    /**
     * Reads the saved token expiry, which must begin with a 19-character date-time whose character
     * at index 10 separates date and time. Every occurrence of that character is replaced by a
     * space so the text fits yyyy-MM-dd HH:mm:ss, and parse reads the leading date-time. Integer
     * division by a day in ms truncates, so 2.9 days left counts as 2 and clears the token. An
     * expired token gives 0 or less and is cleared too. Clearing the token opens LoginActivity
     * with a toast.
     */
    private void checkToken() {
        try {
            String tokentime = SPUtil.getString(x.app(), "tokenOut");
            if (tokentime != null && !"".equals(tokentime)) {
                String time = tokentime.substring(0, 19);
                String date1 = tokentime.replace(time.subSequence(10, 11), " ");
                Log.i("date1", date1);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date2 = new Date(System.currentTimeMillis());
                Log.i("date2", "" + date2.getTime());
                Date date = null;
                date = sdf.parse(date1);
                Log.i("date1", "" + date.getTime());
                Log.i("tokenOut", "" + (date.getTime() - date2.getTime()) / (86400000));
                if ((date.getTime() - date2.getTime()) / (86400000) <= 2) {
                    SPUtil.put(x.app(), "token", "");
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    T.toast("登录已过期，请重新登录");
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets totalTime to "0" and closes the activity, without the double-press check in exit().
     */
    @Override
    public void onBackPressed() {
        SPUtil.put(x.app(), "totalTime","0");
        finish();
    }

    /**
     * Handles a user-info reply. Code 200 saves registertime, tokenOut and token, and tokenOut is
     * what checkToken reads on the next launch; any other code clears the token. userInfo is
     * assigned before the code check, so it holds whatever the reply carried.
     */
    private org.xutils.common.Callback.CommonCallback<String> mCallBack = new org.xutils.common.Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            UserJsonInfo userJson = new Gson().fromJson(result, UserJsonInfo.class);
            userInfo = userJson.getUserInfo();
            if (userJson.getCode() == 200) {
                String token = userInfo.getToken();
                String tokentime = userInfo.getTimeout();
                String uid = userInfo.getId() + "";
                String registertime = userInfo.getRegistertime();
                SPUtil.put(x.app(), "registertime", registertime);
                SPUtil.put(x.app(), "tokenOut", tokentime);
                SPUtil.put(x.app(), "token", token);
            } else {
                SPUtil.put(x.app(), "token", "");
            }
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }
    };

    /**
     * Maps the checked button's position in the group to the fragment list and replaces the
     * container's fragment. Opening the points tab, index 1, marks the points as seen both in the
     * static field and under pointONclick. It then hides the red point after 300 ms and sends the
     * SENDBROADCAST intent.
     */
    private RadioGroup.OnCheckedChangeListener occl = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            int index = group.indexOfChild(group.findViewById(checkedId));
            Fragment fragment = fragments.get(index);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_fragment_container, fragment);
            ft.commit();
            if (index == 1) {
                Intent mintent = new Intent("com.insai.broadcastreceiverregister.SENDBROADCAST");
                Boolean ispointclick = true;
                MainActivity.ispointclick = true;
                SPUtil.put(x.app(), "pointONclick", ispointclick);
                setPointTextHide();
                sendBroadcast(mintent);
            }
        }
    };
    /**
     * Caches a 200 reply under the request path for 60 * 60, the same key getInfo reads, then
     * hands it to getMainInfo. Non-200 replies are neither cached nor shown, and errors are only
     * logged.
     */
    private org.xutils.common.Callback.CommonCallback<String> infoCallBack = new org.xutils.common.Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            ActivityListJson fromJson = new Gson().fromJson(result, ActivityListJson.class);
            int listnum = 0;
            if (fromJson.getCode() == 200) {
                mCache.put("/getactivitylist", result, 60 * 60);
                List<ActivityListInfo> list = fromJson.getData().getWaitlist();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getAid() > listnum) {
                        listnum = list.get(i).getAid();
                    }
                }

                if (ispointclick == true) {
                }
                if (SPUtil.getInt(x.app(), "maxaid", 0) < listnum) {
                }
                getMainInfo(result);
            }
        }

        @Override
        public void onFinished() {
            Log.i("infoActivity", "onFinished");
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            Log.i("infoActivity", "onError");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }
    };
    /**
     * Set by DisConnectedBluetooth so the disconnect it causes is not followed by an automatic
     * reconnect; nothing in this class sets it back to false.
     */
    private boolean isselect = false;

    /**
     * With no peripheral this does nothing and leaves isselect unchanged.
     */
    public void DisConnectedBluetooth() {
        if (peripheral != null) {
            peripheral.disconnect();
            isselect = true;
        }
    }

    /**
     * Non-cancelable login prompt: the positive button opens LoginActivity, and the negative one
     * only closes the dialog.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请登陆");
        builder.setMessage("登陆已过时，请重新登陆~");
        builder.setCancelable(false);
        builder.setPositiveButton("马上去登陆GO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent login = new Intent(x.app(), LoginActivity.class);
                startActivity(login);
            }
        });
        builder.setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Uses the cached activity list when it is present and not blank, skipping the network.
     * Otherwise it posts to /getactivitylist, and infoCallBack caches the reply for later calls.
     */
    public void getInfo() {
        String mainListInfo = mCache.getAsString("/getactivitylist");
        if (mainListInfo == null || mainListInfo.isEmpty() || mainListInfo.trim().equals("")) {
            Map<String, Object> map = new HashMap<String, Object>();
            XUtil.md5Post("/getactivitylist", map, infoCallBack, T.getIMEI());
        } else {
            getMainInfo(mainListInfo);
        }
    }

    /**
     * Finds the highest aid in the wait list, 0 when the list is empty, and decides whether to
     * show the red point. Because && binds tighter than ||, the point shows in two cases: an aid
     * newer than the saved maxaid exists and pointONclick is false, or the list is longer than the
     * saved pointsize. Example: maxaid 5, newest aid 7 and pointONclick false shows it. With
     * pointONclick true, 3 items and pointsize 3, the view is left as it is.
     */
    private void getMainInfo(String result) {
        Log.i("infoActivity", result);
        ActivityListJson fromJson = new Gson().fromJson(result, ActivityListJson.class);
        if (fromJson.getData().getWaitlist() != null) {
            List<ActivityListInfo> list = fromJson.getData().getWaitlist();
            int newaid = 0;
            for (int index = 0; index < list.size(); ++index) {
                if (list.get(index).getAid() > newaid) {
                    newaid = list.get(index).getAid();
                }
            }
            if (fromJson.getCode() == 200) {
                if (SPUtil.getInt(x.app(), "maxaid", 0) < newaid && !SPUtil.getBoolean(x.app(), "pointONclick") || list.size() > SPUtil.getInt(x.app(), "pointsize")) {
                    setPointTextShow();
                }
            } else {
                // A non-200 code saves the list size as pointsize and hides the point.
                SPUtil.put(x.app(), "pointsize", list.size());
                setPointTextHide();
            }
            Log.i("ConfigConstant.MAXAID", "" + SPUtil.getInt(x.app(), "maxaid", 0));
        } else {
            T.toast("网络连接失败");
        }
    }

    /**
     * Writes the single byte 1 with 49 as the second argument, and getCloseBraceletwalkdata writes
     * 0 the same way. Both need a non-null peripheral; this one is sent from the successful bind
     * reply.
     */
    private void getBraceletwalkdata() {
        byte[] value = {0x1};
        peripheral.write(value.length, 49, value);
    }

    private void getCloseBraceletwalkdata() {
        byte[] value = {0x0};
        peripheral.write(value.length, 49, value);
    }

    @Override
    public void updateRssi(String address, int rssi) {

    }

    /**
     * Marks the link up and refreshes the home tab on the handler thread, then sends the bind
     * payload 1000 ms later. The reply to it is handled in onDeviceMessage.
     */
    @Override
    public void onConnectedCallBack(String address) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bluetoothIsconn = true;
                HomeFragment homeFragment = (HomeFragment) fragments.get(0);
                if (homeFragment != null) {
                    homeFragment.setBraceletText();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        superBound();
                    }
                }, 1000);
            }

        });

    }

    /**
     * Clears the bind state at once. On the handler thread it reconnects unless the disconnect
     * came from DisConnectedBluetooth or isbicycle is set. The home tab falls back to the phone
     * count saved under PhoneSteps, and the service notification shows it once the service is
     * connected. StepService is then bound and started again.
     */
    @Override
    public void onDisConnectedCallBack(String address) {
        isbluetoothBind = false;
        SPUtil.put(x.app(), "IsbluetoothConnect", false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (peripheral != null && !isselect && !isbicycle) {
                    peripheral.connect(MainActivity.this);
                }
                HomeFragment homeFragment = (HomeFragment) fragments.get(0);
                if (homeFragment != null) {
                    homeFragment.setBraceletText();
                    int mphone_steps = SPUtil.getInt(x.app(), "PhoneSteps", 0);
                    homeFragment.setTexttvwalk_accumulated(mphone_steps + "");
                    // stepService is assigned only in onServiceConnected, so it is null until then.
                    if (stepService != null) {
                        stepService.UpdateMainNotification(mphone_steps);
                    }
                    setupService();
                }
                MeFragment mefragment = (MeFragment) fragments.get(2);
                if (mefragment != null) {
                    mefragment.setTv_fragment_me_blueconnect();
                }
                if (!isBind) {
                    Intent intent = new Intent(MainActivity.this, StepService.class);
                    isBind = bindService(intent, conn, BIND_AUTO_CREATE);
                    startService(intent);
                }

            }
        });
    }

    @Override
    public void onNotify(String address, int cmd, byte[] value) {
        L.i("main", "onNotify");
    }

    @Override
    public void dyk(String address, byte[] value) {
        L.i("main", "dyk");
    }

    @Override
    public void sendHistory(String address, int cmd, List<byte[]> historyData) {

    }

    /**
     * Handles two frame kinds and ignores any frame shorter than 2 bytes. A frame starting with
     * 0x21 is a reply whose byte 4 is a status looked up in RESPONE_STATE for the log. Status 0
     * marks the bind as done; 9, the not-yet-logged-in status, retries the bind after 1000 ms. A
     * frame of at least 16 bytes whose second byte has 6 in its low four bits carries step data.
     */
    @Override
    public void onDeviceMessage(String address, final byte[] data) {

        if (data == null || data.length < 2) {
            return;
        }
        if (errorCommand == data[0]) {
            if (data.length < 5) {
                return;
            }
            // data[4] is a signed byte, so raw values from 0x80 up become negative and fail the
            // range check, which then logs an empty state text.
            int error = data[4];
            String state = (error >= 0 && error < RESPONE_STATE.length) ? RESPONE_STATE[error] : "";
            L.i("蓝牙错误", "0x" + Integer.toHexString(data[1]) + " 错误指令: 0x" + Integer.toHexString(error) + ":" + state);
            if (error == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a successful bind it marks the bracelet bound, refreshes both tabs
                        // and persists IsbluetoothConnect. It then asks for step data and writes
                        // the clock once per activity instance.
                        isbluetoothBind = true;
                        MeFragment mefragment = (MeFragment) fragments.get(2);
                        if (mefragment != null) {
                            mefragment.setTv_fragment_me_blueconnect();
                        }
                        HomeFragment homeFragment = (HomeFragment) fragments.get(0);
                        if (homeFragment != null) {
                            homeFragment.setBraceletBoundText();
                            if (isBind) {
                                isBind = false;
                            }
                            SPUtil.put(x.app(), "IsbluetoothConnect", true);
                            getBraceletwalkdata();
                            if (!isTimeRefurbish) {
                                writeBraceletTime();
                                isTimeRefurbish = true;
                            }
                        }
                    }
                });
            } else if (error == 0x09) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        superBound();
                    }
                }, 1000);
            }
        } else if (((data[1] & 0xf) == STATE_SPORTS_BACK) && data.length >= 16) {
            SPUtil.put(x.app(), "IsbluetoothConnect", true);
            // Each value takes four bytes, copied from offsets 4, 8 and 12 into a 5-byte buffer
            // whose last byte stays 0, then converted by Utils.bytesToInt2 from offset 0.
            final byte[] Steps = new byte[5];
            final byte[] Calory = new byte[5];
            final byte[] Mile = new byte[5];
            for (int i = 0; i < 4; i++) {
                Steps[i] = data[i + 4];
                Calory[i] = data[i + 8];
                Mile[i] = data[i + 12];
            }
            final int steps = Utils.bytesToInt2(Steps, 0);
            final int calory = Utils.bytesToInt2(Calory, 0);
            final int mile = Utils.bytesToInt2(Mile, 0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HomeFragment homeFragment = (HomeFragment) fragments.get(0);
                    if (homeFragment != null) {
                        // Saved so onServiceConnected and updateUi can show the bracelet total
                        // while the link is up.
                        SPUtil.put(x.app(), "BraceletBluetoothSteps", steps);
                        int phonesteps = SPUtil.getInt(x.app(), "PhoneSteps", 0);

                        if (isBind) {
                            isBind = false;
                        }
                        homeFragment.setTexttvwalk_accumulated(steps + "");
                        if (stepService != null) {
                            stepService.UpdateMainNotification(steps);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onSendImageAndFontsResult(int cmd, int progress, int group) {

    }

    /**
     * Registers the Bluetooth receiver once. The filter lists several actions, but only adapter
     * state changes lead to work in MyReceiver.
     */
    @Override
    protected void onStart() {
        if (!hasRegister) {
            hasRegister = true;
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            registerReceiver(mMyReceiver, filter);
        }
        super.onStart();
    }

    /**
     * On STATE_ON it marks Bluetooth usable and resends the bind after 1000 ms; superBound writes
     * only when a peripheral exists. On STATE_OFF it clears the connection flags, disconnects the
     * peripheral and shows the phone step count.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {//找到设备

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {//搜索完成

            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {//配对请求

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {//绑定状态改变

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as 0, which matches none of the BluetoothAdapter state
                // constants below.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bluetoothIsconn = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                superBound();
                            }
                        }, 1000);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:

                        break;
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothIsconn = false;
                        SPUtil.put(x.app(), "IsbluetoothConnect", false);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                HomeFragment homeFragment = (HomeFragment) fragments.get(0);
                                if (homeFragment != null) {
                                    if (peripheral != null) {
                                        peripheral.disconnect();
                                    }
                                    homeFragment.setBraceletText();
                                    int mphone_steps = SPUtil.getInt(x.app(), "PhoneSteps", 0);
                                    homeFragment.setTexttvwalk_accumulated(mphone_steps + "");
                                }
                            }
                        });
                        break;
                }
            }
        }

    }

    /**
     * Writes a fixed 16-byte payload with 36 as the second argument, and does nothing without a
     * peripheral. The reply comes back as a 0x21 frame in onDeviceMessage. Callers delay this call
     * by 1000 ms after a connect or an adapter change.
     */
    public void superBound() {
        if (peripheral != null) {
            byte[] SUPER_BOUND_DATA = new byte[]{1, 35, 69, 103, -119, -85, -51, -17, -2, -36, -70, -104, 118, 84, 50, 16};
            peripheral.write(SUPER_BOUND_DATA.length, 36, SUPER_BOUND_DATA);
        }
    }

    /**
     * Only called from the successful bind reply in onDeviceMessage, guarded by isTimeRefurbish.
     */
    private void writeBraceletTime() {
        byte[] time = Utils.nowTimeToBytes();
        peripheral.write(time.length, 1, time);
    }

    /**
     * Status texts indexed by byte 4 of a 0x21 reply. Entry 0 means the login succeeded, and entry
     * 9 means login must come first, the status onDeviceMessage retries.
     */
    public static final String[] RESPONE_STATE = {"登录成功", "版本号不正确，此协议只接受1", "长度信息和命令要求不匹配", "类型信息和命令要求不匹配", "命令不存在", "序列号不正常", "设备已经被绑定", "绑定信息和设备内部不匹配，无法删除绑定", "登录信息和设备内部不匹配，无法登录", "还没有登录，先登录先", "指令不支持，很多指令是设备发出去的，并不能接收，参考具体指令介绍", "指针移动失败，一般命令格式不对或者是指针已经移动到最末尾位置", "包数据不完整", "Data 不正确", "Param 不正确", "内存不够", "指令内部返回，不走标准返回模式"};

    /**
     * Creates the preferences helper that conn reads in onServiceConnected, so it must run before
     * the service connects; it then binds the step service.
     */
    private void initData() {
        sp = new SharedPreferencesUtils(this);
        String mileageGoal = (String) sp.getParam("planWalk_QTY", "7000");
        setupService();
    }

    /**
     * 开启计步服务
     */
    private void setupService() {
        // bindService hands the binder to conn, and startService keeps the service running apart
        // from the binding.
        Intent intent = new Intent(this, StepService.class);
        isBind = bindService(intent, conn, BIND_AUTO_CREATE);
        startService(intent);
    }

    /**
     * On connection it keeps the service and shows the bracelet total when the peripheral is
     * connected, otherwise the service's own count, which it also saves. The registered callback
     * repeats that choice on every update. In every branch it passes the phone count to
     * savePhonedata, whichever total is shown.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            stepService = ((StepService.StepBinder) service).getService();
            String mileageGoal = (String) sp.getParam("planWalk_QTY", "7000");
            final HomeFragment homeFragment = (HomeFragment) fragments.get(0);
            if (homeFragment != null) {
                int braceletsteps = SPUtil.getInt(x.app(), "BraceletBluetoothSteps");
                if (peripheral != null && peripheral.isConnected()) {
                    homeFragment.setTexttvwalk_accumulated("" + braceletsteps);
                } else {
                    homeFragment.setTexttvwalk_accumulated(stepService.getStepCount() + "");
                    stepService.savePhonedata(stepService.getStepCount());
                }
            }

            //set step data calback
            stepService.registerCallback(new UpdateUiCallBack() {
                @Override
                public void updateUi(final int stepCount) {
                    String mileageGoal = (String) sp.getParam("planWalk_QTY", "7000");
                    int braceletsteps = SPUtil.getInt(x.app(), "BraceletBluetoothSteps", 0);
                    HomeFragment homeFragment = (HomeFragment) fragments.get(0);
                    if (homeFragment != null) {
                        if (peripheral != null) {
                            if (peripheral.isConnected()) {
                                homeFragment.setTexttvwalk_accumulated("" + braceletsteps);
                                stepService.savePhonedata(stepCount);
                            } else {
                                homeFragment.setTexttvwalk_accumulated("" + stepCount);
                                stepService.savePhonedata(stepCount);
                            }
                        } else {
                            homeFragment.setTexttvwalk_accumulated("" + stepCount);
                            stepService.savePhonedata(stepCount);
                        }
                    }
                    Log.i("stepCount", "" + stepCount);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Runs on every return to the screen, so the activity-list check and the bracelet connect
     * attempt repeat each time; getInfo skips the network while the cached list is still valid.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        getInfo();
        connectBrcelet();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Undoes onStart's registration and drops the BLE link if it is connected.
     */
    @Override
    protected void onDestroy() {
        if (hasRegister) {
            hasRegister = false;
            unregisterReceiver(mMyReceiver);
        }
        if (peripheral != null && peripheral.isConnected()) {
            peripheral.disconnect();
        }
        if (isBind) {
            isBind = false;
        }
        super.onDestroy();
    }

    /**
     * Uses the same name filter as the loop in onCreate; a failure is logged for that device and
     * the loop goes on.
     */
    public void removePairDevice() {
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device.getName() != null && device.getName().indexOf("B2") == 0) {
                    unpairDevice(device);
                }
            }
        }
    }

    /**
     * Reflection call with no arguments. Any exception is caught and its message logged;
     * String.valueOf turns a null message into "null".
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), String.valueOf(e.getMessage()));
        }
    }

    /**
     * 微信支付回调
     */
    public class WXPayCommonCallback implements org.xutils.common.Callback.CommonCallback<String> {

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
        }

        @Override
        public void onFinished() {
        }

        /**
         * Parses the order reply into WXRequest and shows the server message as a toast when the
         * reply has no data. The data object is passed to WXPayManager.sendPayReq, and
         * WXPayManager is initialised in onCreate.
         */
        @Override
        public void onSuccess(String result) {
            Log.i("WXarg", result);
            Gson gson = new Gson();
            WXRequest wxRequest = gson.fromJson(result, WXRequest.class);
            WXRequest.DataBean wxData = wxRequest.getData();
            if (wxData == null) {
                T.toast(wxRequest.getMessage());
            }
            WXPayManager.sendPayReq(wxData);
        }
    }

    /**
     * 微信支付
     */
    public class WXPayOnClickL implements View.OnClickListener {
        private String id;

        /**
         * Keeps the order id to post when the view is clicked.
         */
        public WXPayOnClickL(String id) {
            this.id = id;
        }

        /**
         * Posts the id, the app id and type 1 to /getorderinfo in the map from T.getMap();
         * WXPayCommonCallback handles the reply.
         */
        @Override
        public void onClick(View v) {
            T.toast("pay");
            Map<String, Object> map = T.getMap();
            map.put("id", id);
            map.put("appid", "YOUR_WX_APP_ID");
            map.put("type", 1);
            XUtil.md5Post("/getorderinfo", map, new WXPayCommonCallback(), T.getIMEI());
        }
    }
}
