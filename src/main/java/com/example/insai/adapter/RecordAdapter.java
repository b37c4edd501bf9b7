/*
 * Shows rows of three strings: a name, an optional detail and a value. A view is inflated from
 * item_point_record only when no recycled view is given. All three texts and the detail's
 * visibility are rewritten on every call, so a reused row shows no stale values.
 */
package com.example.insai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.insai.R;

import java.util.List;

/**
 * 积分、任务、排行、参赛记录的列表：每行左边名称和说明，右边数值（String[]{名称, 说明, 数值}）。
 * 列表按引用保存，调用方改了以后 notifyDataSetChanged。
 */
public class RecordAdapter extends BaseAdapter {
    private Context context;
    private List<String[]> rows;

    public RecordAdapter(Context context, List<String[]> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        // rows must not be null, since size() is called on it without a check.
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_point_record, null);
        }
        // Each row needs at least three elements; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        String[] row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.tv_record_name)).setText(row[0]);
        TextView detail = (TextView) convertView.findViewById(R.id.tv_record_detail);
        detail.setText(row[1]);
        // The detail is hidden for null or empty text and set back to VISIBLE otherwise, because a
        // recycled view may have been hidden by an earlier row.
        detail.setVisibility(row[1] == null || row[1].isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.tv_record_value)).setText(row[2]);
        return convertView;
    }
}
