/*
 * Binds VodBean items into grid cells showing a cover, a name and a VIP badge, reusing inflated
 * cells through a ViewHolder kept in the view's tag.
 */
package com.eltalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.acg5.index.R;
import com.eltalin.bean.VodBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 视频格子适配器
 */
public class GridviewAdapter extends BaseAdapter {
	private List<VodBean> mList;
	private Context context;

	public GridviewAdapter(List<VodBean> data, Context context, GridView mGridView) {
		this.context = context;
		mList = data;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.main_lists_grid, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_name = (TextView) convertView.findViewById(R.id.iv_name);
			holder.ivVip = (ImageView) convertView.findViewById(R.id.iv_vip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VodBean vod = mList.get(position);
		// The placeholder is set first so a recycled cell does not keep the previous item's cover
		// while Picasso loads.
		holder.iv_icon.setImageResource(R.drawable.nopic);
		holder.iv_name.setText(vod.name);
		// Picasso rejects an empty path, so an empty pic becomes a bare scheme that loads nothing
		// and falls back to nopic.
		String image_url = "".equals(vod.pic) ? "http://" : vod.pic;
		Picasso.with(context).load(image_url).placeholder(R.drawable.nopic)
				.error(R.drawable.nopic).into(holder.iv_icon);
		// vip is a numeric string: 0 or below hides the badge, 1 and 2 use vip_icon2, 3 and above
		// vip_icon; "2" shows vip_icon2.
		int isVip = Integer.parseInt(vod.vip);
		if (isVip > 0) {
			holder.ivVip.setVisibility(View.VISIBLE);
			if (isVip < 3) {
				holder.ivVip.setImageResource(R.drawable.vip_icon2);
			} else {
				// A reused row may show vip_icon2; 3 and up use the layout's vip_icon.
				holder.ivVip.setImageResource(R.drawable.vip_icon);
			}
		} else {
			// Needed because a recycled cell may still show the badge of an earlier VIP item.
			holder.ivVip.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		ImageView ivVip;
		TextView iv_name;
	}
}
