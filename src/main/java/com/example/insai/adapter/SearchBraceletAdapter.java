/*
 * Lists BluetoothDeviceBean scan results in item_search_device rows. Each row shows the wrapped
 * device's name, its address with the signal strength in dBm, and 已连接 when isConnected is true.
 * The list is kept by reference and there is no refresh method, so the caller changes the list and
 * then calls notifyDataSetChanged.
 */
package com.example.insai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.ble.central.BluetoothDeviceBean;

import java.util.ArrayList;

/**
 * 搜索手环界面的设备列表：名称、地址和信号强度、绑定后标"已连接"。
 */
public class SearchBraceletAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BluetoothDeviceBean> list;

    public SearchBraceletAdapter(Context context, ArrayList<BluetoothDeviceBean> list) {
        this.context = context;
        this.list = list;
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
        BluetoothDeviceBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_item_device_name)).setText(bean.getBluetoothDevice().getName());
        ((TextView) convertView.findViewById(R.id.tv_item_device_address)).setText(bean.getBluetoothDevice().getAddress() + "  " + bean.getRssi() + "dBm");
        ((TextView) convertView.findViewById(R.id.tv_item_device_status)).setText(bean.isConnected() ? "已连接" : "");
        return convertView;
    }
}
