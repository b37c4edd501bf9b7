/*
 * Runs a saved exercise plan against a Bluetooth bracelet. onCreate loads every SportListDBInfo
 * row as the plan, and onCreateView shows the first action and starts the connection. A bind reply
 * with status 0 enables the start button and starts counting. While counting, each raw motion
 * frame goes through dyk into count, a small state machine that detects one repetition per dip
 * followed by a rise in summed acceleration and scores how long it took. Reaching an action's num
 * hands over to nextMovement. After the last action, insertSportIntegral shows, opens or uploads
 * the average score, and a failed upload shows a retry dialog.
 */
package com.example.insai.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.activity.BlueToothBraceletActivity;
import com.example.insai.activity.PerfactCoinActivity;
import com.example.insai.activity.ShareRandomCoinActivity;
import com.example.insai.activity.ShareScoreActivity;
import com.example.insai.bean.GetHCoinRequestJson;
import com.example.insai.bean.InsertUserInfo;
import com.example.insai.bean.InsertUserJson;
import com.example.insai.ble.central.CallbackContext;
import com.example.insai.ble.central.Peripheral;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.inteface.FragmentBackHandler;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.Utils;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 手环运动：当前计划的动作一个接一个做，次数由手环的原始运动帧（0x71）计，
 * 计数方法同 TestSportActivity（三组 xyz 各除以 113 后按手机加速度的方法判断一次动作）。
 * 做完全部动作后上传成绩（/insertuserintegral），测试模式（extra "test"）不上传。
 */
public class BraceletSportFragment extends Fragment implements View.OnClickListener, CallbackContext, FragmentBackHandler {

    private TextView tv_braceletsport_name;
    private TextView tv_braceletsport_count;
    private TextView tv_braceletsport_perfect;
    private TextView tv_braceletsport_state;
    private Button bt_braceletsport_start;

    /**
     * Set only in connect. It stays null when no valid address was passed, and startCount and
     * stopCount check for that.
     */
    private Peripheral peripheral;
    private String address;
    /**
     * True only when the activity's "test" extra equals "test". In that case the score is shown
     * and nothing is uploaded.
     */
    private boolean isTest = false;
    /**
     * Lets only the first bind-success reply start counting. Cleared on disconnect so that a new
     * bind can start it again.
     */
    private boolean isBound = false;
    /**
     * True between startCount and stopCount. dyk drops frames while it is false.
     */
    private boolean isCounting = false;
    /**
     * Set after the last action and never cleared, so startCount does nothing from then on.
     */
    private boolean isFinished = false;
    private List<SportListDBInfo> sportDbInfos = new ArrayList<SportListDBInfo>();
    /**
     * Holds one entry per finished action, and these entries are sent as the upload list.
     */
    private List<InsertUserInfo> infos = new ArrayList<InsertUserInfo>();
    private int current = 0;
    /**
     * Bound to the main looper. onDestroy removes anything still pending on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 计数（同 TestSportActivity.getBraceletPerfect）
    private float medumValue = 19;
    /**
     * Minimum time in milliseconds between a dip and a rise for it to count as a repetition.
     * showMovement sets it to 1700 for the two names it lists and to 400 for all others.
     */
    private long sensitivityTime = 400;
    /**
     * Target repetition time in milliseconds for the current action, set by showMovement.
     */
    private float standard_value = 2000;
    /**
     * temp1 is the latest sample sum and temp2 is the one before it. count compares them to see
     * falls and rises.
     */
    private float temp1 = 0;
    private float temp2 = 0;
    /**
     * 0 means count is waiting for a falling sample; 1 means it has stored time1 and is waiting
     * for a rise.
     */
    private int shakeState = 0;
    /**
     * Counts rises above 41 within one attempt. The second such rise discards the attempt.
     */
    private int Big_num = 0;
    private long time1;
    private long time2;
    private int shake_count = 0;
    /**
     * partPerfectscore sums the repetition scores of the current action. allPerfectscore sums the
     * per-action averages.
     */
    private int partPerfectscore = 0;
    private int allPerfectscore = 0;
    /**
     * Uptime in milliseconds when the current action last started or resumed. nextMovement uses it
     * for the action's duration.
     */
    private long sportStartTime;
    /**
     * The upload body is kept so that a retry sends the same data again.
     */
    private String json;
    private String token;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        address = bundle.getString("BraceletBluetoothAddress");
        isTest = "test".equals(getActivity().getIntent().getStringExtra("test"));
        token = SPUtil.getString(x.app(), "token");
        // The plan stays empty when findAll returns null or throws DbException, and onCreateView
        // then closes the screen.
        try {
            List<SportListDBInfo> list = ((XutilsApplication) x.app()).getDbManager().findAll(SportListDBInfo.class);
            if (list != null) {
                sportDbInfos = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Nothing in this class clears the flag, so it stays on the window until the activity
        // ends.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.fragment_bracelet_sport, container, false);
        tv_braceletsport_name = (TextView) view.findViewById(R.id.tv_braceletsport_name);
        tv_braceletsport_count = (TextView) view.findViewById(R.id.tv_braceletsport_count);
        tv_braceletsport_perfect = (TextView) view.findViewById(R.id.tv_braceletsport_perfect);
        tv_braceletsport_state = (TextView) view.findViewById(R.id.tv_braceletsport_state);
        bt_braceletsport_start = (Button) view.findViewById(R.id.bt_braceletsport_start);
        bt_braceletsport_start.setOnClickListener(this);
        view.findViewById(R.id.rl_braceletsport_back).setOnClickListener(this);
        // Start stays disabled until onDeviceMessage receives a bind success.
        bt_braceletsport_start.setEnabled(false);
        // An empty plan ends the activity before showMovement runs, because showMovement would
        // fail on get(0).
        if (sportDbInfos.isEmpty()) {
            T.toast("请先选择运动计划");
            getActivity().finish();
            return view;
        }
        showMovement();
        connect();
        return view;
    }

    private void connect() {
        // checkBluetoothAddress accepts only the colon-separated uppercase form. Any other address
        // leaves peripheral null and counting impossible.
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            tv_braceletsport_state.setText("未绑定手环");
            return;
        }
        tv_braceletsport_state.setText("正在连接手环");
        peripheral = Peripheral.getInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), false);
        peripheral.setOnCallbackListent(this);
        // A peripheral that is already connected goes straight to binding. Otherwise
        // onConnectedCallBack starts binding once the connection is made.
        if (peripheral.isConnected()) {
            superBound();
        } else {
            peripheral.connect(getActivity());
        }
    }

    private void showMovement() {
        SportListDBInfo info = sportDbInfos.get(current);
        // With current 0, five actions and the name "01_Squat", this shows "1/5Squat", with no
        // separator between the count and the name.
        tv_braceletsport_name.setText((current + 1) + "/" + sportDbInfos.size() + info.getName().substring(3));
        tv_braceletsport_count.setText("已完成" + shake_count + "/" + info.getNum());
        tv_braceletsport_perfect.setText("完美度得分: 0分");
        // An interval of 0 falls back to 2000 ms, which also keeps perfectscore from dividing by
        // zero.
        standard_value = info.getInterval() == 0 ? 2000 : info.getInterval();
        String name = info.getName().substring(3);
        if (name.equals("体侧运动2") || name.equals("体侧运动1")) {
            sensitivityTime = 1700;
        } else {
            sensitivityTime = 400;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_braceletsport_back:
                onBackPressed();
                break;
            case R.id.bt_braceletsport_start:
                if (isCounting) {
                    stopCount();
                } else {
                    startCount();
                }
                break;
        }
    }

    private void startCount() {
        if (isFinished || peripheral == null || !peripheral.isConnected()) {
            return;
        }
        isCounting = true;
        // Reset on every resume, so an action's recorded duration counts only from the last start
        // or resume.
        sportStartTime = SystemClock.uptimeMillis();
        bt_braceletsport_start.setText("暂停");
        // 开始采集原始运动数据
        peripheral.write_setData(0);
        peripheral.write(1, 0x71, new byte[]{0x01});
        ((BlueToothBraceletActivity) getActivity()).setBraceletsport(true);
    }

    private void stopCount() {
        isCounting = false;
        // Drops a half-detected repetition so that counting starts over after a resume. temp1 and
        // temp2 are kept.
        shakeState = 0;
        bt_braceletsport_start.setText("继续");
        if (peripheral != null && peripheral.isConnected()) {
            peripheral.write_setData(0);
            peripheral.write(1, 0x71, new byte[]{0x00});
        }
    }

    // 深度绑定
    private void superBound() {
        byte[] SUPER_BOUND_DATA = new byte[]{0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef,
                (byte) 0xfe, (byte) 0xdc, (byte) 0xba, (byte) 0x98, 0x76, 0x54, 0x32, 0x10};
        // Sends the fixed 16-byte payload as command 36. The reply in onDeviceMessage decides
        // whether the bind succeeded or is sent again.
        peripheral.write(SUPER_BOUND_DATA.length, 36, SUPER_BOUND_DATA);
    }

    @Override
    public void onConnectedCallBack(String mac) {
        // Binding starts one second after the connect callback. onDestroy cancels the post if it
        // has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                superBound();
            }
        }, 1000);
    }

    @Override
    public void onDisConnectedCallBack(String mac) {
        // The stored flag is cleared before the isAdded check, so it is updated even after the
        // fragment has detached.
        SPUtil.put(x.app(), "IsbluetoothConnect", false);
        isBound = false;
        if (!isAdded()) {
            return;
        }
        if (isCounting) {
            stopCount();
        }
        bt_braceletsport_start.setEnabled(false);
        tv_braceletsport_state.setText("手环已断开");
        T.toast("蓝牙手环已断开连接");
    }

    @Override
    public void onDeviceMessage(String mac, byte[] data) {
        // 0x21：命令的结果，data[4] 为 0 绑定成功，9 需再绑定
        if (data.length < 5 || data[0] != 0x21 || !isAdded()) {
            return;
        }
        // The !isBound check makes only the first success start counting and store the address.
        // Later success replies change nothing.
        if (data[4] == 0 && !isBound) {
            isBound = true;
            SPUtil.put(x.app(), "BraceletBluetoothAddress", address);
            SPUtil.put(x.app(), "isHaveBluetoothAddress", true);
            SPUtil.put(x.app(), "IsbluetoothConnect", true);
            tv_braceletsport_state.setText("手环已连接");
            bt_braceletsport_start.setEnabled(true);
            // A finished plan only re-enables the button and does not restart counting.
            if (!isFinished) {
                T.playNextMusic();
                startCount();
            }
        } else if (data[4] == 9) {
            superBound();
        }
    }

    @Override
    public void dyk(String mac, byte[] value) {
        if (!isCounting || !isAdded()) {
            return;
        }
        // 2 字节头，后面三组 xyz 各 6 字节
        for (int i = 0; i < 3 && isCounting; i++) {
            byte[] sample = new byte[6];
            System.arraycopy(value, 2 + i * 6, sample, 0, 6);
            int[] xyz = Utils.testtoint(sample);
            count(xyz[0] / 113f, xyz[1] / 113f, xyz[2] / 113f);
        }
    }

    /**
     * A sample at or below medumValue still shifts temp1 and temp2 but changes no state. Example:
     * sums 25, then 22 at t=0, then 30 at t=600 ms with sensitivityTime 400. The fall to 22 stores
     * time1 and sets shakeState to 1. The rise to 30 gives 600 ms, which is above 400, so it
     * counts one repetition timed at 600 ms. A rise that comes sooner than sensitivityTime leaves
     * shakeState at 1 and keeps waiting for a later rise.
     */
    private void count(float x, float y, float z) {
        temp2 = temp1;
        temp1 = Math.abs(x) + Math.abs(y) + Math.abs(z);
        if (temp1 <= medumValue) {
            return;
        }
        if (shakeState == 0 && temp1 < temp2) {
            time1 = SystemClock.uptimeMillis();
            shakeState = 1;
        }
        if (shakeState == 1 && temp1 > temp2) {
            time2 = SystemClock.uptimeMillis();
            if (temp1 > 41) {
                Big_num++;
                if (Big_num > 1) {
                    shakeState = 0;
                    Big_num = 0;
                    return;
                }
            }
            // A rise more than 4000 ms after the dip abandons the attempt without counting it.
            if (time2 - time1 > 4000) {
                shakeState = 0;
            } else if (time2 - time1 > sensitivityTime) {
                shakeState = 0;
                Big_num = 0;
                shake_count++;
                // Each counted repetition also plays a voice clip from inside perfectscore.
                int perfectscore = perfectscore(time2 - time1, standard_value);
                partPerfectscore += perfectscore;
                tv_braceletsport_perfect.setText("完美度得分: " + perfectscore + "分");
                SportListDBInfo info = sportDbInfos.get(current);
                tv_braceletsport_count.setText("已完成" + shake_count + "/" + info.getNum());
                // Uses >=, so an action with num 0 or 1 moves on at its first repetition.
                if (shake_count >= info.getNum()) {
                    nextMovement();
                }
            }
        }
    }

    /**
     * 与标准间隔相差 10% 内 100 分，110% 内 110 减误差百分数，最低 10 分；并播报评价
     */
    private int perfectscore(float measured_value, float standard_value) {
        // Example: with standard 2000 and measured 2300, the error is 15%, so the score is 100 -
        // 15 + 10 = 95 and voice 4 plays R.raw.four.
        float delt_error = Math.abs(measured_value - standard_value) / standard_value * 100;
        int score = 10;
        int voice = 1;
        if (delt_error <= 10) {
            score = 100;
            voice = 5;
        } else if (delt_error < 110) {
            score = (int) (100 - delt_error + 10);
            voice = delt_error <= 20 ? 4 : delt_error <= 30 ? 3 : delt_error <= 50 ? 2 : 1;
        }
        // voice runs from 1 to 5 and indexes this array from 0, so voice 5 plays R.raw.five.
        int[] music = {R.raw.one, R.raw.two, R.raw.three, R.raw.four, R.raw.five};
        T.playMp3(music[voice - 1]);
        return score;
    }

    private void nextMovement() {
        SportListDBInfo info = sportDbInfos.get(current);
        // shake_count is at least 1 here because count increments it just before calling. Scores
        // of 100, 90 and 80 average to 90 by integer division.
        int perfect = partPerfectscore / shake_count;
        InsertUserInfo userInfo = new InsertUserInfo();
        userInfo.setMid(info.getId());
        userInfo.setPerfect(perfect);
        userInfo.setLongtime((int) ((SystemClock.uptimeMillis() - sportStartTime) / 1000));
        infos.add(userInfo);
        allPerfectscore += perfect;
        shake_count = 0;
        partPerfectscore = 0;
        shakeState = 0;
        sportStartTime = SystemClock.uptimeMillis();
        // Advances to the next action while one remains. The last action stops counting and
        // finishes the session.
        if (current < sportDbInfos.size() - 1) {
            current++;
            showMovement();
            T.playNextMusic();
        } else {
            stopCount();
            isFinished = true;
            bt_braceletsport_start.setEnabled(false);
            tv_braceletsport_count.setText("已完成");
            ((BlueToothBraceletActivity) getActivity()).setBraceletSportcomplete(true);
            T.playMp3(R.raw.end);
            // Passes the integer average of the per-action averages. infos cannot be empty because
            // an entry was just added.
            insertSportIntegral(allPerfectscore / infos.size());
        }
    }

    /**
     * 测试模式只显示得分；有登录并在 8:00-18:00 内上传成绩，其余打开得分页
     */
    private void insertSportIntegral(int perfect) {
        // Both keys are written before any branch, so test mode and skipped uploads store the
        // score too.
        SPUtil.put(x.app(), "oneperfectscore", perfect);
        SPUtil.put(x.app(), "fperfectscore", perfect);
        if (isTest) {
            Intent intent = new Intent(getActivity(), PerfactCoinActivity.class);
            intent.putExtra("perfectscore", perfect);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // An empty token, or an hour outside 8 to 17, skips the upload and opens the plain score
        // page.
        if (token == null || "".equals(token) || hour < 8 || hour >= 18) {
            openScore(null);
            return;
        }
        InsertUserJson insertUserJson = new InsertUserJson();
        insertUserJson.setToken(token);
        insertUserJson.setType(1);
        // The integral is 40% of the score, rounded; a score of 95 gives 38.
        insertUserJson.setIntegral(Math.round(perfect * 0.4f));
        insertUserJson.setId(SPUtil.getInt(x.app(), "msid"));
        insertUserJson.setPerfect(perfect);
        insertUserJson.setList(infos);
        json = new Gson().toJson(insertUserJson);
        upload();
    }

    private void upload() {
        // Every call posts the stored json, so a retry resends exactly the same body.
        XUtil.md5IntegralPost("/insertuserintegral", new HashMap<String, Object>(), mCallBack, T.getIMEI(), json);
    }

    private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            Log.i("jfstring", result);
            GetHCoinRequestJson reply = new Gson().fromJson(result, GetHCoinRequestJson.class);
            // Code 200 is a success, 1014 opens the score page without a coin, and any other code
            // offers a retry.
            if (reply.getCode() == 200) {
                CleanCache.cleanSportCache();
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                // Before noon sign is 1, and from noon on it is 2. total_jd becomes 2 only for an
                // afternoon upload when the stored date matches today, the stored sign is 1 and
                // total_jd is nonzero. Every other case stores 1.
                int sign = hour < 12 ? 1 : 2;
                // Calendar.MONTH counts from zero. The string is only compared with the one stored
                // by this same code, so the two formats just need to match.
                String date = c.get(Calendar.MONTH) + "/" + c.get(Calendar.DAY_OF_MONTH);
                if (sign == 1 || SPUtil.getInt(x.app(), "total_jd") == 0 || SPUtil.getInt(x.app(), "stopAppSign") != 1
                        || !date.equals(SPUtil.getString(x.app(), "stopAppDate"))) {
                    SPUtil.put(x.app(), "total_jd", 1);
                } else {
                    SPUtil.put(x.app(), "total_jd", 2);
                }
                SPUtil.put(x.app(), "stopAppDate", date);
                SPUtil.put(x.app(), "stopAppSign", sign);
                int hCoin = reply.getData().getHcoin();
                // A coin count of 0 opens the score page instead of the coin page.
                openScore(hCoin != 0 ? "" + hCoin : null);
            } else if (reply.getCode() == 1014) {
                openScore(null);
            } else {
                showRetryDialog();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            showRetryDialog();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    };

    /**
     * 得了H币打开H币分享页，否则打开得分页
     */
    private void openScore(String hCoin) {
        // The callback can arrive after the fragment has detached. With no activity there is
        // nothing to open, so it returns.
        if (getActivity() == null) {
            return;
        }
        Intent intent;
        if (hCoin != null) {
            intent = new Intent(getActivity(), ShareRandomCoinActivity.class);
            intent.putExtra("hCoin", hCoin);
        } else {
            intent = new Intent(getActivity(), ShareScoreActivity.class);
        }
        startActivity(intent);
        getActivity().finish();
    }

    private void showRetryDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("积分未上传成功，需要重新上传吗？");
        // Not cancelable, so the user has to either retry or leave the screen.
        builder.setCancelable(false);
        builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                upload();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("确定退出运动吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending superBound so it cannot run after destruction. A running count is
        // stopped so the bracelet gets the stop command.
        handler.removeCallbacksAndMessages(null);
        if (isCounting) {
            stopCount();
        }
        T.stopMp3();
    }

    /**
     * This screen uses none of the remaining CallbackContext methods, so they are left empty.
     */
    @Override
    public void sendHistory(String mac, int allpack, List<byte[]> list) {
    }

    @Override
    public void updateRssi(String mac, int rssi) {
    }

    @Override
    public void onSendImageAndFontsResult(int code, int process, int all) {
    }

    @Override
    public void onNotify(String mac, int event, byte[] data) {
    }
}
