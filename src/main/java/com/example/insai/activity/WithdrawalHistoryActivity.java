/*
 * Shows the user's withdrawal records in a pull-to-refresh list that pages through the "/txlist"
 * endpoint ten records at a time. The first page is requested when the screen opens and again on
 * each pull-down refresh. That callback replaces the shared record list, while pull-up loads use a
 * second callback that appends to the same list. Both callbacks redraw the list through the one
 * adapter and end by stopping the list's refresh and load indicators. The page counter is shared
 * between the load-more request and its callback, which steps it back when a page does not arrive.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.WithdrawalInfo;
import com.example.insai.bean.WithdrawalJson;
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

/**
 * Implementing the list's pull listener lets the list call onRefresh and onLoadMore on this
 * activity.
 */
public class WithdrawalHistoryActivity extends Activity implements XListView.IXListViewListener{
    /**
     * These are the rows the adapter shows. A first-page response replaces the list wholesale, and
     * each load-more response extends it.
     */
    private List<WithdrawalInfo> withdrawalInfos = new ArrayList<WithdrawalInfo>();
    private List<WithdrawalInfo> moreInfos = new ArrayList<WithdrawalInfo>();
    private XListView lv_whistory;
    private Handler handler;
    /**
     * Number of the last page requested. It starts at 1 to match the first request sent from init.
     */
    private int page=1;
    private String token;
    private String imei;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawalhistory);
        RelativeLayout rl_withdrawling_back = (RelativeLayout) findViewById(R.id.rl_withdrawling_back);
        token = SPUtil.getString(this, "token");
        init();
        handler = new Handler();

        /*
         * 返回
         */
        rl_withdrawling_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        lv_whistory=(XListView) findViewById(R.id.lv_whistory);
        // Enables pull-up loading, which triggers onLoadMore.
        lv_whistory.setPullLoadEnable(true);
        lv_whistory.setAdapter(mdapter);
        lv_whistory.setXListViewListener(this);
        Map<String,Object> map=new HashMap<String,Object>();
        // Always asks for page 1 with 10 rows. The page field already holds 1, so the next
        // load-more asks for page 2.
        map.put("pagecurrent", "1");
        map.put("pagesize", "10");
        XUtil.md5Post("/txlist", map, wCallBack,T.getIMEI());

    }

    /**
     * 返回的网络数据
     */
    private Callback.CommonCallback<String> wCallBack=new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            Log.i("txResult",result);
            Gson gson = new Gson();
            WithdrawalJson fromJson = gson.fromJson(result, WithdrawalJson.class);
            // Only code 200 updates the rows. Any other code, like an error or a cancel, leaves
            // the rows already shown unchanged.
            if(fromJson.getCode()==200){
                // Replaces the list rather than appending, so a refresh drops pages loaded earlier
                // and later load-mores append to this new list.
                withdrawalInfos=fromJson.getData().getResult();
                Log.i("withdrawalInfosize",""+withdrawalInfos.size());
                mdapter.notifyDataSetChanged();

            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {

        }
        @Override
        public void onCancelled(Callback.CancelledException e) {

        }
        @Override
        public void onFinished() {
            // The refresh and load indicators stop whatever the outcome.
            onLoad();
        }
    };
    /**
     * listView的adapter
     */
    private BaseAdapter mdapter=new BaseAdapter() {
        @Override
        public int getCount() {
            // The row count follows the list size, so an empty list gives zero rows.
            return withdrawalInfos.size()==0?0:withdrawalInfos.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position, not the record. getView reads withdrawalInfos directly.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView=View.inflate(getApplicationContext(), R.layout.item_withdraw_list, null);
                // The ViewHolder constructor stores itself as the view's tag, which the next line
                // reads back for both new and recycled rows.
                new ViewHolder(convertView);
            }
            ViewHolder holder=(ViewHolder) convertView.getTag();
            WithdrawalInfo withdrawalInfo = withdrawalInfos.get(position);
            int status = withdrawalInfo.getStatus();
            int money = withdrawalInfo.getMoney();
            // Integer division drops the remainder, so a money value of 12345 shows as 123.
            int m = money/100;
            String txtime = withdrawalInfo.getTxtime();
            // Expects text of at least 16 characters laid out like yyyy-MM-dd HH:mm:ss. That gives
            // yyyy/MM/dd here and HH:mm on the next line; shorter text throws
            // StringIndexOutOfBoundsException.
            String txdate = txtime.substring(0, 10).replace('-', '/');
            String txtime2 = txtime.substring(11,16);
            // The completion time is cut up for every status, so it needs the same length even for
            // records that show only the request time.
            String cgtime = withdrawalInfo.getCgtime();
            String cgdate = cgtime.substring(0, 10).replace('-', '/');
            String cgtime2 = cgtime.substring(11,16);
            // Each branch sets every view again, so a recycled row keeps nothing from the record
            // it showed before.
            if(status==0){//待审核
                holder.iv_history_pic.setImageDrawable(getResources().getDrawable(R.drawable.history_checking));
                holder.tv_success.setTextColor(getResources().getColor(R.color.whistroy));
                holder.tv_checking_time.setText(txdate+" "+txtime2);
                holder.tv_checking_money.setText(m+"");
                holder.tv_success_time.setText("");
                holder.tv_success.setText("审核中");
            }else if(status==1){//提现成功
                holder.iv_history_pic.setImageDrawable(getResources().getDrawable(R.drawable.history_success));
                holder.tv_checking_time.setText(txdate+" "+txtime2);
                holder.tv_checking_money.setText(m+"");
                holder.tv_success_time.setText( cgdate+" "+cgtime2);
                holder.tv_success.setTextColor(getResources().getColor(R.color.F4B32C));
                holder.tv_success.setText("提现成功");
            }else{//提现失败
                holder.iv_history_pic.setImageDrawable(getResources().getDrawable(R.drawable.history_fail));
                holder.tv_checking_time.setText(txdate+" "+txtime2);
                holder.tv_checking_money.setText(m+"");
                holder.tv_success.setTextColor(getResources().getColor(R.color.whistroy));
                holder.tv_success.setText("提现未成功");
                holder.tv_success_time.setText("");
            }
            return convertView;
        }
    };
    /**
     * listview下拉刷新
     */
    @Override
    public void onRefresh() {
        // The request starts two seconds after the pull. The page is reset inside the delayed
        // task, so the next load-more starts again from page 2.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page=1;
                Map<String,Object> map=new HashMap<String,Object>();
                map.put("pagecurrent", "1");
                map.put("pagesize", "10");
                XUtil.md5Post("/txlist", map, wCallBack,T.getIMEI());
            }
        },2000);

    }
    /**
     * listview上拉加载
     */
    @Override
    public void onLoadMore() {
        // Advances the page before the request. moreCallBack steps it back if that page does not
        // arrive, so the next pull-up asks for it again.
        page++;
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("pagecurrent",""+page);
        map.put("pagesize", "10");
        XUtil.md5Post("/txlist", map, moreCallBack,T.getIMEI());

    }
    /**
     * 停止刷新加载
     */
    private void onLoad() {
        // Stops both indicators because this runs from either callback, and the list may be in
        // either state.
        lv_whistory.stopRefresh();
        lv_whistory.stopLoadMore();
        //设置更新时间
        SimpleDateFormat formatter   =   new   SimpleDateFormat   ("MM-dd HH:mm:ss");
        Date curDate   =   new   Date(System.currentTimeMillis());
        String   refreshTime   =   formatter.format(curDate);
        lv_whistory.setRefreshTime(refreshTime);
    }
    /**
     * 返回上拉加载后的数据
     */
    private Callback.CommonCallback<String> moreCallBack=new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            WithdrawalJson fromJson = gson.fromJson(result, WithdrawalJson.class);
            if(fromJson.getCode()==200){
                // Appends the new page's records after those already shown.
                moreInfos = fromJson.getData().getResult();
                for (WithdrawalInfo inof : moreInfos) {
                    withdrawalInfos.add(inof);
                }
                mdapter.notifyDataSetChanged();
            } else {
                // the page was not loaded: the next load-more asks for it again
                page--;
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // A failed request leaves page pointing back at the last page that loaded.
            page--;
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {
            onLoad();
        }
    };

    /*
     * 优化listview的item
     */
    private static class ViewHolder{

        private ImageView iv_history_pic;
        private TextView tv_success,tv_checking_time,tv_checking_money,tv_success_time;
        /**
         * Looks up the row's views once and tags itself on the row so getView can reuse them.
         */
        public ViewHolder(View view){
            iv_history_pic=(ImageView) view.findViewById(R.id.iv_history_pic);
            tv_checking_time=(TextView) view.findViewById(R.id.tv_checking_time);
            tv_checking_money=(TextView) view.findViewById(R.id.tv_checking_money);
            tv_success=(TextView) view.findViewById(R.id.tv_success);
            tv_success_time=(TextView) view.findViewById(R.id.tv_success_time);
            view.setTag(this);
        }
    }
}
