/*
 * Binds a list of activity entries to list rows and handles taps on a row's action label: viewing
 * rankings, joining, or a pending-review notice. getView chooses each row's badges, label text,
 * tag color and click listener from the entry's status value. For in-progress entries with a day
 * count, it swaps the plain time range for a remaining-days figure worked out by getDays and
 * daysBetween. A join tap clears several cached responses and blocks the button for two seconds.
 * It then posts one of three requests, chosen by the entry's money and ismoney values, and the
 * callbacks close the shared loading dialog and open a success, error or payment screen.
 */
package com.example.insai.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.activity.JionErrActivity;
import com.example.insai.activity.JionSuccessActivity;
import com.example.insai.activity.RankingActivity;
import com.example.insai.bean.ActivityListInfo;
import com.example.insai.bean.GetPayInfoBen;
import com.example.insai.bean.RegisterRequestJson;
import com.example.insai.fragment.PointFragment;
import com.example.insai.ui.CustomDialog;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.ACache;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.example.insai.wxapi.PayEventActivity;
import com.example.insai.wxapi.WXPayManager;
import com.example.insai.wxapi.WXRequest;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * Adapter over cacheList, which it reads by position each time a row is bound or tapped, so the
 * list should not be reordered between binding and a tap.
 */
public class PointBaseAdapter extends BaseAdapter {

    /**
     * Held as the reference passed in; getCount and getView read it directly on every call.
     */
    private List<ActivityListInfo> cacheList;
    /**
     * Supplies the host activity for inflating, dialogs and intents, the resources for tag colors,
     * and startActivity for opening the next screen.
     */
    private PointFragment context;
    private String token;
    /**
     * Position of the row whose join button was tapped last, read back from the button's tag and
     * used to index cacheList.
     */
    private Integer joinnum;
    /**
     * Response cache shared through the application context; a join tap removes list keys from it
     * so those lists are fetched again.
     */
    private ACache mCache;
    private Integer paimingnum;
    private Integer shenhenum;
    /**
     * Loading dialog shared by all request callbacks; it is created on each join tap, so the
     * callbacks rely on a join tap having run first.
     */
    private LoadingDialog dialog;
    private IWXAPI api;

    private View.OnClickListener paiming = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            paimingnum = (Integer) v.getTag();
            ActivityListInfo activityListInfo = cacheList.get(paimingnum);
            int aid = activityListInfo.getAid();
            Intent intent = new Intent(context.getActivity(), RankingActivity.class);
            intent.putExtra("activityAid", aid);
            context.startActivity(intent);
        }
    };

    /**
     * Keeps the fragment, list and token, and gets the response cache from the xUtils application
     * context.
     */
    public PointBaseAdapter(PointFragment context, List<ActivityListInfo> cacheList, String token) {
        this.context = context;
        this.cacheList = cacheList;
        this.token = token;
        mCache = ACache.get(x.app());
        api = WXAPIFactory.createWXAPI(context.getActivity(), "YOUR_WX_APP_ID");
    }


    @Override
    public int getCount() {

        // Both arms of the condition give the list size, so an empty list gives zero rows.
        return cacheList.size() == 0 ? 0 : cacheList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry; code that needs the entry must go through
        // cacheList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its ViewHolder in its tag, so the view lookups happen only when a
        // new row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context.getActivity()).inflate(R.layout.item_activity_join, parent, false);
            // the holder registers itself as the view's tag
            new ViewHolder(convertView);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Log.i("activityList", cacheList.toString());
        // Throws IndexOutOfBoundsException if cacheList shrank without notifyDataSetChanged being
        // called.
        ActivityListInfo activityListInfo = cacheList.get(position);

        ///绑定赋值  ---------------------------------------------------------------------
        viewHolder.tv_activity_name.setText(activityListInfo.getName() + "");
        String sTime = activityListInfo.getStime();
        String eTime = activityListInfo.getEtime();
        // Default time text is the raw start and end strings joined by a dash; the in-progress
        // branches below may replace it.
        String time = sTime + "-" + eTime;


        viewHolder.tv_redu_list.setText(activityListInfo.getNum() + "");

        viewHolder.tv_activity_time.setText(time);
        // The listener captures the position when the row is bound, and the tag stores it again
        // for later reads.
        viewHolder.iv_yicanjia.setOnClickListener(new paiMing(position));
        viewHolder.iv_yicanjia.setTag(position);


        // Reset first because a recycled row may still show the clock icon from an earlier entry;
        // only the in-progress paths turn it back on.
        viewHolder.img_point_time.setVisibility(View.GONE);


        ///设置颜色
        GradientDrawable tagBackground = (GradientDrawable) viewHolder.tv_ranking.getBackground().mutate();

        // Branches on status; a value other than the four handled here leaves the badges, label
        // and listener as the recycled row had them.
        if (activityListInfo.getStatus() == 1) { //进行中
            viewHolder.iv_kecanjia.setVisibility(View.GONE);
            viewHolder.iv_daishenhe.setVisibility(View.GONE);
            viewHolder.iv_yicanjia.setVisibility(View.VISIBLE);
            viewHolder.iv_end.setVisibility(View.GONE);

            tagBackground.setColor(context.getResources().getColor(R.color.cF6C133));
            viewHolder.tv_ranking.setVisibility(View.VISIBLE);
            viewHolder.tv_join_state.setText("进行中");
            viewHolder.tv_ranking.setText("查看排名");
            viewHolder.tv_ranking.setOnClickListener(new paiMing(position));
            viewHolder.tv_ranking.setTag(position);
            // A nonzero ismoney swaps the joined badge for the joinable badge and hides the money
            // text, while still computing the remaining-days text.
            if (activityListInfo.getIsmoney() != 0) {
                viewHolder.iv_yicanjia.setVisibility(View.GONE);
                viewHolder.iv_kecanjia.setVisibility(View.VISIBLE);
                viewHolder.tv_point_money.setVisibility(View.GONE);
                if (activityListInfo.getIsmoney() == 1) {
                    viewHolder.img_point_time.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.img_point_time.setVisibility(View.GONE);
                }
                String stime = activityListInfo.getStime();
                String etime = activityListInfo.getEtime();
                int days = activityListInfo.getDays();
                String userdays = activityListInfo.getJointime();
                // Makes the join time and the range strings fit the yyyy-MM-dd pattern daysBetween
                // parses, turning the T separator into a space and slashes into dashes.
                userdays = userdays.replace("T", " ");
                stime = stime.replace("/", "-");
                etime = etime.replace("/", "-");
                int t = getDays(days, stime, etime, userdays);
                String newtime;
                // Zero or fewer remaining days, including a parse failure that leaves getDays at
                // zero, falls back to the original range text.
                if (t <= 0) {
                    newtime = sTime + "-" + eTime;
                } else {
                    // Takes the first ten characters of the normalized start time, so stime must
                    // be at least ten characters long. It turns the dashes back into slashes and
                    // appends the remaining-day count.
                    newtime = stime.substring(0, 10).replace("-", "/") + "-" + "剩余" + t + "天";
                }
                viewHolder.tv_activity_time.setText(newtime);
                // Integer division by ten, so a money value of 255 shows as 25 with the currency
                // suffix.
                String str = activityListInfo.getMoney() / 10 + "H币";
                viewHolder.tv_point_money.setText(str);
            }
            // Runs after the ismoney block, so when days is nonzero its time text and visible
            // clock icon take precedence.
            if (activityListInfo.getDays() != 0) {
                String stime = activityListInfo.getStime();
                String etime = activityListInfo.getEtime();
                int days = activityListInfo.getDays();
                String userdays = activityListInfo.getJointime();
                userdays = userdays.replace("T", " ");
                stime = stime.replace("/", "-");
                etime = etime.replace("/", "-");
                int t = getDays(days, stime, etime, userdays);
                String newtime;
                if (t <= 0) {
                    newtime = sTime + "-" + eTime;
                } else {
                    newtime = stime.substring(0, 10).replace("-", "/") + "-" + "剩余" + t + "天";
                }
                viewHolder.tv_activity_time.setText(newtime);
                viewHolder.img_point_time.setVisibility(View.VISIBLE);
                String str = activityListInfo.getMoney() / 10 + "H币";
                viewHolder.tv_point_money.setText(str);
            }

        } else if (activityListInfo.getStatus() == 99) {//可参加
            // Joinable state: the label reads as a join action and its click goes to the join
            // listener, which reads the position from the tag set just below.
            viewHolder.iv_yicanjia.setVisibility(View.VISIBLE);
            viewHolder.iv_daishenhe.setVisibility(View.GONE);
            viewHolder.iv_kecanjia.setVisibility(View.GONE);
            viewHolder.iv_end.setVisibility(View.GONE);

            tagBackground.setColor(context.getResources().getColor(R.color.activity_top_bg_color));
            viewHolder.tv_ranking.setVisibility(View.VISIBLE);
            viewHolder.tv_ranking.setText("参加活动");
            viewHolder.tv_join_state.setText("可参加");
            viewHolder.tv_ranking.setOnClickListener(join);
            viewHolder.tv_ranking.setTag(position);
            viewHolder.img_point_time.setVisibility(View.GONE);
            // Reads the entry through cacheList again at the same position; the result is the same
            // object as activityListInfo.
            if (cacheList.get(position).getIsmoney() != 0) {
                viewHolder.iv_yicanjia.setVisibility(View.GONE);
                viewHolder.iv_kecanjia.setVisibility(View.VISIBLE);
                viewHolder.tv_point_money.setVisibility(View.GONE);
                viewHolder.img_point_time.setVisibility(View.GONE);
                String str = cacheList.get(position).getMoney() / 10 + "H币";
                viewHolder.tv_point_money.setText(str);
            }
        } else if (activityListInfo.getStatus() == 0) { //待审核
            viewHolder.iv_kecanjia.setVisibility(View.GONE);
            viewHolder.iv_yicanjia.setVisibility(View.GONE);
            viewHolder.iv_daishenhe.setVisibility(View.VISIBLE);
            viewHolder.iv_end.setVisibility(View.GONE);
            tagBackground.setColor(context.getResources().getColor(R.color.c72D8F5));
            viewHolder.tv_ranking.setVisibility(View.VISIBLE);
            viewHolder.tv_join_state.setText("进行中");
            viewHolder.tv_ranking.setText("待审核");
            viewHolder.tv_ranking.setOnClickListener(shenhe);
            viewHolder.tv_ranking.setTag(position);
            viewHolder.img_point_time.setVisibility(View.GONE);
            if (cacheList.get(position).getIsmoney() != 0) {
                viewHolder.iv_yicanjia.setVisibility(View.GONE);
                viewHolder.iv_kecanjia.setVisibility(View.VISIBLE);
                viewHolder.tv_point_money.setVisibility(View.GONE);
                viewHolder.img_point_time.setVisibility(View.GONE);
                String str = cacheList.get(position).getMoney() / 10 + "H币";
                viewHolder.tv_point_money.setText(str);
            }
        } else if (activityListInfo.getStatus() == 88) {  //活动结束
            viewHolder.iv_kecanjia.setVisibility(View.GONE);
            viewHolder.iv_yicanjia.setVisibility(View.GONE);
            viewHolder.iv_daishenhe.setVisibility(View.GONE);
            viewHolder.iv_end.setVisibility(View.VISIBLE);
            viewHolder.img_point_time.setVisibility(View.GONE);
            tagBackground.setColor(context.getResources().getColor(R.color.c72D8F5));
            viewHolder.tv_join_state.setText("已结束");
            viewHolder.tv_ranking.setVisibility(View.GONE);
        }

        // Recomputes the remaining-days text for in-progress entries with a day count. It comes
        // last in getView, so its values are what the row finally shows.
        if (activityListInfo.getStatus() == 1 && activityListInfo.getDays() != 0) {

            String stime = activityListInfo.getStime();
            String etime = activityListInfo.getEtime();
            int days = activityListInfo.getDays();
            String userdays = activityListInfo.getJointime();
            userdays = userdays.replace("T", " ");
            stime = stime.replace("/", "-");
            etime = etime.replace("/", "-");
            int t = getDays(days, stime, etime, userdays);
            String newtime;
            if (t <= 0) {
                newtime = sTime + "-" + eTime;
            } else {
                newtime = stime.substring(0, 10).replace("-", "/") + "-" + "剩余" + t + "天";
            }
            viewHolder.tv_activity_time.setText(newtime);
            viewHolder.img_point_time.setVisibility(View.VISIBLE);
            String str = activityListInfo.getMoney() / 10 + "H币";
            viewHolder.tv_point_money.setText(str);
        }

        return convertView;
    }

    /**
     * Configures a CustomDialog builder with the given message, a fixed failure title and a button
     * that dismisses the dialog.
     */
    private void showDialog2(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context.getActivity());
        builder.setMessage(message);
        builder.setTitle("活动报名失败!");

        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


    }

    /**
     * Parses the result as RegisterRequestJson. A 200 code records an analytics event, a 1021 code
     * passes the server message to showDialog2, and any other code toasts the message. Every path
     * closes the shared dialog.
     */
    private org.xutils.common.Callback.CommonCallback<String> mCallBack = new org.xutils.common.Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            Gson aGson = new Gson();
            RegisterRequestJson json = aGson.fromJson(result, RegisterRequestJson.class);

            int code = json.getCode();
            dialog.close();
            if (code == 200) {
                MobclickAgent.onEvent(context.getActivity(), "canjiahuodong");
            } else if (code == 1021) {
                String message = json.getMessage();
                showDialog2(message);
            } else {

                T.toast(json.getMessage());
            }
        }


        @Override
        public void onFinished() {
            dialog.close();

        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            dialog.close();
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {
            dialog.close();
        }
    };

    /**
     * Created with the default constructor, so it posts to the looper of the thread that built the
     * adapter; the join listener uses it to re-enable the button.
     */
    private  Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * 参加活动请求
     */
    private View.OnClickListener join = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Disabled at once so a quick second tap cannot send a duplicate join request; the
            // delayed runnable below enables it again after 2000 ms.
            v.setEnabled(false);
            // Drops the cached list responses so the screens that show them fetch fresh data after
            // the user joins.
            mCache.remove("/GetSportList");
            mCache.remove("/getuseractivitylist");
            mCache.remove("/getnoticelist");
            mCache.remove("/getuserintegral");
            mCache.remove("/getactivitylist");
            mCache.remove("/getnoticelist");

            // Paged notice keys are the base path plus page numbers from one up to the stored page
            // count. A stored count of 3 removes the keys ending in 1, 2 and 3, and the default of
            // 0 skips the loop.
            int oldpage= SPUtil.getInt(x.app(),"/getnoticelistpagesize",0);
            for (int i = 0; i < oldpage; i++) {
                String url="/getnoticelist"+(i+1);
                boolean ispage=mCache.remove(url);
                if (ispage) {
                    Log.i("/getnoticelist"+i,"delete---ok");
                }else {
                    Log.i("/getnoticelist"+i,"delete---fail");
                }
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            },2000);
            // The tag holds the row position that getView stored, and it selects the entry to
            // join.
            joinnum = (Integer) v.getTag();
            dialog = new LoadingDialog(context.getActivity(), "正在提交信息");
            ActivityListInfo activityListInfo = cacheList.get(joinnum);

            int joinaid = activityListInfo.getAid();
            // Chooses the request from money and ismoney. Both zero posts the plain join request.
            // Zero money with ismoney 1 requests an order with type 1. Nonzero money with ismoney
            // 1 asks for the payment info. Any other combination sends no request.
            if (cacheList.get(joinnum).getMoney() == 0 && cacheList.get(joinnum).getIsmoney() == 0) {
                joinnum = (Integer) v.getTag();
                joinaid = activityListInfo.getAid();
                Map<String, Object> map = new HashMap<>();
                map.put("aid", joinaid);
                XUtil.md5Post("/joinactivity", map, jCallBack, T.getIMEI());
            }
            if (cacheList.get(joinnum).getMoney() == 0 && cacheList.get(joinnum).getIsmoney() == 1) {
                Map<String, Object> map = T.getMap();
                // Records the activity id in a static field of WXPayManager before the order
                // request goes out.
                WXPayManager.AID = joinaid;
                map.put("id", joinaid);
                map.put("appid", "YOUR_WX_APP_ID");
                map.put("type", 1);
                XUtil.md5Post("/getorderinfo", map, freePayCallBack, T.getIMEI());
            } else if (cacheList.get(joinnum).getMoney() != 0 && cacheList.get(joinnum).getIsmoney() == 1) {
                Map<String, Object> map = T.getMap();
                WXPayManager.AID = joinaid;
                map.put("aid", joinaid);
                map.put("type", 1);
                // A new callback per tap carries this tap's activity id, so the payment screen
                // gets the right id even if another row is tapped meanwhile.
                XUtil.md5Post("/GetActivityMoney", map, new GetPayCallBack(joinaid), T.getIMEI());
            }
        }
    };
    /**
     * 免费付费回调
     */
    private org.xutils.common.Callback.CommonCallback<String> freePayCallBack = new org.xutils.common.Callback.CommonCallback<String>() {

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            // Closes only while the dialog is showing, so reaching both onSuccess and onFinished
            // does not close it twice.
            if (dialog.isShow) {
                dialog.close();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (dialog.isShow) {
                dialog.close();
            }
        }

        @Override
        public void onFinished() {
            if (dialog.isShow) {
                dialog.close();
            }
        }

        @Override
        public void onSuccess(String result) {

            if (dialog.isShow) {
                dialog.close();
            }
            Log.i("WXarg", result);
            Gson gson = new Gson();
            // The response is parsed as a WXRequest whose data part decides the outcome below.
            WXRequest wxRequest = gson.fromJson(result, WXRequest.class);
            WXRequest.DataBean wxData = wxRequest.getData();
            // Success needs code 200 with no data; a 200 response that carries data goes to the
            // error screen along with the server message.
            if (wxRequest.getCode() == 200 && wxData == null) {//成功

                Intent intent = new Intent(context.getActivity(), JionSuccessActivity.class);
                context.startActivity(intent);
            } else {

                Intent intent = new Intent(context.getActivity(), JionErrActivity.class);
                intent.putExtra("message", wxRequest.getMessage());
                context.startActivity(intent);

            }
        }
    };

    /**
     * Ranking listener for a fixed row. It looks up the entry by the position captured when the
     * row was bound, and passes the activity id and organization id to the ranking screen.
     */
    public class paiMing implements View.OnClickListener {
        private int position;

        public paiMing(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The tag value is only stored in paimingnum; the lookup below uses the captured
            // position.
            paimingnum = (Integer) v.getTag();
            ActivityListInfo activityListInfo = cacheList.get(position);
            int aid = activityListInfo.getAid();
            int orgid = activityListInfo.getOrgid();
            Intent intent = new Intent(context.getActivity(), RankingActivity.class);
            intent.putExtra("activityAid", aid);
            intent.putExtra("orgid", orgid);
            context.startActivity(intent);

        }
    }

    /**
     * Caches one row's child views so getView can bind them without repeated lookups; the ranking
     * label comes from the tv_point_ranking id.
     */
    private static class ViewHolder {
        private TextView tv_activity_name,
                tv_activity_time,
                tv_ranking,
                tv_redu_list,
                tv_point_money,
                tv_join_state;
        private ImageView
                iv_kecanjia,
                iv_daishenhe,
                iv_yicanjia,
                img_point_time,
                iv_end;
        private View view_point;

        public ViewHolder(View view) {
            tv_activity_name = (TextView) view.findViewById(R.id.tv_activity_name);
            tv_activity_time = (TextView) view.findViewById(R.id.tv_activity_time);
            tv_redu_list = (TextView) view.findViewById(R.id.tv_redu_list);

            iv_kecanjia = (ImageView) view.findViewById(R.id.iv_kecanjia);
            iv_daishenhe = (ImageView) view.findViewById(R.id.iv_daishenhe);
            iv_yicanjia = (ImageView) view.findViewById(R.id.iv_yicanjia);
            iv_end = (ImageView) view.findViewById(R.id.iv_end);
            tv_ranking = (TextView) view.findViewById(R.id.tv_point_ranking);
            view_point = view.findViewById(R.id.view_point);
            tv_point_money = (TextView) view.findViewById(R.id.tv_point_money);

            tv_join_state = (TextView) view.findViewById(R.id.tv_join_state);
            img_point_time = (ImageView) view.findViewById(R.id.img_point_time);
            // getView reads this tag back to reuse the holder when a row is recycled.
            view.setTag(this);
        }
    }

    /**
     * Stores the tapped row's position and shows a waiting toast; it sends no request.
     */
    private View.OnClickListener shenhe = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            shenhenum = (Integer) v.getTag();
            T.toast("活动正在审核中，请耐心等待~");
        }
    };

    /**
     * Whole days from smdate to bdate. The pattern reads only the leading date, and parse(String)
     * ignores trailing text such as a time of day. Three days apart gives 259200000 ms divided by
     * 86400000, which is 3. The result is negative when bdate is earlier, division truncates
     * toward zero, and a value outside the int range throws NumberFormatException.
     */
    public static int daysBetween(String smdate, String bdate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(smdate));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(bdate));
        long time2 = cal.getTimeInMillis();
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * Remaining days for the user. userday is the span from joining to the end of the activity. If
     * that span covers the full days count, the result is days minus the days since joining: 7
     * days, joined 2 days ago, gives 5. Otherwise the result is the days from today to the end. A
     * parse failure is printed and leaves that value at zero.
     */
    private int getDays(int days, String stimestr, String etimestr, String userdays) {
        SimpleDateFormat formatuser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Today is formatted with a time part that daysBetween ignores, so only the calendar date
        // counts.
        String todaytime = formatuser.format(Calendar.getInstance().getTime());
        int userday = 0;
        try {
            userday = daysBetween(userdays, etimestr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int re = 0;
        if (userday >= days) {
            try {
                re = days - daysBetween(userdays, todaytime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                re = daysBetween(todaytime, etimestr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return re;
    }

    /**
     * 参加活动
     */
    public org.xutils.common.Callback.CommonCallback<String> jCallBack = new org.xutils.common.Callback.CommonCallback<String>() {
        // Handles the plain join request. Code 200 toasts the message, opens the success screen
        // and records an analytics event. Any other code opens the error screen with the server
        // message and also toasts it.
        @Override
        public void onSuccess(String result) {
            Log.i("payresult", result);
            Gson aGson = new Gson();
            RegisterRequestJson json = aGson.fromJson(result, RegisterRequestJson.class);

            if (json.getCode() == 200) {
                T.toast(json.getMessage());
                Intent intent = new Intent(context.getActivity(), JionSuccessActivity.class);
                context.startActivity(intent);
                MobclickAgent.onEvent(context.getActivity(), "canjiahuodong");
            } else {
                Intent intent = new Intent(context.getActivity(), JionErrActivity.class);
                intent.putExtra("message", json.getMessage());
                context.startActivity(intent);
                T.toast(json.getMessage());
            }

        }


        @Override
        public void onFinished() {
            dialog.close();
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // Any request error is reported to the user as a lost network connection.
            T.toast("似乎已断开与互联网的连接,请检查网络设置后重试");
            dialog.close();
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            dialog.close();
        }
    };

    /**
     * 微信付费回调
     */
    public class GetPayCallBack implements org.xutils.common.Callback.CommonCallback<String> {
        /**
         * Activity id captured when the request was made, passed on to the payment screen.
         */
        private int joinaid;

        public GetPayCallBack(int joinaid) {
            this.joinaid = joinaid;
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            dialog.close();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            dialog.close();
        }

        @Override
        public void onFinished() {
            dialog.close();
        }

        @Override
        public void onSuccess(String result) {
            Log.i("onSuccess", result);
            // A null result does nothing here; onFinished still closes the dialog.
            if (result != null) {
                dialog.close();
                Gson payInfoGson = new Gson();
                GetPayInfoBen mgetPayInfoBen = payInfoGson.fromJson(result, GetPayInfoBen.class);
                // Only code 200 with a data part opens the payment screen, passing the payment
                // string and the activity id. Other outcomes toast the server message.
                if (mgetPayInfoBen.getCode() == 200) {
                    if (mgetPayInfoBen.getData() != null) {
                        String info = mgetPayInfoBen.getData().getStr();
                        Intent payintent = new Intent(context.getActivity(), PayEventActivity.class);
                        payintent.putExtra("payinfo", info);
                        payintent.putExtra("id", joinaid);
                        context.getActivity().startActivity(payintent);

                    } else {
                        T.toast(mgetPayInfoBen.getMessage());
                    }

                } else {
                    T.toast(mgetPayInfoBen.getMessage());
                }
            }
        }
    }
}
