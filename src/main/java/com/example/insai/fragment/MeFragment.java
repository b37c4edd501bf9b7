/*
 * Backs the personal tab of the main screen. onCreateView inflates the layout once and sends every
 * row's clicks to onClick, which opens the matching activity and first checks a stored login token
 * for several rows. onResume re-reads the token and the bracelet status, so both refresh whenever
 * the tab returns. A receiver registered in onStart and removed in onDestroy tracks the Bluetooth
 * adapter's power state; if a bracelet workout is pending when the adapter turns on, it calls
 * goToSport. Bracelet events arrive through PeripheralCallback, which keeps MainActivity's static
 * bind flag and the stored preference in step.
 */
package com.example.insai.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.activity.AboutActivity;
import com.example.insai.activity.BlueToothBraceletActivity;
import com.example.insai.activity.ClubAdminActivity;
import com.example.insai.activity.FirstAddIDActivity;
import com.example.insai.activity.FirstAddIdWiatActivity;
import com.example.insai.activity.LoginActivity;
import com.example.insai.activity.MainActivity;
import com.example.insai.activity.MyHbActivity;
import com.example.insai.activity.ProgrammeActivity;
import com.example.insai.activity.SettingActivity;
import com.example.insai.activity.WebListActivity;
import com.example.insai.bean.GetUserListInfo;
import com.example.insai.bean.SportInfo;
import com.example.insai.ble.central.CallbackContext;
import com.example.insai.ble.central.L;
import com.example.insai.ble.central.Peripheral;
import com.example.insai.db.info.AllSportListDBInfo;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.userresult.LoginUserInfo;
import com.example.insai.utils.ACache;
import com.example.insai.utils.BluetoothUtil;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.InsertUserIntegralUtil;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MeFragment extends BaseFragment implements View.OnClickListener{
	private RelativeLayout jiangli;
	private RelativeLayout choose;
	private RelativeLayout setting;
	private RelativeLayout guanyu;
	private RelativeLayout share;
	private RelativeLayout myorder;
	private View rootView;
	private Button login;
	/**
	 * Login token read from preferences in onResume; null or empty means logged out, and the click
	 * handlers test it before opening gated screens.
	 */
	private String token;
	/**
	 * Raw club id string from preferences; it is read only when the club row is clicked and is
	 * parsed as an int there.
	 */
	private String ClubID;
	private RelativeLayout clubset;
	private ACache mCache;
	/**
	 * Loading dialog created in onCreateView and replaced before each club login request;
	 * UserListCallback closes whichever instance is current.
	 */
	private LoadingDialog dialog;
	private GetUserListInfo getUserListInfo;
	private List<GetUserListInfo.DataBean.ResultBean> userListdate;
	/**
	 * Recomputed on every club-row click: true only for a non-empty id that parses to a nonzero
	 * int.
	 */
	private boolean haveClubID = false;
	private DbManager db;
	/**
	 * Scratch list filled during logout with the entries copied back into SportListDBInfo; it is
	 * cleared first so repeated logouts do not pile up entries.
	 */
	private List<SportInfo> sportinfos = new ArrayList<SportInfo>();

	// 开启手环运动
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Guards registration so a repeated onStart does not register the receiver twice, and so
	 * onDestroy only unregisters what was registered.
	 */
	private boolean hasRegister = false;
	private BluetoothDevice mBluetoothDevice;
	private MyReceiver mMyReceiver = new MyReceiver();
	/**
	 * Used in the shown code only for posting runnables (the connect timeout and the bind
	 * follow-ups); handleMessage does nothing.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Bracelet connection object, taken from MainActivity or built from the saved address in the
	 * reconnect dialog.
	 */
	private Peripheral peripheral;
    private MainActivity mainActivity;
    /**
     * Source of the gif urls that checkSport looks for on external storage; it starts empty, and
     * for an empty list checkSport returns true.
     */
    private List<SportListDBInfo> sportDbInfos = new ArrayList<SportListDBInfo>();
    //连接手环
	private LoadingDialog loadingDialog;
	/**
	 * Set by goToSport on its saved-address path and cleared by the bracelet choice dialog; while
	 * it is true, an adapter STATE_ON broadcast calls goToSport again.
	 */
	private boolean isopenBraceletSport = false;
	private RelativeLayout rl_bluetooth_bracelet;
	private TextView tv_fragment_me_blueconnect;


	/**
	 * Rebuilds the cache, loading dialog, database handle and adapter on every call, but inflates
	 * and wires the views only the first time, because rootView lives as long as the fragment
	 * instance and is returned again on later calls.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCache = ACache.get(x.app());
		dialog = new LoadingDialog(getActivity(), "加载中...");
		db = ((XutilsApplication) x.app()).getDbManager();
		mBluetoothAdapter = BluetoothUtil.getInstance();
		if (rootView == null){
			rootView = inflater.inflate(R.layout.fragment_me, container, false);

		jiangli = (RelativeLayout) rootView.findViewById(R.id.rl_jiangli);
		choose = (RelativeLayout) rootView.findViewById(R.id.rl_choose);
		setting = (RelativeLayout) rootView.findViewById(R.id.rl_setting);
		guanyu = (RelativeLayout) rootView.findViewById(R.id.rl_guanyu);
		share = (RelativeLayout) rootView.findViewById(R.id.rl_share);
		myorder = (RelativeLayout) rootView.findViewById(R.id.rl_myorder);
		login = (Button) rootView.findViewById(R.id.bt_login);
		clubset = (RelativeLayout) rootView.findViewById(R.id.rl_clubset);
        tv_fragment_me_blueconnect = (TextView) rootView.findViewById(R.id.tv_fragment_me_blueconnect);
        rl_bluetooth_bracelet = (RelativeLayout) rootView.findViewById(R.id.rl_bluetooth_bracelet);

		rl_bluetooth_bracelet.setOnClickListener(this);
		jiangli.setOnClickListener(this);
		choose.setOnClickListener(this);
		setting.setOnClickListener(this);
		guanyu.setOnClickListener(this);
		share.setOnClickListener(this);
		setting.setOnClickListener(this);
		login.setOnClickListener(this);
		myorder.setOnClickListener(this);
		clubset.setOnClickListener(this);
		rootView.findViewById(R.id.rl_article).setOnClickListener(this);
		rootView.findViewById(R.id.rl_evaluation).setOnClickListener(this);

        // ShareSDK must be initialised before showShare runs from the share row. The cast below
        // requires the host to be MainActivity, otherwise it throws ClassCastException.
        ShareSDK.initSDK(getActivity());
        mainActivity = (MainActivity)getActivity();
        }
		return rootView;
	}
	/**
	 * Re-reading the token on each resume means a login or logout done in another activity changes
	 * both the button label and how the gated rows respond.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Analytics page timing, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("Main");

		token = SPUtil.getString(x.app(), "token");
		if (token != null && !"".equals(token)){
			login.setText("退出登录");
		} else {
			login.setText("登    录");
		}
        setTv_fragment_me_blueconnect();
	}
	@Override
	public void onStart() {
		// The filter covers six actions, but MyReceiver acts only on ACTION_STATE_CHANGED; the
		// others reach it and fall into empty branches.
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
		super.onStart();
	}
	@Override
	public void onDestroy() {
		// getActivity can be null once the fragment is detached; the flag is reset either way, so
		// a later onStart registers again.
		if (hasRegister) {
			if (getActivity() != null) {
				getActivity().unregisterReceiver(mMyReceiver);
			}
			hasRegister = false;
		}
		super.onDestroy();
	}
	/**
	 * Mirrors the adapter's power state into MainActivity.bluetoothIsconn; STATE_OFF also clears
	 * the stored IsbluetoothConnect flag.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {

			} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {

			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing extra defaults to 0, which matches none of the four adapter states, so
				// nothing changes.
				int blueState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				case BluetoothAdapter.STATE_TURNING_ON:
					break;
				case BluetoothAdapter.STATE_ON:
					MainActivity.bluetoothIsconn = true;
					T.toast("蓝牙已开启");
                    // Resumes a workout that goToSport began before the adapter was on.
                    if (isopenBraceletSport) {
                        goToSport();
                    }
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					break;
				case BluetoothAdapter.STATE_OFF:
					MainActivity.bluetoothIsconn = false;
                    SPUtil.put(x.app(), "IsbluetoothConnect", false);
					break;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Main");
	};

	/**
	 * Dispatches on the clicked view's id. The reward, club, evaluation and settings rows need a
	 * non-empty token and otherwise show the login prompt; choose, article, about and share work
	 * while logged out.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 分享
		case R.id.rl_share:
			showShare();
			break;
		// 选择
		case R.id.rl_choose:
			intent = new Intent(getActivity(), ProgrammeActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.rl_jiangli:
			if (token == null || token.equals("")) {
				showDialog();
			} else {
				intent = new Intent(getActivity(), MyHbActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.rl_myorder:
			T.toast("正在施工中");
			break;
		case R.id.rl_clubset:
			if (token == null || token.equals("")) {
				showDialog();
				break;
			}else {
				ClubID = SPUtil.getString(x.app(), "ClubID");
				if (ClubID == null) {
					haveClubID = false;
				} else if(ClubID.isEmpty() || Integer.parseInt(ClubID) == 0) {
					haveClubID = false;
				} else {
					haveClubID = true;
				}

				// With a club id, the fragment logs in again to fetch the current club fields, and
				// UserListCallback then picks the club screen to open.
				if (haveClubID) {
					dialog = new LoadingDialog(getActivity(), "加载中...");
					dialog.show();
					getUserLogin();
				}else{
					if (!haveClubID) {
						Intent i = new Intent(getActivity(),FirstAddIDActivity.class);
						startActivity(i);
					}
				}
			}
			break;
		case R.id.rl_article:
			intent = new Intent(getActivity(), WebListActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.rl_evaluation:
			if (token == null || token.equals("")) {
				showDialog();
			} else {
				intent = new Intent(getActivity(), WebListActivity.class);
				intent.putExtra("evaluation", true);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.rl_guanyu:
			intent = new Intent(getActivity(), AboutActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.rl_setting:
			if (token == null || token.equals("")) {
				showDialog();
				break;
			}else {
			intent = new Intent(getActivity(), SettingActivity.class);
			getActivity().startActivity(intent);
			}
			break;
		case R.id.rl_bluetooth_bracelet:
            // When openBluetooth reports the adapter usable, the bracelet screen opens. If
            // MainActivity reports a bound peripheral, its address and name go along with
            // IsbluetoothConnect true; otherwise IsbluetoothConnect is false.
            if (BluetoothUtil.openBluetooth(getActivity())) {
                Intent startSport = new Intent(getActivity(), BlueToothBraceletActivity.class);
                startSport.putExtra("isHaveBluetoothAddress", false);
                startSport.putExtra("BraceletBluetoothAddress", "BraceletBluetoothAddress");
                if (MainActivity.isbluetoothBind){
                    peripheral = mainActivity.getPeripheral();
                    if(peripheral!=null) {
                        startSport.putExtra("pairedDevicesAddress", peripheral.getAddress());
                        startSport.putExtra("IsbluetoothConnect", true);
                        startSport.putExtra("pairedDevicesName", peripheral.getDevice().getName());
                    }
                }else{
                    startSport.putExtra("IsbluetoothConnect", false);
                }
                // The stored sportId is passed as the request code.
                startActivityForResult(startSport,SPUtil.getInt(x.app(), "sportId"));
            }  else {
                BluetoothUtil.openBluetooth(getActivity());
            }
			break;

		case R.id.bt_login:
			// The same button logs in when no token is present and asks for logout confirmation
			// otherwise.
			if (token == null || token.equals("")) {
				intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			}else {
				showDialog2();
			}
			break;
		}
	}
    /**
     * Opens the bracelet workout screen in one of three ways, chosen from preferences. With no
     * saved address it opens with isHaveBluetoothAddress false. With an address and the stored
     * isHaveBluetoothAddress flag set, it sets isopenBraceletSport and opens without extras once
     * Bluetooth is on. With an address but the flag unset, it passes the address and true. On the
     * address paths the screen opens only when Bluetooth is already on; only the flag-set path is
     * retried by the receiver.
     */
    public void goToSport() {
        String Bluetoothaddress = SPUtil.getString(x.app(), "BraceletBluetoothAddress");
        // length()>0 already rules out the empty string, so null and empty both take the
        // no-address branch.
        if (Bluetoothaddress!=null && Bluetoothaddress.length()>0 && !Bluetoothaddress.equals("")){
            boolean ishaveaddress = SPUtil.getBoolean(x.app(),"isHaveBluetoothAddress",false);
            if (ishaveaddress){
                isopenBraceletSport = true;
                if (BluetoothUtil.openBluetooth(getActivity())) {
                    if (mBluetoothAdapter == null) {
                        mBluetoothAdapter = BluetoothUtil.getInstance();
                        BluetoothUtil.openBluetooth(getActivity());
                    }
                    if (BluetoothUtil.openBluetooth(getActivity())) {
                        Intent startSport = new Intent(getActivity(), BlueToothBraceletActivity.class);
                        startActivityForResult(startSport,SPUtil.getInt(x.app(), "sportId"));
                    }
                }  else {
                    BluetoothUtil.openBluetooth(getActivity());
                }
            }else{
                if (BluetoothUtil.openBluetooth(getActivity())) {
                    Intent startSport = new Intent(getActivity(), BlueToothBraceletActivity.class);
                    startSport.putExtra("isHaveBluetoothAddress", true);
                    startSport.putExtra("BraceletBluetoothAddress", Bluetoothaddress);
                    startActivityForResult(startSport, SPUtil.getInt(x.app(), "sportId"));
                } else {
                    BluetoothUtil.openBluetooth(getActivity());
                }
            }
        }else {
            Intent startSport = new Intent(getActivity(), BlueToothBraceletActivity.class);
            startSport.putExtra("isHaveBluetoothAddress", false);
            startActivityForResult(startSport, SPUtil.getInt(x.app(), "sportId"));
        }
    }
	/*
	 * 加入企业
	 */
	private void getUserLogin() {
		// Sends the stored phone and password to /login through XUtil.md5Post with the device
		// IMEI; UserListCallback handles the reply.
		String user_name = SPUtil.getString(x.app(), "userPhone");
		String user_psw = SPUtil.getString(x.app(), "userPsw");

		// 封装参数
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", user_name);
		map.put("pwd", user_psw);
		XUtil.md5Post("/login",map, new UserListCallback(), T.getIMEI());
	}

	/*
	 * 退出登陆的提示
	 */
	private void showDialog2() {
		// The logout confirmation cannot be cancelled, so the user must choose one of the two
		// buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("确定退出登录吗?");
		builder.setCancelable(false);
		builder.setPositiveButton("退出登录", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Clearing the token first makes every gated row treat the user as logged out on
				// its next click.
				SPUtil.put(getActivity(), "token", "");
				MobclickAgent.onProfileSignOff();

				try {
					Platform wechat = new Wechat(getActivity());
					wechat.getDb().putUserId("");
					SPUtil.put(x.app(), "nickName", "");
					// Cleared so that entries from an earlier logout are not saved twice.
					sportinfos.clear();

					// The local sport list table is emptied, then refilled from the master table
					// with only the entries whose key place is "19", alongside the sportId of 19
					// written below.
					db.delete(SportListDBInfo.class);
					List<AllSportListDBInfo> allSportListDBInfos = db.findAll(AllSportListDBInfo.class);
					Log.i("allsport", allSportListDBInfos.toString());
					for (AllSportListDBInfo allSportListDBInfo : allSportListDBInfos) {
						if(allSportListDBInfo.getKeyPlace().equals("19")){
							Log.i("getKeyPlace", allSportListDBInfo.getKeyPlace());
								SportInfo sportInfo = new SportInfo(allSportListDBInfo.getId(), allSportListDBInfo.getName(),
										allSportListDBInfo.getType(), allSportListDBInfo.getInterval(),
										allSportListDBInfo.getNum(), allSportListDBInfo.getPng(),
										allSportListDBInfo.getGif(), allSportListDBInfo.getPlace(),
										allSportListDBInfo.getProfiles(), allSportListDBInfo.getBt_text(),
										allSportListDBInfo.getIsvideo());
								sportinfos.add(sportInfo);
						}
					}
					Log.i("sportIdxx", sportinfos.toString());
					// Nine fields are copied; the bt_text and isvideo values held in SportInfo are
					// not written to SportListDBInfo.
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
						db.save(sportListDbInfo);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}

				// These writes reset stored state: page 0, sport 19 with its name, no club, not an
				// admin, perfect score 0 and the dot counters cleared.
				SPUtil.put(x.app(), "currentPage", 0);
				SPUtil.put(x.app(), "msid", 0);
				SPUtil.put(x.app(), "sportId", 19);
				SPUtil.put(x.app(), "sportname", "基础版工间操（新）");
				SPUtil.put(x.app(), "ClubID", "");
				SPUtil.put(x.app(), "IsCompanyAdmin", 0);
				SPUtil.put(x.app(), "fperfectscore", 0);
				CleanCache.cleanAllCache();
				SPUtil.put(x.app(), "pointONclick", false);
				SPUtil.put(x.app(), "pointsize", 0);
				// 主界面小圆点隐藏
				MainActivity mainActivity = (MainActivity) getActivity();
				// This cast also requires the host to be MainActivity.
				mainActivity.setPointTextHide();
				login.setText("登    录");
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}
    private void SelectSportOrSelectBlueboothDialog() {
        // Opening this dialog cancels any pending resume through the receiver.
        isopenBraceletSport = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("是否连接手环？");
        builder.setCancelable(true);
        builder.setPositiveButton("搜索其他手环", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Searching opens the bracelet screen with no extras once Bluetooth is usable.
                if (mBluetoothAdapter == null) {
                    mBluetoothAdapter = BluetoothUtil.getInstance();
                    BluetoothUtil.openBluetooth(getActivity());
                }
                if (BluetoothUtil.openBluetooth(getActivity())) {
                    Intent startSport = new Intent(getActivity(), BlueToothBraceletActivity.class);
                    startActivityForResult(startSport, SPUtil.getInt(x.app(), "sportId"));
                }
            }
        });
        builder.setNegativeButton("连接已连接过的手环", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mBluetoothAdapter == null) {
                    mBluetoothAdapter = BluetoothUtil.getInstance();
                    BluetoothUtil.openBluetooth(getActivity());
                }
                if (BluetoothUtil.openBluetooth(getActivity())) {
                    MainActivity mainActivity = (MainActivity)getActivity();
                    if(mainActivity != null){
                        peripheral = mainActivity.getPeripheral();
                        // getRemoteDevice throws IllegalArgumentException for a missing or
                        // malformed address, so this path needs a valid saved address.
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        String address = SPUtil.getString(x.app(),"BraceletBluetoothAddress");
                        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);

                        peripheral = Peripheral.getInstance(mBluetoothDevice, false);
                        //等待进度加载框(寻找手环等待对话框)
                        peripheral.setOnCallbackListent(new PeripheralCallback());
                        if (peripheral != null) {
                            if (!peripheral.isConnected()) {
                                peripheral.connect( getActivity());
                                loadingDialog = new LoadingDialog(getActivity(), "正在连接手环" );
                                loadingDialog.show();
                                // If no successful bind reply has closed the dialog within 7000
                                // ms, this closes it; the isShow check avoids a second close.
                                mhandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog.isShow) {
                                            loadingDialog.close();
                                        }
                                    }
                                }, 7000);
                            }
                        }
                    }
                }
            }
        });
        builder.create().show();
    }
    //关闭提示框
    public void closeLoadingDiaolg() {
        // Assumes loadingDialog was created by the reconnect path; it is called from the bind
        // success reply.
        if (loadingDialog.isShow) {
            loadingDialog.close();
        }
    }
    //是否登录的提示
	private void showDialog() {
		// Login prompt shared by every gated row; the negative button only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("请登陆");
		builder.setMessage("您尚未登陆,登陆后可以获取更多权限~");
		builder.setCancelable(false);
		builder.setPositiveButton("马上去登陆GO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			}
		});
		builder.setNegativeButton("我想再看看", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	/**
	 * Handles the club login reply. On code 200 it stores the club id, admin name and admin flag,
	 * then opens the admin screen when IsReview is 1, the add-id screen when the admin code is 0,
	 * and the wait screen otherwise. Any other code shows the server message as a toast.
	 */
	public class UserListCallback implements Callback.CommonCallback<String> {
		@Override
		public void onSuccess(String result) {
			Log.i("userlistcallback", result);
			// close is called again in onFinished, which xUtils runs after success, error or
			// cancel.
			dialog.close();
			LoginUserInfo userInfo = new Gson().fromJson(result,
					LoginUserInfo.class);
			if (userInfo.getCode() == 200) {
				// Appending "" stores the int code as the string that the club row parses; a code
				// of 0 becomes "0", which that row treats as having no club.
				SPUtil.put(x.app(), "ClubID", userInfo.getData().getCompanyAdminCode()+"");
				SPUtil.put(x.app(), "CompanyAdminName", userInfo.getData().getCompanyAdminName());
				SPUtil.put(x.app(), "IsCompanyAdmin", userInfo.getData().getIsCompanyAdmin());
				if (userInfo.getData().getIsReview() == 1){
					Intent i = new Intent(getActivity(),ClubAdminActivity.class);
					startActivity(i);
					return;
				}
				if (userInfo.getData().getCompanyAdminCode() == 0) {
					Intent i = new Intent(getActivity(),
							FirstAddIDActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(getActivity(),
							FirstAddIdWiatActivity.class);
					startActivity(i);
				}
			} else {
				T.toast(userInfo.getMessage());
			}
		}

		@Override
		public void onError(Throwable throwable, boolean b) {
			T.toast("似乎已断开与互联网的连接");
			dialog.close();
		}

		@Override
		public void onCancelled(Callback.CancelledException e) {
			dialog.close();
		}

		@Override
		public void onFinished() {
			dialog.close();
		}
	}
    private void showShare() {
        String imagePath = Environment.getExternalStorageDirectory().toString() + "/DCIM/share80.png";
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle("8H工间操");
        oks.setImageUrl("http://share.example/icon.png");
        oks.setTitleUrl("http://share.example/down.html");

        oks.setText("拿着手机玩的体感工间操，有点意思~");
        oks.setUrl("http://share.example/down.html");
        oks.setComment("拿着手机玩的体感工间操，有点意思~");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://share.example/down.html");
        // Per-platform overrides force a webpage share type with fixed text; for the moments
        // platform the title uses the description text instead.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("Wechat".equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setText("拿着手机玩的体感工间操，有点意思~");
                    paramsToShare.setTitle("8H工间操");
                }
                if ("WechatMoments".equals(platform.getName())){
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setText("拿着手机玩的体感工间操，有点意思~");
                    paramsToShare.setTitle("拿着手机玩的体感工间操，有点意思~");
                }
                if ("WechatFavorite".equals(platform.getName())){
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setText("拿着手机玩的体感工间操，有点意思~");
                    paramsToShare.setTitle("8H工间操");
                }
                if ("SinaWeibo".equals(platform.getName())){
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setText("拿着手机玩的体感工间操，有点意思~");
                    paramsToShare.setTitle("8H工间操");
                }
            }
        });
        // 启动分享GUI
        oks.show(getActivity());
        // The listener only logs the outcome; the share reward below is not tied to completion.
        oks.setCallback(callback);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so month index 2 and day 5 in year Y give Y*10000+2*100+5
        // = Y*10000+205. Because month*100+day is at most 11*100+31 = 1131, which is below 10000,
        // every day gets a distinct stamp.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        // 每天只奖励一次分享积分
        int data = year * 10000 + month * 100 + day;
        // Only logged-in users are rewarded, once per stored stamp, and the reward is sent as soon
        // as the share sheet opens, with 10 and 4 passed to InsertUserIntegralUtil.
        if (token!=null && !token.equals("")){
            if(SPUtil.getInt(getActivity(),"shareAppTime")!=data){
                Log.i("day",data+"");
                SPUtil.put(getActivity(),"shareAppTime",data);
                InsertUserIntegralUtil.insertUserIntegralUtil(token,10,4,0,0);
            }
        }
    }
    /**
     * Share outcomes are logged only; nothing else reacts to them.
     */
    private PlatformActionListener callback = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Log.i("share", "分享失败");
        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> res) {
            Log.i("share", "分享成功");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.i("share", "分享取消");
        }
    };

	/**
	 * Nothing loads lazily here; setup happens in onCreateView and onResume.
	 */
	@Override
	protected void lazyLoad() {

	}
	/**
	 * Receives events from the Peripheral built in the reconnect dialog; only the connect,
	 * disconnect and device-message events do any work.
	 */
	public class PeripheralCallback implements CallbackContext {

		@Override
		public void updateRssi(String address, int rssi) {

		}

		@Override
		public void onConnectedCallBack(String address) {
			// Waits one second after the link comes up before calling mainActivity.superBound.
			mhandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mainActivity.superBound();
				}
			},1000);
		}

		@Override
		public void onDisConnectedCallBack(String address) {
			// A disconnect clears both the stored and the static bind flags, then refreshes the
			// status label.
			SPUtil.put(x.app(), "IsbluetoothConnect", false);
			MainActivity.isbluetoothBind = false;
			setTv_fragment_me_blueconnect();
		}

		@Override
		public void onNotify(String address, int cmd, byte[] value) {

		}

		@Override
		public void dyk(String address, byte[] value) {

		}

		@Override
		public void sendHistory(String address, int cmd,List<byte[]> historyData) {

		}

		/**
		 * Acts only on replies whose first byte equals MainActivity.errorCommand and needs at
		 * least five bytes; byte 1 is printed as the command and byte 4 is the result, used as an
		 * index into MainActivity.RESPONE_STATE. A result of 0 marks the bracelet bound after one
		 * second and closes the connecting dialog, and a result of 9 calls superBound.
		 */
		@Override
		public void onDeviceMessage(String address, byte[] data) {
			// 33: 绑定结果回复
			if (MainActivity.errorCommand == data[0]) {
				final int error = data[4];
				// toHexString sign-extends negative bytes, so a byte of 0x90 prints as ffffff90.
				String cmd = Integer.toHexString(data[1]);
				String ecmd = Integer.toHexString(error);
				L.i("蓝牙错误", "0x" + cmd + " " + "错误指令: 0x" + ecmd + ":"
						+ MainActivity.RESPONE_STATE[error]);
				//等待进度加载框
				if (error == 0) {
					mhandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (error == 0) {
								// The flag, preference and label change together on the handler,
								// so the label reads the new flag.
								mhandler.post(new Runnable() {
									@Override
									public void run() {
										MainActivity.isbluetoothBind = true;

										SPUtil.put(x.app(), "IsbluetoothConnect", true);

										setTv_fragment_me_blueconnect();
										closeLoadingDiaolg();
									}
								});
							}
						}
					},1000);
				} else if (error == 9) {
					mainActivity.superBound();
				}
			}
		}

		@Override
		public void onSendImageAndFontsResult(int cmd, int progress, int group) {

		}
	}

	/**
	 * Colours and labels the bracelet status from the static MainActivity.isbluetoothBind. The
	 * null checks cover calls made before onCreateView, such as from a disconnect callback.
	 */
	public void setTv_fragment_me_blueconnect() {
        if (MainActivity.isbluetoothBind) {
            if (tv_fragment_me_blueconnect != null) {
                tv_fragment_me_blueconnect.setTextColor(ContextCompat.getColor(x.app(), R.color.activity_myhb_tv_blue));
                tv_fragment_me_blueconnect.setText("手环已连接");
            }
        } else {
            if (tv_fragment_me_blueconnect != null) {
                tv_fragment_me_blueconnect.setTextColor(ContextCompat.getColor(x.app(), R.color.activity_myhb_tv_black));
                tv_fragment_me_blueconnect.setText("手环未连接");
            }
        }
    }

	/*
 * 本地化资源列表
 */
	private boolean checkSport() {
		// Returns false at the first gif in sportDbInfos whose file name, the text after the last
		// '/', is missing under game9666 on external storage; a url ending in /a/b.gif checks
		// game9666/b.gif. An empty list returns true.
		boolean isgif = true;
		for (int i = 0; i < sportDbInfos.size(); i++) {
			String url = sportDbInfos.get(i).getGif();
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			String file_path = Environment.getExternalStorageDirectory()
					+ "/game9666/" + fileName;
			File file = new File(file_path);
			if (!file.exists()) {
				isgif = false;
				return isgif;
			}
		}
		return isgif;
	}
}
