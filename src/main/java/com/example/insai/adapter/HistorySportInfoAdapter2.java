/*
 * Binds a list of days to rows that each summarize one sport entry of that day: its name, time,
 * integral, score and perfect value. For each day, getView picks the first entry with a positive
 * score or integral. It hides the info block when the picked entry has neither and shows the date
 * only on rows flagged as first. It also hides the divider below the last row. Every call inflates
 * a new row with a fresh ViewHolder, so the tag branch is never taken.
 */
package com.example.insai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.DaySportInfo;
import com.example.insai.bean.GetSportListJson;

import java.util.ArrayList;
import java.util.List;

public class HistorySportInfoAdapter2 extends BaseAdapter {
   /**
    * Kept by reference, and a null list gives zero rows.
    */
   ArrayList<DaySportInfo> datalist;
    private String newdate = null;
    private String olddate = null;
    private LayoutInflater mInflater;
    private Context context;
    public HistorySportInfoAdapter2(Context context,ArrayList<DaySportInfo> daytlist )
    {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.datalist=daytlist;
    }
    @Override
    public int getCount() {
        return datalist == null ? 0 : datalist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns 0 for a null list, otherwise the day object at that position.
        return datalist == null ? 0 : datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // These defaults stay in place when the day has no entries: zeros for the numbers, and
        // null for the name, time and date.
        int integral = 0;
        int score = 0;
        int perfectlvalue = 0;
        String mname = null;
        String time = null;
        String date = null;
        DaySportInfo timelist = datalist.get(position);
        ViewHolder holder = null;
        // Always inflates a fresh row, so views hidden for one item never carry over to another
        if (true) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_sportlist_completestatus, parent,false);

            holder.tv_status_datevalue = convertView.findViewById(R.id.tv_sportlist_date);
            holder.tv_status_score_text = convertView.findViewById(R.id.tv_sportcompletestatus_score_text);
            holder.tv_status_sportId =convertView.findViewById(R.id.tv_sportcompletestatus_sportId);
            holder.tv_status_time =convertView.findViewById(R.id.tv_sportcompletestatus_time);
            holder.tv_status_integral = convertView.findViewById(R.id.tv_sportcompletestatus_integral);
            holder.tv_status_score = convertView.findViewById(R.id.tv_sportcompletestatus_score);
            holder.tv_status_perfectlvalue =convertView.findViewById(R.id.tv_sportcompletestatus_perfectlvalue);

            holder.view_status_below = convertView.findViewById(R.id.view_sportcompletestatus_below);
            holder.img_status_info = convertView.findViewById(R.id.img_sportcompletestatus_info);
            holder.linlayout_sportcompletestatus_info=convertView.findViewById(R.id.llay_sportlist_vis_info);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DaySportInfo d = datalist.get(position);
        List<GetSportListJson.DataBean.ResultBean.List1Bean> sportlist =d.getDaylist();

        // Stops at the first entry with a positive score or integral; if none has one, the values
        // of the last entry remain. For example, entries (score 0, integral 0) then (score 80,
        // integral 5) show 80 and 5.
        for (int i  = 0; i<sportlist.size();i++) {
            GetSportListJson.DataBean.ResultBean.List1Bean sport = sportlist.get(i);
            integral = sport.getIntegral();
            score = sport.getScore();
            perfectlvalue = sport.getPerfect();
            mname = sport.getMname();
            // The date is read only inside the loop, so a day with no entries leaves it null and
            // the date view empty.
            date=datalist.get(position).getDate();
            time = sport.getTime();

            if(score>0||integral>0){
                break;
            }
        }

        // With no positive entry, the image and info layout are hidden. They are visible otherwise
        // only because each row is freshly inflated.
        if(score==0&&integral==0){
            holder. img_status_info.setVisibility(View.GONE);
            holder.linlayout_sportcompletestatus_info.setVisibility(View.GONE);
        }
        holder.tv_status_datevalue.setText(date);
        holder.tv_status_integral.setText(integral + "");
        holder.tv_status_score.setText(score + "");
        holder.tv_status_sportId.setText(mname);
        holder.tv_status_time.setText(time);
        holder.tv_status_perfectlvalue.setText(perfectlvalue + "");
        // Makes the divider under the last row invisible rather than gone, so its space stays.
        if (position == datalist.size() - 1) {
            holder.view_status_below.setVisibility(View.INVISIBLE);
        } else {
            holder.view_status_below.setVisibility(View.VISIBLE);
        }

        newdate = date;
        // Only rows whose day is flagged first show the date. The other rows collapse the date
        // view with GONE.
        if (datalist.get(position).isFirst()) {
            holder.tv_status_datevalue.setVisibility(View.VISIBLE);
        } else {
            holder.tv_status_datevalue.setVisibility(View.GONE);
            olddate = newdate;
        }
        return convertView;
    }

    /**
     * 列表类
     */
    public static class ViewHolder {

        /**
         * Plain holder of the row's views, filled and tagged in getView.
         */
        public TextView tv_status_sportId,tv_status_time,tv_status_datevalue, tv_status_integral, tv_status_score, tv_status_score_text, tv_status_perfectlvalue;
        public ImageView img_status_info;
        public View view_status_below;
        public LinearLayout linlayout_sportcompletestatus_info;
    }
}
