/*
 * Ties a holder to each list item view through the view's tag. An adapter's getView can call
 * getCVH with the recycled view, then look up children by id. Each child is found with
 * findViewById once and kept in a SparseArray for later calls.
 */
package com.example.insai.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 列表项的通用ViewHolder：挂在条目View的tag上，按id缓存子控件
 */
public class CommonViewHolder {
    public View convertView;
    private SparseArray<View> views = new SparseArray<View>();

    private CommonViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    /**
     * convertView 为空时按 layoutId 新建条目，否则取它身上的ViewHolder
     */
    public static CommonViewHolder getCVH(View convertView, Context context, int layoutId) {
        if (convertView == null || !(convertView.getTag() instanceof CommonViewHolder)) {
            // A recycled view whose tag is something else is not reused; a new item is inflated in
            // its place.
            return new CommonViewHolder(LayoutInflater.from(context).inflate(layoutId, null));
        }
        return (CommonViewHolder) convertView.getTag();
    }

    public <T extends View> T getView(int id, Class<T> clazz) {
        View v = views.get(id);
        if (v == null) {
            v = convertView.findViewById(id);
            views.put(id, v);
        }
        // Class.cast throws ClassCastException when the child is not of the requested type; an id
        // that is not found gives null.
        return clazz.cast(v);
    }
}
