/*
 * Fetches pages of notices and shows the entries whose type code is 4 in a pull-to-refresh list.
 * requestNotice posts the page number to "/getnoticelist", and noticeCallBack receives the reply.
 * The callback parses it with Gson, sorts the entries by type into three lists and refreshes the
 * adapter, which is bound to the type-4 list. Every reply ends in onFinished, which closes the
 * hosting activity's dialog and stops the list's indicators. The three-argument constructor must
 * have been used, and onCreateView must have run, before a request is made.
 */
package com.example.insai.fragment.notifefragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.insai.R;
import com.example.insai.activity.NoticeActivity;
import com.example.insai.adapter.NoticeHcoinAdapter;
import com.example.insai.bean.NewNoticeJsonInfo;
import com.example.insai.utils.SPUtil;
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

public class NoticeHcoinFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private Context context;
    private NoticeActivity activity;
    private String token;
    private List<NewNoticeJsonInfo.DataBean.ResultBean> moreInfos = new ArrayList<>();
    /**
     * Per-type lists filled by the callback. Entries are only ever appended, so each successful
     * reply adds to what is already held.
     */
    private List<NewNoticeJsonInfo.DataBean.ResultBean> systemInfos = new ArrayList<>();
    private List<NewNoticeJsonInfo.DataBean.ResultBean> hcoinInfos = new ArrayList<>();
    private List<NewNoticeJsonInfo.DataBean.ResultBean> eventInfos = new ArrayList<>();
    /**
     * Starts as the caller's list from the constructor. After the first successful reply it refers
     * to the reply's own result list instead.
     */
    private List<NewNoticeJsonInfo.DataBean.ResultBean> infos;
    private List<NewNoticeJsonInfo.DataBean.ResultBean> cacheInfos = new ArrayList<>();
    /**
     * Set only by the constructor. The callback reads this field, not the page argument passed to
     * requestNotice.
     */
    private int page;
    private NoticeHcoinAdapter adapter;
    private XListView lv_HcoinList;

    /**
     * Type codes that pick a list for each entry. An entry with any other code is dropped.
     */
    final int HCOINTYPE_4 = 4;
    final int EVENTTYPE_5 = 5;
    final int SYSTEM_1 = 1;

    /** For the system, which re-creates the fragment with this constructor. */
    public NoticeHcoinFragment() {
    }

    /**
     * The context is cast to NoticeActivity here, so passing any other Context throws
     * ClassCastException. The callbacks later call its dialogClose.
     */
    public NoticeHcoinFragment(List<NewNoticeJsonInfo.DataBean.ResultBean> infos, int page, Context context) {
        this.infos = infos;
        this.page = page;
        this.context = context;
        activity = (NoticeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_hcoin, container, false);
        lv_HcoinList = (XListView) view.findViewById(R.id.lv_notice_hcoin);
        lv_HcoinList.setDivider(null);
        // The adapter gets the hcoinInfos list object itself, so entries the callback adds become
        // visible after notifyDataSetChanged without a new adapter.
        adapter = new NoticeHcoinAdapter(getActivity(), hcoinInfos);
        lv_HcoinList.setAdapter(adapter);
        lv_HcoinList.setPullLoadEnable(true);
        lv_HcoinList.setPullRefreshEnable(true);
        lv_HcoinList.setXListViewListener(this);
        lv_HcoinList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Ends both the pull-down refresh and the load-more animations, then stamps the header with
     * the current time in month-day hour:minute:second form.
     */
    private void onLoad() {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
        // 停止刷新，加载
        lv_HcoinList.stopRefresh();
        lv_HcoinList.stopLoadMore();
        // 设置上次刷新时间
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        lv_HcoinList.setRefreshTime(time);
    }

    /**
     * Builds the request for one page with a fixed page size of 20. The reply is handled by
     * noticeCallBack on the library's callback.
     */
    public void requestNotice(int page) {
        token = SPUtil.getString(context, "token");
        Log.i("token", token);
        Map<String, Object> map = new HashMap<>();
        map.put("pagecurrent", page + "");
        map.put("pagesize", "20");
        map.put("type", "0");
        XUtil.md5Post("/getnoticelist", map, noticeCallBack, T.getIMEI());
    }

    private Callback.CommonCallback<String> noticeCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            NewNoticeJsonInfo jsonInfo = gson.fromJson(result, NewNoticeJsonInfo.class);
            Log.i("noticetag", result);
            if (jsonInfo.getCode() == 200) {
                // Empties the list object the caller passed in when it is empty or page is 1. The
                // next line rebinds the field, so the clear only affects that caller-held list.
                if (infos != null && (infos.size() == 0 || page == 1)) {
                    infos.clear();
                }
                infos = jsonInfo.getData().getResult();
                Log.i("infos", infos.toString());
                // Entries are sorted only when the reply has some. An empty page leaves every list
                // unchanged, and onFinished still stops the indicators.
                if (!infos.isEmpty() && infos.size() != 0) {
                    for (int i = 0; i < infos.size(); i++) {
                        // For example, entries with types 4, 1 and 7 go to hcoinInfos and
                        // systemInfos, and the type-7 entry is skipped.
                        if (infos.get(i).getType() == HCOINTYPE_4) {
                            Log.i("gettype", infos.get(i).getType() + "");
                            hcoinInfos.add(infos.get(i));
                        } else if (infos.get(i).getType() == EVENTTYPE_5) {
                            Log.i("gettype", infos.get(i).getType() + "");
                            eventInfos.add(infos.get(i));
                        } else if (infos.get(i).getType() == SYSTEM_1) {
                            Log.i("gettype", infos.get(i).getType() + "");
                            systemInfos.add(infos.get(i));
                        }
                    }

                    if (!cacheInfos.isEmpty()) {
                        cacheInfos.clear();
                    }
                    // cacheInfos is emptied and then refilled, so it always mirrors the full
                    // hcoinInfos after a reply.
                    cacheInfos.addAll(hcoinInfos);
                    adapter.notifyDataSetChanged();

                    if (page != 1)
                        refreshAdapter();

                    MobclickAgent.onEvent(context, "tongzhi");
                }
            }
        }

        private void refreshAdapter() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            // The toast appears only when there is no network. The dialog is closed in every case.
            if (!T.hasNetwork()) {
                T.toast("当前没有网络,请检查网络设置");
            }
            activity.dialogClose();
        }

        @Override
        public void onCancelled(Callback.CancelledException cancelledException) {
            activity.dialogClose();
        }

        // onFinished closes the dialog again after onError or onCancelled, and stops the list
        // indicators whatever the reply, an empty last page included.
        @Override
        public void onFinished() {
            activity.dialogClose();
            onLoad();
        }
    };
}
