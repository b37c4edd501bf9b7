/*
 * Shows the step-by-step pages for one exercise in a swipeable pager, from a SportInfo passed in
 * the launching intent. When the network is up, the detail is fetched from the server, the pages
 * are built from the response, and the image and text lists are saved to the local database as
 * underscore-joined strings. When it is offline, those strings are read back and split to rebuild
 * the same pages. Page 1 always gets every description, and each later page gets one image and its
 * text. A BottomLineLayout indicator is sized to the page count and follows the selected page.
 */
package com.example.insai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.bean.SportDetailInfo;
import com.example.insai.bean.SportInfo;
import com.example.insai.db.info.ActionDetailDBInfo;
import com.example.insai.fragment.ActionDetailFragment;
import com.example.insai.ui.BottomLineLayout;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class SportDetailActivity extends FragmentActivity {
    private ViewPager vp_sport_detail;
    private ArrayList<ActionDetailFragment> fragments = new ArrayList<>();
    private NewImActivityAdapter adapter;
    private BottomLineLayout bottomLineLayout;
    private SportInfo sportInfo;
    private String isFromHome;
    /**
     * pngs and descs are parallel lists, so entry i of each describes the same step. db_pngs and
     * db_descs are their underscore-joined stored forms.
     */
    List<String> pngs = new ArrayList<>();
    ArrayList<String> descs = new ArrayList<>();
    private String db_pngs = "";
    private String db_descs = "";
    private DbManager db;
    /**
     * 0 means the extra was absent; requestActionDetail then uses the SportInfo id instead.
     */
    private int testid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XutilsApplication application = (XutilsApplication) x.app();
        db = application.getDbManager();
        setContentView(R.layout.activity_sprot_detail);
        Intent intent = getIntent();
        sportInfo = (SportInfo) intent.getSerializableExtra("resultInfo");
        isFromHome = intent.getStringExtra("isFromHome");
        testid = intent.getIntExtra("testid", 0);
        vp_sport_detail = (ViewPager) findViewById(R.id.vp_sport_detail);
        adapter = new NewImActivityAdapter(getSupportFragmentManager(), fragments);
        bottomLineLayout = (BottomLineLayout) findViewById(R.id.bottomlayoutl);
        vp_sport_detail.setAdapter(adapter);
        vp_sport_detail.setCurrentItem(2);
        // Uses the server when a network is available, otherwise the cached copy.
        if (T.hasNetwork()) {
            requestActionDetail();
        } else {
            initActionDetailDBIInfo();
        }
        // initView sets the offscreen limit from the page count at the moment it runs, then moves
        // the pager back to page 0.
        initView();
    }

    private void initActionDetailDBIInfo() {
        try {
            // Reads every cached row and matches the id in memory; the first match wins. If
            // nothing matches, db_pngs stays "", which splits to one empty entry and yields one
            // blank step page.
            List<ActionDetailDBInfo> actionDetailDBInfos = db.findAll(ActionDetailDBInfo.class);
            // A null result skips the rebuild and leaves the pager as it was.
            if (actionDetailDBInfos != null) {
                pngs.clear();
                descs.clear();
                for (ActionDetailDBInfo actionDetailDBInfo : actionDetailDBInfos) {
                    if (sportInfo.getId() == actionDetailDBInfo.getId()) {
                        db_pngs = actionDetailDBInfo.getDet_png();
                        db_descs = actionDetailDBInfo.getDet_desc();
                        break;
                    }
                }
                // split drops trailing empty strings, so a stored "a.png_b.png_" gives two
                // entries, not three.
                String[] str_png = db_pngs.split("_");
                String[] str_desc = db_descs.split("_");
                // Index i pairs image i with description i, as far as both stored strings reach.
                for (int i = 0; i < str_desc.length && i < str_png.length; i++) {
                    descs.add(str_desc[i]);
                    pngs.add(str_png[i]);
                }
                fragments.clear();
                // The first page is an overview that receives the whole description list rather
                // than one image.
                ActionDetailFragment actionDetailFragment1 = new ActionDetailFragment();
                Bundle bd1 = new Bundle();
                bd1.putString("page", "1");
                bd1.putString("isFromHome", isFromHome);
                bd1.putStringArrayList("descs", descs);
                bd1.putSerializable("detail", sportInfo);
                actionDetailFragment1.setArguments(bd1);
                fragments.add(actionDetailFragment1);
                // Step i goes on page i + 2. For example, three images give pages "1" to "4" and a
                // fragment list of size 4.
                for (int i = 0; i < pngs.size(); i++) {
                    ActionDetailFragment actionDetailFragment = new ActionDetailFragment();
                    Bundle bd = new Bundle();
                    bd.putString("page", "" + (i + 2));
                    bd.putString("isFromHome", isFromHome);
                    bd.putString("img", pngs.get(i));
                    bd.putString("desc", descs.get(i));
                    bd.putSerializable("detail", sportInfo);
                    actionDetailFragment.setArguments(bd);
                    fragments.add(actionDetailFragment);

                }

                bottomLineLayout.initViews(fragments.size(), 40, 20);
                // The adapter holds this same list instance, so the in-place changes become
                // visible once it is notified.
                adapter.notifyDataSetChanged();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private CommonCallback<String> myCallBack = new CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            Log.i("成功", result);
            Gson gson = new Gson();
            // Pages are built only when the response code is 200. Any other code leaves the pager
            // and the cache unchanged.
            SportDetailInfo sportDetailInfo = gson.fromJson(result, SportDetailInfo.class);
            if (sportDetailInfo.getCode() == 200) {
                List<SportDetailInfo.Result> results = sportDetailInfo.getData().getResult();
                // Appends without clearing first, relying on both lists being empty when the
                // request was sent.
                for (SportDetailInfo.Result result_ac : results) {
                    pngs.add(result_ac.getImg());
                    descs.add(result_ac.getInstructions());
                }
                try {
                    // 删除再保存
                    db.delete(ActionDetailDBInfo.class, WhereBuilder.b("id", "=", sportInfo.getId()));
                    ActionDetailDBInfo detailDBInfo = new ActionDetailDBInfo();
                    for (int i = 0; i < pngs.size(); i++) {
                        // Each entry is followed by an underscore: ["a","b"] becomes "a_b_", which
                        // initActionDetailDBInfo splits back into two entries. An underscore
                        // inside an entry would split it into extra steps.
                        db_pngs = db_pngs + pngs.get(i) + "_";
                        db_descs = db_descs + descs.get(i) + "_";
                    }
                    detailDBInfo.setId(sportInfo.getId());
                    detailDBInfo.setDet_desc(db_descs);
                    detailDBInfo.setDet_png(db_pngs);
                    db.save(detailDBInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                fragments.clear();
                ActionDetailFragment actionDetailFragment1 = new ActionDetailFragment();
                Bundle bd1 = new Bundle();
                bd1.putString("page", "1");
                bd1.putString("isFromHome", isFromHome);
                bd1.putStringArrayList("descs", descs);
                bd1.putSerializable("detail", sportInfo);
                actionDetailFragment1.setArguments(bd1);
                fragments.add(actionDetailFragment1);
                int pngssize = pngs.size();
                Log.i("pngssize", pngssize + "");
                for (int i = 0; i < pngssize; i++) {
                    ActionDetailFragment actionDetailFragment = new ActionDetailFragment();
                    Bundle bd = new Bundle();
                    bd.putString("page", "" + (i + 2));
                    bd.putString("isFromHome", isFromHome);
                    bd.putString("img", pngs.get(i));
                    bd.putString("desc", descs.get(i));
                    bd.putSerializable("detail", sportInfo);
                    actionDetailFragment.setArguments(bd);
                    fragments.add(actionDetailFragment);
                }
                bottomLineLayout.initViews(fragments.size(), 40, 20);
                adapter.notifyDataSetChanged();
            }
        }


        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Failures are only logged; this path does not fall back to the cached data.
            Log.i("错误", ex + "");
        }

        @Override
        public void onCancelled(CancelledException cex) {
            Log.i("退出", cex + "");
        }

        @Override
        public void onFinished() {
            Log.i("完成", "完成");
        }
    };


    private void requestActionDetail() {
        Map<String, Object> map = T.getMap();
        if (testid != 0) {
            // 测试传id
            map.put("movementid", testid);
        } else {
            map.put("movementid", sportInfo.getId());
        }
        // 执行网络请求
        XUtil.md5Post("/getmovementelement", map, myCallBack, T.getIMEI());
    }

    private void initView() {
        // Keeping every page alive avoids rebuilding fragments on swipe, but the limit reflects
        // only the pages that exist at this point.
        vp_sport_detail.setOffscreenPageLimit(fragments.size());
        // 添加监听
        vp_sport_detail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom indicator in step with the page the user swipes to.
                if (bottomLineLayout != null) {
                    bottomLineLayout.changePosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        vp_sport_detail.setCurrentItem(0);
    }

    /**
     * Serves the prebuilt fragment at each position from the list it shares with the activity, so
     * the page count always matches that list.
     */
    public class NewImActivityAdapter extends FragmentPagerAdapter {
        private ArrayList<ActionDetailFragment> mFragments;

        public NewImActivityAdapter(FragmentManager fm, ArrayList<ActionDetailFragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {

            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles.
            return "";
        }

        @Override
        public int getCount() {

            return mFragments.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();//统计时长
        // Paired with onPageEnd in onPause under the same page name so the time spent on this
        // screen is recorded.
        MobclickAgent.onPageStart("SportDetail");
    }

    @Override
    public void onPause() {
        super.onPause();//统计时长
        MobclickAgent.onPageEnd("SportDetail");
    }

}
