/*
 * Shows a monthly sign-in calendar and lets the user sign in for today. onCreate loads the
 * check-in list from ACache under "/getcheckInlist", or requests it when nothing is cached.
 * SDCallBack stores that reply for 86400 seconds. Cached and fresh replies both go to
 * setSignDateData, which marks each check-in date and switches to the signed view when the last
 * entry is today. Pressing the sign button posts to "/insertuserintegral", and mCallBack then
 * shows the signed view with the count raised by one. The shared list of date strings collects
 * every marked date and is handed whole to calendar.addMarks.
 */
package com.example.insai.signdate;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.MySignInfo;
import com.example.insai.bean.MySignJson;
import com.example.insai.bean.RegisterRequestJson;
import com.example.insai.dao.DBManager;
import com.example.insai.dao.sqlit;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.ACache;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class SignDateActivity extends Activity {

	private SignCalendar calendar;
	private TextView popupwindow_calendar_month;

	private String date = null;
	/**
	 * Accumulates yyyy-MM-dd strings from the database, the server list and fresh sign-ins.
	 * Nothing clears it, so each addMarks call receives all earlier dates again.
	 */
	private List<String> list = new ArrayList<String>();
	private ArrayList<String> listDate = new ArrayList<String>();
	private DBManager dbManager;
	boolean isinput = false;
	private String todayDate = null ;
	private RelativeLayout rl_sign_back;


	/**
	 * Half the side length, in pixels, of the mark image that setMarker creates.
	 */
	private float tb;
	public static final int COLOR_BG_TEXT = Color.parseColor("#FF0033");
	private RelativeLayout rl_click_qiandao;
	private String token;
	private RelativeLayout rl_yiqiandao;
	private TextView tv_qiandaodays;
	/**
	 * Sign-in day count passed in through the Intent extra "innum". mCallBack unboxes it, so the
	 * starting Intent must carry this extra.
	 */
	private Integer innum;
	private LoadingDialog dialog;
	private ACache mACache;
	String strsignDAteInfo ;
	private Map<String, Integer> marksMap = new HashMap<>();
	private String[][] dates = new String[6][7];
	private List<MySignInfo> signDateInfos = new ArrayList<MySignInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signdate);
		mACache = ACache.get(SignDateActivity.this);
		setStatusBar();
		dbManager = new DBManager(this);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		todayDate = formatter.format(curDate);
		token =  SPUtil.getString(this, "token");//登录凭证
		innum = (Integer) getIntent().getSerializableExtra("innum");

		tv_qiandaodays = (TextView) findViewById(R.id.tv_qiandaodays);
		rl_yiqiandao = (RelativeLayout) findViewById(R.id.rl_yiqiandao);
		rl_click_qiandao = (RelativeLayout) findViewById(R.id.rl_click_qiandao);
		rl_click_qiandao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new LoadingDialog(SignDateActivity.this,"加载中...");
				dialog.show();
				// Closes the loading dialog after 3000 ms even if no reply has arrived. mCallBack
				// closes it again when the request finishes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.close();
					}
				}, 3000);
				Map<String, Object> map = new HashMap<>();
				// Request body for a sign-in: an integral value of 20 and type "2".
				map.put("integral", "20");
				map.put("type", "2");
				XUtil.md5Post("/insertuserintegral", map, mCallBack, T.getIMEI());

			}
		});
		rl_sign_back = (RelativeLayout) findViewById(R.id.rl_sign_back);
		rl_sign_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		popupwindow_calendar_month = (TextView) findViewById(R.id.popupwindow_calendar_month);
		calendar = (SignCalendar) findViewById(R.id.popupwindow_calendar);
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
		if(date!=null) {
			int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
			// The month is the text between the first and last dash, so a value like year-07-day
			// gives 7.
			int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
			popupwindow_calendar_month.setText(years + "年" + month + "月");
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
		}
		cleanAll();

		dialog = new LoadingDialog(SignDateActivity.this,"加载中...");
		dialog.show();
		strsignDAteInfo = mACache.getAsString("/getcheckInlist");
		// A null, empty or blank cache entry triggers a network request, and SDCallBack closes the
		// dialog. Otherwise the cached JSON is used and the dialog is closed at once.
		if(strsignDAteInfo==null||strsignDAteInfo.isEmpty()||strsignDAteInfo.trim().equals("")) {
			Map<String, Object> map = new HashMap<>();
			XUtil.md5Post("/getcheckInlist", map, SDCallBack, T.getIMEI());
		}else {
			Gson gson = new Gson();
			MySignJson signJson = gson.fromJson(strsignDAteInfo, MySignJson.class);
			int code = signJson.getCode();
			if (code == 200) {
				setSignDateData(signJson);
			}
			dialog.close();
		}

		calendar.setOnCalendarDateChangedListener(new SignCalendar.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int year, int month) {
				popupwindow_calendar_month.setText(year + "年" + month + "月");

			}
		});
	}

	/**
	 * Parses the reply as RegisterRequestJson and logs the server message only when the code is
	 * not 200.
	 */
	private static Callback.CommonCallback<String> sCallBack = new Callback.CommonCallback<String>() {

		@Override
		public void onSuccess(String result) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);
			int total = year+month+day;
			Gson gson = new Gson();
			RegisterRequestJson reply = gson.fromJson(result, RegisterRequestJson.class);
			Log.i("result", result);
			if (reply.getCode() != 200){
				Log.i("message", reply.getMessage());
			}
		}

		@Override
		public void onError(Throwable throwable, boolean b) {

		}

		@Override
		public void onCancelled(CancelledException e) {

		}

		@Override
		public void onFinished() {

		}
	};

	//签到请求回调
	private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {

		@Override
		public void onSuccess(String result) {
			Log.i("dateresult", result);
			Gson gson = new Gson();
			RegisterRequestJson reply = gson.fromJson(result, RegisterRequestJson.class);
			// Codes 200 and 1013 both lead to the signed view. Any other code only shows the
			// server's message as a toast.
			if (reply.getCode() != 200 && reply.getCode() != 1013) {
				T.toast(reply.getMessage());
			} else {
				CleanCache.cleanSignDateCache();
				rl_click_qiandao.setVisibility(View.GONE);
				rl_yiqiandao.setVisibility(View.VISIBLE);
				// Shows one more than the passed-in count because today's sign-in has just been
				// added; for example, innum 5 displays 6.
				tv_qiandaodays.setText((innum.intValue() + 1) + "");
				// This assigns a static field, so it changes the today text color for every
				// SignCalendar, not just this one.
				SignCalendar.COLOR_TX_THIS_DAY = Color.parseColor("#19d9bc");
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());
				String today = formatter.format(curDate);
				list.add(today);
				calendar.addMarks(list, 0);
			}
		}

		@Override
		public void onError(Throwable throwable, boolean b) {
			dialog.close();
		}

		@Override
		public void onCancelled(CancelledException e) {
			dialog.close();
		}

		@Override
		public void onFinished() {
			dialog.close();
		}
	};

	//签到记录回调
	private Callback.CommonCallback<String> SDCallBack = new Callback.CommonCallback<String>() {

		@Override
		public void onSuccess(String result) {
			Log.i("signInfo", result);
			Gson gson = new Gson();
			MySignJson signJson = gson.fromJson(result, MySignJson.class);
			if (signJson.getCode() == 200) {
				// Only a reply with code 200 is cached, for 86400 seconds (one day). Until then,
				// onCreate reads the cache instead of calling the server.
				mACache.put("/getcheckInlist", result, 86400);
				setSignDateData(signJson);
			}
			dialog.close();
		}

		@Override
		public void onError(Throwable throwable, boolean b) {

		}

		@Override
		public void onCancelled(CancelledException e) {

		}

		@Override
		public void onFinished() {
			dialog.close();
		}
	};

	//有标记的日期显示标记图，否则移除
	private void setMarker(RelativeLayout group, int i, int j) {
		int childCount = group.getChildCount();
		// A date found in marksMap gets its mark image as the group's second child. The childCount
		// < 2 check stops a second mark from being added on a repeat call.
		if (marksMap.get(dates[i][j]) != null) {
			if (childCount < 2) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (tb * 2), (int) (tb * 2));
				params.setMargins(0, 0, 1, 1);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				ImageView markView = new ImageView(this);
				markView.setImageResource(marksMap.get(dates[i][j]));
				markView.setLayoutParams(params);
				markView.setBackgroundResource(R.drawable.calendar_bg_tag);
				group.addView(markView);
			}
		} else {
			// For an unmarked date, the child at index 1 is removed, leaving the first child in
			// place.
			if (childCount > 1) {
				group.removeView(group.getChildAt(1));
			}
		}
	}

	/**
	 * Stores one row for the date with the value "true" through DBManager.
	 */
	public void add(String date){
		ArrayList<sqlit> persons = new ArrayList<sqlit>();
		sqlit sign = new sqlit(date,"true");
		persons.add(sign);
		dbManager.add(persons);
	}
	/**
	 * Adds every stored date to the shared list and sets isinput when one of them equals today's
	 * date. It then marks the whole list on the calendar.
	 */
	public void query(){
		List<sqlit> persons = dbManager.query();
		for (sqlit person : persons) {
			list.add(person.date);
			if(todayDate.equals(person.getDate())){
				isinput=true;
			}
		}

	   calendar.addMarks(list,0);
	}

	public void cleanAll() {
		calendar.removeAllMarks();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DBManager connection opened in onCreate.
		dbManager.closeDB();
	}

	//标状栏颜色
	private void setStatusBar() {
		StatusBarUtils.setColor(this,getResources().getColor(R.color.header_bg));
	}

	public void setSignDateData(MySignJson signJson) {
		int num = signJson.getData().getNum();
		signDateInfos = signJson.getData().getResult();
		// With no entries, the method returns before touching the view or the calendar, so no date
		// is marked.
		if (signDateInfos == null || signDateInfos.isEmpty()) {
			return;
		}
		MySignInfo signInfo = signDateInfos.get(signDateInfos.size()-1);
		Log.i("qiandaolist",signInfo.toString());
		// The first 10 characters of checkintime are taken as the yyyy-MM-dd date. A shorter
		// string throws StringIndexOutOfBoundsException.
		String checkintimelast = signInfo.getCheckintime().substring(0, 10);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String today = formatter.format(curDate);
		Log.i("qiandaolist",checkintimelast);
		Log.i("qiandaolist2",today);
		if (today.equals(checkintimelast)){
			Log.i("qiandaolist","已签到");
			rl_click_qiandao.setVisibility(View.GONE);
			rl_yiqiandao.setVisibility(View.VISIBLE);
			// Shows innum unchanged, because the server list already includes today's sign-in.
			// After a fresh sign-in, mCallBack shows innum + 1 instead.
			tv_qiandaodays.setText(innum + "");
			SignCalendar.COLOR_TX_THIS_DAY = Color.parseColor("#19d9bc");
		}

		for (MySignInfo info : signDateInfos) {
			String checkintime = info.getCheckintime().substring(0, 10);

			// Parsing and then formatting rewrites each prefix in zero-padded yyyy-MM-dd form. A
			// prefix that fails to parse is printed and left out of the marks.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = df.parse(checkintime);
				String format = df.format(date);
				list.add(format);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		calendar.addMarks(list,0);
	}


}
