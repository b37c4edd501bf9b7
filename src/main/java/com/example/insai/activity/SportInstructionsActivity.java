/*
 * Lists the exercises for the current sport and, from a tapped row, opens SportDetailActivity. On
 * create it shows a loading dialog that a delayed task closes after 3 seconds, reads the sport id
 * from preferences and either posts it to "/GetMovementlist" when online or reads the local cache
 * when offline. A successful reply replaces that id's rows in the AllSportListDBInfo table and
 * then reloads sportinfos from the table. The visible list is built separately from every
 * SportListDBInfo row, so the request and cache steps fill sportinfos, not the adapter.
 */
package com.example.insai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.adapter.InstructionsAdapter;
import com.example.insai.bean.SportInfo;
import com.example.insai.bean.SportJsonInfo;
import com.example.insai.db.info.AllSportListDBInfo;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.ui.BaseActivity;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class SportInstructionsActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_sportinstructions_title;
	private RelativeLayout rlayout_sportinstructions_back;
	private ListView lv_sportinstructions_list;
	private String sportname;
	private DbManager db;
	private List<SportListDBInfo> sportDbInfos;
	private Integer sportId;
	private List<SportInfo> sportinfos = new ArrayList<SportInfo>();
	private LoadingDialog dialog;
	/**
	 * Posts the 3-second dialog dismissal; onStop removes it, so a stop before 3 seconds leaves
	 * closing to the request or cache path.
	 */
	private Handler handler = new Handler();
	/**
	 * True only when the launching intent carries the extra "test" with the exact value "test"; a
	 * missing extra leaves it false.
	 */
	private boolean isTest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_instructions);

		dialog = new LoadingDialog(SportInstructionsActivity.this, "加载中...");
		dialog.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.close();
			}
		}, 3000);
		String teststr = getIntent().getStringExtra("test");
		if (teststr != null){
			if (teststr.equals("test")){
				isTest = true;
			}
		}

		tv_sportinstructions_title = (TextView) findViewById(R.id.tv_sportinstructions_title);
		rlayout_sportinstructions_back = (RelativeLayout) findViewById(R.id.rlayout_sportinstructions_back);
		rlayout_sportinstructions_back.setOnClickListener(this);
		lv_sportinstructions_list = (ListView) findViewById(R.id.lv_sportinstructions_list);

		db = ((XutilsApplication)x.app()).getDbManager();
		sportId = SPUtil.getInt(x.app(),"sportId");
		// A stored id of 0 falls back to id 19, which both the request and the cache filter then
		// use.
		if (sportId == 0 || sportId == null){
			sportId = 19;
		}
		//展示数据
		if(T.hasNetwork()){
			requestActionList();
		}else{
			initAllSportLibDBInfo();
		}

		// The adapter shows SportListDBInfo rows, and a click opens the row shown at its position.
		try {
			if (isTest){
				sportDbInfos = db.findAll(SportListDBInfo.class);
			}else {
				sportDbInfos = db.findAll(SportListDBInfo.class);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		sportname = SPUtil.getString(x.app(), "sportname");
		tv_sportinstructions_title.setText(sportname);

		final InstructionsAdapter maAdapter = new InstructionsAdapter(SportInstructionsActivity.this,sportDbInfos);
		lv_sportinstructions_list.setAdapter(maAdapter);
		lv_sportinstructions_list.setDivider(null);

		lv_sportinstructions_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("sportinfos","" + sportinfos.size());
				// Offline taps only show a toast; the detail screen is opened only while a network
				// is available.
				if (T.hasNetwork()) {
					SportListDBInfo row = sportDbInfos.get(position);
					// The row becomes a SportInfo with a null bt_text, and that SportInfo is the
					// "resultInfo" extra.
					SportInfo sportInfo = new SportInfo(row.getId(), row.getName(), row.getType(), row.getInterval(),
							row.getNum(), row.getPng(), row.getGif(), row.getPlace(), row.getProfiles(), null, row.getIsvideo());
					Intent intent = new Intent(SportInstructionsActivity.this,SportDetailActivity.class);
					intent.putExtra("resultInfo",sportInfo);
					intent.putExtra("isFromHome","0");
					startActivity(intent);
				}else {
					T.toast("请链接网络");
				}
			}
		});
	}
	private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {

		@Override
		public void onSuccess(String result) {
			dialog.close();
			Log.i("infos",result);
			Gson gson = new Gson();
			SportJsonInfo sportJsonInfo = gson.fromJson(result,SportJsonInfo.class);
			// Only code 200 touches the cache; any other code leaves the stored rows and
			// sportinfos unchanged.
			if (sportJsonInfo.getCode() == 200){
				sportinfos = sportJsonInfo.getSportDataInfo().getSportresult();

				try {
					//删除当前sportId的数据 为下次拼接做准备
					db.delete(AllSportListDBInfo.class, WhereBuilder.b("keyPlace","=",sportId.toString()));
					for (SportInfo sportInfo :sportinfos){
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
						// Each saved row is tagged with the current id as a string, which is the
						// key initAllSportLibDBInfo filters on.
						allSportDBInfo.setKeyPlace(sportId.toString());
						db.save(allSportDBInfo);
					}
					//然后拿到所有数据
					initAllSportLibDBInfo();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFinished() {
			// Runs after success, error or cancel as well, so the dialog is closed again here
			// whatever the outcome.
			dialog.close();
		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {
			dialog.close();
		}

		@Override
		public void onCancelled(Callback.CancelledException arg0) {
			dialog.close();

		}
	};

	private void requestActionList(){

		Map<String,Object> map  = new HashMap<>();
		// The id goes as a string, for example sportId 19 becomes "19".
		map.put("id",""+sportId);

		XUtil.md5Post("/GetMovementlist",map,mCallBack,T.getIMEI());
	}
	/**
	 * Rebuilds sportinfos from the cache: it clears the list, loads every AllSportListDBInfo row
	 * and keeps only the rows whose keyPlace equals the current id as a string. With id 19, only
	 * rows saved with keyPlace "19" are kept. A null result from findAll leaves the list empty,
	 * and the finally block closes the dialog even after a database error.
	 */
	public void initAllSportLibDBInfo(){
		sportinfos.clear();
		try {
			List<AllSportListDBInfo> allSportListDBInfos = db.findAll(AllSportListDBInfo.class);
			if (allSportListDBInfos != null){
				for (AllSportListDBInfo allSportListDBInfo :allSportListDBInfos){
					if(allSportListDBInfo.getKeyPlace().equals(sportId.toString()))
					{
						SportInfo sportInfo = new SportInfo(allSportListDBInfo.getId(),
								allSportListDBInfo.getName(),
								allSportListDBInfo.getType(),
								allSportListDBInfo.getInterval(),
								allSportListDBInfo.getNum(),
								allSportListDBInfo.getPng(),
								allSportListDBInfo.getGif(),
								allSportListDBInfo.getPlace(),
								allSportListDBInfo.getProfiles(),
								allSportListDBInfo.getBt_text(),
								allSportListDBInfo.getIsvideo());
						sportinfos.add(sportInfo);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}finally {
			dialog.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlayout_sportinstructions_back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacksAndMessages(null);
	}

}
