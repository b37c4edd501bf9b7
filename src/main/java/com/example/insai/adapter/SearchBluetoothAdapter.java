/*
 * Lists BluetoothDevice objects in item_search_device rows. The name, address and bond state are
 * read from the device each time a row is drawn. refreshData swaps in a new list and redraws,
 * while the constructor only stores the initial list.
 */
package com.example.insai.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.insai.R;

import java.util.ArrayList;

/**
 * 搜索单车界面的设备列表：名称（无名称显示"未知设备"）、地址、已配对标记。
 */
public class SearchBluetoothAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BluetoothDevice> list;

    public SearchBluetoothAdapter(Context context, ArrayList<BluetoothDevice> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The reference is replaced rather than copied, so later changes to the passed list appear on
     * the next redraw. The argument must not be null, because getCount calls size() on it.
     */
    public void refreshData(ArrayList<BluetoothDevice> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_device, parent, false);
        }
        BluetoothDevice device = list.get(position);
        String name = device.getName();
        ((TextView) convertView.findViewById(R.id.tv_item_device_name)).setText(name == null || name.trim().equals("") ? "未知设备" : name);
        ((TextView) convertView.findViewById(R.id.tv_item_device_address)).setText(device.getAddress());
        ((TextView) convertView.findViewById(R.id.tv_item_device_status)).setText(device.getBondState() == BluetoothDevice.BOND_BONDED ? "已配对" : "");
        return convertView;
    }
}
