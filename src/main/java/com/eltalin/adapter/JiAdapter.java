/*
 * Shows episode names in a grid. Each cell's TextView is reused through a ViewHolder kept in the
 * view tag, and the cell at index ji is marked orange only when zu is 1; both values are fixed
 * when the adapter is built.
 */
package com.eltalin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cc.acg5.index.R;

import com.eltalin.bean.JiBean;

import java.util.List;

/**
 * 分集适配器
 * 
 */
public class JiAdapter extends BaseAdapter {


	private List<JiBean> jList;
	private LayoutInflater jInflater;
	private Context myContext;
	private int zu=0;
	private int ji=0;

	public JiAdapter(List<JiBean> data,Context context,GridView listview,int zui,int jii) {
		jList=data;
		myContext = context;
		jInflater = LayoutInflater.from(context);
		zu=zui;
		ji=jii;
	}

	@Override
	public int getCount() {
		return jList.size();
	}

	@Override
	public Object getItem(int position) {
		return jList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = jInflater.inflate(R.layout.show_ji,
					null);
			
			holder.ji = (TextView) convertView
					.findViewById(R.id.ji);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ji.setText(jList.get(position).name);
		// The background is set on every bind, so each recycled cell starts again from bg_ji.
		holder.ji.setBackgroundResource(R.drawable.bg_ji);
		// So is the text colour, or a reused cell keeps the playing episode's mark.
		holder.ji.setTextColor(Color.parseColor("#333333"));
		// The highlight needs both conditions: with zu 1 and ji 2, only position 2 turns orange;
		// with any other zu, no cell does.
		if(zu==1){
			if(ji==position){
				holder.ji.setTextColor(Color.parseColor("#ff6600"));
			}
		}
		return convertView;
	}
	class ViewHolder {
		TextView ji;
	}
}
