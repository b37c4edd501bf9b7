/*
 * Shows the user's notices in three tabbed XListViews, split by each entry's type: 4 goes to the
 * H-coin tab, 5 to the event tab and 1 to the system tab. Pages of 20 come from "/getnoticelist".
 * Each reply is cached under "/getnoticelist" plus its page number for 3600 seconds, and the
 * number of the last page fetched is saved in SPUtil. onResume, onRefresh and onLoadMore all read
 * that cache first and call requestNotice only on a miss; cached text and network replies both go
 * through noticesSetDAta, which clears or appends the per-type lists according to the shared page
 * and isRefresh fields. The tabs stay disabled until the first non-empty page has built the
 * adapters, and onDestroy drops the cached pages.
 */
package com.example.insai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.adapter.NoticeHcoinAdapter;
import com.example.insai.bean.ContentInfo;
import com.example.insai.bean.NewNoticeJsonInfo;
import com.example.insai.bean.RegisterRequestJson;
import com.example.insai.ui.BaseActivity;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.ACache;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 消息——>通知公告
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private RelativeLayout notice_hcoin;
	private RelativeLayout notice_promotion;
	private RelativeLayout notice_system;
	private TextView tv_notice_hcoin;
	private TextView tv_notice_promotion;
	private TextView tv_notice_system;
	private View v_notice_hcoin;
	private View v_notice_promotion;
	private View v_notice_system;
	private TextView tv_notice_hcoinremind;
	private TextView tv_notice_systemremind;

	private XListView lv_noticeHcoinList;
	private XListView lv_noticeSystemList;
	private XListView lv_noticeEventList;
	private ImageView iv_back_notice;
	private NoticeHcoinAdapter hcoinAdapter;
	private NoticeHcoinAdapter systemAdapter;
	private NoticeHcoinAdapter eventAdapter;
	/**
	 * Holds only the entries of the most recently parsed page; each parse replaces it rather than
	 * appending to it.
	 */
	private List<NewNoticeJsonInfo.DataBean.ResultBean> infos = new ArrayList<NewNoticeJsonInfo.DataBean.ResultBean>();

	private List<NewNoticeJsonInfo.DataBean.ResultBean> moreInfos = new ArrayList<NewNoticeJsonInfo.DataBean.ResultBean>();

	private List<NewNoticeJsonInfo.DataBean.ResultBean> systemInfos = new ArrayList<NewNoticeJsonInfo.DataBean.ResultBean>();

	private List<NewNoticeJsonInfo.DataBean.ResultBean> hcoinInfos = new ArrayList<NewNoticeJsonInfo.DataBean.ResultBean>();

	private List<NewNoticeJsonInfo.DataBean.ResultBean> eventInfos = new ArrayList<NewNoticeJsonInfo.DataBean.ResultBean>();

	/**
	 * Copy of the H-coin entries, refilled after every non-empty page.
	 */
	private List<NewNoticeJsonInfo.DataBean.ResultBean> cacheInfos = new ArrayList<NewNoticeJsonInfo.DataBean.ResultBean>();
	/**
	 * Number of entries whose islook is 1 in the system and H-coin lists, recounted after every
	 * non-empty page.
	 */
	private int systemInfoslook = 0;
	private int hcoinInfoslook = 0;
	private Handler handler = new Handler();

	// 消息的类型：1为系统通知，4为H币，5为活动
	public static final int SYSTEM_1 = 1;
	public static final int HCOINTYPE_4 = 4;
	public static final int EVENTTYPE_5 = 5;
	private String token;
	/**
	 * Stays true until the first non-empty page 1 has selected the H-coin tab; after that, parses
	 * leave the tab choice to the user.
	 */
	private boolean isFirst = true;
	/**
	 * Page last requested or served from cache, 1-based and shared by refresh, load-more and the
	 * request callbacks; onResume and onRefresh reset it to 1.
	 */
	private int page;
	/**
	 * Set before page 1 is loaded, so that the next non-empty page 1 clears the three lists before
	 * filling them; it is cleared once that happens.
	 */
	private boolean isRefresh = false;
	public void  dialogClose(){
	
		if (dialog.show()) {
			dialog.close();
		}else {
			dialog.show();
		}
	}
 
	private LoadingDialog dialog;
	private ACache mACache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		mACache = ACache.get(this);
		// initView must run before the listener setup below, because that setup reads the view
		// fields initView assigns.
		init();

		initView();
		dialog = new LoadingDialog(this, "加载中...");
		dialog.show();
		// The dialog closes after 3000 ms even if no reply has arrived; the request callbacks also
		// close it when they finish.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				dialog.close();

			}
		}, 3000);
		iv_back_notice.setOnClickListener(this);
		initListView(lv_noticeHcoinList, hcoinInfos);
		initListView(lv_noticeSystemList, systemInfos);
		initListView(lv_noticeEventList, eventInfos);
		// Only the H-coin list gets an item click handler; the event and system lists have none.
		lv_noticeHcoinList.setOnItemClickListener(new MyXListViewonItemClick(HCOINTYPE_4));
	}

	private void initListView(XListView view,
							  List<NewNoticeJsonInfo.DataBean.ResultBean> infos) {
		// Removes the divider, turns on pull-to-refresh and pull-up load-more, and routes both
		// gestures to this activity's onRefresh and onLoadMore, so all three lists drive the same
		// page counter.
		view.setDivider(null);
		view.setPullLoadEnable(true); // 打开加载更多的功能
		view.setPullRefreshEnable(true);
		view.setXListViewListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the cached replies for these keys. The loop then removes each cached notice page
		// from 1 up to the page number saved by the last successful fetch; for example, a saved 3
		// removes "/getnoticelist1" through "/getnoticelist3".
		mACache.remove("/GetSportList");
		mACache.remove("/getuseractivitylist");
		mACache.remove("/getnoticelist");
		int oldpage = SPUtil.getInt(x.app(), "/getnoticelistpagesize", 0);

		for (int i = 0; i < oldpage; i++) {
			String strpage = "/getnoticelist" + (i + 1);
			if (mACache.remove(strpage)) {
				Log.i("/getnoticelist" + i, "delete---ok");
			} else {
				Log.i("/getnoticelist" + i, "delete---fail");
			}
		}
	}

	private void initView() {
		// 消息，通知，活动
		lv_noticeHcoinList = (XListView) findViewById(R.id.lv_notice_hcoin);
		lv_noticeSystemList = (XListView) findViewById(R.id.lv_notice_system);
		lv_noticeEventList = (XListView) findViewById(R.id.lv_notice_event);

		iv_back_notice = (ImageView) findViewById(R.id.iv_back_notice);

		notice_hcoin = (RelativeLayout) findViewById(R.id.rl_notice_hcoin);
		notice_promotion = (RelativeLayout) findViewById(R.id.rl_notice_promotion);
		notice_system = (RelativeLayout) findViewById(R.id.rl_notice_system);

		tv_notice_hcoin = (TextView) findViewById(R.id.tv_notice_hcoin);
		tv_notice_promotion = (TextView) findViewById(R.id.tv_notice_promotion);
		tv_notice_system = (TextView) findViewById(R.id.tv_notice_system);

		v_notice_hcoin = findViewById(R.id.v_notice_hcoin);
		v_notice_promotion = findViewById(R.id.v_notice_promotion);
		v_notice_system = findViewById(R.id.v_notice_system);

		tv_notice_hcoinremind = (TextView) findViewById(R.id.tv_notice_hcoinremind);
		tv_notice_systemremind = (TextView) findViewById(R.id.tv_notice_systemremind);
		notice_hcoin.setOnClickListener(this);
		notice_promotion.setOnClickListener(this);
		notice_system.setOnClickListener(this);

		// Tabs ignore taps until noticesSetDAta has built the adapters, because settingView posts
		// refreshAdapter, which needs them.
		notice_hcoin.setEnabled(false);
		notice_promotion.setEnabled(false);
		notice_system.setEnabled(false);

	}

	private void init() {
		// 设置状态栏颜色
		setStatusBar();

	}

	private void setStatusBar() {
		StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
	}

	protected void onResume() {
		super.onResume();
		// Every resume restarts from page 1, served from cache when present, otherwise fetched;
		// like a refresh, it replaces the lists.
		page = 1;
		isRefresh = true;
		String strpage = "/getnoticelist" + page;
		String strnoticeinfo = mACache.getAsString(strpage);
		// A missing, empty or whitespace-only cache entry counts as a miss.
		if (strnoticeinfo != null && !strnoticeinfo.isEmpty() && !strnoticeinfo.trim().equals("")) {
			noticesSetDAta(strnoticeinfo);
		} else {
			requestNotice(page);
		}

		MobclickAgent.onPageStart("Notice"); //统计页面
	}

	/**
	 * 获取消息的方法
	 */
	public void requestNotice(int page) {
		// The page travels inside the callback object, so its reply is cached under the page it
		// asked for even if the page field has moved on since. Each request asks for 20 entries
		// with type "0".
		token = SPUtil.getString(NoticeActivity.this, "token");
		Map<String, Object> map = new HashMap<>();
		map.put("pagecurrent", "" + page);
		map.put("pagesize", "20");
		map.put("type", "0");
		XUtil.md5Post("/getnoticelist", map, new noticeCallBackInfo(page), T.getIMEI());
	}


	/**
	 * Parses one page, sorts it by type into the three lists and refreshes the adapters. A page
	 * with no results leaves lists, adapters and tabs untouched; the pull indicators stop either
	 * way.
	 */
	public void noticesSetDAta(String s){


			NewNoticeJsonInfo fromJson = new Gson().fromJson(s,
					NewNoticeJsonInfo.class);
			Log.i("noticetag",s);

			// For any code other than 200, only the server message is logged, but the pull
			// indicators below are still stopped.
			if (fromJson.getCode() == 200) {
				Log.i("infos",""+ infos.size());
				infos = fromJson.getData().getResult();
				Log.i("infos",  infos.toString());
				// infos为全部消息，根据类型分别添加到三个list中进行显示
				if(!infos.isEmpty() && infos.size() != 0){
                    // Clearing only for page 1 after a refresh or resume keeps a reloaded first
                    // page from being appended to the old entries; without it, resuming twice on a
                    // 20-entry page would show 40. If page 1 comes back empty, the flag stays set.
                    if(page == 1 && isRefresh){
                        hcoinInfos.clear();
                        eventInfos.clear();
                        systemInfos.clear();
                        isRefresh = false;
                    }
					// Entries whose type is none of 4, 5 or 1 are not shown in any list.
					for(int i = 0;i < infos.size();i++){
						if (infos.get(i).getType() == HCOINTYPE_4) {
							hcoinInfos.add(infos.get(i));
						} else if (infos.get(i).getType() == EVENTTYPE_5) {
							eventInfos.add(infos.get(i));
						} else if (infos.get(i).getType() == SYSTEM_1) {
							systemInfos.add(infos.get(i));
						}
					}
					if(!cacheInfos.isEmpty()){
						cacheInfos.clear();
					}
					cacheInfos.addAll(hcoinInfos);
					// The adapters are built once around the same list objects; later pages only
					// notify them, so earlier pages and the scroll position stay.
					if (hcoinAdapter == null) {
						systemAdapter = new NoticeHcoinAdapter(getApplicationContext(), systemInfos);
						eventAdapter = new NoticeHcoinAdapter(getApplicationContext(), eventInfos);
						hcoinAdapter = new NoticeHcoinAdapter(getApplicationContext(), hcoinInfos);
						lv_noticeHcoinList.setAdapter(hcoinAdapter);
						lv_noticeEventList.setAdapter(eventAdapter);
						lv_noticeSystemList.setAdapter(systemAdapter);
					}
					//统计已查看的消息数量
					systemInfoslook = isLookcount(systemInfos);
					hcoinInfoslook = isLookcount(hcoinInfos);

					refreshAdapter();
					// Only the first non-empty page 1 picks the H-coin tab; later parses keep
					// whichever tab the user chose.
					if(page == 1 && isFirst){
						settingView(tv_notice_hcoin, v_notice_hcoin, lv_noticeHcoinList);
						isFirst = false;
					}else{
						//不改变视图的情况下刷新Adapter中的数据
						refreshAdapter();
					}
					notice_hcoin.setEnabled(true);
					notice_promotion.setEnabled(true);
					notice_system.setEnabled(true);

					MobclickAgent.onEvent(getApplicationContext(), "tongzhi");
				}
			}else{
				Log.i("noticetagresult",fromJson.getMessage());
			}
			// All three lists are stopped because the pull may have started on whichever one is
			// visible.
			onLoad(lv_noticeHcoinList);
			onLoad(lv_noticeEventList);
			onLoad(lv_noticeSystemList);

	}
	//统计已查看的消息数量
	public int isLookcount(List<NewNoticeJsonInfo.DataBean.ResultBean> infos){
		int lookcount = 0;
		for(int j = 0;j < infos.size();j++){
			if(infos.get(j).getIslook() == 1){
				lookcount ++;
			}
		}
		return lookcount;
	}

	@Override
	public void onClick(View v) {
		// The back arrow finishes the activity; each tab header shows its own list through
		// settingView.
		switch (v.getId()) {
		case R.id.iv_back_notice:
			finish();
			break;
		case R.id.rl_notice_hcoin:
			settingView(tv_notice_hcoin, v_notice_hcoin, lv_noticeHcoinList);
			break;
		case R.id.rl_notice_promotion:
			settingView(tv_notice_promotion, v_notice_promotion,
					lv_noticeEventList);
			break;
		case R.id.rl_notice_system:
			settingView(tv_notice_system, v_notice_system, lv_noticeSystemList);
			break;
		}
	}

	private void settingView(TextView text, View v, XListView listview) {
		// Paints all three tab titles in the normal blue, then the chosen one in the light color.
		// It shows only the chosen indicator and list, and hides the others as INVISIBLE so they
		// keep their layout space.
		tv_notice_hcoin.setTextColor(getResources().getColor(
				R.color.activity_notice_tvblue));
		tv_notice_promotion.setTextColor(getResources().getColor(
				R.color.activity_notice_tvblue));
		tv_notice_system.setTextColor(getResources().getColor(
				R.color.activity_notice_tvblue));
		text.setTextColor(getResources().getColor(
				R.color.activity_notice_tvlight));
		v_notice_hcoin.setVisibility(View.INVISIBLE);
		v_notice_promotion.setVisibility(View.INVISIBLE);
		v_notice_system.setVisibility(View.INVISIBLE);
		v.setVisibility(View.VISIBLE);
		lv_noticeEventList.setVisibility(View.INVISIBLE);
		lv_noticeSystemList.setVisibility(View.INVISIBLE);
		lv_noticeHcoinList.setVisibility(View.INVISIBLE);
		listview.setVisibility(View.VISIBLE);

		// refreshAdapter runs on a later pass of the main loop, after this call returns. It needs
		// all three adapters, which exist because the tabs stay disabled until those adapters are
		// built.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshAdapter();

			}
		}, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Notice"); //统计页面
	}
	
	class noticeCallBackInfo implements Callback.CommonCallback<String> {
	        /**
	         * Handles one /getnoticelist reply for the page this object was created with.
	         */
	        private int page;

			public noticeCallBackInfo(int page) {
				this.page = page;
			}

			@Override
	        public void onSuccess(String s) {
	            String strpage = "/getnoticelist" + page;
	            // Caching the raw reply and saving its page number lets later loads of this page
	            // skip the network, and tells onDestroy and onRefresh how many page keys to
	            // remove.
	            mACache.put(strpage, s, 3600);
				SPUtil.put(x.app(), "/getnoticelistpagesize", page);
	            noticesSetDAta(s);
	        }

			@Override
			public void onFinished() {
				dialog.close();
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				if (!(T.hasNetwork())) {
					T.toast("当前没有网络,请检查网络设置");
				}
				// The failed page is asked for again by the next load-more.
				if (NoticeActivity.this.page == page) {
					// Example: load-more moves page from 2 to 3 and the request fails, so page
					// goes back to 2 and the next load-more asks for 3 again. If a refresh has
					// since set page to 1, the check fails and page is left alone.
					NoticeActivity.this.page--;
				}
				onLoad(lv_noticeHcoinList);
				onLoad(lv_noticeEventList);
				onLoad(lv_noticeSystemList);
				dialog.close();
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				dialog.close();
			}
	}
	/**
	 * 停止刷新和加载更多，并更新刷新时间
	 */
	private void onLoad(XListView view) {
		// The pattern uses 24-hour hours, and a new formatter is built on each call.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
		view.stopRefresh();
		view.stopLoadMore();

		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);

		view.setRefreshTime(str);
	}

	@Override
	public void onRefresh() {
		// Runs after the pull listener returns. The indicators stop at once, before any data
		// arrives. The cached pages from 1 to the saved page number are then removed, so the page
		// 1 lookup normally misses and requestNotice fetches it again; isRefresh makes that reply
		// replace the lists.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				//停止在刷新
				onLoad(lv_noticeHcoinList);
				onLoad(lv_noticeEventList);
				onLoad(lv_noticeSystemList);

				page = 1;

				int oldpage = SPUtil.getInt(x.app(), "/getnoticelistpagesize", 0);

				for (int i = 0; i < oldpage; i++) {
					String strpage = "/getnoticelist" + (i + 1);
					if (mACache.remove(strpage)) {
						Log.i("/getnoticelist" + i, "delete---ok");
					} else {
						Log.i("/getnoticelist" + i, "delete---fail");
					}
				}
                isRefresh = true;
				String strpage = "/getnoticelist" + page;
				String strnoticeinfo = mACache.getAsString(strpage);
				if (strnoticeinfo != null && !strnoticeinfo.isEmpty() && !strnoticeinfo.trim().equals("")) {
					noticesSetDAta(strnoticeinfo);
				} else {
					requestNotice(page);
				}

			}
		}, 0);

	}

	@Override
	public void onLoadMore() {
		// The counter moves up before the lookup, so the next page comes from cache or the server
		// and is appended, since it is not page 1. An empty page leaves the counter raised; only a
		// failed request in noticeCallBackInfo steps it back.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {


				page++;

				String strpage = "/getnoticelist" + page;
				String strnoticeinfo = mACache.getAsString(strpage);
				if (strnoticeinfo != null && !strnoticeinfo.isEmpty() && !strnoticeinfo.trim().equals("")) {
					noticesSetDAta(strnoticeinfo);
				} else {
					requestNotice(page);
				}
			}
		}, 0);

	}
	
	private void refreshAdapter(){
		// Needs all three adapters, which are created together on the first non-empty page.
		systemAdapter.notifyDataSetChanged();
		eventAdapter.notifyDataSetChanged();
		hcoinAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取消息列表的回调
	 */
	private Callback.CommonCallback<String> noticeCallBack = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(String s) {
			// Parses a reply the same way as noticesSetDAta, but neither caches it nor reuses
			// adapters. Each non-empty page gets three new adapters set on the lists, and the
			// indicators stop only when the page has entries.
			NewNoticeJsonInfo fromJson = new Gson().fromJson(s,
					NewNoticeJsonInfo.class);
			Log.i("noticetag", s);

			if (fromJson.getCode() == 200) {
				Log.i("infos", "" + infos.size());
				infos = fromJson.getData().getResult();
				Log.i("infos", infos.toString());
				if (!infos.isEmpty() && infos.size() != 0) {
					if (page == 1 && isRefresh) {
						hcoinInfos.clear();
						eventInfos.clear();
						systemInfos.clear();
						isRefresh = false;
					}
					for (int i = 0; i < infos.size(); i++) {
						if (infos.get(i).getType() == HCOINTYPE_4) {
							hcoinInfos.add(infos.get(i));
						} else if (infos.get(i).getType() == EVENTTYPE_5) {
							eventInfos.add(infos.get(i));
						} else if (infos.get(i).getType() == SYSTEM_1) {
							systemInfos.add(infos.get(i));
						}
					}
					if (!cacheInfos.isEmpty()) {
						cacheInfos.clear();
					}
					cacheInfos.addAll(hcoinInfos);
					systemAdapter = new NoticeHcoinAdapter(getApplicationContext(), systemInfos);
					eventAdapter = new NoticeHcoinAdapter(getApplicationContext(), eventInfos);
					hcoinAdapter = new NoticeHcoinAdapter(getApplicationContext(), hcoinInfos);
					systemInfoslook = isLookcount(systemInfos);
					hcoinInfoslook = isLookcount(hcoinInfos);
					lv_noticeHcoinList.setAdapter(hcoinAdapter);
					lv_noticeEventList.setAdapter(eventAdapter);
					lv_noticeSystemList.setAdapter(systemAdapter);

					refreshAdapter();
					if (page == 1 && isFirst) {
						settingView(tv_notice_hcoin, v_notice_hcoin, lv_noticeHcoinList);
						isFirst = false;
					} else {
						refreshAdapter();
					}
					onLoad(lv_noticeHcoinList);
					onLoad(lv_noticeEventList);
					onLoad(lv_noticeSystemList);
					notice_hcoin.setEnabled(true);
					notice_promotion.setEnabled(true);
					notice_system.setEnabled(true);

					MobclickAgent.onEvent(getApplicationContext(), "tongzhi");
				}
			} else {
				Log.i("noticetagresult", fromJson.getMessage());
			}
		}

		private int isLookcount(List<NewNoticeJsonInfo.DataBean.ResultBean> list) {
			// Uses the same counting rule as the activity's isLookcount.
			int lookcount = 0;
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).getIslook() == 1) {
					lookcount++;
				}
			}
			return lookcount;
		}

		@Override
		public void onFinished() {
			dialog.close();
		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {
			// On error, a toast appears only when there is no network, then the dialog closes; the
			// page counter is not rolled back here.
			if (!(T.hasNetwork())) {
				T.toast("当前没有网络,请检查网络设置");
			}
			dialog.close();
		}

		@Override
		public void onCancelled(Callback.CancelledException arg0) {
			dialog.close();
		}
	};

	/**
	 * 参加活动请求的回调
	 */
	private Callback.CommonCallback<String> hbCallBack = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(String s) {
			//先将收到的参加的json数据解析成RegisterRequestJson类
			RegisterRequestJson fromJson = new Gson().fromJson(s,
					RegisterRequestJson.class);
			// On code 200, the accept label found in the activity's layout is enabled and set to
			// "已参加"; any other code shows the server message.
			if (fromJson.getCode() == 200) {
				TextView tv = (TextView) findViewById(R.id.tv_tongzhi_accept);
				tv.setEnabled(true);
				tv.setText("已参加");
				T.toast("恭喜参加活动成功，详情可在活动圈查看哦");
			} else {
				T.toast(fromJson.getMessage());
			}
		}

		// Completion, errors and cancellation do nothing, so a failed request shows no message.
		@Override
		public void onFinished() {

		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {

		}

		@Override
		public void onCancelled(Callback.CancelledException arg0) {

		}
	};

	/**
	 * 加载更多消息的回调
	 */
	private Callback.CommonCallback<String> moreNoticeCallBack = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(String s) {
			NewNoticeJsonInfo fromJson = new Gson().fromJson(s,
					NewNoticeJsonInfo.class);
			if (fromJson.getCode() == 200) {
				// Appends the entries to infos only; the three per-type lists and their adapters
				// are untouched, so the shown lists do not change.
				moreInfos = fromJson.getData().getResult();
				for (NewNoticeJsonInfo.DataBean.ResultBean noticeInfo : moreInfos) {
					infos.add(noticeInfo);
				}
				MobclickAgent.onEvent(getApplicationContext(), "tongzhi");
			}
		}

		@Override
		public void onFinished() {

		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {

		}

		@Override
		public void onCancelled(Callback.CancelledException arg0) {

		}
	};

	/**
	 * Keeps the list it is given; its onItemClick has no body, so clicks are ignored.
	 */
	public class DateonItemClick implements AdapterView.OnItemClickListener{
		private List<NewNoticeJsonInfo.DataBean.ResultBean> infos;
		public DateonItemClick(List<NewNoticeJsonInfo.DataBean.ResultBean> infos){
			this.infos = infos;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
		}

	}
	/**
	 * 设置XListView不同条目被点击的监听
	 */
	class MyXListViewonItemClick implements AdapterView.OnItemClickListener {

		/**
		 * Notice type this handler serves: 4 selects the H-coin list, and any other value selects
		 * the event list.
		 */
		private int type;

		public MyXListViewonItemClick(int type) {
			this.type = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the clicked list's own entries, after the XListView header.
			List<NewNoticeJsonInfo.DataBean.ResultBean> infos = type == HCOINTYPE_4 ? hcoinInfos : eventInfos;
			// Example: XListView adds a header row, so with one header a tap on position 1 reads
			// entry 0.
			position -= ((XListView) parent).getHeaderViewsCount();
			if (infos.get(position).getType() == type) {
				// Status 0 sets the row's own accept label to "已领取", parses the entry's content
				// JSON for the H-coin amount, and starts GetCoinActivity with that amount and the
				// entry id as strings; any other status only shows a toast.
				if (infos.get(position).getStatus() == 0) {
					TextView tv = (TextView) view.findViewById(R.id.tv_accept);
					tv.setEnabled(true);
					tv.setText("已领取");
					ContentInfo contentInfo = new Gson().fromJson(
							infos.get(position).getContent(), ContentInfo.class);
					int hCoin = contentInfo.getHCoin();
					Intent intent = new Intent(getApplicationContext(),
							GetCoinActivity.class);
					Log.i("hCoin",hCoin+"");
					intent.putExtra("hCoin", "" + hCoin);
					intent.putExtra("id", "" + infos.get(position).getId());
					startActivity(intent);
				} else {
					T.toast("H币不能重复领取");
				}
			} else if (infos.get(position).getType() == type) {
				if (infos.get(position).getStatus() == 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", "" + infos.get(position).getId());
					XUtil.md5Post("/upnoticestatus", map, hbCallBack, T.getIMEI());
				} else {
					T.toast("您已经参加了活动，不能重复参加哦");
				}
			}
		}
	}

}
