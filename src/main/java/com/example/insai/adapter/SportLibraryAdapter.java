/*
 * Fills item_sport_library cells from a list of SportItemBean. Each cell gets an image loaded by
 * xUtils from getImg, the label, and a 当前 tag. For the tag, each item's id is compared with the
 * int stored under "sportId", and that value is read again for every cell. After the stored id
 * changes, calling notifyDataSetChanged moves the tag to the new item.
 */
package com.example.insai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.SportItemBean;
import com.example.insai.utils.CommonViewHolder;
import com.example.insai.utils.SPUtil;

import java.util.List;

import org.xutils.x;

/**
 * 运动库的一格（ProgrammeActivity 的两个网格和搜索）：图片、名称，正在用的计划（SP sportId）标"当前"
 */
public class SportLibraryAdapter extends BaseAdapter {
    private List<SportItemBean> sportList;

    public SportLibraryAdapter(List<SportItemBean> sportList) {
        this.sportList = sportList;
    }

    @Override
    public int getCount() {
        return sportList.size();
    }

    @Override
    public Object getItem(int position) {
        return sportList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent's context is used because the constructor takes no Context.
        CommonViewHolder vh = CommonViewHolder.getCVH(convertView, parent.getContext(), R.layout.item_sport_library);
        SportItemBean item = sportList.get(position);
        x.image().bind(vh.getView(R.id.iv_sportlibrary_img, ImageView.class), item.getImg());
        vh.getView(R.id.tv_sportlibrary_label, TextView.class).setText(item.getLabel());
        boolean current = item.getId() == SPUtil.getInt(x.app(), "sportId");
        // Visibility is set in both directions so that a recycled cell loses a tag it showed
        // before.
        vh.getView(R.id.tv_sportlibrary_current, TextView.class).setVisibility(current ? View.VISIBLE : View.GONE);
        return vh.convertView;
    }
}
