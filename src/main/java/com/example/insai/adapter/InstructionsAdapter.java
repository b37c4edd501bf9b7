/*
 * Binds each SportListDBInfo in the list to an item_instructions row. The image is loaded by
 * xUtils from getPng. The name is shown without its first three characters, followed by a count or
 * a duration, and then the profile text. Row views come from CommonViewHolder.getCVH, which is
 * given the recycled convertView.
 */
package com.example.insai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.utils.CommonViewHolder;

import java.util.List;

import org.xutils.x;

/**
 * 动作说明列表（SportInstructionsActivity）：当前计划的每个动作一行，图片、名称、次数或时长、简介
 */
public class InstructionsAdapter extends BaseAdapter {
    private Context context;
    private List<SportListDBInfo> sportDbInfos;

    public InstructionsAdapter(Context context, List<SportListDBInfo> sportDbInfos) {
        this.context = context;
        this.sportDbInfos = sportDbInfos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be created before the data exists.
        // getItem and getView still need a non-null list.
        return sportDbInfos == null ? 0 : sportDbInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return sportDbInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder vh = CommonViewHolder.getCVH(convertView, context, R.layout.item_instructions);
        SportListDBInfo info = sportDbInfos.get(position);
        x.image().bind(vh.getView(R.id.iv_instructions_png, ImageView.class), info.getPng());
        // 名字的前三个字符是编号
        vh.getView(R.id.tv_instructions_name, TextView.class).setText(info.getName().substring(3));
        // 计次的动作显示次数，计时的显示秒数
        if (info.getType() == 1) {
            vh.getView(R.id.tv_instructions_num, TextView.class).setText(info.getNum() + "次");
        } else {
            // interval is in milliseconds and the division is integer division, so 45500 shows 45秒
            // and anything under 1000 shows 0秒.
            vh.getView(R.id.tv_instructions_num, TextView.class).setText(info.getInterval() / 1000 + "秒");
        }
        vh.getView(R.id.tv_instructions_profiles, TextView.class).setText(info.getProfiles());
        return vh.convertView;
    }
}
