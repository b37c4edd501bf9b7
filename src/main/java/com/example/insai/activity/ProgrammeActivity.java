/*
 * Shows a library of sport movements in two grids, each with its own search box, and opens a
 * movement's detail screen when a grid item is tapped. Data comes from the cached or freshly
 * posted "/GetMovementKeyWord" response and is parsed by getSportLibraryInfo. That method splits
 * items by their isvideo flag into two lists and builds the adapters. It also enables the two tab
 * buttons that onClick uses to swap grids and search boxes. Item taps pick the list of whichever
 * grid is visible and check login and network state before starting SportListActivity.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.adapter.SportLibraryAdapter;
import com.example.insai.bean.SportItemBean;
import com.example.insai.bean.SportLibraryBean;
import com.example.insai.ui.CommolySearchView;
import com.example.insai.ui.MyGridView;
import com.example.insai.utils.ACache;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 运动库
 */
public class ProgrammeActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private MyGridView gview;
    private RelativeLayout back;
    /**
     * Items whose isvideo is 0; they back gview and searchView.
     */
    private List<SportItemBean> sportList = new ArrayList<SportItemBean>();
    /**
     * Items whose isvideo is non-zero; they back gv_kinect and searchView_kinect.
     */
    private List<SportItemBean> sportList_kinect = new ArrayList<SportItemBean>();

    /**
     * Both adapters are created only inside getSportLibraryInfo, so code that uses them runs after
     * a response has been parsed.
     */
    private SportLibraryAdapter sportAdapter;
    private SportLibraryAdapter sportAdapter_kinect;

    private CommolySearchView<SportItemBean> searchView;
    private CommolySearchView<SportItemBean> searchView_kinect;

    private RelativeLayout select_ordinary, select_somatic;

    private MyGridView gv_kinect;
    private View v_select_somatic, v_select_ordinary;
    private TextView tv_programmeselect_somatic, tv_programmeselect_ordinary;
    /**
     * Login token read once in onCreate; null or empty means guest, and the two grids treat guests
     * differently.
     */
    private String token;
    private ACache mACache;
    private DbManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = ((XutilsApplication) x.app()).getDbManager();
        mACache = ACache.get(x.app());
        setContentView(R.layout.activity_programme);
        setStatusBar();
        select_ordinary = (RelativeLayout) findViewById(R.id.rl_programmeselect_ordinary);
        select_somatic = (RelativeLayout) findViewById(R.id.rl_programmeselect_somatic);
        select_ordinary.setOnClickListener(this);
        select_somatic.setOnClickListener(this);
        // The tabs stay disabled until getSportLibraryInfo has filled the lists and adapters, so
        // switching cannot expose grids without data.
        select_ordinary.setEnabled(false);
        select_somatic.setEnabled(false);
        v_select_ordinary = findViewById(R.id.v_programmeselect_ordinary);
        v_select_somatic = findViewById(R.id.v_programmeselect_somatic);
        tv_programmeselect_somatic = (TextView) findViewById(R.id.tv_programmeselect_somatic);
        tv_programmeselect_ordinary = (TextView) findViewById(R.id.tv_programmeselect_ordinary);
        gview = (MyGridView) findViewById(R.id.gv);
        gv_kinect = (MyGridView) findViewById(R.id.gv_kinect);
        back = (RelativeLayout) findViewById(R.id.rl_back);
        searchView = (CommolySearchView<SportItemBean>) findViewById(R.id.programme_sports_searchview);
        searchView_kinect = (CommolySearchView<SportItemBean>) findViewById(R.id.programme_sports_searchview_kinect);

        token = SPUtil.getString(this, "token");
        // Online, requestSportLibraryList still prefers a cached response; offline, only a cached
        // response can fill the grids, and the offline toast is shown either way.
        if (T.hasNetwork()) {
            requestSportLibraryList("4");
        } else {
            String mainListInfo = mACache
                    .getAsString("/GetMovementKeyWord");
            if (mainListInfo != null && !mainListInfo.isEmpty()
                    && !mainListInfo.trim().equals("")) {
                T.toast("似乎已断开与互联网的连接");
                SportLibraryBean result = new Gson().fromJson(
                        mainListInfo, SportLibraryBean.class);
                getSportLibraryInfo(result, "4");

            } else {
                T.toast("似乎已断开与互联网的连接");
            }
        }

        //搜索sport body监听
        searchView.setSearchDataListener(new CommolySearchView.SearchDatas<SportItemBean>() {

            // Case-sensitive substring match on the label, appended to the caller's filterdatas
            // list; an empty input matches every item, because contains("") is true.
            @Override
            public List<SportItemBean> filterDatas(List<SportItemBean> datas, List<SportItemBean> filterdatas, String inputstr) {
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).getLabel().contains(inputstr)) {
                        filterdatas.add(datas.get(i));
                    }
                }
                return filterdatas;
            }
        });
        //搜素sport kinect 监听
        searchView_kinect.setSearchDataListener(new CommolySearchView.SearchDatas<SportItemBean>() {

            @Override
            public List<SportItemBean> filterDatas(List<SportItemBean> datas,
                                                   List<SportItemBean> filterdatas, String inputstr) {
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).getLabel().contains(inputstr)) {
                        filterdatas.add(datas.get(i));
                    }
                }
                return filterdatas;
            }
        });

        gview.setOnItemClickListener(this);
        // This grid holds the non-zero isvideo items and opens the detail screen with video set to
        // 1; unlike gview, it requires a token even when the network is up.
        gv_kinect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SportLibraryAdapter cachesportAdapter = null;
                List<SportItemBean> cachesportList = null;
                // gview is checked first, so if both grids were visible the plain list would win;
                // if neither is visible, the adapter stays null and the tap is ignored.
                if (gview.getVisibility() == View.VISIBLE) {
                    cachesportAdapter = sportAdapter;
                    cachesportList = sportList;
                } else if (gv_kinect.getVisibility() == View.VISIBLE) {
                    cachesportAdapter = sportAdapter_kinect;
                    cachesportList = sportList_kinect;
                }
                // Acts only when the tapped grid's adapter is the one chosen from visibility, so a
                // tap cannot index into the other grid's list.
                if (parent.getAdapter() == cachesportAdapter) {
                    if (token != null && !"".equals(token)) {
                        if (T.hasNetwork()) {
                            Intent intent = new Intent(ProgrammeActivity.this, SportListActivity.class);
                            intent.putExtra("id", cachesportList.get(position).getId());
                            String sportName = cachesportList.get(position).getLabel();
                            intent.putExtra("SportName", sportName);
                            intent.putExtra("webViewUrl", cachesportList.get(position).getInfourl());
                            intent.putExtra("video", 1);
                            Log.i("uid", cachesportList.get(position).getId() + "");
                            // Request code 100; onActivityResult refreshes both adapters whatever
                            // code comes back.
                            startActivityForResult(intent, 100);
                        } else if (!T.hasNetwork()) {
                            T.toast("似乎已断开与互联网的连接");
                        }
                    } else {
                        showDialog();
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Initial tab state: the plain grid is visible with its label blue, matching the somatic
        // branch of onClick.
        select_somatic.setVisibility(View.VISIBLE);
        gview.setVisibility(View.VISIBLE);
        v_select_ordinary.setVisibility(View.INVISIBLE);
        tv_programmeselect_somatic.setTextColor(getResources().getColor(R.color.activity_myhb_tv_blue));
        tv_programmeselect_ordinary.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
    }

    /**
     * Fills sportList from stored rows of type "4" and notifies sportAdapter after each added row,
     * so sportAdapter must already exist.
     */
    private void initLibDb() {

        try {
            List<SportItemBean> dbInfos = db.findAll(SportItemBean.class);
            if (dbInfos != null) {
                for (SportItemBean sportItemBean : dbInfos) {
                    // 4运动库
                    if ("4".equals(sportItemBean.getType())) {
                        sportList.add(sportItemBean);
                        sportAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    protected void onResume() {
        //统计在此activity
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name "Programme".
        MobclickAgent.onPageStart("Programme");
    }

    protected void onRestart() {
        super.onRestart();
    }

    //解析json，显示运动库keywords
    private void getSportLibraryInfo(SportLibraryBean result, String type) {
        List<SportLibraryBean.DataBean.ResultBean> resultList = result
                .getData().getResult();
        SportItemBean sportLibInfo = null;
        try {
            // After the drop, the stored rows start empty, so the count check below limits how
            // many items are saved again.
            db.dropTable(SportItemBean.class);
            for (SportLibraryBean.DataBean.ResultBean resultBean : resultList) {
                // With any type other than "4", no item is built, sportLibInfo stays null, both
                // lists stay unchanged, and nothing is saved.
                if ("4".equals(type)) {
                    sportLibInfo = new SportItemBean();
                    sportLibInfo.setId(resultBean.getId());
                    sportLibInfo.setLabel(resultBean.getLabel());
                    sportLibInfo.setImg(resultBean.getImg());
                    sportLibInfo.setValue(resultBean.getValue());
                    sportLibInfo.setType("4");
                    sportLibInfo.setInfourl(resultBean.getInfourl());
                    sportLibInfo.setIsvideo(resultBean.getIsvideo());
                    sportLibInfo.setHeaderurl(resultBean.getHeaderurl());
                    if (sportLibInfo.getIsvideo() == 0) {
                        sportList.add(sportLibInfo);
                    } else {
                        sportList_kinect.add(sportLibInfo);
                    }
                }
                // Each item is saved only while fewer than five rows are stored; if every save
                // succeeds, a response of eight items stores the first five, because the count is
                // 0 to 4 before those saves and 5 afterwards.
                if (db.selector(SportItemBean.class).count() < 5) {
                    if (sportLibInfo != null)
                        db.save(sportLibInfo);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        sportAdapter = new SportLibraryAdapter(sportList);
        gview.setAdapter(sportAdapter);

        // The search view shares the grid's adapter, so filtering changes what the grid shows.
        searchView.setAdapter(sportAdapter);

        sportAdapter_kinect = new SportLibraryAdapter(sportList_kinect);
        gv_kinect.setAdapter(sportAdapter_kinect);
        searchView_kinect.setAdapter(sportAdapter_kinect);
        Log.i("sportList", sportList.toString());
        //设置数据集合
        searchView.setDatas(sportList);
        searchView_kinect.setDatas(sportList_kinect);
        // Enabled only here, so a failed or non-200 request leaves both tabs disabled.
        select_ordinary.setEnabled(true);
        select_somatic.setEnabled(true);
    }

    //获取运动库
    public void requestSportLibraryList(final String type) {
        String mainListInfo = mACache
                .getAsString("/GetMovementKeyWord");
        if (mainListInfo != null && !mainListInfo.isEmpty()
                && !mainListInfo.trim().equals("")) {
            SportLibraryBean result = new Gson().fromJson(
                    mainListInfo, SportLibraryBean.class);
            getSportLibraryInfo(result, type);

        } else {
            // The type is sent as the "Type" parameter, and the same value is carried into the
            // callback so the parse uses it too.
            Map<String, Object> map = T.getMap();

            map.put("Type", type);
            XUtil.md5Post("/GetMovementKeyWord", map, new NewrequestSportLibraryList(type), T.getIMEI());
        }
    }

    //return 获取运动库
    private class NewrequestSportLibraryList implements
            Callback.CommonCallback<String> {
        private String type;

        public NewrequestSportLibraryList(String type) {
            this.type = type;
        }

        @Override
        public void onSuccess(String json) {
            SportLibraryBean result = new Gson().fromJson(json,
                    SportLibraryBean.class);
            // Only code 200 is cached and shown; any other code is ignored silently, with no
            // toast.
            if (result.getCode() == 200) {

                // Stores the raw JSON for 3600 seconds, which ACache counts as one hour, so later
                // visits within that time skip the request.
                mACache.put("/GetMovementKeyWord", json,
                        3600);
                getSportLibraryInfo(result, type);
            }
        }

        @Override
        public void onError(Throwable arg0, boolean arg1) {
            // Any request failure shows the same offline toast, and the grids stay empty.
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(Callback.CancelledException arg0) {
        }

        @Override
        public void onFinished() {
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    private void setStatusBar() {
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SportLibraryAdapter cachesportAdapter = null;
        List<SportItemBean> cachesportList = null;
        if (gview.getVisibility() == View.VISIBLE) {
            cachesportAdapter = sportAdapter;
            cachesportList = sportList;
        } else if (gv_kinect.getVisibility() == View.VISIBLE) {
            cachesportAdapter = sportAdapter_kinect;
            cachesportList = sportList_kinect;
        }
        if (parent.getAdapter() == cachesportAdapter) {
            // A guest with network can open only the item whose id is 19; any other item brings up
            // the login dialog.
            if ((token == null || "".equals(token)) && T.hasNetwork()) {//未登录（游客模式）仅可查看id为19的动作
                if (cachesportList.get(position).getId() == 19) {
                    Intent intent = new Intent(ProgrammeActivity.this, SportListActivity.class);
                    intent.putExtra("id", cachesportList.get(position).getId());
                    String sportName = cachesportList.get(position).getLabel();
                    intent.putExtra("video", 0);
                    intent.putExtra("SportName", sportName);
                    intent.putExtra("webViewUrl", cachesportList.get(position).getInfourl());
                    Log.i("uid", cachesportList.get(position).getId() + "");
                    startActivityForResult(intent, 100);
                } else {
                    showDialog();
                }
            } else if (T.hasNetwork()) {

                Intent intent = new Intent(ProgrammeActivity.this, SportListActivity.class);
                intent.putExtra("id", cachesportList.get(position).getId());
                String sportName = cachesportList.get(position).getLabel();
                intent.putExtra("SportName", sportName);
                intent.putExtra("webViewUrl", cachesportList.get(position).getInfourl());
                intent.putExtra("video", 0);
                Log.i("uid", cachesportList.get(position).getId() + "");
                startActivityForResult(intent, 100);
            } else {
                T.toast("似乎已断开与互联网的连接");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes both grids after returning from the detail screen; this relies on both
        // adapters already existing, which holds once a tap could start that screen.
        sportAdapter.notifyDataSetChanged();
        sportAdapter_kinect.notifyDataSetChanged();
    }

    public void onPause() {
        // 页面结束时上报此函数
        super.onPause();
        MobclickAgent.onPageEnd("Programme");
    }

    /**
     * 新弹窗
     */
    private void showDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请登陆");
        builder.setMessage("登录才可使用本功能哦~");
        builder.setCancelable(false);
        builder.setPositiveButton("马上去登陆GO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The application context is enough here because only a new activity is
                        // started; the positive button does not finish this screen.
                        Intent login = new Intent(
                                getApplicationContext(),
                                LoginActivity.class);
                        startActivity(login);
                    }
                });

        // No action needed, because pressing an AlertDialog button already closes it.
        builder.setNegativeButton("再逛逛",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Each tab shows its own grid and search box and hides the other pair. It copies the
        // current query across so the filter carries over when switching.
        switch (v.getId()) {
            case R.id.rl_programmeselect_somatic:
                v_select_somatic.setVisibility(View.VISIBLE);
                gview.setVisibility(View.VISIBLE);
                gv_kinect.setVisibility(View.GONE);
                v_select_ordinary.setVisibility(View.INVISIBLE);
                tv_programmeselect_somatic.setTextColor(getResources().getColor(R.color.activity_myhb_tv_blue));
                tv_programmeselect_ordinary.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
                searchView.setVisibility(View.VISIBLE);
                searchView_kinect.setVisibility(View.GONE);
                // Setting the text carries the other box's query into this one, so the grid shown
                // is filtered by the same input.
                searchView.mEditText.setText(searchView_kinect.mEditText.getText());
                Editable etext = searchView.mEditText.getText();
                // Moves the cursor to the end of the copied query so further typing appends.
                Selection.setSelection(etext, etext.length());
                break;
            case R.id.rl_programmeselect_ordinary:
                v_select_somatic.setVisibility(View.INVISIBLE);
                gview.setVisibility(View.GONE);
                gv_kinect.setVisibility(View.VISIBLE);
                v_select_ordinary.setVisibility(View.VISIBLE);
                tv_programmeselect_somatic.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
                tv_programmeselect_ordinary.setTextColor(getResources().getColor(R.color.activity_myhb_tv_blue));
                searchView_kinect.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                // Mirror of the somatic case: the kinect box takes the plain box's query, and the
                // cursor goes to its end.
                searchView_kinect.mEditText.setText(searchView.mEditText.getText());
                Editable etext1 = searchView_kinect.mEditText.getText();
                Selection.setSelection(etext1, etext1.length());
                break;
        }
    }
}
