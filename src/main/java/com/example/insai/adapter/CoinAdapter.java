/*
 * Binds a caller-supplied list of coin records to rows showing the date, coin amount, description
 * and an optional name. The list is kept by reference, so changes made by the caller appear after
 * notifyDataSetChanged.
 */
package com.example.insai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.MyHbInfo;

import java.util.List;

public class CoinAdapter extends BaseAdapter {
	private List<MyHbInfo> hbInfos;
	private Context context;
	public CoinAdapter(Context context,List<MyHbInfo> hbInfos) {
		this.hbInfos = hbInfos;
		this.context = context;
	}
	@Override
	public int getCount() {
		return hbInfos.size()==0?0:hbInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.item_hb_list, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		MyHbInfo myHbInfo = hbInfos.get(position);
		// Slashes in the time become dashes, so a/b/c shows as a-b-c.
		String time = myHbInfo.getTime().replace("/", "-");
		holder.tv_date.setText(time);

		// The amount is shown followed by the H币 suffix.
		holder.tv_hb.setText(myHbInfo.getHcoin()+"H币");
		String strsm = myHbInfo.getSm();
		holder.tv_sm.setText(strsm);
		// Both branches set visibility because a recycled row may have hidden the name for an
		// earlier record.
		if(myHbInfo.getAname()==null || myHbInfo.getAname().isEmpty()){
			holder.tv_aname.setVisibility(View.GONE);
		}else{
			holder.tv_aname.setVisibility(View.VISIBLE);
			holder.tv_aname.setText(myHbInfo.getAname());
		}
		return convertView;
	}

	/*
	 * Item优化
	 */
	private static class ViewHolder {
		private TextView tv_date,tv_hb,tv_sm,tv_aname;

		public ViewHolder(View view){
			this.tv_date = (TextView) view.findViewById(R.id.tv_date);
			this.tv_hb = (TextView) view.findViewById(R.id.tv_hb);
			this.tv_sm = (TextView) view.findViewById(R.id.tv_hb_sm);
			this.tv_aname = (TextView) view.findViewById(R.id.tv_aname);
			view.setTag(this);
		}
	}
}
