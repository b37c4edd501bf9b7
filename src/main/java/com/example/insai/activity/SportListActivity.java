/*
 * Lists the exercises of one set, whose id arrives as the "id" extra, and manages their video
 * files and the user's active plan. The rows come from "/GetMovementlist" when a network is
 * present, or otherwise from AllSportListDBInfo rows cached under that id; a code-200 response
 * rewrites that cache. Whether a row counts as downloaded depends only on a file under the
 * external "game9666" directory named after the last segment of its gif URL. Per-row and batch
 * downloads report back through mhandler and the adapter. The text of add_plan acts as the
 * screen's state ("全部下载", "添加计划", "开始运动"), and the activity also drives a bracelet Peripheral
 * through the CallbackContext callbacks.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.bean.SportInfo;
import com.example.insai.bean.SportJsonInfo;
import com.example.insai.ble.central.CallbackContext;
import com.example.insai.ble.central.L;
import com.example.insai.ble.central.Peripheral;
import com.example.insai.db.info.AllSportListDBInfo;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.inteface.MyProgressCallBack;
import com.example.insai.inteface.MyProgressCallBackForSport;
import com.example.insai.ui.AnimDownloadProgressButton;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.ACache;
import com.example.insai.utils.DownloadSportList;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Implements CallbackContext so the bracelet Peripheral can report connection, notification and
 * device messages back here. Only connect, disconnect and device-message callbacks have bodies.
 */
public class SportListActivity extends Activity implements CallbackContext {

    /**
     * Message code sent on each batch-download progress step; the handler scrolls to
     * scrollPosition and redraws the rows.
     */
    private static final int FLAG_REFRESH_ADAPTER = 1001;
    /**
     * Static, so it is shared by every instance of the activity; the batch listener writes it and
     * the handler reads it on the next refresh.
     */
    private static int scrollPosition = 0;
    /**
     * Message code sent when the batch download ends, or at once when "全部下载" finds every file
     * already present.
     */
    private static final int FLAG_DOEWN_Complete = 1005;

    /**
     * Backing list of the adapter. A successful response replaces it with a new list rather than
     * filling it, so click handlers read the field at click time.
     */
    private List<SportInfo> sportinfos = new ArrayList<SportInfo>();
    private ListView lv_sportList;
    private TextView add_plan;
    private ACache aCache;
    private TextView tv_title;
    private TextView textView;
    private RelativeLayout rl_back;
    private DbManager db;
    private int isDownload = 0;
    /**
     * Set id from the intent. It keys the cached rows (keyPlace), is sent as "msid", and is
     * compared with sportId to tell whether this set is the active plan.
     */
    private Integer getid;
    /**
     * The saved plan, or, when none is saved, rows built in memory from the current set by
     * getSportListDbinfo; handed as a parcelable list to the training screens.
     */
    ArrayList<SportListDBInfo> sportDbInfos = new ArrayList<SportListDBInfo>();
    /**
     * Id of the set last added as plan, read from SPUtil in onCreate; getid equal to it means this
     * screen shows the active plan.
     */
    private int sportId;
    private LinearLayout linlayout_sportlist_sport;
    private TextView sportlist_testsport;
    private View inflate;
    private RelativeLayout rl_footer;
    private RelativeLayout rl_sportlist_explain;
    private LoadingDialog dialog;
    private String webViewUrl;
    private TextView tv_sportlist_head;
    private String sportname;
    private TextView sportlist_formalsport;
    private boolean isHavebluetoothaddress = false;
    private BluetoothDevice mBluetoothDevice;
    private Button bt_all_loads;
    /**
     * Set only in connectBrcelet when an address is stored; each use checks it for null first.
     */
    public Peripheral peripheral;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Created on the main thread, so messages sent from download callbacks are handled on the UI
     * thread where views may be touched.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg != null) {
                if (msg.what == FLAG_REFRESH_ADAPTER) {
                    if (mAdapter == null) {
                        return;
                    }
                    lv_sportList.setSelection(scrollPosition);
                    mAdapter.notifyDataSetChanged();
                }
                // Two completion branches: IsUpdata, set when showDialog3 deleted videos, restores
                // the "更新视频" state with the start panel shown. Otherwise the user is offered
                // "确定选择"/"添加计划". Both branches remove leftover "mp4cache" files.
                if (msg.what == FLAG_DOEWN_Complete) {
                    if (IsUpdata) {
                        sportlist_formalsport.setText("更新视频");
                        add_plan.setVisibility(View.GONE);
                        linlayout_sportlist_sport.setVisibility(View.VISIBLE);
                        add_plan.setEnabled(true);
                        T.toast("已下载完毕");

                        // Reset so a later batch that follows no deletion takes the plain branch.
                        IsUpdata = false;
                        deletecache(Environment.getExternalStorageDirectory() + "/game9666/");
                    } else {
                        sportlist_formalsport.setText("确定选择");
                        add_plan.setText("添加计划");
                        add_plan.setEnabled(true);
                        T.toast("已下载完毕");

                        deletecache(Environment.getExternalStorageDirectory() + "/game9666/");
                        IsUpdata = false;
                    }
                }
            }
        }
    };
    /**
     * Position of the last clicked row, read back from the button's tag.
     */
    private Integer index;
    /**
     * Keeps the receiver registered at most once across repeated onStart calls and pairs
     * registration with the unregister in onDestroy.
     */
    private boolean hasRegister = false;
    private MyReceiver mMyReceiver = new MyReceiver();
    /**
     * The "video" extra. When nonzero, the row buttons open TestVideoViewActivity; it is also
     * stored as isvideo on saved rows and as "Isvideo" in SPUtil.
     */
    private int videovalue;
    /**
     * Handles the "/InsertUserMovementStore" reply. On success it drops three cached responses so
     * they are fetched again, records this set as the active plan in SPUtil and switches the
     * labels to the started state. Errors and cancellation leave the UI as it was, while the plan
     * rows are already saved in the database.
     */
    private org.xutils.common.Callback.CommonCallback<String> pCallBack = new org.xutils.common.Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            Log.i("result", result);
            T.toast("添加成功");
            aCache.remove("/GetSportList");
            aCache.remove("/getuseractivitylist");
            aCache.remove("/getnoticelist");
            SPUtil.put(x.app(), "sportId", getid.intValue());
            SPUtil.put(x.app(), "sportname", sportname);
            SPUtil.put(x.app(), "msid", getid);
            linlayout_sportlist_sport.setVisibility(View.VISIBLE);
            sportlist_formalsport.setText("更新视频");
            add_plan.setText("开始运动");

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {

        }
    };
    private ImageView imgview_head;
    /**
     * Progress callback for files fetched by bt_all_loads for rows outside the visible range.
     */
    MyProgressCallBack myProgressCallBack = new MyProgressCallBack() {
        @Override
        public void onSuccess(final File result) {
            super.onSuccess(result);
        }

        @Override
        public void onFinished() {
            // Each finished file schedules this check 500 ms later. Labels change only once isHave
            // sees every file, so with several downloads only the last one to land switches the
            // state.
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mAdapter.notifyDataSetChanged();

                    if (isHave(sportinfos)) {
                        // getid is unboxed here, so the two ids compare by value.
                        if (getid==sportId) {
                            linlayout_sportlist_sport.setVisibility(View.VISIBLE);
                            sportlist_formalsport.setText("更新视频");
                            add_plan.setText("开始运动");
                            add_plan.setEnabled(true);
                        }else {
                            sportlist_formalsport.setText("确定选择");
                            add_plan.setText("添加计划");
                            add_plan.setEnabled(true);
                            T.toast("已全部下载完毕");
                        }

                    }
                }
            }, 500);
        }
    };

    /**
     * True after showDialog3 deleted at least one video; the completion handler reads it and then
     * clears it.
     */
    private boolean IsUpdata = false;
    /**
     * Handles the "/GetMovementlist" reply. Only code 200 changes anything; any other code keeps
     * the current rows.
     */
    private org.xutils.common.Callback.CommonCallback<String> mCallBack = new org.xutils.common.Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            Log.i("infos", result);
            add_plan.setEnabled(true);
            SportJsonInfo info = new Gson().fromJson(result, SportJsonInfo.class);

            if (info.getCode() == 200) {
                sportinfos = info.getSportDataInfo().getSportresult();
                mAdapter.notifyDataSetChanged();

                try {
                    // Refreshes the offline cache first. A DbException here skips the header image
                    // and every label update below it.
                    addSportListDb();
                    add_plan.setClickable(true);
                    Picasso.with(SportListActivity.this).load(sportinfos.get(0).getPng()).into(imgview_head);
                    if (isHave(sportinfos)) {
                        // Start state needs both this set to be the active plan and a non-empty
                        // saved plan. With every file present otherwise the user is asked to
                        // choose, and with any file missing the button offers "全部下载".
                        if (getid == sportId && !sportDbInfos.isEmpty()) {

                            linlayout_sportlist_sport.setVisibility(View.VISIBLE);
                            sportlist_formalsport.setText("更新视频");
                            add_plan.setText("开始运动");
                            add_plan.setEnabled(true);

                        } else {
                            sportlist_formalsport.setText("确定选择");
                            add_plan.setText("添加计划");
                            add_plan.setEnabled(true);

                        }
                    } else {

                        add_plan.setText("全部下载");
                        add_plan.setEnabled(true);
                    }
                    try {
                        // With no saved plan, a plan list is built in memory from this set so the
                        // training screens still receive one.
                        if (sportDbInfos.size() <= 0 || sportDbInfos.isEmpty()) {
                            getSportListDbinfo(sportinfos, sportDbInfos);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // Each outcome closes the loading dialog; the 4000 ms timer from onCreate closes it as
            // well.
            dialog.close();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            dialog.close();

        }

        @Override
        public void onFinished() {
            dialog.close();
        }
    };
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null list reads as zero rows.
            return sportinfos == null ? 0 : sportinfos.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return sportinfos == null ? null : sportinfos.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The ViewHolder tags the view in its own constructor, which is what lets recycled
            // views return it here.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_sport_list, null);
                viewHolder = new ViewHolder(convertView);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            SportInfo info = sportinfos.get(position);
            if (info == null) {
                return null;
            }
            // checkSport also changes screen state: a missing file hides the start panel and sets
            // add_plan to "全部下载", so drawing a row can switch the button label.
            if (checkSport(info)) {
                info.setBt_text("训练");
            } else {
                Log.i("checkSport", "" + checkSport(info));
                info.setBt_text("立即下载");
            }

            // Drops the first three characters of the name, e.g. "01.Stretch" is shown as
            // "Stretch".
            viewHolder.tv_sport_name.setText(info.getName().substring(3));
            viewHolder.tv_sport_cs.setText("训练:" + info.getNum() + "次");
            viewHolder.tv_buwei.setText("锻炼部位：" + info.getPlace());
            Picasso.with(getApplicationContext()).load(info.getPng()).into(viewHolder.iv_sport);

            // The position is stored on the button so the listener can find its row after the view
            // is recycled.
            viewHolder.bt_download.setTag(position);
            viewHolder.bt_download.setButtonRadius(T.dip2px(8));
            // Resets the button's state, because a recycled button may still hold another row's
            // state.
            viewHolder.bt_download.setState(0);
            // During a batch download the label shows progress, e.g. progress 40 gives "下载中40%",
            // and the listener is removed so the row cannot be clicked.
            if (!info.isBatchDownload()) {
                viewHolder.bt_download.setCurrentText(info.getBt_text());
            } else {
                viewHolder.bt_download.setCurrentText("下载中" + info.getDownloadProgress() + "%");
            }
            viewHolder.bt_download.setProgress(info.getDownloadProgress());
            if (!info.isBatchDownload()) {
                viewHolder.bt_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        index = (Integer) v.getTag();

                        SportInfo sportInfo = sportinfos.get(index);
                        AnimDownloadProgressButton download = (AnimDownloadProgressButton) v;
                        // The label decides the action: "训练" means the file is on disk, and any
                        // other label starts a download.
                        if ("训练".equals(download.getCurrentText())) {

                            // A nonzero video extra plays the video; otherwise TestSportActivity
                            // gets the row, set id, position and plan list.
                            if (videovalue != 0) {
                                Intent intent = new Intent(getApplicationContext(), TestVideoViewActivity.class);
                                intent.putExtra("sportInfo", sportInfo);

                                startActivity(intent);

                            } else {
                                T.toast("开始训练啦");
                                Intent intent = new Intent(getApplicationContext(), TestSportActivity.class);
                                intent.putExtra("sportInfo", sportInfo);
                                intent.putExtra("testid", getid);
                                intent.putExtra("index", index);

                                intent.putParcelableArrayListExtra("sportDbInfos", sportDbInfos);
                                // With the bracelet flagged as connected and an address stored,
                                // the address is passed and the screen starts directly. With no
                                // address it starts for a result, using the stored sportId as
                                // request code.
                                if (SPUtil.getBoolean(x.app(), "IsbluetoothConnect", false)) {
                                    String Bluetoothaddress = SPUtil.getString(x.app(), "BraceletBluetoothAddress");

                                    if (Bluetoothaddress != null && Bluetoothaddress.length() > 0 && !Bluetoothaddress.equals("")) {

                                        boolean ishaveaddress = SPUtil.getBoolean(x.app(), "isHaveBluetoothAddress", false);
                                        intent.putExtra("isHaveBluetoothAddress", ishaveaddress);
                                        intent.putExtra("BraceletBluetoothAddress", Bluetoothaddress);
                                        startActivity(intent);
                                    } else {
                                        intent.putExtra("isHaveBluetoothAddress", false);
                                        startActivityForResult(intent, SPUtil.getInt(x.app(), "sportId"));
                                    }
                                } else {
                                    startActivity(intent);
                                }
                            }
                        } else {
                            String url = sportInfo.getGif();

                            // Downloads just this row's file; the callback gets the button, list,
                            // index, adapter and handler so it can update the row.
                            new XUtil().downloading(url, new MyProgressCallBackForSport(download, db, sportinfos, index, mAdapter, mhandler));
                        }
                    }
                });

            } else {
                viewHolder.bt_download.setOnClickListener(null);
            }
            return convertView;
        }


    };
    /**
     * Result of the last completeness check: 1 when every file is present, 2 when at least one is
     * missing.
     */
    private int key = 1;
    /**
     * Row click handler that routes by getid != 16 and the row's own isvideo instead of
     * videovalue. When an address is stored it passes isHaveBluetoothAddress as true.
     */
    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            index = (Integer) v.getTag();

            SportInfo sportInfo = sportinfos.get(index);
            AnimDownloadProgressButton download = (AnimDownloadProgressButton) v;
            if ("训练".equals(download.getCurrentText())) {
                if (getid != 16 && sportInfo.getIsvideo() == 0) {
                    T.toast("开始训练啦");
                    Intent intent = new Intent(getApplicationContext(), TestSportActivity.class);
                    intent.putExtra("sportInfo", sportInfo);
                    intent.putExtra("testid", getid);
                    intent.putExtra("index", index);

                    intent.putParcelableArrayListExtra("sportDbInfos", sportDbInfos);

                    if (SPUtil.getBoolean(x.app(), "IsbluetoothConnect", false)) {
                        String Bluetoothaddress = SPUtil.getString(x.app(), "BraceletBluetoothAddress");

                        if (Bluetoothaddress != null && Bluetoothaddress.length() > 0 && !Bluetoothaddress.equals("")) {

                            SPUtil.getBoolean(x.app(), "isHaveBluetoothAddress", false);
                            intent.putExtra("isHaveBluetoothAddress", true);
                            intent.putExtra("BraceletBluetoothAddress", Bluetoothaddress);
                            startActivity(intent);
                        } else {
                            intent.putExtra("isHaveBluetoothAddress", false);
                            startActivityForResult(intent, SPUtil.getInt(x.app(), "sportId"));
                        }
                    } else {
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), TestVideoViewActivity.class);
                    intent.putExtra("sportInfo", sportInfo);

                    startActivity(intent);
                }


            } else {
                String url = sportInfo.getGif();

                new XUtil().downloading(url, new MyProgressCallBackForSport(download, db, sportinfos, index, mAdapter, mhandler));
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sprotlist);
        aCache = ACache.get(this);
        db = ((XutilsApplication) x.app()).getDbManager();
        tv_title = (TextView) findViewById(R.id.tv_rank_title);
        rl_sportlist_explain = (RelativeLayout) findViewById(R.id.rl_sportlist_explain);
        tv_sportlist_head = (TextView) findViewById(R.id.tv_sportlist_head);
        // Extras are read as Serializable and cast. "id" and "video" are unboxed, and "webViewUrl"
        // is used later by the explain button.
        getid = (Integer) getIntent().getSerializableExtra("id");
        sportId = SPUtil.getInt(x.app(), "sportId");
        webViewUrl = (String) getIntent().getSerializableExtra("webViewUrl");
        sportname = (String) getIntent().getSerializableExtra("SportName");
        videovalue = (Integer) getIntent().getSerializableExtra("video");
        try {
            // The saved plan (SportListDBInfo) is loaded up front. The response callback uses it
            // to decide whether this set is already the active plan. Before any plan was saved
            // findAll gives null, and the empty list stays.
            List<SportListDBInfo> saved = db.selector(SportListDBInfo.class).findAll();
            if (saved != null) {
                sportDbInfos = (ArrayList<SportListDBInfo>) saved;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        tv_sportlist_head.setText(sportname);
        // Online, the request callbacks close this dialog. Offline nothing else closes it, so it
        // stays up for the full 4000 ms.
        dialog = new LoadingDialog(this, "加载中...");
        dialog.show();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.close();
            }
        }, 4000);
        // add_plan must be found before init() attaches its listener.
        add_plan = (TextView) findViewById(R.id.bt_add_plan);
        linlayout_sportlist_sport = (LinearLayout) findViewById(R.id.linlayout_sportlist_sport);
        sportlist_testsport = (TextView) findViewById(R.id.sportlist_testsport);
        sportlist_formalsport = (TextView) findViewById(R.id.sportlist_formalsport);

        // Goes to BlueToothBraceletActivity through goToSport when getid != 16 and the stored
        // "Isvideo" is 0, otherwise to VideoViewActivity.
        sportlist_testsport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getid != 16 && SPUtil.getInt(x.app(), "Isvideo") == 0) {
                    Intent intent = new Intent(x.app(), BlueToothBraceletActivity.class);
                    intent.putExtra("test", "test");
                    try {
                        // Reloads the saved plan because it may have been replaced since onCreate.
                        sportDbInfos = (ArrayList) db.selector(SportListDBInfo.class).findAll();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    intent.putParcelableArrayListExtra("sportDbInfos", sportDbInfos);
                    goToSport(intent);
                } else {
                    Intent intent = new Intent(x.app(), VideoViewActivity.class);
                    intent.putExtra("test", "test");


                    startActivity(intent);
                }

            }

        });
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Kept for connectBrcelet, which runs in onResume after this point.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // "更新视频" asks before deleting the videos. Any other text adds the plan the same way as
        // add_plan's "添加计划" path, except that every saved row takes videovalue as its isvideo.
        sportlist_formalsport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sportlist_formalsport.getText().equals("更新视频")) {
                    showDialog3();

                } else {
                    key = 1;
                    // Any missing file sets key to 2, e.g. three rows with the second missing end
                    // with key 2.
                    for (int i = 0; i < sportinfos.size(); i++) {


                        if (checkSport(sportinfos.get(i)) == false) {
                            key = 2;
                        }
                    }
                    Log.i("keyValue", "" + key);
                    if (key == 1) {

                        try {
                            // The whole table is cleared first, so only one saved plan exists at a
                            // time.
                            db.delete(SportListDBInfo.class);
                            for (SportInfo sportInfo : sportinfos) {
                                SportListDBInfo sportDbInfo = new SportListDBInfo();
                                sportDbInfo.setId(sportInfo.getId());
                                sportDbInfo.setName(sportInfo.getName());
                                sportDbInfo.setGif(sportInfo.getGif());
                                sportDbInfo.setInterval(sportInfo.getInterval());
                                sportDbInfo.setNum(sportInfo.getNum());
                                sportDbInfo.setPlace(sportInfo.getPlace());
                                sportDbInfo.setPng(sportInfo.getPng());
                                sportDbInfo.setProfiles(sportInfo.getProfiles());
                                sportDbInfo.setType(sportInfo.getType());
                                sportDbInfo.setIsvideo(videovalue);
                                SPUtil.put(x.app(), "Isvideo", videovalue);
                                db.save(sportDbInfo);
                            }
                            SPUtil.put(x.app(), "currentPage", 0);
                            SPUtil.put(x.app(), "sportId", getid.intValue());
                            SPUtil.put(x.app(), "sportname", sportname);
                            String token = SPUtil.getString(x.app(), "token");
                            // With a login token the server call follows and pCallBack updates the
                            // labels on success. Without a token the labels switch at once.
                            if (token != null && !token.equals("")) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("msid", "" + String.valueOf(getid));

                                XUtil.md5Post("/InsertUserMovementStore", map, pCallBack, T.getIMEI());
                            } else {

                                T.toast("添加成功");
                                add_plan.setText("开始运动");
                                add_plan.setEnabled(true);
                                linlayout_sportlist_sport.setVisibility(View.VISIBLE);
                                sportlist_formalsport.setText("更新视频");
                            }
                            Intent intent = new Intent();
                            // Result code 100 is set in both token cases, once the rows are saved.
                            SportListActivity.this.setResult(100, intent);

                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {

                        T.toast("下载所有动作才能添加哦~");
                        add_plan.setText("全部下载");

                    }
                }
            }
        });

        // init() needs the views found above and attaches the adapter before any rows arrive.
        init();
        setStatusBar();

        // Online, add_plan stays disabled until the reply enables it. Offline, the cached rows are
        // loaded synchronously.
        if (T.hasNetwork()) {
            add_plan.setEnabled(false);
            requestActionList();
        } else {
            initAllSportLibDBInfo();
        }

        // Online, the list is still empty here because the reply arrives later. Offline, it checks
        // the labels stored in the cached rows.
        for (int i = 0; i < sportinfos.size(); i++) {
            if (sportinfos.get(i).getBt_text().equals("立即下载")) {
                key = 2;
                add_plan.setText("全部下载");
            }
        }

        // The online path uses this view only in mCallBack, which runs after onCreate returns.
        imgview_head = (ImageView) findViewById(R.id.imgview_sportlist_head);

    }

    /**
     * Keeps cached rows whose keyPlace equals getid as a string, e.g. getid 7 matches "7", and
     * rebuilds SportInfo objects from them.
     */
    private void initAllSportLibDBInfo() {
        sportinfos.clear();
        try {
            List<AllSportListDBInfo> sportListInfo = db.findAll(AllSportListDBInfo.class);
            if (sportListInfo != null) {
                for (AllSportListDBInfo sportInfo : sportListInfo) {
                    if (sportInfo.getKeyPlace().equals(getid.toString())) {
                        SportInfo sportinfo = new SportInfo(sportInfo.getId(), sportInfo.getName(), sportInfo.getType(), sportInfo.getInterval()
                                , sportInfo.getNum(), sportInfo.getPng(), sportInfo.getGif(), sportInfo.getPlace(), sportInfo.getProfiles(),
                                sportInfo.getBt_text(), sportInfo.getIsvideo());
                        sportinfos.add(sportinfo);
                    }
                }
                try {
                    if (sportDbInfos.size() <= 0 || sportDbInfos.isEmpty()) {
                        getSportListDbinfo(sportinfos, sportDbInfos);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Offline, the start state appears only for the active plan with every file
                // present; otherwise the labels stay as checkSport left them.
                if (getid==sportId) {
                    if (isHave(sportinfos)) {
                        linlayout_sportlist_sport.setVisibility(View.VISIBLE);
                        sportlist_formalsport.setText("更新视频");
                        add_plan.setText("开始运动");
                        add_plan.setEnabled(true);
                    }
                }


                // Posted rather than run inline because imgview_head is assigned at the end of
                // onCreate, after this method returns. The posted load runs once onCreate has
                // finished. It shows item 0, so a set without cached rows keeps the empty header.
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!sportinfos.isEmpty()) {
                            Picasso.with(SportListActivity.this).load(sportinfos.get(0).getPng()).into(imgview_head);
                        }
                    }
                });
                mAdapter.notifyDataSetChanged();
            }
        } catch (
                DbException e
                )

        {
            e.printStackTrace();
        }
    }

    private void requestActionList() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The id goes as a string, and the reply is handled by mCallBack.
        map.put("id", "" + getid);
        XUtil.md5Post("/GetMovementlist", map, mCallBack, T.getIMEI());
    }

    private void init() {

        // The footer comes from a separate layout and is added to the list below.
        inflate = LayoutInflater.from(this).inflate(R.layout.footer_sportlist, null);
        rl_footer = (RelativeLayout) inflate.findViewById(R.id.rl_footer);
        lv_sportList = (ListView) findViewById(R.id.lv_sportlist);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SportListActivity.this.finish();
            }
        });
        bt_all_loads = (Button) findViewById(R.id.tv_all_loads);
        lv_sportList.setDivider(null);
        // Added before setAdapter, which older ListView versions require for footers.
        lv_sportList.addFooterView(rl_footer);
        lv_sportList.setAdapter(mAdapter);
        lv_sportList.setOnItemClickListener(oicl);
        // Acts on the button's current text. "开始运动" opens the sport screen and closes this one,
        // "添加计划" saves the plan once all files exist, and "全部下载" starts the batch download.
        add_plan.setOnClickListener(new View.OnClickListener() {
            private boolean video = false;
            long count = 0;

            @Override
            public void onClick(View v) {
                if (add_plan.getText().equals("开始运动")) {
                    // Picks the screen by the "Isvideo" value stored when the plan was added, not
                    // by this screen's extra.
                    if (getid != 16 && SPUtil.getInt(x.app(), "Isvideo") == 0) {
                        Intent intent = new Intent(x.app(), StartSportActivity.class);

                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(x.app(), VideoViewActivity.class);

                        startActivity(intent);
                    }
                    SportListActivity.this.finish();
                } else if (add_plan.getText().equals("添加计划")) {

                    key = 1;
                    for (int i = 0; i < sportinfos.size(); i++) {

                        if (checkSport(sportinfos.get(i)) == false) {
                            key = 2;
                        }
                    }
                    Log.i("keyValue", "" + key);
                    if (key == 1) {
                        try {
                            db.delete(SportListDBInfo.class);
                            for (SportInfo sportInfo : sportinfos) {
                                SportListDBInfo sportDbInfo = new SportListDBInfo();
                                sportDbInfo.setId(sportInfo.getId());
                                sportDbInfo.setName(sportInfo.getName());
                                sportDbInfo.setGif(sportInfo.getGif());
                                sportDbInfo.setInterval(sportInfo.getInterval());
                                sportDbInfo.setNum(sportInfo.getNum());
                                sportDbInfo.setPlace(sportInfo.getPlace());
                                sportDbInfo.setPng(sportInfo.getPng());
                                sportDbInfo.setProfiles(sportInfo.getProfiles());
                                sportDbInfo.setType(sportInfo.getType());
                                // In this path each row keeps its own isvideo, while "Isvideo" in
                                // SPUtil still gets videovalue.
                                sportDbInfo.setIsvideo(sportInfo.getIsvideo());
                                SPUtil.put(x.app(), "Isvideo", videovalue);
                                db.save(sportDbInfo);
                            }
                            SPUtil.put(x.app(), "Isvideo", videovalue);
                            SPUtil.put(x.app(), "currentPage", 0);
                            SPUtil.put(x.app(), "sportId", getid);
                            SPUtil.put(x.app(), "sportname", sportname);

                            String token = SPUtil.getString(x.app(), "token");
                            if (token != null && !token.equals("")) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("msid", "" + String.valueOf(getid));

                                XUtil.md5Post("/InsertUserMovementStore", map, pCallBack, T.getIMEI());
                            } else {

                                T.toast("添加成功");
                                add_plan.setText("开始运动");
                                add_plan.setEnabled(true);
                                linlayout_sportlist_sport.setVisibility(View.VISIBLE);
                                sportlist_formalsport.setText("更新视频");
                            }
                            Intent intent = new Intent();
                            SportListActivity.this.setResult(100, intent);

                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {

                        T.toast("下载所有动作才能添加哦~");
                        add_plan.setText("全部下载");

                    }
                } else if (add_plan.getText().equals("全部下载")) {
                    // Stays disabled until the FLAG_DOEWN_Complete handler enables it again.
                    add_plan.setEnabled(false);
                    T.toast("正在下载，请稍后……");
                    if (sportinfos != null) {
                        if (!isHave(sportinfos)) {
                            bt_all_loads.setEnabled(false);

                            ArrayList<SportInfo> needDownloadLists = new ArrayList<>();
                            // Sized to the whole list, with only the first count slots filled. For
                            // example, five rows with rows 1 and 3 missing give {1,3,0,0,0}.
                            int[] positions = new int[sportinfos.size()];

                            int count = 0;
                            for (int i = 0; i < sportinfos.size(); i++) {
                                if (!checkSport(sportinfos.get(i))) {
                                    needDownloadLists.add(sportinfos.get(i));
                                    // Switches the row to progress display and removes its click
                                    // listener on the next redraw.
                                    sportinfos.get(i).setBatchDownload(true);
                                    positions[count] = i;
                                    count++;
                                }
                            }


                            if (needDownloadLists.size() > 0) {

                                new DownloadSportList(needDownloadLists, positions, new DownloadSportList.OnAllDownloadListener() {

                                    @Override
                                    public void onStart() {
                                        Log.v("MYDDDL", "onStart");
                                    }

                                    @Override
                                    public void onUpgradePosition(int position) {

                                        Log.v("MYDDDL", "onUpgradePosition " + position);
                                        scrollPosition = position;

                                    }

                                    @Override
                                    public void onUpgradeProgress(int progress) {
                                        Log.v("MYDDDL", "onUpgradeProgress " + progress);

                                        // Only the redraw is triggered; getView reads each row's
                                        // progress from its SportInfo.
                                        mhandler.obtainMessage(FLAG_REFRESH_ADAPTER).sendToTarget();
                                    }

                                    @Override
                                    public void onError(int position) {

                                    }

                                    @Override
                                    public void onComplete() {
                                        Log.v("MYDDDL", "onComplete");

                                        mhandler.obtainMessage(FLAG_DOEWN_Complete).sendToTarget();

                                    }
                                }).start();
                            }

                        } else {
                            // Nothing is missing, so the completion state is applied without
                            // downloading.
                            mhandler.obtainMessage(FLAG_DOEWN_Complete).sendToTarget();
                            T.toast("已全部下载完毕");
                        }
                    }
                }
            }

        });
        // Two passes over missing files. The first fetches rows outside the visible range by
        // scrolling to each and calling DownLoadFile. The second fetches visible rows through
        // their on-screen buttons, and again requests rows still outside the range.
        bt_all_loads.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sportinfos != null) {
                    if (!isHave(sportinfos)) {
                        bt_all_loads.setEnabled(false);
                        for (int i = 0; i < sportinfos.size(); i++) {
                            if (!checkSport(sportinfos.get(i))) {
                                final SportInfo sportInfo = sportinfos.get(i);
                                // Visible rows are left to the second pass.
                                if (i >= lv_sportList.getFirstVisiblePosition() && i <= lv_sportList.getLastVisiblePosition()) {
                                } else {
                                    lv_sportList.setSelection(i);
                                    if (!checkSport(sportinfos.get(i))) {
                                        final String url = sportInfo.getGif();
                                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                                        String path = Environment.getExternalStorageDirectory() + "/game9666/";
                                        XUtil.DownLoadFile(url, path, myProgressCallBack);
                                        continue;
                                    }
                                }
                            }
                        }
                        for (int i = 0; i < sportinfos.size(); i++) {
                            if (!checkSport(sportinfos.get(i))) {
                                final SportInfo sportInfo = sportinfos.get(i);
                                if (i >= lv_sportList.getFirstVisiblePosition() && i <= lv_sportList.getLastVisiblePosition()) {
                                    // The child index counts from the first visible row, e.g.
                                    // first visible position 4 and row 6 give child 2.
                                    AnimDownloadProgressButton download = (AnimDownloadProgressButton) lv_sportList.getChildAt(i - lv_sportList.getFirstVisiblePosition()).findViewById(R.id.bt_download);

                                    final String url = sportInfo.getGif();
                                    new XUtil().downloading(url, new MyProgressCallBackForSport(download, db, sportinfos, i, mAdapter, mhandler));
                                } else {
                                    lv_sportList.setSelection(i);
                                    if (!checkSport(sportinfos.get(i))) {
                                        final String url = sportInfo.getGif();
                                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                                        String path = Environment.getExternalStorageDirectory() + "/game9666/";
                                        XUtil.DownLoadFile(url, path, myProgressCallBack);
                                        continue;
                                    }
                                }

                            }
                        }
                    } else {
                        T.toast("已全部下载完毕");
                    }
                }
            }
        });

        rl_sportlist_explain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the explanation page only when the URL is non-empty.
                if (!webViewUrl.isEmpty() && !webViewUrl.equals("")) {
                    Intent mintent = new Intent(SportListActivity.this, SportExplainWebActivity.class);
                    mintent.putExtra("webViewUrl", webViewUrl);
                    startActivity(mintent);
                }
            }
        });
    }

    // True only when the video of every sport in the list is already on disk
    private boolean isHave(List<SportInfo> sportinfos) {
        // An empty list returns false. The loop stops at the first missing file, and each
        // checkSport call may update the labels.
        boolean isHave = false;
        for (int i = 0; i < sportinfos.size(); i++) {
            if (!checkSport(sportinfos.get(i))) {
                isHave = false;
                break;
            } else {
                isHave = true;
            }
        }
        return isHave;
    }

    /**
     * Builds a notice that cannot be cancelled and has only a dismiss button.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("此功能正在返回地球的途中~");
        builder.setCancelable(false);

        builder.setNegativeButton("朕知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private void addSportListDb() throws DbException {
        // Deletes only the cached rows of this set, so other sets' offline rows survive.
        db.delete(AllSportListDBInfo.class, WhereBuilder.b("keyPlace", "=", getid.toString()));
        for (SportInfo sportInfo : sportinfos) {
            AllSportListDBInfo sportDbInfo = new AllSportListDBInfo();
            sportDbInfo.setId(sportInfo.getId());
            sportDbInfo.setName(sportInfo.getName());
            sportDbInfo.setGif(sportInfo.getGif());
            sportDbInfo.setInterval(sportInfo.getInterval());
            sportDbInfo.setNum(sportInfo.getNum());
            sportDbInfo.setPlace(sportInfo.getPlace());
            sportDbInfo.setPng(sportInfo.getPng());
            sportDbInfo.setProfiles(sportInfo.getProfiles());
            sportDbInfo.setType(sportInfo.getType());
            sportDbInfo.setBt_text(sportInfo.getBt_text());
            // The keyPlace tag is what initAllSportLibDBInfo filters on when offline.
            sportDbInfo.setKeyPlace(getid.toString());
            sportDbInfo.setIsvideo(videovalue);
            db.save(sportDbInfo);
        }
    }

    private void setStatusBar() {
        // Colours the status bar with the header background colour.
        StatusBarUtils.setColor(SportListActivity.this, getResources()
                .getColor(R.color.header_bg));

    }

    /**
     * Caches a row's child views. The constructor stores itself as the view's tag.
     */
    private static class ViewHolder {
        private TextView tv_sport_name;
        private ImageView iv_sport;
        private TextView tv_sport_cs;
        private TextView tv_buwei;
        private AnimDownloadProgressButton bt_download;

        public ViewHolder(View view) {
            tv_sport_name = (TextView) view.findViewById(R.id.tv_sport_name);
            iv_sport = (ImageView) view.findViewById(R.id.iv_sport);
            tv_sport_cs = (TextView) view.findViewById(R.id.tv_sport_cs);
            tv_buwei = (TextView) view.findViewById(R.id.tv_buwei);
            bt_download = (AnimDownloadProgressButton) view.findViewById(R.id.bt_download);
            view.setTag(this);
        }
    }

    @Override
    public void onResume() {
        // Connects or binds the bracelet each time the screen returns to the foreground.
        connectBrcelet();

        super.onResume();
        // Page tracking, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("SportList");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SportList");
    }

    private boolean checkSport(SportInfo sportInfo) {

        // The file name is the text after the last "/", e.g. ".../v/x1" gives "x1" under
        // "game9666". A URL with no "/" uses the whole string.
        final String url = sportInfo.getGif();
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String path = Environment.getExternalStorageDirectory() + "/game9666/" + fileName;
        File file = new File(path);
        if (!file.exists()) {
            // Besides returning false, a missing file hides the start panel and sets add_plan to
            // "全部下载".
            linlayout_sportlist_sport.setVisibility(View.GONE);
            add_plan.setVisibility(View.VISIBLE);
            add_plan.setText("全部下载");
            return false;
        } else {
            return true;
        }
    }

    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Sums every item's measured height plus dividers between them, e.g. three 100 px items
        // and a 2 px divider give 304. With a footer added, getAdapter returns the wrapping
        // adapter, so its count includes the footer.
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight = totalHeight + listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
    }

    private List<SportListDBInfo> getSportListDbinfo(List<SportInfo> infos, List<SportListDBInfo> dbInfos) throws DbException {
        // Fills the given list in place and returns that same list, so the caller's sportDbInfos
        // holds the new rows. Nothing is written to the database here.
        if (!dbInfos.isEmpty()) {
            dbInfos.clear();
        }
        for (SportInfo sportInfo : infos) {
            SportListDBInfo sportDbInfo = new SportListDBInfo();
            sportDbInfo.setId(sportInfo.getId());
            sportDbInfo.setName(sportInfo.getName());
            sportDbInfo.setGif(sportInfo.getGif());
            sportDbInfo.setInterval(sportInfo.getInterval());
            sportDbInfo.setNum(sportInfo.getNum());
            sportDbInfo.setPlace(sportInfo.getPlace());
            sportDbInfo.setPng(sportInfo.getPng());
            sportDbInfo.setProfiles(sportInfo.getProfiles());
            sportDbInfo.setType(sportInfo.getType());
            // isvideo comes from this screen's extra, not from the row.
            sportDbInfo.setIsvideo(videovalue);
            dbInfos.add(sportDbInfo);
        }
        return dbInfos;
    }

    // Removes leftover "mp4cache" files from the given directory
    public void deletecache(String abpath) {
        String[] ss = abpath.split("/");
        String s = ss[ss.length - 1];
        File f = new File(abpath);

        File[] file = f.listFiles();
        // Deletes only direct entries whose names end in "mp4cache", and does not go into
        // subdirectories.
        for (int i = 0; i < file.length; i++) {
            File f2 = file[i];
            if (f2.getName().endsWith("mp4cache")) {
                f2.delete();
            }
        }
    }

    /**
     * With the bracelet flagged as connected, the given intent is started for a result, using the
     * stored sportId as the request code. Otherwise StartSportActivity is opened with the saved
     * plan reloaded from the database, using request code 0.
     */
    private void goToSport(Intent intent) {
        if (SPUtil.getBoolean(x.app(), "IsbluetoothConnect", false)) {
            String Bluetoothaddress = SPUtil.getString(x.app(), "BraceletBluetoothAddress");

            if (Bluetoothaddress != null && Bluetoothaddress.length() > 0 && !Bluetoothaddress.equals("")) {

                // The stored flag is read, and either value leads to the same extras and request
                // code.
                boolean ishaveaddress = SPUtil.getBoolean(x.app(), "isHaveBluetoothAddress", false);
                if (ishaveaddress) {
                    intent.putExtra("isHaveBluetoothAddress", true);
                    intent.putExtra("BraceletBluetoothAddress", Bluetoothaddress);
                    startActivityForResult(intent, SPUtil.getInt(x.app(), "sportId"));

                } else {
                    intent.putExtra("isHaveBluetoothAddress", true);
                    intent.putExtra("BraceletBluetoothAddress", Bluetoothaddress);
                    startActivityForResult(intent, SPUtil.getInt(x.app(), "sportId"));
                }
            } else {
                intent.putExtra("isHaveBluetoothAddress", false);
                startActivityForResult(intent, SPUtil.getInt(x.app(), "sportId"));
            }
        } else {

            Intent intent1 = new Intent(x.app(), StartSportActivity.class);
            intent1.putExtra("test", "test");
            try {
                sportDbInfos = (ArrayList) db.selector(SportListDBInfo.class).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            intent1.putParcelableArrayListExtra("sportDbInfos", sportDbInfos);
            startActivityForResult(intent1, 0);
        }


    }


    /**
     * Messages indexed by the status byte in onDeviceMessage. Its 17 entries cover indices 0 to
     * 16, and index 0 means success.
     */
    public static final String[] RESPONE_STATE =
            {"登录成功", "版本号不正确，此协议只接受1", "长度信息和命令要求不匹配",
                    "类型信息和命令要求不匹配", "命令不存在", "序列号不正常", "设备已经被绑定", "绑定信息和设备内部不匹配，无法删除绑定",
                    "登录信息和设备内部不匹配，无法登录", "还没有登录，先登录先", "指令不支持，很多指令是设备发出去的，并不能接收，参考具体指令介绍",
                    "指针移动失败，一般命令格式不对或者是指针已经移动到最末尾位置", "包数据不完整", "Data 不正确", "Param 不正确", "内存不够", "指令内部返回，不走标准返回模式"};

    /**
     * First byte of a device message that carries a command status.
     */
    public static final int errorCommand = 0x21;


    private void connectBrcelet() {
        // A Peripheral is created only when an address flag is stored. Otherwise a Peripheral kept
        // from an earlier call is reused, or nothing happens.
        isHavebluetoothaddress = SPUtil.getBoolean(x.app(), "isHaveBluetoothAddress", false);
        if (isHavebluetoothaddress) {
            String addressstr = SPUtil.getString(x.app(), "BraceletBluetoothAddress");
            if (!addressstr.isEmpty() || (!addressstr.equals("") && addressstr.length() > 0)) {
                mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(addressstr);

                peripheral = Peripheral.getInstance(mBluetoothDevice,
                        false);
                // Registers this activity as the callback target, so the CallbackContext methods
                // below receive its events.
                peripheral.setOnCallbackListent(this);
            }
        }
        if (peripheral != null) {
            // Not yet connected: connect now. Already connected: mark the shared flag and send the
            // bind command directly.
            if (!peripheral.isConnected()) {

                peripheral.connect(this);
            } else {
                MainActivity.bluetoothIsconn = true;
                superBound();
            }
        }
    }

    // Sends the super-bind command (0x24) to the bracelet
    public void superBound() {
        if (peripheral != null) {
            // A fixed 16-byte payload, written with its length and command 0x24.
            byte[] SUPER_BOUND_DATA = new byte[]{0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, (byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0x98, 0x76, 0x54, 0x32, 0x10};
            peripheral.write(SUPER_BOUND_DATA.length, (byte) 0x24, SUPER_BOUND_DATA);
        }
    }

    @Override
    protected void onStart() {
        // Registers once per instance. hasRegister lets onDestroy unregister only what was
        // registered.
        if (!hasRegister) {
            hasRegister = true;
            // Several actions are subscribed, but only ACTION_STATE_CHANGED leads to any action in
            // MyReceiver.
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
    protected void onDestroy() {
        // The receiver is unregistered and the bracelet disconnected before the superclass
        // teardown.
        if (hasRegister) {
            hasRegister = false;
            unregisterReceiver(mMyReceiver);
        }

        if (peripheral != null && peripheral.isConnected()) {
            peripheral.disconnect();
        }
        super.onDestroy();
    }

    /**
     * RSSI updates are ignored.
     */
    @Override
    public void updateRssi(String address, int rssi) {

    }

    @Override
    public void onConnectedCallBack(String address) {

        // Posted so the shared flag changes on the main thread.
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.bluetoothIsconn = true;
            }
        });
    }

    @Override
    public void onDisConnectedCallBack(String address) {
        // Clears both the stored flag that gates bracelet extras and the shared flag.
        SPUtil.put(x.app(), "IsbluetoothConnect", false);
        MainActivity.bluetoothIsconn = false;
    }

    @Override
    public void onNotify(String address, int length, byte[] data) {


    }

    @Override
    public void dyk(String address, byte[] data) {

    }

    @Override
    public void sendHistory(String address, int length, List<byte[]> dataList) {

    }

    @Override
    public void onDeviceMessage(String address, byte[] data) {
        // Only status messages are handled. data[1] is logged as the command and data[4] as the
        // status index, e.g. {0x21, 0x24, x, x, 0x00} logs status 0 and marks the bracelet
        // connected.
        if (errorCommand == data[0]) {
            int error = data[4];
            L.i("蓝牙错误", "0x" + Integer.toHexString(data[1]) + " 错误指令: 0x" + Integer.toHexString(error) + ":" +
                    RESPONE_STATE[error]);
            if (error == 0) {
                SPUtil.put(x.app(), "IsbluetoothConnect", true);
            }
        }
    }

    @Override
    public void onSendImageAndFontsResult(int which, int cmd, int errorCode) {

    }

    /**
     * Reacts to the adapter turning on or off. The other subscribed actions fall into empty
     * branches.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            }
            else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {

            }
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as 0 and falls to the default branch.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        MainActivity.bluetoothIsconn = true;
                        // Waits 1000 ms after the adapter turns on before binding; superBound does
                        // nothing while peripheral is null.
                        mhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                superBound();
                            }
                        }, 1000);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // Clears both connection flags when the adapter turns off.
                        SPUtil.put(x.app(), "IsbluetoothConnect", false);
                        MainActivity.bluetoothIsconn = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * On confirm, deletes every existing video of this set and puts the screen into the download
     * state. IsUpdata then makes the next batch completion restore "更新视频". Cancel changes nothing.
     */
    private void showDialog3() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("将删除本套工间操的视频");
        builder.setCancelable(false);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < sportinfos.size(); i++) {
                    final SportInfo sportInfo = sportinfos.get(i);

                    {
                        final String url = sportInfo.getGif();
                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                        String path = Environment.getExternalStorageDirectory() + "/game9666/" + fileName;
                        File file = new File(path);
                        if (file.exists()) {

                            file.delete();
                            // Redraws after each deleted file so rows switch back to "立即下载".
                            mAdapter.notifyDataSetChanged();
                            key = 2;
                            linlayout_sportlist_sport.setVisibility(View.GONE);
                            add_plan.setText("全部下载");
                            add_plan.setVisibility(View.VISIBLE);
                            IsUpdata = true;
                        }
                    }
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Opens the detail screen with the row only when its file exists; otherwise it asks the user
     * to download it.
     */
    private AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SportInfo sportInfo = sportinfos.get(position);
            String url = sportInfo.getGif();
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            String path = Environment.getExternalStorageDirectory() + "/game9666/" + fileName;
            final File file = new File(path);
            if (!file.exists()) {
                T.toast("请下载此动作");
            } else {
                Intent intent = new Intent(SportListActivity.this, SportDetailActivity.class);
                intent.putExtra("resultInfo", sportInfo);
                intent.putExtra("isFromHome", "0");
                startActivity(intent);
            }
        }
    };
}
