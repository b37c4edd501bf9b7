/*
 * Shows the user's sport history as a paged, pull-to-refresh list that switches between every
 * recorded group and only groups with a non-zero score or integral. onCreate loads page 1 through
 * initData. initData parses a page's JSON from ACache when it is cached; otherwise it posts a
 * request, and the callback caches a successful response before passing it to getSportListInfo.
 * getSportListInfo turns each page into DaySportInfo entries through entityDataSource, which
 * appends them to alldate and partdate. dataSwitching then copies one of those two lists into
 * cachepartdate, the list the adapter shows, and tapping a row opens MovementDetailsActivity with
 * the row's displayed values.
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
import com.example.insai.adapter.HistorySportInfoAdapter2;
import com.example.insai.bean.DaySportInfo;
import com.example.insai.bean.GetSportListJson;
import com.example.insai.ui.BaseActivity;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.ACache;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.xutils.common.Callback;
import org.xutils.x;

public class GetSportListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Scratch field that entityDataSource overwrites for each result entry; it holds that date's
     * groups of sport items.
     */
    List<List<GetSportListJson.DataBean.ResultBean.List1Bean>> daylist;
    private LoadingDialog dialog;
    private XListView fatherlistView;
    private RelativeLayout rlayout_back;
    private TextView tv_getsportlist_all;
    private RelativeLayout rlayout_getsportlist_detailedlist;
    private HistorySportInfoAdapter2 sportAdapter;
    /**
     * Results of the most recently parsed page; getSportListInfo appends only when this is
     * non-empty and the page is not 1, otherwise it rebuilds the adapter.
     */
    private List<GetSportListJson.DataBean.ResultBean> allist = new ArrayList<>();
    private Handler mhandler = new Handler();
    private ACache mACache;
    /**
     * 1-based number of the latest requested page; the callback steps it back on failure so that
     * the same page is asked for again.
     */
    private int page;
    /**
     * true shows alldate, false shows partdate; the toggle row flips it.
     */
    private boolean isAll = true;
    /**
     * Groups with at least one item whose score or integral is non-zero, across all loaded pages;
     * alldate shares the same DaySportInfo objects.
     */
    ArrayList<DaySportInfo> partdate = new ArrayList<>();
    /**
     * Every group from all loaded pages, in load order.
     */
    ArrayList<DaySportInfo> alldate = new ArrayList<>();
    /**
     * Backing list of the adapter; dataSwitching refills this same instance, so replacing it with
     * a new list would leave the adapter showing the old one.
     */
    ArrayList<DaySportInfo> cachepartdate = new ArrayList<>();
    /**
     * Cleared after the first page is shown, so that later page-1 loads from a refresh clear the
     * accumulated lists first.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getsport_list);
        mACache = ACache.get(this);
        initView();
        // page must be set before initData, since the callback caches the response and steps back
        // using this field, not the parameter.
        page = 1;
        initData(page);

    }

    // 初始化接口中的数据
    private void initData(int page) {
        // Each page is cached under its own key, so a page fetched within the cache lifetime is
        // parsed without a request.
        String strSportListInfo = mACache.getAsString("/GetSportList" + page);
        if (!(strSportListInfo == null || strSportListInfo.isEmpty() || strSportListInfo.trim().equals(""))) {
            getSportListInfo(strSportListInfo);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("pagecurrent", page);
            map.put("pagesize", "10");
            // The response arrives in mCallBack, which reads the page field, so the field must
            // still hold the requested page when it returns.
            XUtil.md5Post("/GetSportList", map, mCallBack, T.getIMEI());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 根据接口获取运动数据
    private void getSportListInfo(String jsonString) {
        // The dialog is also closed here because cached pages never pass through the callback's
        // onFinished.
        dialog.close();// 关闭正在加载dialog
        Log.i("list++++++", jsonString);
        Gson gson = new Gson();
        GetSportListJson gslj = gson.fromJson(jsonString, GetSportListJson.class);
        // Later pages are appended: new entries join alldate and partdate, and dataSwitching
        // refills the adapter's list for the current mode.
        if ((!(allist == null || allist.size() == 0)) && page != 1) {
            entityDataSource(gslj);
            dataSwitching();
            onLoad();

        } else {
            // A refresh discards the accumulated lists so that entries aren't duplicated; on the
            // very first load they are already empty.
            if (!isFirst && page == 1) {
                alldate.clear();
                partdate.clear();
                cachepartdate.clear();
            }
            entityDataSource(gslj);
            // cachepartdate is filled before dataSwitching runs, because dataSwitching would
            // otherwise stop at its empty check and only show a toast.
            cachepartdate.clear();
            cachepartdate.addAll(alldate);

            // adapter赋值
            sportAdapter = new HistorySportInfoAdapter2(this, cachepartdate);
            fatherlistView.setAdapter(sportAdapter);
            fatherlistView.setDivider(null);
            isFirst = false;
            // 将全部运动赋值
            dataSwitching();

        }
        rlayout_getsportlist_detailedlist.setEnabled(true);
        fatherlistView.setOnItemClickListener(new MyOnItemClickListener());
    }

    private void entityDataSource(GetSportListJson gslj) {
        // Each date is expected to start with year, month and day separated by dashes before a T.
        // The time part is dropped, and the three parts are joined with 年, 月 and 日.
        allist = gslj.getData().getResult();
        for (int i = 0; i < allist.size(); i++) {
            String strdate = allist.get(i).getDate();
            String[] strdatespoit = strdate.split("T")[0].split("-");
            strdate = strdatespoit[0] + "年" + strdatespoit[1] + "月" + strdatespoit[2] + "日";
            daylist = allist.get(i).getList1();

            // Each inner list is one group of sport items for that date and becomes one
            // DaySportInfo; only the first group of each date is flagged with setFirst(true).
            for (int j = 0; j < daylist.size(); j++) {
                List<GetSportListJson.DataBean.ResultBean.List1Bean> day = daylist.get(j);
                DaySportInfo daysport = new DaySportInfo();// 存放全部运动
                daysport.setDate(strdate);
                if (j == 0) {
                    daysport.setFirst(true);
                }
                // Scans the group for the first item whose score or integral is non-zero, adds the
                // group to partdate once, and stops. For example, items (score 0, integral 0) and
                // (score 5, integral 0) add the group at the second item, while two all-zero items
                // add nothing.
                for (int k = 0; k < day.size(); k++) {
                    ArrayList<String> list = new ArrayList<>();
                    int sportslength = day.size();
                    int integral = day.get(k).getIntegral();
                    int score = day.get(k).getScore();

                    if (score == 0 && integral == 0) {
                        continue;
                    }
                    // 每天有效运动的数据
                    daysport.setDate(strdate);
                    daysport.setDaylist(daylist.get(j));
                    partdate.add(daysport);
                    break;
                }

                // Every group goes into alldate, whether or not it was added to partdate.
                daysport.setDaylist(daylist.get(j));// 将全部运动模块数据传进全部运动列表
                alldate.add(daysport);


            }
        }
    }

    // 初始化相关控件
    private void initView() {
        dialog = new LoadingDialog(this, "加载中...");
        dialog.show();// 开启正在加载dialog
        // The dialog is closed after 5000 ms even if no data has arrived.
        new Handler().postDelayed(new Runnable() {// 延时5秒
            public void run() {
                dialog.close();
            }
        }, 5000);

        rlayout_getsportlist_detailedlist = (RelativeLayout) findViewById(R.id.rlayout_getsportlist_detailedlist);
        tv_getsportlist_all = (TextView) findViewById(R.id.tv_getsportlist_all);

        fatherlistView = (XListView) findViewById(R.id.lv_history_getsportlist);
        fatherlistView.setPullLoadEnable(true);
        fatherlistView.setPullRefreshEnable(true);
        fatherlistView.setXListViewListener(this);

        rlayout_back = (RelativeLayout) findViewById(R.id.rlayout_sportlist_back);
        rlayout_back.setOnClickListener(this);
        rlayout_getsportlist_detailedlist.setOnClickListener(this);
        // Disabled until getSportListInfo enables it after a page has been parsed, so the toggle
        // can't run before the adapter exists.
        rlayout_getsportlist_detailedlist.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_sportlist_back:
                this.finish();
                break;
            case R.id.rlayout_getsportlist_detailedlist:// 切换
                isAll = !isAll;
                dataSwitching();
                break;

            default:
                break;
        }
    }

    // 数据的切换运用
    private void dataSwitching() {
        // If the list to show is empty, for example the effective list when no group on the
        // loaded pages has a score or integral, nothing is switched and only a toast is shown.
        if (alldate.isEmpty() || (!isAll && partdate.isEmpty()) || cachepartdate.isEmpty()) {
            T.toast("请刷新页面");
            return;
        }
        // The toggle's label names the mode a tap switches to: while all groups are shown it reads
        // 有效运动, otherwise it reads 全部.
        if (isAll) {
            cachepartdate.clear();
            cachepartdate.addAll(alldate);
            sportAdapter.notifyDataSetChanged();
            tv_getsportlist_all.setText("有效运动");
        } else {
            cachepartdate.clear();
            cachepartdate.addAll(partdate);
            tv_getsportlist_all.setText("全部");
            sportAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Posted with no delay, so the reload runs on a later pass of the main thread's message
        // queue.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
                // Resetting to page 1 makes getSportListInfo take its rebuild branch and clear the
                // old lists.
                page = 1;
                CleanCache.deleteSportListCache();
                initData(page);
            }
        }, 0);
    }

    @Override
    public void onLoadMore() {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                // The page is advanced before the request; a failed or non-200 response steps it
                // back in the callback.
                page++;
                initData(page);
                Log.i("page", page + "");
            }
        });

    }

    /**
     * Ends both the pull-to-refresh and load-more indicators and stamps the list with the current
     * time as month-day hour:minute:second.
     */
    private void onLoad() {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
        fatherlistView.stopRefresh();
        fatherlistView.stopLoadMore();
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        fatherlistView.setRefreshTime(str);
    }

    private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            // Only responses with code 200 are cached, for 3600 seconds, and shown; other codes
            // step a later page back so that it is asked for again, and end in onFinished without
            // updating the list.
            GetSportListJson gslj = gson.fromJson(result, GetSportListJson.class);
            // 判断返回状态
            if (gslj.getCode() == 200) {
                // 运动历史SportList页数---->缓存
                mACache.put("/GetSportList" + page, result, 3600);
                // Records the last successfully fetched page number through SPUtil under
                // /GetSportListpage.
                SPUtil.put(x.app(), "/GetSportListpage", page);
                getSportListInfo(result);
            } else if (page > 1) {
                page--;
            }
        }

        @Override
        public void onFinished() {
            // Ends the indicators and closes the dialog after a request, whatever its outcome.
            onLoad();
            dialog.close();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Steps back only above page 1, so page never drops below 1.
            if (page > 1) {
                page--;
            }
            onLoad();
            dialog.close();
            T.toast("网络连接失败");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            onLoad();
            dialog.close();
        }
    };

    public class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        private ArrayList<String> list;

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            list = new ArrayList<String>();
            // Row positions are one ahead of cachepartdate indexes, so position 1 maps to entry 0;
            // the same offset is sent as the position extra.
            List<GetSportListJson.DataBean.ResultBean.List1Bean> daylist = cachepartdate.get(position - 1).getDaylist();
            // Collects the names of every item in the group, including items with zero score and
            // integral, for the details screen.
            for (int i = 0; i < daylist.size(); i++) {
                list.add(daylist.get(i).getAname());
                int integral = daylist.get(i).getIntegral();
                int score = daylist.get(i).getScore();
                if (integral == 0 && score == 0) {
                }
            }
            // 重定向指定的运动状态信息的Activity
            ImageView imgView = (ImageView) view.findViewById(R.id.img_sportcompletestatus_info);
            // The details screen opens only for rows whose status image is not GONE. Its values
            // are read from the row's text views rather than from the data list.
            if (imgView.getVisibility() != View.GONE) {
                TextView vtime = (TextView) view.findViewById(R.id.tv_sportcompletestatus_time);
                TextView vintegral = (TextView) view.findViewById(R.id.tv_sportcompletestatus_integral);
                TextView vperfectlvalue = (TextView) view.findViewById(R.id.tv_sportcompletestatus_perfectlvalue);
                TextView vscore = (TextView) view.findViewById(R.id.tv_sportcompletestatus_score);
                TextView name = (TextView) view.findViewById(R.id.tv_sportcompletestatus_sportId);

                Intent mIntent = new Intent(getApplicationContext(), MovementDetailsActivity.class);
                // Starts the details screen in a new task and keeps it out of the recent-apps
                // list.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                mIntent.putExtra("position", (position - 1));
                mIntent.putExtra("name", name.getText().toString());
                mIntent.putExtra("time", vtime.getText().toString());
                mIntent.putExtra("perfect", vperfectlvalue.getText().toString());
                mIntent.putExtra("integral", vintegral.getText().toString());
                mIntent.putExtra("score", vscore.getText().toString());
                mIntent.putStringArrayListExtra("namestr", list);
                startActivity(mIntent);
            }

        }
    }
}
