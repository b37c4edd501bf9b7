/*
 * Builds list rows for notice records, picking a layout from each record's type. Type 1 shows a
 * plain notice with its time, 5 shows an event whose start and end times come from JSON content
 * plus a joined/not-joined label, and 4 shows an H-coin award with its time, a name parsed from
 * JSON content and the coin amount. getView inflates a new row and fills a type-specific holder on
 * every call, so recycled views are never reused. The caller owns the record list, and every call
 * reads it by position.
 */
package com.example.insai.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.ContentInfo;
import com.example.insai.bean.NewNoticeJsonInfo;
import com.example.insai.bean.NoticeContentBen;
import com.google.gson.Gson;

import java.util.List;

public class NoticeHcoinAdapter extends BaseAdapter {

    private Context context;
    /**
     * Notice records shared with the caller, read directly by getCount and getView, so after
     * changing the list the caller has to notify the adapter before rows reflect it.
     */
    private List<NewNoticeJsonInfo.DataBean.ResultBean> list;

    public NoticeHcoinAdapter(Context context, List<NewNoticeJsonInfo.DataBean.ResultBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the record, so getItem callers receive an
        // Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = list.get(position).getType();

        NoticeHolderSystem holderSystem = null;
        NoticeHolderEvent holderEvent = null;
        NoticeHolderHcoin holderHcoin = null;
        // A record whose type is not 1, 4 or 5 falls to default and gets back the convertView
        // passed in, unchanged, which may be null.
        switch (list.get(position).getType()) {

            case 1:
                //系统
                holderSystem = new NoticeHolderSystem();
                // convertView is always replaced by a fresh inflation, and no holder tag is set
                // for this layout.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_xitong, parent, false);
                holderSystem.tv_notice_systemtime = (TextView) convertView.findViewById(R.id.tv_notice_item_system_time);
                holderSystem.tv_tongzhi_system = (TextView) convertView.findViewById(R.id.tv_notice_item_xitong);
                holderSystem.tv_notice_adapter_systemremind = (TextView) convertView.findViewById(R.id.tv_notice_adapter_systemremind);
                // Takes the first 19 characters of ctime, the yyyy-MM-ddTHH:mm:ss part, and swaps
                // the T for a space to give yyyy-MM-dd HH:mm:ss; a ctime shorter than 19
                // characters makes substring throw StringIndexOutOfBoundsException.
                String systemtime = list.get(position).getCtime().substring(0, 19).replace("T", " ");
                holderSystem.tv_notice_systemtime.setText(systemtime);

                String tongzhi = list.get(position).getContent();

                holderSystem.tv_tongzhi_system.setText(tongzhi);

                break;
            case 5:
                holderEvent = new NoticeHolderEvent();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_huodong, parent, false);
                holderEvent.tv_notice_name = (TextView) convertView.findViewById(R.id.tv_notice_name);
                holderEvent.tv_notice_starttime = (TextView) convertView.findViewById(R.id.tv_notice_starttime);
                holderEvent.tv_notice_endtime = (TextView) convertView.findViewById(R.id.tv_notice_endtime);
                holderEvent.tv_tongzhi_accept = (TextView) convertView.findViewById(R.id.tv_tongzhi_accept);
                convertView.setTag(holderEvent);
                //状态：1=>已参加
                holderEvent.tv_notice_name.setText("活动名称：" + list.get(position).getSendname());
                // The start and end labels come from the event times in the content JSON.
                ContentInfo eventContent = new Gson().fromJson(list.get(position).getContent(), ContentInfo.class);
                // The content must parse as a ContentInfo object; for null or empty content Gson
                // returns null, and getSTime then throws NullPointerException.
                holderEvent.tv_notice_starttime.setText("开始时间：" + eventContent.getSTime());
                holderEvent.tv_notice_endtime.setText("结束时间：" + eventContent.getETime());
                // Status 1 shows 已参加 with the label enabled, and any other status shows 未参加 with
                // it disabled.
                if (list.get(position).getStatus() == 1) {
                    holderEvent.tv_tongzhi_accept.setText("已参加");
                    holderEvent.tv_tongzhi_accept.setEnabled(true);
                } else {
                    holderEvent.tv_tongzhi_accept.setText("未参加");
                    holderEvent.tv_tongzhi_accept.setEnabled(false);
                }
                break;
            case 4:
                //出方
                holderHcoin = new NoticeHolderHcoin();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_chufang, parent, false);
                holderHcoin.tv_accept = (TextView) convertView.findViewById(R.id.tv_accept);
                holderHcoin.tv_notice_Hcoin_all = (TextView) convertView.findViewById(R.id.tv_notice_Hcoin_all);
                holderHcoin.tv_time = (TextView) convertView.findViewById(R.id.tv_notice_time);
                holderHcoin.tv_notice_hcoin_list = (TextView) convertView.findViewById(R.id.tv_notice_hcoin_list);
                holderHcoin.tv_notice_hcoin_name = (TextView) convertView.findViewById(R.id.tv_notice_hcoin_name);
                convertView.setTag(holderHcoin);

                String time2 = list.get(position).getCtime().substring(0, 19);
                // replace swaps every occurrence of the character at index 10, the T separator in
                // this time format, so the result matches the yyyy-MM-dd HH:mm:ss text of the
                // system row.
                String cTime2 = time2.replace(time2.substring(10, 11), " ");
                holderHcoin.tv_time.setText(cTime2);

                Gson gson = new Gson();
                // Here the content JSON is read as NoticeContentBen, and its name fills the name
                // label.
                NoticeContentBen noticeContentBen = gson.fromJson(list.get(position).getContent(), NoticeContentBen.class);
                String strName = noticeContentBen.getName();
                String strHcoin = list.get(position).getHcoin() + "";
                // Fills the notice_Hcoin_all resource's format arguments with the coin amount and
                // 一, and this formatted string is what the total label shows.
                String strformat = context.getApplicationContext().getResources().getString(R.string.notice_Hcoin_all, strHcoin, "一");
                String noticemessage = String.format(strformat, "1", "4");
                holderHcoin.tv_notice_Hcoin_all.setText(strformat);
                Log.i("getContent()", list.get(position).getContent());
                SpannableStringBuilder builder = new SpannableStringBuilder(list.get(position).getSendname() + "fdafadfadfafaaz");
                ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.notice_chufang));

                builder.setSpan(redSpan, 7, 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                holderHcoin.tv_notice_hcoin_name.setText(strName);
                // For an hcoin of 20 the amount label reads +20H币.
                String hcoin = "+" + strHcoin + "H币";
                holderHcoin.tv_notice_hcoin_list.setText(hcoin);

                break;
            default:
                break;

        }
        return convertView;
    }

    //系统
    static class NoticeHolderSystem {
        private TextView tv_notice_systemtime, tv_tongzhi_system, tv_notice_adapter_systemremind;
    }

    //活动
    static class NoticeHolderEvent {
        private TextView tv_notice_name, tv_notice_starttime, tv_notice_endtime, tv_tongzhi_accept;
    }

    //H币
    static class NoticeHolderHcoin {
        private TextView tv_notice_Hcoin_all, tv_time, tv_accept, tv_notice_hcoin_name, tv_notice_hcoin_list;
    }

}
