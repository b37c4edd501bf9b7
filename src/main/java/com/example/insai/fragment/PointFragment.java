/*
 * Shows the user's activities in four tabs (all, in progress, joining and ended) and loads them
 * from a one-hour cache or a signed POST. A single search box filters every tab at once. Each tab
 * has a master list, filled only by setListAdapter, and a display list that its adapter shows;
 * dataListFilter rebuilds the display lists from the masters, searchNull copies the masters back,
 * and adapterRefresh notifies all four adapters. onResume re-reads the login token each time, then
 * either shows the empty panel or calls getInfo, and it asks for one notice to drive the red dot.
 * Badges for new joining activities compare the waiting count and highest aid against values saved
 * through SPUtil, which are updated when the joining tab is opened.
 */
package com.example.insai.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.activity.AboutPointActivity;
import com.example.insai.activity.AddCodeActivity;
import com.example.insai.activity.InfoActivity;
import com.example.insai.activity.LoginActivity;
import com.example.insai.activity.MainActivity;
import com.example.insai.activity.NoticeActivity;
import com.example.insai.activity.RankingActivity;
import com.example.insai.adapter.PointBaseAdapter;
import com.example.insai.bean.ActivityListInfo;
import com.example.insai.bean.ActivityListJson;
import com.example.insai.bean.NoticeJsonInfo;
import com.example.insai.bean.RegisterRequestJson;
import com.example.insai.ui.CustomDialog;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.ACache;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * One fragment handles its own clicks for the four tabs, the banner, the notice entry, the
 * add-code link and the search-clear icon, all routed through onClick by view id.
 */
public class PointFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private RelativeLayout pointselect_all,pointselect_progress,pointselect_join,pointselect_end;
	private TextView tv_select_all,tv_select_progress,tv_select_join,tv_select_end;
	private View v_select_all,v_select_progress,v_select_join,v_select_end;
	private TextView tv_hb,tv_add_code;
	private TextView tv_point_join_num, tv_point_progress_num,et_ponit_search;

	private LinearLayout ll_no_activity, rl_have_activity;
	private RelativeLayout rl_notice,rl_point_notice;
	private RelativeLayout rl_red;
	private ImageView iv_banner,iv_point_search_clear;

	private String btnString;
	private ArrayList<XListView> listpagers = new ArrayList<>();
	private XListView lv_activity, lv_joiningList, lv_waitList, lv_endList;
	private PointBaseAdapter activityadapter, joiningadapter, waitadapter, endadapter;
	private Button btn_pointsfrgment_circle;
	private boolean isclick;

	/**
	 * Display lists: the adapters are built on these, so filtering changes what is shown without
	 * replacing any adapter.
	 */
	private List<ActivityListInfo> joiningListcahce = new ArrayList<>();
	private List<ActivityListInfo> waitListcache = new ArrayList<>();
	private List<ActivityListInfo> endListcache = new ArrayList<>();
	private List<ActivityListInfo> activityListcache = new ArrayList<>();
	/**
	 * Master lists from the last successful load; filtering never changes them, so clearing the
	 * search can restore every item.
	 */
	private List<ActivityListInfo> joiningList = new ArrayList<>();
	private List<ActivityListInfo> waitList = new ArrayList<>();
	private List<ActivityListInfo> endList = new ArrayList<>();
	private List<ActivityListInfo> activityList = new ArrayList<>();

	private ACache mCache;

	/**
	 * Highest aid seen in any waiting list since this fragment was created; it is only ever
	 * raised, never lowered, and is saved as "maxaid" when the joining tab is opened.
	 */
	private int newmaxaid = 0;//等待列表中最大的aid

	private String token;

	private int aid;

	private LoadingDialog dialog;
	private Vibrator mVibrator;
	int lastX;
	int lastY;
	/**
	 * Filled in onCreate from the display metrics; the height has 50 pixels taken off.
	 */
	int screenWidth;
	int screenHeight;
	private long startTime = 0;
	private long endTime = 0;
	private BroadcastReceiver myReceiver;
	/**
	 * 是否首次填充数据
	 */
	private boolean isFirstsetData = true;

	//用来获取Activity上下文的
	private Context mContext;

	/**
	 * Static, so it outlives this instance; setJoin sets it, and the next getInfo or activity-list
	 * reply clicks the in-progress tab and clears it.
	 */
	public static boolean ispointJoin = false;//为true时切换到进行中列表

	public static final String SENDBROADCAST_ACTION = "com.insai.broadcastreceiverregister.SENDBROADCAST";

	/**
	 * Created on the thread that builds the fragment, so messages and posted runnables run there;
	 * what == 1 refreshes all adapters.
	 */
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 1:
					adapterRefresh();
					break;
			}

		}
	};

	/**
	 * Each text change either filters all four display lists by substring or restores them when
	 * the box is empty. The refresh is posted so it runs after this callback returns.
	 */
	private TextWatcher mywatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String filterstr = s.toString();

			// Example: typing "Run" keeps only items whose name contains "Run" (case-sensitive,
			// because of indexOf); deleting the last character restores the full lists.
			if (s.length() != 0) {
				dataListFilter(filterstr);
			} else {
				//搜索值为空的内容，恢复原来的adapter
				searchNull();
			}
			mhandler.post(new Runnable() {
				@Override
				public void run() {
					adapterRefresh();
				}
			});
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Handles the reply to "/getactivitylist": on code 200 it caches the raw JSON and fills the
	 * lists, and on error it shows the empty panel.
	 */
	private Callback.CommonCallback<String>  mCallBack = new Callback.CommonCallback<String>() {

		@Override
		public void onSuccess(String result) {
			ActivityListJson fromJson = new Gson().fromJson(result, ActivityListJson.class);
			if (fromJson.getCode() == 200) {
				// Stored for 3600 seconds under the request path, so getInfo reuses this exact
				// JSON for an hour instead of posting again.
				mCache.put("/getactivitylist", result, 60 * 60);
				Log.i("infoActivity", result);
				setListAdapter(fromJson);
			}
			// The flag is cleared right after the click, so if onSuccess has already switched
			// tabs, the same check in onFinished does nothing.
			if (ispointJoin){
				pointselect_progress.performClick();
				ispointJoin = false;
			}
		}

		@Override
		public void onFinished() {
			Log.i("infoActivity", "onFinished");
			// The dialog exists only when the view was created logged in.
			if (dialog != null) {
				// Also closed by the 3-second timer posted in onCreateView, so whichever comes
				// first hides it.
				dialog.close();
			}
			if (ispointJoin){
				pointselect_progress.performClick();
				ispointJoin = false;
			}
			adapterRefresh();
		}

		@Override
		public void onError(Throwable throwable, boolean b) {
			Log.i("infoActivity", "onError");
			// Any failed load shows the no-activity panel, whichever tab is selected.
			ll_no_activity.setVisibility(View.VISIBLE);
			rl_have_activity.setVisibility(View.GONE);
			adapterRefresh();
		}

		@Override
		public void onCancelled(Callback.CancelledException e) {
			adapterRefresh();
		}
	};
	/**
	 * Reply to the "/upnoticestatus" post from showDialog2; only a non-200 code gets a response, a
	 * "join failed" toast, and network errors pass silently.
	 */
	private Callback.CommonCallback<String>  hbCallBack = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(String result) {
			RegisterRequestJson fromJson = new Gson().fromJson(result, RegisterRequestJson.class);
			if (fromJson.getCode() != 200) {
				T.toast("参加失败");
			}

		}

		@Override
		public void onFinished() {

		}

		@Override
		public void onError(Throwable throwable, boolean b) {

		}

		@Override
		public void onCancelled(Callback.CancelledException e) {

		}
	};
	/**
	 * Reply to the one-item notice request made in onResume; it only toggles the red dot on the
	 * notice entry.
	 */
	private Callback.CommonCallback<String>  noticeCallBack = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(String result) {
			NoticeJsonInfo fromJson = new Gson().fromJson(result, NoticeJsonInfo.class);
			if (fromJson.getCode() == 200) {
				// The request asks for page 1 with page size 1, so the first result alone decides
				// the red dot; an empty list counts as read.
				int islook = fromJson.getNoticeDataInfo().getResult().isEmpty() ? 1
						: fromJson.getNoticeDataInfo().getResult().get(0).getIslook();
				//是否查看过消息（0未浏览，1已浏览）
				if (islook == 0){
					rl_red.setVisibility(View.VISIBLE);
				}
				else {
					rl_red.setVisibility(View.GONE);
				}
			} else if (fromJson.getCode() == 500) {

			}

		}

		@Override
		public void onFinished() {

		}

		@Override
		public void onError(Throwable throwable, boolean b) {

		}

		@Override
		public void onCancelled(Callback.CancelledException e) {

		}
	};


	/**
	 * Refreshes all four adapters, whichever list is visible. It needs initListView to have
	 * created them, which onCreateView does before onResume runs.
	 */
	public void adapterRefresh(){
		Log.i("joiningList","adapterRefresh_____________" + endList.toString());
		joiningadapter.notifyDataSetChanged();
		waitadapter.notifyDataSetChanged();
		endadapter.notifyDataSetChanged();
		activityadapter.notifyDataSetChanged();
	}

	//在fragment首次被调用时候调用
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Backed by the application context, so the cached activity list is shared beyond this
		// fragment.
		mCache = ACache.get(x.app());
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels - 50;

		// Read once here for the receiver setup; onResume reads it again so a login in another
		// screen takes effect on return.
		token = SPUtil.getString(getActivity(), "token");

		//注册广播
		myReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// getActivity() is null once the fragment is detached, and then the broadcast is
				// ignored.
				MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity != null){
					mainActivity.setPointTextHide();
					setJoin();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(SENDBROADCAST_ACTION);
		// Priority only affects ordered broadcasts; normal broadcasts reach every receiver
		// regardless.
		filter.setPriority(Integer.MAX_VALUE);  //设置优先级
		// mContext is set in onAttach, which runs before onCreate; onDestroy unregisters this same
		// receiver through the same context.
		mContext.registerReceiver(myReceiver, filter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in rootView and reused, so views, listeners and adapters are
		// built only on the first call; later calls return the existing view.
		if (rootView == null){
			rootView = inflater.inflate(R.layout.fragment_points, container, false);

			initView();
			// Adding a code needs a login; without a token the login prompt is shown instead.
			btn_pointsfrgment_circle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (token == null || "".equals(token)) {
						showDialog();
					} else {
						Intent intent = new Intent(getActivity(), AddCodeActivity.class);
						getActivity().startActivity(intent);
					}
				}
			});
			// Looked up here rather than in initView, so nothing inside initView may use it;
			// setListAdapter and onResume depend on it being set.
			rl_have_activity = (LinearLayout) rootView.findViewById(R.id.rl_have_activity);
			setStatusBar();
			if (token != null && !token.equals("")) {
				// The loading dialog exists only when a token was present at this point, and it
				// closes itself after 3000 ms even if the request has not finished.
				dialog = new LoadingDialog(getActivity(), "加载中...");
				dialog.show();
				mhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.close();
					}
				}, 3000);
			}
			rl_point_notice.setOnClickListener(this);
			iv_banner.setOnClickListener(this);
			Log.i("onCreateView","onCreateView");

		}
			return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView() {
		pointselect_all = (RelativeLayout) rootView.findViewById(R.id.rl_pointselect_all);
		btnString = "rl_pointselect_all";
		pointselect_progress = (RelativeLayout) rootView.findViewById(R.id.rl_pointselect_progress);
		pointselect_join = (RelativeLayout) rootView.findViewById(R.id.rl_pointselect_join);
		pointselect_end = (RelativeLayout) rootView.findViewById(R.id.rl_pointselect_end);
		v_select_all = rootView.findViewById(R.id.v_pointselect_all);
		v_select_progress = rootView.findViewById(R.id.v_pointselect_progress);
		v_select_join = rootView.findViewById(R.id.v_pointselect_join);
		v_select_end = rootView.findViewById(R.id.v_pointselect_end);
		tv_select_all = (TextView) rootView.findViewById(R.id.tv_pointselect_all);
		tv_select_progress = (TextView) rootView.findViewById(R.id.tv_pointselect_progress);
		tv_select_join = (TextView) rootView.findViewById(R.id.tv_pointselect_join);
		tv_select_end = (TextView) rootView.findViewById(R.id.tv_pointselect_end);
		pointselect_all.setOnClickListener(this);
		pointselect_progress.setOnClickListener(this);
		pointselect_join.setOnClickListener(this);
		pointselect_end.setOnClickListener(this);
		v_select_all.setVisibility(View.VISIBLE);
		v_select_progress.setVisibility(View.INVISIBLE);
		v_select_join.setVisibility(View.INVISIBLE);
		v_select_end.setVisibility(View.INVISIBLE);
		tv_select_all.setTextColor(getResources().getColor(R.color.activity_myhb_tv_blue));
		tv_select_progress.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
		tv_select_join.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
		tv_select_end.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));

		tv_hb = (TextView) rootView.findViewById(R.id.tv_hb);
		tv_add_code = (TextView) rootView.findViewById(R.id.tv_add_code);
		tv_add_code.setOnClickListener(this);
		rl_point_notice = (RelativeLayout) rootView.findViewById(R.id.rl_point_notice);
		rl_red = (RelativeLayout) rootView.findViewById(R.id.rl_notice_red);



		// The ids are crossed: lv_joiningList uses the progress list id and shows joiningList,
		// while lv_waitList uses the joining list id and shows waitList.
		lv_activity = (XListView) rootView.findViewById(R.id.lv_activity);
		lv_joiningList = (XListView) rootView.findViewById(R.id.lv_point_progresslist);
		lv_waitList = (XListView) rootView.findViewById(R.id.lv_point_joininglist);
		lv_endList = (XListView) rootView.findViewById(R.id.lv_point_endlist);
		iv_banner = (ImageView) rootView.findViewById(R.id.iv_banner);

		ll_no_activity = (LinearLayout) rootView.findViewById(R.id.ll_no_activity);
		btn_pointsfrgment_circle = (Button) rootView.findViewById(R.id.btn_pointsfrgment_circle);

		// Pull-to-refresh and load-more are off on all four lists, so no XListView listener is
		// needed; new data comes only through getInfo.
		lv_activity.setPullLoadEnable(false);
		lv_activity.setPullRefreshEnable(false);

		lv_joiningList.setPullLoadEnable(false);
		lv_joiningList.setPullRefreshEnable(false);

		lv_waitList.setPullLoadEnable(false);
		lv_waitList.setPullRefreshEnable(false);

		lv_endList.setPullLoadEnable(false);
		lv_endList.setPullRefreshEnable(false);

		tv_point_join_num = (TextView) rootView.findViewById(R.id.tv_point_join_num);
		// Hidden until setListAdapter finds a larger waiting count or a higher aid than the saved
		// ones.
		tv_point_join_num.setVisibility(View.INVISIBLE);
		tv_point_progress_num = (TextView) rootView.findViewById(R.id.tv_point_progress_num);

		et_ponit_search = (TextView) rootView.findViewById(R.id.et_ponit_search);
		iv_point_search_clear = (ImageView) rootView.findViewById(R.id.iv_point_search_clear);
		iv_point_search_clear.setOnClickListener(this);
		// The watcher is attached only after the lists are set up; initListView below creates the
		// adapters that the watcher's refresh uses.
		et_ponit_search.addTextChangedListener(mywatcher);

		initListView();
	}

	//按搜索内容过滤所有列表
	public void dataListFilter(String filterstr) {
		// Each display list is rebuilt from its own master list, and the "all" list is filtered on
		// its own rather than being rebuilt from the other three.
		filterData(filterstr, joiningList, joiningListcahce);
		filterData(filterstr, waitList, waitListcache);
		filterData(filterstr, endList, endListcache);
		filterData(filterstr, activityList, activityListcache);
	}

	/**
	 * Undoes any filtering by copying each master list back into its display list; the caller
	 * still has to refresh the adapters.
	 */
	public void searchNull() {
		joiningListcahce.clear();
		joiningListcahce.addAll(joiningList);
		waitListcache.clear();
		waitListcache.addAll(waitList);
		endListcache.clear();
		endListcache.addAll(endList);
		activityListcache.clear();
		activityListcache.addAll(activityList);
	}

	/**
	 * 过滤匹配字符所在的listview对应的list
	 *
	 * @param filterstr
	 * @param listdata
	 * @param listdatacache
	 */
	public void filterData(String filterstr, List<ActivityListInfo> listdata, List<ActivityListInfo> listdatacache) {
		if (listdata != null || listdata.size() > 0) {
			// The display list is emptied first and then refilled in master order with the
			// matching items. Example: with masters "Run A", "Walk" and "Run B" and the filter
			// "Run", the result is "Run A" and "Run B".
			listdatacache.clear();
			for (int i = 0; i < listdata.size(); i++) {
				if (listdata.get(i).getName().indexOf(filterstr) != -1) {
					listdatacache.add(listdata.get(i));
				}
			}
		}
	}


	/**
	 * Every adapter gets the current token and one display list; the token is not passed again
	 * when onResume re-reads it.
	 */
	private void initListView() {
		activityadapter = new PointBaseAdapter(this, activityListcache, token);
		joiningadapter = new PointBaseAdapter(this, joiningListcahce, token);
		waitadapter = new PointBaseAdapter(this, waitListcache, token);
		endadapter = new PointBaseAdapter(this, endListcache, token);

		lv_activity.setAdapter(activityadapter);
		lv_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(activityListcache != null){
					// Rows are read as position - 1, so position 0 opens InfoActivity with aid 0
					// and position 3 opens the third shown item; the three listeners below follow
					// the same rule.
					if(position == 0){
						Intent intent = new Intent(getActivity(), InfoActivity.class);
						intent.putExtra("activityAid",0);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(),InfoActivity.class);
						intent.putExtra("activityAid",activityListcache.get(position - 1).getAid());
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(getActivity(),InfoActivity.class);
					intent.putExtra("activityAid",activityList.get(position - 1).getAid());
					startActivity(intent);
				}
			}
		});
		lv_activity.setDivider(null);

		lv_joiningList.setAdapter(joiningadapter);
		lv_joiningList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(joiningListcahce != null){
					if(position == 0){
						Intent intent = new Intent(getActivity(), InfoActivity.class);
						intent.putExtra("activityAid",0);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(),InfoActivity.class);
						intent.putExtra("activityAid",joiningListcahce.get(position - 1).getAid());
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(getActivity(),InfoActivity.class);
					intent.putExtra("activityAid",joiningList.get(position - 1).getAid());
					startActivity(intent);
				}
			}
		});
		lv_joiningList.setDivider(null);

		lv_waitList.setAdapter(waitadapter);
		lv_waitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(waitListcache != null){
					if(position == 0){
						Intent intent = new Intent(getActivity(), InfoActivity.class);
						intent.putExtra("activityAid",0);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(),InfoActivity.class);
						intent.putExtra("activityAid",waitListcache.get(position - 1).getAid());
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(getActivity(),InfoActivity.class);
					intent.putExtra("activityAid",waitList.get(position - 1).getAid());
					startActivity(intent);
				}
			}
		});
		lv_waitList.setDivider(null);

		lv_endList.setAdapter(endadapter);
		lv_endList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(endListcache != null){
					if(position == 0){
						Intent intent = new Intent(getActivity(), InfoActivity.class);
						intent.putExtra("activityAid",0);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(),InfoActivity.class);
						intent.putExtra("activityAid",endListcache.get(position - 1).getAid());
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(getActivity(),InfoActivity.class);
					intent.putExtra("activityAid",endList.get(position - 1).getAid());
					startActivity(intent);
				}
			}
		});
		lv_endList.setDivider(null);
		// This overrides the "all" highlight set in initView, so the fragment opens with the
		// in-progress tab selected and its list visible.
		setVisibilityView(v_select_progress,tv_select_progress, joiningList,lv_joiningList);
	}



	@Override
	public void onStart() {
		super.onStart();
		// Only warns; loading still goes ahead in onResume.
		if (!T.hasNetwork()) {
			T.toast("当前没有网络,请检查网络设置");
		}
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking; onPause ends the same "Main" page.
		MobclickAgent.onPageStart("Main");
		adapterRefresh();
		token = SPUtil.getString(getActivity(), "token");
		if (token != null && !token.equals("")) {
			ll_no_activity.setVisibility(View.GONE);
			rl_have_activity.setVisibility(View.VISIBLE);
			// With a fresh cache this fills the lists synchronously; otherwise they fill when
			// mCallBack runs.
			getInfo();
			adapterRefresh();
		} else {
			ll_no_activity.setVisibility(View.VISIBLE);
			rl_have_activity.setVisibility(View.GONE);
		}

		if (token != null && !token.equals("")) {
			// Page 1 with page size 1 and type "1", so the reply holds at most the newest notice.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("pagecurrent", 1 + "");
			map.put("pagesize", 1 + "");
			map.put("type", "1");
			XUtil.md5Post("/getnoticelist", map, noticeCallBack, T.getIMEI());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Main");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(myReceiver);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	/**
	 * config status bar
	 */
	private void setStatusBar() {
		StatusBarUtils.setColor(getActivity(), getResources().getColor(R.color.header_bg));
	}

	/**
	 * Uses the cached JSON if it is present and not blank; otherwise it posts an empty parameter
	 * map and lets mCallBack fill the lists.
	 */
	public void getInfo() {
		String infostr = mCache.getAsString("/getactivitylist");
		if (infostr != null && !infostr.isEmpty() && !infostr.trim().equals("")) {
			ActivityListJson fromJson = new Gson().fromJson(infostr, ActivityListJson.class);
			if (fromJson.getCode() == 200) {
				setListAdapter(fromJson);
			}
			// The cached path has to consume ispointJoin itself, because mCallBack never runs when
			// the cache is used.
			if (ispointJoin){
				pointselect_progress.performClick();
				ispointJoin = false;
			}
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			XUtil.md5Post("/getactivitylist", map, mCallBack, T.getIMEI());
		}
	}

	/**
	 * 数据格式化，用于adapter的填充
	 * @param fromJson
	 */
	private void setListAdapter(ActivityListJson fromJson) {
		// Rebuilds the three master lists from the reply, resets every display list to unfiltered,
		// and then updates the panels, badges and MainActivity's text.
		if (fromJson.getCode() == 200) {
			joiningList.clear();
			waitList.clear();
			endList.clear();
			joiningList.addAll(fromJson.getData().getJoininglist());
			waitList.addAll(fromJson.getData().getWaitlist());
			endList.addAll(fromJson.getData().getOldjoinlist());

			joiningListcahce.clear();
			waitListcache.clear();
			endListcache.clear();
			activityListcache.clear();
			joiningListcahce.addAll(joiningList);
			waitListcache.addAll(waitList);
			endListcache.addAll(endList);

			// The "all" list joins the three lists in order: joining, then waiting, then ended.
			// With 2, 1 and 3 items it holds 6, with the two joining items first.
			activityList.clear();
			activityList.addAll(joiningList);
			activityList.addAll(waitList);
			activityList.addAll(endList);
			activityListcache.addAll(activityList);
			Log.i("activityList", activityList.toString());
			// Panel visibility is decided from the in-progress list alone, whichever tab is
			// selected.
			if (joiningList.size() == 0) {
				ll_no_activity.setVisibility(View.VISIBLE);
				rl_have_activity.setVisibility(View.GONE);
			} else {
				ll_no_activity.setVisibility(View.GONE);
				rl_have_activity.setVisibility(View.VISIBLE);
			}
			if(isFirstsetData){
				isFirstsetData = false;
			}


			// Badge count is the number of in-progress items with status 1; for example, statuses
			// 1, 0, 1 show "2".
			int redpoint = 0;
			for (int i = 0; i < joiningList.size(); i++) {
				if (joiningList.get(i).getStatus() == 1) {
					redpoint += 1;
				}
			}

			if (redpoint > 0) {
				tv_point_progress_num.setText(redpoint + "");
				tv_point_progress_num.setVisibility(View.VISIBLE);
			} else {
				tv_point_progress_num.setVisibility(View.INVISIBLE);
			}

			//是否有新加入的活动
			if (waitList.isEmpty() || waitList.size() == 0){
				tv_point_join_num.setVisibility(View.INVISIBLE);
				// getActivity() is null when the reply comes after the fragment was detached.
				MainActivity mactivity = (MainActivity) getActivity();
				if (mactivity != null) {
					mactivity.setPointTextHide();
				}
			}
			else {
				Log.i("pointsize",""+SPUtil.getInt(x.app(), "pointsize", 0));
				//给maxaid赋值
				for (int i = 0; i < waitList.size(); i++){
					if(waitList.get(i).getAid() > newmaxaid){
						newmaxaid = waitList.get(i).getAid();
					}
				}

				// Badge shown when the waiting count is above the saved "pointsize" (default 0).
				// Otherwise the current count is saved, so a shrinking list lowers the baseline:
				// saved 5 and now 3 stores 3, while saved 3 and now 5 shows the badge.
				if (waitList.size() > SPUtil.getInt(x.app(), "pointsize", 0)){
					tv_point_join_num.setVisibility(View.VISIBLE);
				}else{
					//等待中的数量为刚刚加载的时候的数据量
					SPUtil.put(x.app(), "pointsize", waitList.size());
				}
				Log.i("ConfigConstant.MAXAID",""+SPUtil.getInt(x.app(), "maxaid", 0));
				// Also catches a swap, where one activity leaves and a newer one arrives, because
				// the highest aid rises even when the count does not.
				if(newmaxaid > SPUtil.getInt(x.app(), "maxaid", 0)){
					tv_point_join_num.setVisibility(View.VISIBLE);
				}
				MainActivity mactivity = (MainActivity) getActivity();
				if (mactivity != null) {
					// The saved "pointONclick" flag decides whether MainActivity shows or hides
					// its point text while waiting items exist.
					if (SPUtil.getBoolean(x.app(), "pointONclick")){
						mactivity.setPointTextHide();
					}
					else{
						mactivity.setPointTextShow();
					}
				}
			}
			// Reapplies the current search text to the new lists so an active search survives a
			// reload; an empty text matches every name, because indexOf("") returns 0.
			if (et_ponit_search.getText().toString() != null || et_ponit_search.getText().toString().length() > 0) {
				dataListFilter(et_ponit_search.getText().toString());
			}
			adapterRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_banner:
                Intent ranking = new Intent(getActivity(), AboutPointActivity.class);
                startActivity(ranking);
				break;
			case R.id.rl_point_notice:
				// The notice entry is disabled for 1000 ms so a double tap cannot open
				// NoticeActivity twice.
				rl_point_notice.setEnabled(false);
				//通过postDelayed方法，声明一个Handler。在该Handler中设置按钮启用
				new Handler().postDelayed(new Runnable() {
					public void run() {
						//1秒后重新启用该按钮
						rl_point_notice.setEnabled(true);
					}
				}, 1000);
				if (token == null || "".equals(token)) {
					showDialog();
				} else {
					Intent notice = new Intent(getActivity(), NoticeActivity.class);
					mContext.startActivity(notice);
				}
				break;
			// The in-progress tab shows joiningList; its badge text turns blue here and black on
			// every other tab.
			case R.id.rl_pointselect_progress:
				if (joiningList.size() == 0) {
					ll_no_activity.setVisibility(View.VISIBLE);
					rl_have_activity.setVisibility(View.GONE);
				} else {
					ll_no_activity.setVisibility(View.GONE);
					rl_have_activity.setVisibility(View.VISIBLE);
				}
				setVisibilityView(v_select_progress,tv_select_progress, joiningList,lv_joiningList);
				tv_point_progress_num.setTextColor(getResources().getColor(R.color.activity_myhb_tv_blue));
				adapterRefresh();
				break;
			case R.id.rl_pointselect_join:
				if (waitList.size() == 0) {
					ll_no_activity.setVisibility(View.VISIBLE);
					rl_have_activity.setVisibility(View.GONE);
				} else {
					ll_no_activity.setVisibility(View.GONE);
					rl_have_activity.setVisibility(View.VISIBLE);
				}
				setVisibilityView(v_select_join,tv_select_join, waitList,lv_waitList);
				tv_point_progress_num.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
				// Opening the joining tab saves the current count and highest aid as the new
				// baselines, so the badge stays hidden until a later load finds more or newer
				// items.
				SPUtil.put(x.app(), "pointsize", waitList.size());
				SPUtil.put(x.app(), "maxaid", newmaxaid);
				Log.i("ConfigConstant.MAXAID",""+SPUtil.getInt(x.app(), "maxaid", 0));
				tv_point_join_num.setVisibility(View.INVISIBLE);
				MainActivity mactivity = (MainActivity) getActivity();
				mactivity.setPointTextHide();
				adapterRefresh();
				break;
			case R.id.rl_pointselect_end:
				if (endList.size() == 0) {
					ll_no_activity.setVisibility(View.VISIBLE);
					rl_have_activity.setVisibility(View.GONE);
				} else {
					ll_no_activity.setVisibility(View.GONE);
					rl_have_activity.setVisibility(View.VISIBLE);
				}
				setVisibilityView(v_select_end,tv_select_end, endList,lv_endList);
				tv_point_progress_num.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
				adapterRefresh();
				break;
			case R.id.rl_pointselect_all:
				if (activityList.size() == 0) {
					ll_no_activity.setVisibility(View.VISIBLE);
					rl_have_activity.setVisibility(View.GONE);
				} else {
					ll_no_activity.setVisibility(View.GONE);
					rl_have_activity.setVisibility(View.VISIBLE);
				}
				setVisibilityView(v_select_all,tv_select_all, activityList,lv_activity);
				tv_point_progress_num.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
				adapterRefresh();
				break;
			case R.id.tv_add_code:
				if (token == null || "".equals(token)) {
					showDialog();
				} else {
					Intent intent = new Intent(getActivity(), AddCodeActivity.class);
					getActivity().startActivity(intent);
				}
				break;
			case R.id.iv_point_search_clear:
				// Setting empty text fires the watcher, which restores the lists; cleanSearchView
				// then restores them again and posts a refresh.
				et_ponit_search.setText("");
				cleanSearchView();
				break;
			case R.id.iv_yicanjia:
				// The ranking screen needs a login, like the notice and add-code entries.
				if (token == null || "".equals(token)) {
					showDialog();
				} else {
					Intent intent = new Intent(getActivity(), RankingActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.iv_daishenhe:
				T.toast("活动正在审核中，请耐心等待~");
				break;
			default:
				break;
		}
	}

	/**
	 * Restores the unfiltered display lists and refreshes the adapters on the handler, after the
	 * current event.
	 */
	public void cleanSearchView(){
		searchNull();
		mhandler.post(new Runnable() {
			@Override
			public void run() {
				adapterRefresh();
			}
		});
	}

	/**
	 * The flag is set 300 ms later on the handler and has no effect until the next getInfo call or
	 * activity-list reply consumes it.
	 */
	public void setJoin(){
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ispointJoin = true;
			}
		},300);

	}

	/**
	 * Clears the underline, colour and visibility of all four tabs and lists, then turns on only
	 * the chosen tab's underline, blue text and list.
	 */
	private void setVisibilityView(View view, TextView tv, List<ActivityListInfo> list, XListView listview){
		v_select_all.setVisibility(View.INVISIBLE);
		v_select_progress.setVisibility(View.INVISIBLE);
		v_select_join.setVisibility(View.INVISIBLE);
		v_select_end.setVisibility(View.INVISIBLE);
		view.setVisibility(View.VISIBLE);
		tv_select_all.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
		tv_select_progress.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
		tv_select_join.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
		tv_select_end.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
		tv.setTextColor(getResources().getColor(R.color.activity_myhb_tv_blue));
		lv_activity.setVisibility(View.GONE);
		lv_waitList.setVisibility(View.GONE);
		lv_endList.setVisibility(View.GONE);
		lv_joiningList.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		adapterRefresh();
	}


	/**
	 * Confirmation before joining. The positive button carries the cancel label and only
	 * dismisses; the negative button carries the confirm label and posts the aid field to
	 * "/upnoticestatus", with the reply going to hbCallBack.
	 */
	private void showDialog2() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setMessage("您确定要参加该活动吗?");
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("AId", aid + "");
						XUtil.md5Post("/upnoticestatus", map, hbCallBack, T.getIMEI());
						dialog.dismiss();
					}
				});

		builder.create().show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Login prompt shown by every action that needs a token. It cannot be dismissed by tapping
	 * outside; the positive button opens LoginActivity and the negative button only closes the
	 * dialog.
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("请登陆");
		builder.setMessage("您尚未登陆,登陆后可以获取更多权限~");
		builder.setCancelable(false);
		builder.setPositiveButton("马上去登陆GO",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent login = new Intent(getActivity(), LoginActivity.class);
						getActivity().startActivity(login);
					}
				});
		builder.setNegativeButton("我想再看看",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}


}
