/*
 * Runs the exercise session as a pager with one StartSportFragment per SportListDBInfo row.
 * onCreate loads the rows, builds the fragments with an "i/n" page label and the row as arguments,
 * and then opens the pager at the page index saved in preferences. On a page change the current
 * audio stops, and one second later a voice clip chosen by StartSportFragment.sportName plays.
 * Static fields and preference keys such as "HAVE_RUN_FIRST", "<name>currentCount" and
 * "<name>shakeCount" carry state between this activity and the fragments. Back press and destroy
 * reset those per-exercise keys.
 */
package com.example.insai.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.WindowManager;

import com.example.insai.CustomViewPager;
import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.fragment.StartSportFragment;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class StartSportActivity extends FragmentActivity{

	/**
	 * Set in onCreate, so it holds the most recently created instance of this activity.
	 */
	public static StartSportActivity startSportActInstance;
	private int type;
	public CustomViewPager vp_start_sport;
	private ArrayList<StartSportFragment> fragments = new ArrayList<StartSportFragment>();
	public static Boolean isEnd = true;
	public static int isPlay2 = 0;
	public static int allperfectscore = 0;
	public static int perfectcount = 1;
	private DbManager db;
	private List<SportListDBInfo> sportDbInfos = null;
	private NewImActivityAdapter adapter;
	private boolean flag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		startSportActInstance = this;
		db = ((XutilsApplication)x.app()).getDbManager();		//获取数据库的实列
		
		//设置界面
        setContentView(R.layout.activity_sprot_details);
		// Must run before initView, because the adapter, the starting page and the offscreen limit
		// all depend on the filled fragments list.
		initActionLib();
        initView();
        type = StartSportFragment.type;
		
		//解决运动时屏幕灭的问题
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		MobclickAgent.onEvent(getApplicationContext(), "yundong");
    }
	private Handler handler = new Handler();
	/**
	 * 初始化动作库
	 */
	private void initActionLib(){
		try {
			sportDbInfos = db.selector(SportListDBInfo.class).findAll();
			if(sportDbInfos != null){
				for (int i = 0; i < sportDbInfos.size(); i++) {
					SportListDBInfo sportDbInfo = sportDbInfos.get(i);
					StartSportFragment startSportFragment = new StartSportFragment();
					Bundle bd = new Bundle();
					// With three rows, the pages are labelled "1/3", "2/3" and "3/3".
					bd.putString("currentPage", (i+1)+"/"+sportDbInfos.size());
					bd.putParcelable("sportDbInfo", sportDbInfo);
					startSportFragment.setArguments(bd);
					fragments.add(startSportFragment);
				}
			}
		
			} catch (DbException e) {
			e.printStackTrace();
			}
	}
	
    @SuppressLint("NewApi")
	private void initView() {
		vp_start_sport = (CustomViewPager) findViewById(R.id.vp_sport_details);

		adapter = new NewImActivityAdapter(getSupportFragmentManager(), fragments);
        vp_start_sport.setAdapter(adapter);

		vp_start_sport.setOffscreenPageLimit(1);
		// The saved index is applied without animation, and ViewPager clamps an index past the
		// last page to the last page.
		int newcurrentPage = SPUtil.getInt(x.app(),"newcurrentPage");
		Log.i("newcurrentPage2", "" + newcurrentPage);
		vp_start_sport.setCurrentItem(newcurrentPage,false);
		// Raising the limit to the fragment count keeps every page alive once the start page is
		// set; ViewPager treats a value below 1, as with no rows, as 1.
		vp_start_sport.setOffscreenPageLimit(fragments.size());

        vp_start_sport.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
				 public void onPageSelected(int position) {
				StartSportFragment.musicUrl = 1;
				T.stopMp3();
				// Once "HAVE_RUN_FIRST" is "1", every selection schedules a clip. Before that,
				// selecting page 0 only sets the flag and stops media, and a later page still
				// schedules a clip.
				if ("1".equals(SPUtil.getString(getApplicationContext(),"HAVE_RUN_FIRST"))){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// sportName is read when the delayed task runs, one second after
							// selection, not when the page was selected.
							playNextMusic(StartSportFragment.sportName);
						}
					},1000);
					if (StartSportFragment.media != null) {
						StartSportFragment.media.stop();
					}
				} else {
					if (position != 0) {
						//首次运行不执行
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								playNextMusic(StartSportFragment.sportName);
							}
						}, 1000);
						if (StartSportFragment.media != null) {
							StartSportFragment.media.stop();
						}
					} else {
						//首次运行时
						SPUtil.put(x.app(), "HAVE_RUN_FIRST", "1");
						if (StartSportFragment.media != null) {
							StartSportFragment.media.stop();
						}
					}
				}
			}
        });
    }
    /**
     * Matches the exercise name exactly against fixed names, each paired with a raw clip; a name
     * with no match plays nothing.
     */
    private void playNextMusic(String name){
    	if (name.equals("L字伸展")) {
			T.playMp3(R.raw.shenzhan);
		}else if(name.equals("后踢腿")){
			T.playMp3(R.raw.titui);
		}else if(name.equals("颈项争力")){
			T.playMp3(R.raw.jingxiang);
		}else if(name.equals("扩胸运动")){
			T.playMp3(R.raw.kuoxiong);
		}else if(name.equals("绕臂")){
			T.playMp3(R.raw.raobi);
		}else if(name.equals("伸颈回望")){
			T.playMp3(R.raw.shenjing);
		}else if(name.equals("手背侧压颈")){
			T.playMp3(R.raw.shoubei);
		}else if(name.equals("手臂环绕")){
			T.playMp3(R.raw.huanrao);
		}else if(name.equals("体侧运动1")){
			T.playMp3(R.raw.ticeone);
		}else if(name.equals("体侧运动2")){
			T.playMp3(R.raw.ticetwo);
		}else if(name.equals("体转运动")){
			T.playMp3(R.raw.tizhuan);
		}else if(name.equals("徒手深蹲")){
			T.playMp3(R.raw.tushou);
		}else if(name.equals("腿肌伸展")){
			T.playMp3(R.raw.tuiji);
		}else if(name.equals("斜向后撤箭步蹲")){
			T.playMp3(R.raw.jianbudun);
		}else if(name.equals("仰头望掌")){
			T.playMp3(R.raw.yangtou);
		}else if(name.equals("原地踏步")){
			T.playMp3(R.raw.tabu);
		}else if(name.equals("展臂扭腰")){
			T.playMp3(R.raw.niuyao);
		}else if(name.equals("正踢腿")){
			T.playMp3(R.raw.zhengtitui);
		}
	}
    /**
     * Serves pages straight from the activity's fragment list, with an empty title for each page.
     */
    public class NewImActivityAdapter extends FragmentPagerAdapter {

        private ArrayList<StartSportFragment> mFragments;

       
        public NewImActivityAdapter(FragmentManager fm, ArrayList<StartSportFragment> fragments) {
            super(fm);
            mFragments = fragments;
        }


        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
        
        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
    @Override
    protected void onResume() {
    	super.onResume();
		MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
		MobclickAgent.onPause(this);
    	super.onPause();
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any clip still waiting in the one-second delay, so it cannot play after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		if (sportDbInfos == null) {
			return;
		}
		for (int i=0;i<sportDbInfos.size();i++){
			// Passes null for each exercise's "shakeCount" key, using the same names the rows were
			// loaded with.
			SPUtil.put(x.app(),sportDbInfos.get(i).getName() + "shakeCount", null);
		}
	}

	@Override
	public void onBackPressed() {
		StartSportFragment.musicUrl = 1;
		if (sportDbInfos != null) {
			for (int i=0;i<sportDbInfos.size();i++){
				// Each exercise's count goes back to "0" and its shake key gets null, so the next
				// session starts from zero; a session with no loaded rows skips this loop.
				SPUtil.put(x.app(),sportDbInfos.get(i).getName() + "currentCount","0");
				SPUtil.put(x.app(),sportDbInfos.get(i).getName() + "shakeCount", null);
			}
		}
		SPUtil.put(x.app(),"shakeCount", 0);
		Log.i("onBackPressed","清零了");
		if (StartSportFragment.bgMedia != null){
			StartSportFragment.bgMedia.stop();
		}
		if (T.numMedia != null){
			T.stopMp3();
		}
		StartSportFragment.isBack = false;
		// finish leads to onDestroy, which passes null to each "shakeCount" key a second time.
		finish();
	}

	/**
	 * Returns a player for the background track that is already stopped; under MediaPlayer's state
	 * rules it has to be prepared again before start can play it.
	 */
	public static MediaPlayer createBgMp3(){
		MediaPlayer mp = MediaPlayer.create(x.app(), R.raw.bg);
		mp.stop();
		return mp;
	}
}
