/*
 * Shows payment order rows with the order number, a coloured status, the type, an amount or
 * VIP-days line and the creation time. Row views are reused through a ViewHolder kept in the view
 * tag, and every field is set on each bind.
 */
package com.eltalin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.acg5.index.CommonHelper;
import cc.acg5.index.R;

import com.eltalin.bean.UserPayList;

import java.util.List;

public class UserPayListAdapter extends BaseAdapter {
	private List<UserPayList> mList;
	private LayoutInflater mInflater;

	public UserPayListAdapter(List<UserPayList> data, Context context) {
		mList = data;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView dingdan;
		TextView zt;
		TextView type;
		TextView addtime;
		TextView rmbday;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_paylist,
					null);
			holder.dingdan = (TextView) convertView
					.findViewById(R.id.dingdan);
			holder.zt = (TextView) convertView.findViewById(R.id.zt);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
			holder.rmbday=(TextView) convertView.findViewById(R.id.rmbday);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.dingdan.setText(mList.get(position).dingdan);
		String zt=mList.get(position).zt;
		holder.zt.setText(zt);
		// The colour is set in both branches, so a reused row never keeps its last colour; only
		// the exact unfinished-status string turns red, and any other status is green.
		if("未完成".equals(zt)){
			holder.zt.setTextColor(Color.RED);
		}else{
			holder.zt.setTextColor(Color.GREEN);
		}
		holder.type.setText(mList.get(position).type);
		// A cid of "0" marks a top-up row, which shows the rmb amount; any other cid shows the VIP
		// days.
		if("0".equals(mList.get(position).cid)){
			holder.rmbday.setText("充值 "+mList.get(position).rmb+" 元");
		}else{
			holder.rmbday.setText("升级VIP "+mList.get(position).day+" 天");
		}
		// addtime must be a decimal integer string, because parseLong throws otherwise. It is
		// multiplied by 1000 before formatting, for example 1500 becomes 1500000, so it is treated
		// as seconds and passed on as milliseconds.
		long time = Long.parseLong(mList.get(position).addtime);
		String dateStr = CommonHelper.timeToDate(time*1000);
		holder.addtime.setText(dateStr);
		return convertView;
	}
}
