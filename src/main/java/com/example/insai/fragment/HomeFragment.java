/*
 * Runs the home screen, which switches between an exercise panel and an indoor-bike panel and
 * sends each tile tap either to a login prompt or to the matching screen. onCreateView inflates
 * the layout once, makes sure a routine is chosen (seeding local tables when no sportId is stored)
 * and starts a keyword lookup that can rename it. onResume then refreshes scores, the notice dot,
 * the bike figures and the bracelet connection. State is shared through SPUtil preferences, an
 * ACache of server replies and the xUtils DbManager tables, so values other screens write appear
 * on the next resume or activity result. Server replies reach the callback fields, which parse
 * them with Gson and update the views.
 */
package com.example.insai.fragment;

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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.activity.AlarmListActivity;
import com.example.insai.activity.BikeAccumulatedDataActivity;
import com.example.insai.activity.BlueToothBraceletActivity;
import com.example.insai.activity.ExpActivity;
import com.example.insai.activity.GetSportListActivity;
import com.example.insai.activity.InfoActivity;
import com.example.insai.activity.LoginActivity;
import com.example.insai.activity.MainActivity;
import com.example.insai.activity.StartSportActivity;
import com.example.insai.activity.NoticeActivity;
import com.example.insai.activity.ProgrammeActivity;
import com.example.insai.activity.SportBicycleActivity;
import com.example.insai.activity.SportListActivity;
import com.example.insai.activity.TaskActivity;
import com.example.insai.activity.TeacheOneActivity;
import com.example.insai.activity.VideoViewActivity;
import com.example.insai.bean.ActivityInfo;
import com.example.insai.bean.ActivityJson;
import com.example.insai.bean.NoticeJsonInfo;
import com.example.insai.bean.RegisterRequestJson;
import com.example.insai.bean.ScoreInfo;
import com.example.insai.bean.ScoreJson;
import com.example.insai.bean.ScroeDetailInfo;
import com.example.insai.bean.SportInfo;
import com.example.insai.bean.SportItemBean;
import com.example.insai.bean.SportJsonInfo;
import com.example.insai.bean.SportLibraryBean;
import com.example.insai.ble.central.Peripheral;
import com.example.insai.db.info.AllSportListDBInfo;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.signdate.SignDateActivity;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.ui.PopWinMenu;
import com.example.insai.utils.ACache;
import com.example.insai.utils.BluetoothUtil;
import com.example.insai.utils.InsertUserIntegralUtil;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.example.insai.utils.handle_http.XhttpCallBack;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Acts as the click listener for every home tile, so all taps go through one switch in onClick,
 * keyed by view id.
 */
public class HomeFragment extends BaseFragment implements OnClickListener {

    /**
     * Kept across onCreateView calls, so the layout is inflated and its listeners are bound only
     * once; later calls return this same tree.
     */
    private View rootView;
    private RelativeLayout rl_notice, bt_start_sport, rl_huodong, rl_task, ll_share,
    rl_sportName,  rl_fragmenthome_go_sportbicycle;
    private LinearLayout pay_rl, rl_cishu, rl_exp;
    private TextView tv_sportName, tv_problemNum, tv_cishu, tv_lxqd, tv_home_averagevelocity,
    tv_jinyanzhi, tv_fragmenthome_selectbikeinstr
    ;
    private TextView tv_sport,tv_home_bluetooth_connect,  tv_home_heartrate,
    tv_home_mileage;
    private TextView tv_bike,tv_home_bluetooth_isconnect, tv_home_calories, tv_home_pace;
    private TextView tv_perfectscore, tv_bikeperfectscore,tv_fragmenthome_bike_accumulated,
    tv_fragmenthome_walk_accumulated;
    private RelativeLayout rl_home_selectsport, fragment_home_bike;
    /**
     * Best exercise score, read from the "fperfectscore" preference in onResume; showShare
     * switches to the score text when it is 80 or more.
     */
    private int perfectscore;
    private TextView tv_one, tv_two;
    private RelativeLayout rl_red, rl_sign_red;
    /**
     * Login token, read again in onResume and before starting exercise; null or empty counts as
     * logged out and sends most tiles to showDialog.
     */
    private String token;
    ArrayList<String> arrayList = new ArrayList<String>();
    RelativeLayout clock_rl;
    /**
     * Bracelet link taken from MainActivity in onResume; goToSport treats null the same as a
     * disconnected bracelet.
     */
    private Peripheral peripheral;
    ImageView payIv;
    private LineChart mChart;
    private TextView chronometer;
    /**
     * Reply cache keyed by request path: "/getuserintegral" lives 60 seconds (set in getInfo) and
     * "/getnoticelist" 3600 seconds (set in noticeCallBack).
     */
    private ACache mCache;
    private BluetoothManager myBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set in onAttach, which runs before onCreateView, so it is ready when onCreateView builds the
	 * ACache.
	 */
	private Context mContext;
	/**
	 * Static handle to the latest instance, assigned each time onCreateView runs.
	 */
	public static HomeFragment mInstance;

    private LoadingDialog dialog;
	private String sportname;
	private int sportId = 0;
	private boolean isClean;
	/**
	 * Sum of year, zero-based month and day of month, built in onResume and compared with the
	 * stored "signDate".
	 */
	private int data;
	/**
	 * Last integral payload with code 200 from getInfo; while it is null, showDialog3 sends 0 as
	 * the experience value.
	 */
	private ScoreInfo info;
	private static final String SportListDBInfo = null;
	private static TextView tv_pay;
	private ActivityInfo activityData;
	/**
	 * Whole days since registration; getDate fills it and showShare2 puts it in the share text.
	 */
	private int dayCount;
	int length = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		mInstance = this;
		// Closed by sportCallBack when its request ends, fails or is cancelled.
		dialog = new LoadingDialog(getActivity(), "加载中...");
		sportId = SPUtil.getInt(x.app(), "sportId");
		sportname = SPUtil.getString(x.app(), "sportname");
		// mContext comes from onAttach, so it is already set at this point.
		mCache = ACache.get(mContext.getApplicationContext());
		// Views and listeners are bound only on the first inflation; on later calls only the
		// routine check, the keyword request and the tab reset below run again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, container,
					false);
			clock_rl = (RelativeLayout) rootView.findViewById(R.id.clock_rl);
			pay_rl = (LinearLayout) rootView.findViewById(R.id.pay_rl);
			rl_exp = (LinearLayout) rootView.findViewById(R.id.rl_exp);
			rl_notice = (RelativeLayout) rootView.findViewById(R.id.rl_notice);
			rl_task = (RelativeLayout) rootView.findViewById(R.id.rl_task);
			rl_huodong = (RelativeLayout) rootView.findViewById(R.id.rl_huodong);
			rl_red = (RelativeLayout) rootView.findViewById(R.id.rl_red);
			rl_cishu = (LinearLayout) rootView.findViewById(R.id.rl_cishu);
			rl_sportName = (RelativeLayout) rootView.findViewById(R.id.rl_sportName);
			rl_sign_red = (RelativeLayout) rootView.findViewById(R.id.rl_sign_red);
			tv_sportName = (TextView) rootView.findViewById(R.id.tv_sportName);
			tv_lxqd = (TextView) rootView.findViewById(R.id.tv_lxqd);
			tv_problemNum = (TextView) rootView.findViewById(R.id.tv_problemNum);
			bt_start_sport = (RelativeLayout) rootView.findViewById(R.id.bt_start_sport);
			ll_share = (RelativeLayout) rootView.findViewById(R.id.ll_share);
			tv_perfectscore = (TextView) rootView.findViewById(R.id.tv_perfectscore);
			tv_bikeperfectscore = (TextView) rootView.findViewById(R.id.tv_bikeperfectscore);
			tv_jinyanzhi = (TextView) rootView.findViewById(R.id.tv_jinyanzhi);
			tv_cishu = (TextView) rootView.findViewById(R.id.tv_cishu);
			rl_cishu = (LinearLayout) rootView.findViewById(R.id.rl_cishu);
			tv_sport = (TextView) rootView.findViewById(R.id.bf_tv);
			tv_bike = (TextView) rootView.findViewById(R.id.tv_home_bike);
			rl_home_selectsport = (RelativeLayout) rootView.findViewById(R.id.rl_home_selectsport);
			fragment_home_bike = (RelativeLayout) rootView.findViewById(R.id.fragment_home_bike);
			tv_fragmenthome_selectbikeinstr = (TextView) rootView.findViewById(R.id.tv_fragmenthome_selectbikeinstr);
			tv_home_bluetooth_connect = (TextView) rootView.findViewById(R.id.tv_home_bluetooth_connect);
			rl_fragmenthome_go_sportbicycle = (RelativeLayout) rootView.findViewById(R.id.rl_fragmenthome_go_sportbicycle);
			tv_home_bluetooth_isconnect = (TextView) rootView.findViewById(R.id.tv_home_bluetooth_isconnect);
			tv_home_heartrate = (TextView) rootView.findViewById(R.id.tv_home_heartrate);
			tv_home_mileage = (TextView) rootView.findViewById(R.id.tv_home_mileage);
			tv_home_averagevelocity = (TextView) rootView.findViewById(R.id.tv_home_averagevelocity);
			tv_home_pace = (TextView) rootView.findViewById(R.id.tv_home_pace);
			tv_home_calories = (TextView) rootView.findViewById(R.id.tv_home_calories);
			tv_fragmenthome_bike_accumulated = (TextView) rootView.findViewById(R.id.tv_fragmenthome_bike_accumulated);
			mChart = (LineChart) rootView.findViewById(R.id.linechart_homefragment);
			tv_fragmenthome_walk_accumulated = (TextView) rootView.findViewById(R.id.tv_fragmenthome_walk_accumulated);
			tv_fragmenthome_walk_accumulated.setOnClickListener(this);
			// Starts as the bare stored step count; setTexttvwalk_accumulated later replaces it
			// with a labelled value.
			tv_fragmenthome_walk_accumulated.setText(""+SPUtil.getInt(x.app(), "PhoneSteps", 0));
			/*****************界面设置****************/
			rl_fragmenthome_go_sportbicycle.setOnClickListener(this);
			tv_fragmenthome_bike_accumulated.setOnClickListener(this);
			tv_sport.setOnClickListener(this);
			tv_bike.setOnClickListener(this);
			rl_cishu.setOnClickListener(this);
			bt_start_sport.setOnClickListener(this);
			clock_rl.setOnClickListener(this);
			rl_notice.setOnClickListener(this);
			ll_share.setOnClickListener(this);
			rl_sportName.setOnClickListener(this);
			pay_rl.setOnClickListener(this);
			rl_task.setOnClickListener(this);
			rl_huodong.setOnClickListener(this);
			rl_cishu.setOnClickListener(this);
			rl_exp.setOnClickListener(this);

			// The DbManager must be assigned before the routine switch below, because case 0 saves
			// rows through it in addLoaclInfo.
			db = ((XutilsApplication) x.app()).getDbManager();
			token = SPUtil.getString(getActivity(), "token");
			setStatusBar();
			// On first launch the tutorial opens once; the flag is cleared before the screen
			// starts, so later creations skip it.
			if (SPUtil.getBoolean(x.app(), "teachFirstRun", true)) {
				SPUtil.put(x.app(), "teachFirstRun", false);
				Intent intent = new Intent(getActivity(), TeacheOneActivity.class);
				startActivity(intent);
			}
			isClean = SPUtil.getBoolean(x.app(), "isClean");


			// The popup is built once; losing focus on its content view dismisses it, and
			// setFocusable lets it take focus so that change can happen.
			if (mpopWinMenu == null) {
				PopWinMenuOnClickLintener clickLintener = new PopWinMenuOnClickLintener();
				mpopWinMenu = new PopWinMenu(getActivity(), clickLintener, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);

				mpopWinMenu.getContentView().setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							mpopWinMenu.dismiss();
						}
					}
				});
			}
			mpopWinMenu.setFocusable(true);
		}
		// Maps the stored routine id to a label. 0 means nothing is chosen yet, so routine 19
		// becomes the default: its id and name are stored and addLoaclInfo seeds its five actions.
		// Case 0 and unknown ids leave the label alone; onResume sets it from the stored name.
		switch (sportId) {
		case 0:
			sportId = 19;
			SPUtil.put(x.app(), "sportId", sportId);
			SPUtil.put(x.app(), "sportname", "基础版工间操(新)");
			addLoaclInfo();
			break;
		case 14:
			tv_sportName.setText("第九套广播体操");
			break;
		case 16:
			tv_sportName.setText("王大成办公室六步操(非体感)");
			break;
		case 24:
			tv_sportName.setText("第一套戏曲广播体操");
			break;
		case 17:
			tv_sportName.setText("王大成办公室六步操(体感)");
			break;
		case 18:
			tv_sportName.setText("第八套广播体操");
			break;
		case 19:
			tv_sportName.setText("基础版工间操(新)");
			break;
		case 20:
			tv_sportName.setText("强化版工间操");
			break;
		case 21:
			tv_sportName.setText("颈部版工间操");
			break;
		case 22:
			tv_sportName.setText("肩部版工间操");
			break;
		case 23:
			tv_sportName.setText("躯干版工间操");
			break;
		default:
			break;
		}
		// Falls back to the default routine name when the stored one is missing or empty, and
		// stores it so onResume shows the same text.
		sportname = SPUtil.getString(x.app(), "sportname");
		if (sportname == null || sportname.isEmpty() || sportname.equals("")) {
			sportname = "基础版工间操(新)";
			tv_sportName.setText(sportname);
			SPUtil.put(x.app(), "sportname", sportname);
		}
		// Runs only when online; if the reply holds the current sportId, it overwrites the label
		// set above with the server's name.
		if (T.hasNetwork()) {
			requestSportLibraryList("4");
		}

		// A simulated tap on the exercise tab puts the panel into its exercise state and colors on
		// every creation, even when the bike tab was showing before.
		tv_sport.performClick();
		return rootView;
	}

	/**
	 * Reads MainActivity's static bind flag and shows the connected or not-connected bracelet
	 * text.
	 */
	public void setBraceletBoundText() {
		if(MainActivity.isbluetoothBind){
			tv_home_bluetooth_isconnect.setText("手环已连接");
		}else{
			tv_home_bluetooth_isconnect.setText("手环未连接");
		}
	}
	/**
	 * Only ever writes the not-connected text; when the preference says connected, the label keeps
	 * whatever another path last set.
	 */
	public void setBraceletText() {
		boolean isbluetoothconnect =  SPUtil.getBoolean(x.app(), "IsbluetoothConnect", false);

		if(!isbluetoothconnect){
			tv_home_bluetooth_isconnect.setText("手环未连接");
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart("Main") in onResume, so the analytics page time covers the
		// visible period.
		MobclickAgent.onPageEnd("Main");
	}
	/**
	 * Uses the cached reply while the 60-second entry from getInfo is alive; otherwise it posts
	 * the request, and mCallBack hands the reply to getInfo, so both paths end in getInfo.
	 */
	private void getuserIntegral(){
		String infostr = mCache.getAsString("/getuserintegral");
		if (infostr != null && !infostr.isEmpty() && !infostr.trim().equals("")) {
			getInfo(infostr);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			XUtil.md5Post("/getuserintegral", map, mCallBack, T.getIMEI());
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Main");
		// Only warns; the rest still runs and falls back on cached and stored values.
		if (!T.hasNetwork()) {
			T.toast("当前没有网络,请检查网络设置");
		}
		setBraceletText();
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		// For example, year Y, month index 2 and day 5 give Y + 7; sCallBack stores a value built
		// the same way as "signDate".
		data = year + month + day;
		sportname = SPUtil.getString(x.app(), "sportname");
		tv_sportName.setText(sportname);
		if (SPUtil.getInt(x.app(), "signDate") == data) {
		}
		token = SPUtil.getString(getActivity(), "token");
		// Scores are read on each resume, so results stored by exercise screens appear on return.
		perfectscore = SPUtil.getInt(x.app(), "fperfectscore",0);
		tv_bikeperfectscore.setText(""+SPUtil.getInt(x.app(), "bicycledata_perfect",0));
		tv_perfectscore.setText("" + perfectscore);
		Log.i("token2", "" + token);
		sportId = SPUtil.getInt(x.app(), "sportId");
		// Server refresh only for logged-in users; getuserIntegral may answer from the cache,
		// while the notice list is posted every time and noticeCallBack caches its reply.
		if (token != null && !token.equals("")) {
			getuserIntegral();
			mCache.getAsString("/getnoticelist");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("pagecurrent", "1");
			map.put("pagesize", "1");
			map.put("type", "1");
			XUtil.md5Post("/getnoticelist", map, noticeCallBack, T.getIMEI());// 通知

		}
		// Reloads the local action list that the start button and checkSport read; on a
		// DbException the previous list stays.
		try {
			sportDbInfos = db.selector(SportListDBInfo.class).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Bike figures and the chart are redrawn each resume from preferences and the cached
		// series.
		setBikesportdata();

		// The cast needs the fragment to be hosted by MainActivity.
		MainActivity mainActivity = (MainActivity) getActivity();
		peripheral = mainActivity.getPeripheral();
		if(peripheral!=null){
			// A disconnected bracelet gets a reconnect attempt here, and the label shows not
			// connected until another path changes it.
			if(!peripheral.isConnected()){
				tv_home_bluetooth_isconnect.setText("手环未连接");
				peripheral.connect(getActivity());
				Log.i(getClass().getName(), "连接手环");
			}else{
				tv_home_bluetooth_isconnect.setText("手环已连接");
			}
		}
	}
	/**
	 * Seeds the default routine 19 with five fixed actions, so exercise can start before any
	 * server list exists. Each action is saved as an AllSportListDBInfo row tagged with keyPlace
	 * "19" and as a SportListDBInfo row. A DbException for one action is printed and the loop goes
	 * on with the next.
	 */
	private void addLoaclInfo() {
		List<SportInfo> sportinfos = new ArrayList<SportInfo>();
		SportInfo sportInfo1 = new SportInfo(55, "055仰头望掌", 1, 2313, 16,
				"https://cdn.example:830//Resources/action/2017041817510722.jpg",
				"http://app.example:809//Resources/action/2017041817520877.mp4", "颈部、肩部",
				"1.仰头时保持身体平衡；2.双手尽量向上方伸展，同时颈部尽量后仰。", "立即下载", 0);
		SportInfo sportInfo2 = new SportInfo(59, "059L字伸展", 1, 2313, 16,
				"https://cdn.example:830//Resources/action/2017041818165093.jpg",
				"http://app.example:809//Resources/action/2017041818181537.mp4", "肩部",
				"1.拉伸时上臂始终贴紧身体；2.手肘向后时吸气，还原时呼气。", "立即下载", 0);
		SportInfo sportInfo3 = new SportInfo(62, "062体侧运动2", 1, 2250, 16,
				"https://cdn.example:830//Resources/action/2017041818323043.jpg",
				"http://app.example:809//Resources/action/2017041818324583.mp4", "腰背部、腹部",
				"1.侧屈时两腿自立，上体不要前倾或后仰或顶髋；2.避免用力过猛拉伤肌肉。", "立即下载", 0);
		SportInfo sportInfo4 = new SportInfo(69, "069徒手深蹲", 1, 2250, 16,
				"https://cdn.example:830//Resources/action/2017041819083262.jpg",
				"http://app.example:809//Resources/action/2017041819084617.mp4", "腰背部、大腿前部",
				"1.保持挺胸收腹，腰背保持自立；2.下蹲后应尽量保持与地面平行。", "立即下载", 0);
		SportInfo sportInfo5 = new SportInfo(70, "070原地踏步", 1, 2250, 16,
				"https://cdn.example:830//Resources/action/2017041819121517.jpg",
				"http://app.example:809//Resources/action/2017041819131820.mp4", "全身",
				"1.踏步时脚掌先落地；2.注意调整呼吸均匀。", "立即下载", 0);
		sportinfos.add(sportInfo1);
		sportinfos.add(sportInfo2);
		sportinfos.add(sportInfo3);
		sportinfos.add(sportInfo4);
		sportinfos.add(sportInfo5);
		for (SportInfo sportInfo : sportinfos) {
			try {
				SportListDBInfo sportListDbInfo = new SportListDBInfo();
				sportListDbInfo.setId(sportInfo.getId());
				sportListDbInfo.setName(sportInfo.getName());
				sportListDbInfo.setGif(sportInfo.getGif());
				sportListDbInfo.setInterval(sportInfo.getInterval());
				sportListDbInfo.setNum(sportInfo.getNum());
				sportListDbInfo.setPlace(sportInfo.getPlace());
				sportListDbInfo.setPng(sportInfo.getPng());
				sportListDbInfo.setProfiles(sportInfo.getProfiles());
				sportListDbInfo.setType(sportInfo.getType());

				AllSportListDBInfo allSportDBInfo = new AllSportListDBInfo();
				allSportDBInfo.setId(sportInfo.getId());
				allSportDBInfo.setName(sportInfo.getName());
				allSportDBInfo.setGif(sportInfo.getGif());
				allSportDBInfo.setInterval(sportInfo.getInterval());
				allSportDBInfo.setNum(sportInfo.getNum());
				allSportDBInfo.setPlace(sportInfo.getPlace());
				allSportDBInfo.setPng(sportInfo.getPng());
				allSportDBInfo.setProfiles(sportInfo.getProfiles());
				allSportDBInfo.setType(sportInfo.getType());
				allSportDBInfo.setBt_text(sportInfo.getBt_text());
				// keyPlace links the row to routine 19, the same key sportCallBack deletes by when
				// it replaces a routine's actions.
				allSportDBInfo.setKeyPlace(19 + "");
				SPUtil.put(x.app(), "sportId", 19);
				db.save(allSportDBInfo);

				db.save(sportListDbInfo);
				List<SportListDBInfo> listDbs = db.findAll(SportListDBInfo.class);
				if (listDbs != null) {
					listDbs.size();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	//筛选运动到底id是什么
	//设置运动名称
	private void requestSportLibraryList(final String type) {
		// Posts the type to "/GetMovementKeyWord". On code 200 with type "4", the result whose id
		// equals the current sportId supplies the label, and its Isvideo flag and label are stored
		// in preferences. Other codes and errors change nothing.
		Map<String, Object> map = T.getMap();
		map.put("Type", type);
		XUtil.md5Post("/GetMovementKeyWord", map, new XhttpCallBack<SportLibraryBean>() {
			private SportItemBean sportLibInfo;

			@Override
			public void onSuccess(SportLibraryBean result) {
				super.onSuccess(result);
				Log.i("Programmeresult", result.getData().toString());
				if (result.getCode() == 200) {
					List<SportLibraryBean.DataBean.ResultBean> resultList = result.getData().getResult();
					for (final SportLibraryBean.DataBean.ResultBean resultBean : resultList) {
						if ("4".equals(type)) {
							sportLibInfo = new SportItemBean();
							if (sportId == resultBean.getId()) {
								// Posting with zero delay runs the update on the handler's looper,
								// which is the thread that built the fragment, and not inside the
								// reply loop.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										tv_sportName.setText(resultBean.getLabel());
										SPUtil.put(x.app(), "Isvideo", resultBean.getIsvideo());
										SPUtil.put(x.app(), "sportname", resultBean.getLabel());
									}
								}, 0);
							}

						}
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		}, T.getIMEI());
	}
	private void setStatusBar() {
		// Called once, when the tree is first built, to tint the status bar with the header color.
		StatusBarUtils.setColor(getActivity(), getResources().getColor(R.color.header_bg));
	}


	/**
	 * Default handler used only for postDelayed; it is created at field setup, so it runs on the
	 * looper of the thread that constructed the fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	/**
	 * Caches the raw reply for an hour and passes it to getNoticeList; errors and cancels leave
	 * the red dot as it was.
	 */
	private Callback.CommonCallback<String> noticeCallBack = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(final String result) {
			mCache.put("/getnoticelist", result, 3600);
			getNoticeList(result);
		}

		@Override
		public void onError(Throwable throwable, boolean b) {
		}

		@Override
		public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {
		}

		@Override
		public void onFinished() {
		}
	};

	/**
	 * Shows the red dot when the newest notice is unread (islook 0); an empty list counts as read.
	 * Codes other than 200 and 500 are ignored.
	 */
	private void getNoticeList(String result) {
		// mpopWinMenu is created in onCreateView, and the request is only sent from onResume,
		// which runs after it.
		NoticeJsonInfo noticejson = new Gson().fromJson(result, NoticeJsonInfo.class);
		if (noticejson.getCode() == 200) {
			int islook = noticejson.getNoticeDataInfo().getResult().isEmpty() ? 1
					: noticejson.getNoticeDataInfo().getResult().get(0).getIslook();
			if (islook == 0) {
				rl_red.setVisibility(View.VISIBLE);
				// The popup entry mirrors rl_red.
				mpopWinMenu.setViewshow(View.VISIBLE);
			} else {
				rl_red.setVisibility(View.GONE);
				mpopWinMenu.setViewshow(View.GONE);
			}
		} else if (noticejson.getCode() == 500) {
			T.toast(noticejson.getMessage());
		}
	}

	/**
	 * On code 200 with activity data, opens InfoActivity with activityAid 0; on 200 without data,
	 * toasts that no activity is joined; on other codes, toasts the server message. activityData
	 * is kept even when the code is not 200.
	 */
	private Callback.CommonCallback<String> nCallBack = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(final String result) {
			ActivityJson json = new Gson().fromJson(result, ActivityJson.class);
			activityData = json.getData();
			if (json.getCode() == 200) {
				if (activityData != null) {
					Intent huodong = new Intent(mContext, InfoActivity.class);
					huodong.putExtra("activityAid", 0);
					mContext.startActivity(huodong);
				} else {
					T.toast("您当前没有参加的活动");
				}
			} else {
				T.toast(json.getMessage());
			}
		}

		@Override
		public void onError(Throwable throwable, boolean b) {
		}

		@Override
		public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {
		}

		@Override
		public void onFinished() {
		}
	};

	/**
	 * Opens SportBicycleActivity unless some bonded device's name equals the stored
	 * "pairedDevicesName"; an empty bond set also opens it. It needs mBluetoothAdapter, which is
	 * assigned only when the go-to-bike tile is tapped.
	 */
	public void findPairedDevices() {
        Set<BluetoothDevice>pairedDevices = mBluetoothAdapter.getBondedDevices();
        String strpaired = SPUtil.getString(x.app(), "pairedDevicesName");
        boolean isHaveBlueToothDevices = false;
        if(pairedDevices.size()>0){
            for(BluetoothDevice device:pairedDevices){
                if(device.getName().equals(strpaired)){
                    isHaveBlueToothDevices = true;
                    break;
                }
            }
            if(isHaveBlueToothDevices){
                return;
            }else{
                Intent searchBllueTooth = new Intent(getActivity(), SportBicycleActivity.class);
                startActivity(searchBllueTooth);
            }
        }else{
            Intent searchBllueTooth = new Intent(getActivity(), SportBicycleActivity.class);
            startActivity(searchBllueTooth);
        }
    }

	@Override
	public void onClick(View v) {
		// Login-gated tiles send a null or empty token to showDialog. Most tiles disable
		// themselves and re-enable after 1000 ms (2000 ms for the start button), so repeated taps
		// inside that window do nothing.
		switch (v.getId()) {
		// Exercise tab: shows the exercise widgets, hides the bike ones and swaps tab colors: the
		// exercise tab becomes white with accent text, the bike tab accent with white text. Both
		// tab backgrounds must be GradientDrawable, or the casts throw.
		case R.id.bf_tv:
			ll_share.setEnabled(true);
			rl_home_selectsport.setVisibility(View.VISIBLE);
			tv_home_bluetooth_connect.setVisibility(View.GONE);
			tv_fragmenthome_walk_accumulated.setVisibility(View.VISIBLE);
			fragment_home_bike.setVisibility(View.GONE);
			rl_cishu.setVisibility(View.INVISIBLE);
			rl_exp.setVisibility(View.INVISIBLE);
			fragment_home_bike.setVisibility(View.GONE);
			tv_fragmenthome_selectbikeinstr.setVisibility(View.INVISIBLE);
			GradientDrawable bikeGrad = (GradientDrawable) tv_bike.getBackground();
			bikeGrad.setColor(ContextCompat.getColor(getActivity(),R.color.fragment_home_select65E6D2));
			tv_bike.setTextColor(getResources().getColor(R.color.white));
			GradientDrawable sportGrad = (GradientDrawable) tv_sport.getBackground();
			sportGrad.setColor(ContextCompat.getColor(getActivity(),R.color.white));
			tv_sport.setTextColor(getResources().getColor(R.color.fragment_home_select65E6D2));
			rl_fragmenthome_go_sportbicycle.setVisibility(View.GONE);
            tv_perfectscore.setVisibility(View.VISIBLE);
            tv_bikeperfectscore.setVisibility(View.GONE);
			tv_fragmenthome_bike_accumulated.setVisibility(View.GONE);
			break;
        case R.id.rl_fragmenthome_go_sportbicycle:
            // Sets MainActivity.isbicycle and drops the bracelet connection before looking at the
            // Bluetooth adapter.
            if(peripheral!=null){
                MainActivity.isbicycle = true;
                peripheral.disconnect();
            }
            // Stays disabled until Bluetooth settles: it is re-enabled at once when the adapter is
            // on, or 4000 ms after the request to turn it on, so the user taps again once
            // Bluetooth is up.
            rl_fragmenthome_go_sportbicycle.setEnabled(false);
            mBluetoothAdapter = BluetoothUtil.getInstance();
            if (mBluetoothAdapter == null) {
                T.toast("请检查该设备是否支持蓝牙设备");
                return;
            }
            if(mBluetoothAdapter.isEnabled()){
                rl_fragmenthome_go_sportbicycle.setEnabled(true);
                Intent searchBllueTooth = new Intent(getActivity(), SportBicycleActivity.class);
                startActivity(searchBllueTooth);
            }else{
                BluetoothUtil.openBluetooth(getActivity());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rl_fragmenthome_go_sportbicycle.setEnabled(true);
                    }
                },4000);
            }
            break;
		// For logged-in users, checks the news radio button in MainActivity and sends a broadcast
		// with action "com.insai.broadcastreceiverregister.SENDBROADCAST".
		case R.id.rl_huodong:
			rl_huodong.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rl_huodong.setEnabled(true);
				}
			}, 1000);
			if (token == null || "".equals(token)) {
				showDialog();
			} else {
				MainActivity mainActivity = (MainActivity) getActivity();
				RadioButton rb = (RadioButton) mainActivity.findViewById(R.id.main_rb_news);
				rb.setChecked(true);
				RelativeLayout layout = (RelativeLayout) mainActivity.findViewById(R.id.rl_pointselect_progress);
				Intent mintent = new Intent("com.insai.broadcastreceiverregister.SENDBROADCAST");
				mContext.sendBroadcast(mintent);
			}
			break;
		case R.id.rl_task:
			rl_task.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rl_task.setEnabled(true);
				}
			}, 1000);
			if (token == null || "".equals(token)) {
				showDialog();
			} else {
				Intent task = new Intent(mContext, TaskActivity.class);
				mContext.startActivity(task);
			}
			break;
		// Sign-in tile; innum comes from the last getInfo and stays 0 until a reply arrives.
		case R.id.pay_rl:
			pay_rl.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pay_rl.setEnabled(true);
				}
			}, 1000);
			if (token == null || "".equals(token)) {
				showDialog();
			} else {
				Intent SignDate = new Intent(mContext, SignDateActivity.class);
				SignDate.putExtra("innum", innum);
				mContext.startActivity(SignDate);
			}
			break;
		// Opens the routine picker without a login check; since plain startActivity is used, the
		// new label shows up through onResume, not onActivityResult.
		case R.id.rl_sportName:
			rl_sportName.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rl_sportName.setEnabled(true);
				}
			}, 1000);
			Intent sportName = new Intent(mContext, ProgrammeActivity.class);
			mContext.startActivity(sportName);
			break;
		case R.id.bt_start_sport:
			bt_start_sport.setEnabled(false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bt_start_sport.setEnabled(true);
				}
			}, 2000);
			// A connected bracelet first gets superBound, whatever branch follows.
			MainActivity mainActivity = (MainActivity) getActivity();
			if(mainActivity.getPeripheral()!=null){
			if (mainActivity.getPeripheral().isConnected()) {
				mainActivity.superBound();
			}
			}

			// The token is read again here, so a login finished since the last resume counts.
			token = SPUtil.getString(getActivity(), "token");
			Log.i("token", "" + token);

			// Logged out: with no local actions, go to SportListActivity with the stored id and
			// Isvideo. With actions, video routines (id 16 or Isvideo not 0) need every action
			// file present before goToSport, otherwise ProgrammeActivity opens; other routines go
			// straight to goToSport.
			if (token == null || "".equals(token)) {


				if (sportDbInfos == null || sportDbInfos.size()==0) {
					Intent sportList = new Intent(getActivity(), SportListActivity.class);
					sportList.putExtra("id", SPUtil.getInt(x.app(), "sportId"));
					sportList.putExtra("video", SPUtil.getInt(x.app(), "Isvideo"));
					getActivity().startActivity(sportList);
				} else {
					if(SPUtil.getInt(x.app(), "sportId") == 16 || SPUtil.getInt(x.app(), "Isvideo")!=0){
						if(!checkSport()){
							Intent programme = new Intent(getActivity(), ProgrammeActivity.class);
							getActivity().startActivity(programme);
						}else {
							goToSport(mainActivity);
						}
					}else {
						goToSport(mainActivity);
					}
				}
			} else {

				// Logged in, video routines: with an empty list, open ProgrammeActivity with id
				// 19; with files missing, open ProgrammeActivity; when all files exist, play
				// VideoViewActivity with the stored id.
				if(SPUtil.getInt(x.app(), "sportId") == 16 || SPUtil.getInt(x.app(), "Isvideo")!=0){
					//视频跟跟着走
					if(sportDbInfos == null || sportDbInfos.size()==0){
						Intent sportList = new Intent(getActivity(), ProgrammeActivity.class);
						sportList.putExtra("id", 19);
						getActivity().startActivity(sportList);
					} else {
						if(!checkSport()){
							Intent programme = new Intent(getActivity(), ProgrammeActivity.class);
							getActivity().startActivity(programme);
						}else {
							Intent video = new Intent(getActivity(), VideoViewActivity.class);
							video.putExtra("sportId", SPUtil.getInt(x.app(), "sportId"));
							startActivity(video);
						}
					}
				}else {
					// Logged in, other routines: they need a non-empty list and every file before
					// goToSport; either gap opens ProgrammeActivity.
					if (sportDbInfos == null || sportDbInfos.size()==0) {
						Intent programme = new Intent(getActivity(), ProgrammeActivity.class);
						mContext.startActivity(programme);
					} else {
						if(!checkSport()){
							//下载
							Intent programme = new Intent(getActivity(), ProgrammeActivity.class);
							getActivity().startActivity(programme);
						}else {
							goToSport(mainActivity);
						}
					}
				}
			}

			break;
		// Clock tile is login-gated and opens GetSportListActivity, the same target as the count
		// tile.
		case R.id.clock_rl:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rl_cishu.setEnabled(true);
				}
			}, 1000);
			if (token == null || "".equals(token)) {
				showDialog();
			} else {
				Intent intent = new Intent(mContext, GetSportListActivity.class);
				mContext.startActivity(intent);
			}
			break;
		// Bike tab, the mirror of the exercise tab: shows the bike widgets, inverts the tab colors
		// and refreshes the bike figures and chart.
		case R.id.tv_home_bike:
			tv_fragmenthome_walk_accumulated.setVisibility(View.GONE);
			tv_fragmenthome_bike_accumulated.setVisibility(View.VISIBLE);
			tv_perfectscore.setVisibility(View.GONE);
			tv_bikeperfectscore.setVisibility(View.VISIBLE);
			rl_home_selectsport.setVisibility(View.INVISIBLE);
			fragment_home_bike.setVisibility(View.VISIBLE);
			rl_cishu.setVisibility(View.INVISIBLE);
			rl_exp.setVisibility(View.INVISIBLE);
			tv_home_bluetooth_connect.setVisibility(View.VISIBLE);
			tv_fragmenthome_selectbikeinstr.setVisibility(View.VISIBLE);
			GradientDrawable mbikeGrad = (GradientDrawable) tv_bike.getBackground();
			mbikeGrad.setColor(ContextCompat.getColor(getActivity(),R.color.white));
			tv_bike.setTextColor(getResources().getColor(R.color.fragment_home_select65E6D2));
			GradientDrawable msportGrad = (GradientDrawable) tv_sport.getBackground();
			msportGrad.setColor(ContextCompat.getColor(getActivity(),R.color.fragment_home_select65E6D2));
			tv_sport.setTextColor(getResources().getColor(R.color.white));
			rl_fragmenthome_go_sportbicycle.setVisibility(View.VISIBLE);
			setBikesportdata();
			break;
		case R.id.rl_notice:
			// Shows the popup below the notice tile; login checks for its entries happen in
			// PopWinMenuOnClickLintener.
			mpopWinMenu.showAsDropDown(rl_notice);
			break;
		case R.id.tv_fragmenthome_bike_accumulated:
			if (token == null || "".equals(token)) {
				showDialog();
			} else {
				Intent bikeAccumulatedDataActivity = new Intent(getActivity(),
						BikeAccumulatedDataActivity.class);
				startActivity(bikeAccumulatedDataActivity);
			}
			break;
		// Logged out: shares the score text through showShare. Logged in: getDate must run first,
		// because showShare2 reads the dayCount it sets.
		case R.id.ll_share:
			if (token == null || token.equals("")) {
				showShare();
			} else {
				ll_share.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ll_share.setEnabled(true);
					}
				}, 1000);
				getDate();
				showShare2();
			}

			break;
		case R.id.rl_cishu:
			rl_cishu.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rl_cishu.setEnabled(true);
				}
			}, 1000);
			if (token == null || "".equals(token)) {
				showDialog();
			} else {
				Intent intent = new Intent(mContext, GetSportListActivity.class);
				mContext.startActivity(intent);
			}
			break;
		// Experience tile is login-gated and opens ExpActivity through showDialog3.
		case R.id.rl_exp:
			rl_exp.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rl_exp.setEnabled(true);
				}
			}, 1000);
			if (token == null || "".equals(token)) {
				showDialog();
			} else {
				showDialog3();
			}
			break;
		}
	}
	/**
	 * Fills the bike panel from preferences and then redraws the chart. Distance is stored in
	 * hundredths; the speed preference drives the pace value, and pulse and calories are shown as
	 * stored.
	 */
	private void setBikesportdata() {
		long CALORIES = SPUtil.getLong(x.app(), "calories",0);
		long mileage = 0;
		try{
		   mileage = SPUtil.getLong(x.app(), "bicycledata_distance",0);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// Read as an int and widened to double, so 60.0 / SPEED below divides in floating point.
		double SPEED = SPUtil.getInt(x.app(), "bicycledata_speed",0);
		SPUtil.getLong(x.app(), "averagevelocity",0);
		long Pulse = SPUtil.getLong(x.app(), "bicycledata_pulse",0);
		tv_home_heartrate.setText(""+Pulse);
		// Example: a stored 1234 becomes 12.34, the ".#" pattern rounds it to "12.3", and 12.3 is
		// shown. Locale.US keeps '.' as the decimal mark, so parseDouble accepts the formatted
		// text.
		if(mileage>0){
            DecimalFormat decimalFormat = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
            //四舍五入保留1位小数
            double c = Double.parseDouble(decimalFormat.format(mileage/100.0));
            tv_home_mileage.setText(""+c);
        }else {
            tv_home_mileage.setText("0.0");
        }
		DecimalFormat decimalFormat = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
		//四舍五入保留1位小数
		double m=Double.parseDouble(decimalFormat.format(mileage * 12.0/100));
		tv_home_averagevelocity.setText(m+"");
		// Pace is 60 divided by speed: speed 20 gives "3.0", which is under four characters and
		// shown as is; speed 7 gives 8.571428…, which is longer and is rounded to 8.6. Zero or
		// negative speed shows "0".
		if(SPEED>0){
			double speed = 60.0/SPEED;
			String pacestr = speed+"";
			if(pacestr.length()>=4){
                double c = Double.parseDouble(decimalFormat.format(speed));
                tv_home_pace.setText(c+"");
            }else {
                tv_home_pace.setText(pacestr);
            }
		}else {
			tv_home_pace.setText("0");
		}
		tv_home_calories.setText(CALORIES+"");
		initChart();
	}
	/**
	 * No bracelet object, or a disconnected one, opens StartSportActivity with request code 0 and
	 * clears isClean. A connected bracelet opens BlueToothBraceletActivity with the stored sportId
	 * as request code. When an address is stored, the flag is true and the address is attached;
	 * otherwise the flag is false.
	 */
	private void goToSport(MainActivity mainActivity) {
		if (mainActivity.getPeripheral() == null) {
			Intent startSport = new Intent(getActivity(), StartSportActivity.class);
			startActivityForResult(startSport, 0);
			isClean = false;
		} else if (mainActivity.getPeripheral().isConnected()) {
			String Bluetoothaddress = SPUtil.getString(x.app(), "BraceletBluetoothAddress");
			// The ternary is true only when the stored address is non-null and non-empty; both
			// branches under it then send the same extras, whatever "isHaveBluetoothAddress"
			// holds.
			if (Bluetoothaddress == null || Bluetoothaddress.length() <= 0 || Bluetoothaddress.equals("") ? false : true) {
				boolean ishaveaddress = SPUtil.getBoolean(x.app(), "isHaveBluetoothAddress", false);
				if (ishaveaddress) {
					Intent startSport = new Intent(getActivity(), BlueToothBraceletActivity.class);
					startSport.putExtra("isHaveBluetoothAddress", true);
					startSport.putExtra("BraceletBluetoothAddress", Bluetoothaddress);
					startActivityForResult(startSport, SPUtil.getInt(x.app(), "sportId"));
				} else {
					Intent startSport = new Intent(getActivity(), BlueToothBraceletActivity.class);
					startSport.putExtra("isHaveBluetoothAddress", true);
					startSport.putExtra("BraceletBluetoothAddress", Bluetoothaddress);
					startActivityForResult(startSport, SPUtil.getInt(x.app(), "sportId"));
				}
			} else {
				Intent startSport = new Intent(getActivity(), BlueToothBraceletActivity.class);
				startSport.putExtra("isHaveBluetoothAddress", false);
				startActivityForResult(startSport, SPUtil.getInt(x.app(), "sportId"));
			}
		} else {
			Intent startSport = new Intent(getActivity(), StartSportActivity.class);
			startActivityForResult(startSport, 0);
			isClean = false;
		}
	}
	private void initChart() {

		 // Styles the chart as a bare trend line: no grid background, borders, legend or axes,
		 // with touch, drag, scaling and pinch zoom on. New data from getLineData is set on every
		 // call, followed by an animation and invalidate.
		 mChart.setDrawGridBackground(false);
		 mChart.setNoDataTextDescription("");
		 mChart.setDrawBorders(false);
		 mChart.setDescription("min");
		 mChart.setAlpha(0.8f);
		 mChart.setBorderColor(getResources().getColor(R.color.white));
		 mChart.setDescriptionColor(getResources().getColor(R.color.activity_myhb_tv_black));
		 mChart.setTouchEnabled(true);
		 // enable scaling and dragging
		 mChart.setDragEnabled(true);
		 mChart.setScaleEnabled(true);
		 mChart.setPinchZoom(true);
		 
		 // add data
		 LineData data = getLineData();
		 mChart.setData(data);
		 
		 mChart.animateX(2000);
		 mChart.animateY(2000);
		 mChart.animateXY(2000, 2000);
		 
		 mChart.setScaleMinima(0.5f, 0.5f);

		 Legend l = mChart.getLegend();
		 l.setForm(Legend.LegendForm.LINE);
		 l.setTextSize(0f);
		 l.setTextColor(Color.rgb(104, 241, 175));
		 l.setFormSize(30f);
		 l.setEnabled(false);
		 mChart.getAxisRight().setEnabled(false);
		 mChart.getAxisLeft().setEnabled(false);
		 mChart.getXAxis().setEnabled(false);
		 mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		 mChart.getXAxis().setGridColor(getResources().getColor(R.color.transparent));
		 mChart.setDrawGridBackground(false);
		 YAxis leftAxis = mChart.getAxisLeft();
		 leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		 leftAxis.setStartAtZero(true);
		 leftAxis.setDrawTopYLabelEntry(true);

		 mChart.invalidate();
	}
	/**
	 * Reads the cached "bicycledata" as comma-separated floats: "3,5.5,2" gives x labels
	 * "0","1","2" and entries 3 at index 0, 5.5 at 1 and 2 at 2. A missing or blank value gives an
	 * empty data set, and a non-numeric piece throws NumberFormatException out of the method.
	 */
	private LineData getLineData()
	{
		String bicycledata = mCache.getAsString("bicycledata");
		ArrayList<String> xVals = new ArrayList<String>();
	    
	    ArrayList<Entry> yVals = new ArrayList<Entry>();
	    if(bicycledata != null && bicycledata.trim().length()>0){
	    	String[] bicyclelist = bicycledata.split(",");
	    	for(int i=0;i<bicyclelist.length;i++){
		        xVals.add(i+"");
		        yVals.add(new Entry(Float.parseFloat(bicyclelist[i]), i));
	    	}
	    }

	    // create a dataset and give it a type
	    LineDataSet set1 = new LineDataSet(yVals, "");
	    // Smooth filled curve with cubic intensity 0.3, no point circles and no value labels.
	    set1.setDrawCubic(true);
	    set1.setCubicIntensity(0.3f);
	    set1.setDrawFilled(true);
	    set1.setDrawCircles(false);
	    set1.setLineWidth(2f);
	    set1.setCircleSize(5f);
	    set1.setHighLightColor(getResources().getColor(R.color.bg_white));
	    set1.setColor(getResources().getColor(R.color.activity_myhb_tv_blue));
	    set1.setValueTextColor(ContextCompat.getColor(getActivity(), R.color.white));
		
	    set1.setDrawValues(false);

	    // create a data object with the datasets
	    LineData data = new LineData(xVals,set1);

	    return data;
	}
	/**
	 * "registertime" must start with a yyyy-MM-dd date: its first ten characters without dashes
	 * give yyyyMMdd. Both dates parse to local midnight, and the millisecond difference divided by
	 * 86,400,000 gives whole days; dates three days apart give 259,200,000 / 86,400,000 = 3, and a
	 * registration today gives 0.
	 */
	private void getDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
		String date = sDateFormat.format(new java.util.Date());
		String registertime = SPUtil.getString(x.app(), "registertime").substring(0, 10).replace("-", "");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

		Date date1 = null;
		try {
			date1 = simpleDateFormat.parse(registertime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date date2 = null;
		try {
			date2 = simpleDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2);
		dayCount = (int) ((cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (24 * 3600 * 1000));
		Log.i("dayCount",""+dayCount);
	}

	/**
	 * Local action list for the current routine, filled from SportListDBInfo in onResume and
	 * sportCallBack and read by the start button and checkSport.
	 */
	private List<SportListDBInfo> sportDbInfos = new ArrayList<SportListDBInfo>();
	private DbManager db;
	/**
	 * Value from the last integral reply, passed to SignDateActivity; 0 until getInfo sets it.
	 */
	private int innum = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sportname = SPUtil.getString(x.app(), "sportname");
		sportId = SPUtil.getInt(x.app(), "sportId");
		tv_sportName.setText(sportname);
	}

	//检查本地运动视频是否存在
	private boolean checkSport() {
		// An action counts as downloaded when the file named by the last segment of its gif URL
		// exists under "game9666" on external storage: ".../a/x.mp4" maps to ".../game9666/x.mp4".
		// The first missing file returns false. An empty list returns true, which is why callers
		// test for emptiness first.
		for (int i = 0; i < sportDbInfos.size(); i++){
			String url = sportDbInfos.get(i).getGif();
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			String path = Environment.getExternalStorageDirectory() + "/game9666/" + fileName;
			File file = new File(path);
			if (!file.exists()) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void lazyLoad() {

	}

	/**
	 * Posts the current routine id to "/GetMovementlist"; sportCallBack handles the reply.
	 */
	private void requestActionList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sportId);
		XUtil.md5Post("/GetMovementlist", map, sportCallBack, T.getIMEI());
	}

	private void setLastSportTime() {
		// Example: a gap of 125,000 ms gives 125000 / 60000 = 2, plus 1 = 3 minutes, so tv_one
		// shows "003" and tv_two "000"; 1,234 minutes gives "234" and "001". endTime is an int and
		// the current time is narrowed by intValue before subtracting. A stored 0 or a negative
		// gap shows zeros.
		int endTime = SPUtil.getInt(x.app(), "endTime");
		Log.i("endTime", endTime + "");
		Date startDate = new Date(System.currentTimeMillis());
		long startTime = startDate.getTime();
		int time = new Long(startTime).intValue();
		Log.i("endTime", time + "");
		// 间隔时间
		int reset = time - endTime;
		int min = (reset / (60 * 1000) + 1);
		int G = min % 1000;
		int warn = (min / 1000) % 1000;
		int zhanshi = (min % 1000000000) / 1000000;
		DecimalFormat df = new DecimalFormat("000");
		String one = df.format(G);
		String two = df.format(warn);
		df.format(zhanshi);
		if (endTime == 0 || reset < 0) {
			tv_one.setText("000");
			tv_two.setText("000");
		} else {
			tv_one.setText(one);
			tv_two.setText(two);
		}
	}

	/**
	 * Stays registered from the first onStart until onDestroy.
	 */
	private MyReceiver mMyReceiver = new MyReceiver();

    @Override
    public void onStart() {
        // hasRegister makes repeated onStart calls register only once; onDestroy resets it when it
        // unregisters.
        if (!hasRegister) {
            hasRegister = true;
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            getActivity().registerReceiver(mMyReceiver, filter);
        }
        super.onStart();
    }
    @Override
    public void onDestroy() {
        // Stops any Bluetooth scan before the receiver is removed.
        BluetoothUtil.cancelScan();
        if (hasRegister) {
            hasRegister = false;
            getActivity().unregisterReceiver(mMyReceiver);
        }
        super.onDestroy();
    }
    private boolean hasRegister = false;

    /**
     * Only adapter state changes lead to action; found, discovery-finished, pairing and bond
     * events fall through. When Bluetooth turns off, the receiver clears "IsbluetoothConnect",
     * asks the peripheral to connect again and updates the label through setBraceletText.
     */
    private class MyReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing EXTRA_STATE reads as 0, which matches neither case and is ignored.
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,0);
				switch (blueState) {
					case BluetoothAdapter.STATE_ON:
						T.toast("蓝牙已打开");
						break;
					case BluetoothAdapter.STATE_OFF:
						T.toast("手机蓝牙已关闭");
						SPUtil.put(x.app(),"IsbluetoothConnect",false);
						if(peripheral!=null){
							peripheral.connect(getActivity());
						}
						setBraceletText();
						break;
					default:
						break;
				}
			}
		}

	}

	/**
	 * Login prompt used by every gated tile; it cannot be cancelled, so the user must choose. The
	 * positive button opens LoginActivity, and the negative one only closes the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("请登陆");
		builder.setMessage("登录才可使用本功能哦~");
		builder.setCancelable(false);
		builder.setPositiveButton("马上去登陆GO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent login = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(login);
			}
		});
		builder.setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();

	}

	private void showDialog3() {
		// Opens ExpActivity with the total integral from the last getInfo, or 0 before any reply.
		if (info == null) {
			Intent intent = new Intent(getActivity(), ExpActivity.class);
			intent.putExtra("exp", 0);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), ExpActivity.class);
			intent.putExtra("exp", info.getIntegraltotal());
			startActivity(intent);
		}
	}

	/**
	 * Passes the integral reply to getInfo, which caches it for 60 seconds; errors are ignored, so
	 * the labels keep their earlier values.
	 */
	private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(final String result) {
			getInfo(result);
		}

		@Override
		public void onError(Throwable throwable, boolean b) {
		}

		@Override
		public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {
		}

		@Override
		public void onFinished() {
		}
	};

	/**
	 * Share panel for logged-out users: a perfectscore of 80 or more uses the score sentence (85
	 * does), lower values (79) a generic line. The callback then sets webpage type and text for
	 * each named platform and adds the local share80 image for the three Wechat names, but not for
	 * "SinaWeibo".
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle("8H工间操");
		oks.setImageUrl("http://app.example/icon.png");
		oks.setTitleUrl("http://app.example/down.html");

		if (perfectscore >= 80) {
			oks.setText("我做体感工间操得了" + perfectscore + "分，你也来试试吧~");
			oks.setComment("我做体感工间操得了" + perfectscore + "分，你也来试试吧~");
		} else {
			oks.setText("拿着手机玩的体感工间操，有点意思~");
			oks.setComment("拿着手机玩的体感工间操，有点意思~");
		}

		oks.setUrl("http://app.example/down.html");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://app.example/down.html");

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

				// 判断分享的平台是那个
				if ("Wechat".equals(platform.getName())) {
					// 设置分享文本的类型
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					if (perfectscore >= 80) {
						paramsToShare.setText("我做体感工间操得了" + perfectscore + "分，你也来试试吧~");
					} else {
						paramsToShare.setText("拿着手机玩的体感工间操，有点意思~");
					}
					paramsToShare.setTitle("8H工间操");
					paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
				}
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					if (perfectscore >= 80) {
						paramsToShare.setTitle("我做体感工间操得了" + perfectscore + "分，你也来试试吧~");
						paramsToShare.setText("我做体感工间操得了" + perfectscore + "分，你也来试试吧~");
					} else {
						paramsToShare.setTitle("拿着手机玩的体感工间操，有点意思~");
						paramsToShare.setText("拿着手机玩的体感工间操，有点意思~");
					}
					paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
				}

				if ("WechatFavorite".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					if (perfectscore >= 80) {
						paramsToShare.setText("我做体感工间操得了" + perfectscore + "分，你也来试试吧~");
					} else {
						paramsToShare.setText("拿着手机玩的体感工间操，有点意思~");
					}
					paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
					paramsToShare.setTitle("拿着手机玩的体感工间操，有点意思~");
				}
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					if (perfectscore >= 80) {
						paramsToShare.setText("我做体感工间操得了" + perfectscore + "分，你也来试试吧~");
					} else {
						paramsToShare.setText("拿着手机玩的体感工间操，有点意思~");
					}
					paramsToShare.setTitle("8H工间操");
				}
			}
		});

		oks.show(getActivity());
	}

	/**
	 * dayCount must have been set by getDate before this runs; the text, comment and per-platform
	 * titles all embed it. The three Wechat names get the local share80 image, and "SinaWeibo"
	 * gets only text and title.
	 */
	private void showShare2() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle("8H工间操");
		oks.setImageUrl("http://app.example/icon.png");
		oks.setTitleUrl("http://app.example/down.html");

		oks.setText("我已经做了"+dayCount+"天的体感工间操，大家一起来试试吧~");
		oks.setComment("我已经做了"+dayCount+"天的体感工间操，大家一起来试试吧~");

		oks.setUrl("http://app.example/down.html");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://app.example/down.html");
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

				// 判断分享的平台是那个
				if ("Wechat".equals(platform.getName())) {
					// 设置分享文本的类型
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setText("我已经做了"+dayCount+"天的体感工间操，大家一起来试试吧~");
					paramsToShare.setTitle("8H工间操");
					paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
				}
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setText("我已经做了"+dayCount+"天的体感工间操，大家一起来试试吧~");
					paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
					paramsToShare.setTitle("我已经做了"+dayCount+"天的体感工间操，大家一起来试试吧~");
				}

				if ("WechatFavorite".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setText("我已经做了"+dayCount+"天的体感工间操，大家一起来试试吧~");
					paramsToShare.setComment("我已经做了"+dayCount+"天的体感工间操，大家一起来试试吧~");
					paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
					paramsToShare.setTitle("8H工间操");
				}
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setText("我已经做了"+dayCount+"天的体感工间操，大家一起来试试吧~");
					paramsToShare.setTitle("8H工间操");
				}
			}
		});

		oks.show(getActivity());
		// Runs right after show returns, for logged-in users: it records the integral with fixed
		// arguments and drops the cached "/getuserintegral" reply, so the next getuserIntegral
		// fetches fresh totals.
		if (token != null && !token.equals("")) {
			InsertUserIntegralUtil.insertUserIntegralUtil(token, 10, 4, 0,0);
			mCache.remove("/getuserintegral");
		}
	}

	private Callback.CommonCallback<String> sportCallBack = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(final String result) {
			Log.i("infos", result);

			SportJsonInfo sportJson = new Gson().fromJson(result, SportJsonInfo.class);
			if (sportJson.getCode() == 200) {
				// Keeps the parsed action list in the sportinfos field for the steps below.
				sportinfos = sportJson.getSportDataInfo().getSportresult();
				try {
					// Replaces this routine's catalog rows: rows with keyPlace equal to sportId
					// are deleted, then each server action is saved with the same key, so repeated
					// replies do not stack copies.
					db.delete(AllSportListDBInfo.class, WhereBuilder.b("keyPlace", "=", sportId));
					for (SportInfo sportInfo : sportinfos) {
						AllSportListDBInfo allSportDBInfo = new AllSportListDBInfo();
						allSportDBInfo.setId(sportInfo.getId());
						allSportDBInfo.setName(sportInfo.getName());
						allSportDBInfo.setGif(sportInfo.getGif());
						allSportDBInfo.setInterval(sportInfo.getInterval());
						allSportDBInfo.setNum(sportInfo.getNum());
						allSportDBInfo.setPlace(sportInfo.getPlace());
						allSportDBInfo.setPng(sportInfo.getPng());
						allSportDBInfo.setProfiles(sportInfo.getProfiles());
						allSportDBInfo.setType(sportInfo.getType());
						allSportDBInfo.setBt_text(sportInfo.getBt_text());
						allSportDBInfo.setKeyPlace(sportId + "");
						allSportDBInfo.setIsvideo(sportInfo.getIsvideo());
						db.save(allSportDBInfo);
					}

					try {
						// The SportListDBInfo rebuild runs only while sportDbInfos is null;
						// otherwise the handler returns here and also skips the reload and launch
						// steps below.
						if (sportDbInfos !=null){
							return;
						}
						List<SportListDBInfo> cachersportDbInfos = new ArrayList<SportListDBInfo>();
						cachersportDbInfos = getSportListDbinfo(sportinfos, cachersportDbInfos);
						Log.i("getSportListDbinfo", cachersportDbInfos.toString());
						if (!cachersportDbInfos.isEmpty()) {
							// Clears the whole table before saving, so it only holds the latest
							// routine's actions.
							db.delete(SportListDBInfo.class);
							for (SportInfo sportInfo : sportinfos) {
								SportListDBInfo sportListDbInfo = new SportListDBInfo();
								sportListDbInfo.setId(sportInfo.getId());
								sportListDbInfo.setName(sportInfo.getName());
								sportListDbInfo.setGif(sportInfo.getGif());
								sportListDbInfo.setInterval(sportInfo.getInterval());
								sportListDbInfo.setNum(sportInfo.getNum());
								sportListDbInfo.setPlace(sportInfo.getPlace());
								sportListDbInfo.setPng(sportInfo.getPng());
								sportListDbInfo.setProfiles(sportInfo.getProfiles());
								sportListDbInfo.setType(sportInfo.getType());
								sportListDbInfo.setType(sportInfo.getIsvideo());
								db.save(sportListDbInfo);
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
						return;
					}

					try {
						// Reloads the list, then launches only when every file exists and the list
						// is non-empty, with sportId as request code; otherwise ProgrammeActivity
						// opens.
						sportDbInfos = db.selector(SportListDBInfo.class).findAll();
					} catch (DbException e) {
						e.printStackTrace();
					}

					if (!checkSport()) {
						Intent programme = new Intent(getActivity(), ProgrammeActivity.class);
						mContext.startActivity(programme);
					} else {
						if (!sportDbInfos.isEmpty()) {
							Intent startSport = new Intent(getActivity(), StartSportActivity.class);
							startActivityForResult(startSport, sportId);
							isClean = false;
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onError(Throwable throwable, boolean b) {
			// The loading dialog is closed on error, cancel and finish alike, so no ending of the
			// request leaves it open.
			dialog.close();
		}

		@Override
		public void onCancelled(CancelledException cancelledException) {
			dialog.close();
		}

		@Override
		public void onFinished() {
			dialog.close();
		}
	};
    private boolean video = false;

	/**
	 * Last action list received by sportCallBack.
	 */
	private List<SportInfo> sportinfos = new ArrayList<SportInfo>();

	/**
	 * Appends one converted row per action, including Isvideo, to the list passed in and returns
	 * that same list object.
	 */
	private List<SportListDBInfo> getSportListDbinfo(List<SportInfo> sportinfos, List<SportListDBInfo> sportDbInfos)
			throws DbException {
		for (SportInfo sportInfo : sportinfos) {
			SportListDBInfo sportListDbInfo = new SportListDBInfo();
			sportListDbInfo.setId(sportInfo.getId());
			sportListDbInfo.setName(sportInfo.getName());
			sportListDbInfo.setGif(sportInfo.getGif());
			sportListDbInfo.setInterval(sportInfo.getInterval());
			sportListDbInfo.setNum(sportInfo.getNum());
			sportListDbInfo.setPlace(sportInfo.getPlace());
			sportListDbInfo.setPng(sportInfo.getPng());
			sportListDbInfo.setProfiles(sportInfo.getProfiles());
			sportListDbInfo.setType(sportInfo.getType());
			sportListDbInfo.setIsvideo(sportInfo.getIsvideo());
			sportDbInfos.add(sportListDbInfo);
		}
		return sportDbInfos;
	}

	/**
	 * Caches the raw reply for 60 seconds before parsing, so getuserIntegral reuses it for that
	 * time.
	 */
	private void getInfo(String response) {
		mCache.put("/getuserintegral", response, 60);
		Gson gson = new Gson();
		ScoreJson scoreJson = gson.fromJson(response, ScoreJson.class);
		Log.i("scoreResult", response);
		if (scoreJson.getCode() == 200) {
			info = scoreJson.getData();
			innum = info.getInnum();
			List<ScroeDetailInfo> scroeDetailInfos = scoreJson.getData().getResult();
			// Counts entries with a non-zero jf; the label shows 4 minus that count, floored at 0:
			// three such entries leave 1, five leave 0.
			int count = 0;
			int i = 0;
			for (i = 0; i < scroeDetailInfos.size(); i++) {
				if (scroeDetailInfos.get(i).getJf() != 0) {
					count += 1;
				}
			}
			tv_jinyanzhi.setText("" + info.getIntegraltotal());
			tv_cishu.setText("" + info.getNum());
			if (4 - count > 0) {
				tv_problemNum.setText("" + (4 - count));
			} else {
				tv_problemNum.setText("0");
			}
			boolean isautograph = false;
			List<ScroeDetailInfo> result = scoreJson.getData().getResult();
			// One entry of type 2 is enough to count as signed in: the sign dot hides and the
			// signed text shows; otherwise the dot shows with the not-signed text.
			for (i = 0; i < result.size(); i++) {
				if (result.get(i).getType() == 2) {
					isautograph = true;
				}
			}

			if (isautograph) {
				rl_sign_red.setVisibility(View.GONE);
				tv_lxqd.setVisibility(View.VISIBLE);
				tv_lxqd.setText("已签到");
			} else if (isautograph == false) {
				rl_sign_red.setVisibility(View.VISIBLE);
				tv_lxqd.setVisibility(View.VISIBLE);
				tv_lxqd.setText("未签到");
			}
		} else if (scoreJson.getCode() == 5000) {
			T.toast(scoreJson.getMessage());
		} else if (scoreJson.getCode() == 5001) {
			T.toast(scoreJson.getMessage());
		}

	}

	private Callback.CommonCallback<String> sCallBack = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(final String result) {
			// Builds the same year + month + day sum as onResume, so a successful sign-in stores a
			// value that the later comparison can match.
			Calendar c = Calendar.getInstance();

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);
			int data = year + month + day;
			Gson gson = new Gson();
			RegisterRequestJson jsonInfo = gson.fromJson(result, RegisterRequestJson.class);
			Log.i("loginresult", result);

			// Codes 200 and 1013 both count as success: the sum is stored as "signDate" and the
			// integral is fetched again; any other code toasts the message.
			if (jsonInfo.getCode() != 200 && jsonInfo.getCode() != 1013) {
				T.toast(jsonInfo.getMessage());
			} else {
				SPUtil.put(x.app(), "signDate", data);

				getuserIntegral();
			}

		}

		@Override
		public void onError(Throwable throwable, boolean b) {
		}

		@Override
		public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {
		}

		@Override
		public void onFinished() {
		}
	};

    /**
     * Public entry for callers outside the fragment to push today's step count; it replaces the
     * bare number set in onCreateView with a labelled value.
     */
    public void setTexttvwalk_accumulated(String steps) {
        tv_fragmenthome_walk_accumulated.setText("今日步数"+steps);
    }

    /**
     * Handles the popup entries: the clock entry opens AlarmListActivity without a login check,
     * while the notice and experience entries are login-gated. Each disables the matching home
     * tile for 1000 ms. The popup is dismissed only when the target screen opens, so it stays up
     * behind the login prompt.
     */
    class PopWinMenuOnClickLintener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_pop_clock:
				clock_rl.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						clock_rl.setEnabled(true);
					}
				}, 1000);
				Intent intent = new Intent(mContext, AlarmListActivity.class);
				mContext.startActivity(intent);
				mpopWinMenu.dismiss();
				break;
			case R.id.layout_pop_notice:
				rl_notice.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						rl_notice.setEnabled(true);
					}
				}, 1000);
				if (token == null || "".equals(token)) {
					showDialog();
				} else {
					Intent notice = new Intent(getActivity(), NoticeActivity.class);
					mContext.startActivity(notice);
					mpopWinMenu.dismiss();
				}
				break;
			case R.id.layout_pop_experience:
				rl_exp.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						rl_exp.setEnabled(true);
					}
				}, 1000);
				if (token == null || "".equals(token)) {
					showDialog();
				} else {
					showDialog3();
					mpopWinMenu.dismiss();
				}
				break;
			}
		}
	}

	/**
	 * Created once in onCreateView; getNoticeList and the popup listener both use it.
	 */
	private PopWinMenu mpopWinMenu;
}
