/*
 * Fills list rows from VodBean entries with a cover image, name, type, lead actors and a VIP
 * badge, reusing row views through a ViewHolder kept in the view tag. Each bind resets the image
 * to the placeholder and sets every field, so a recycled row shows nothing from its earlier item.
 */
package com.eltalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.acg5.index.R;

import com.eltalin.bean.VodBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListviewAdapter extends BaseAdapter {
	public static String[] URLS;
	private List<VodBean> mList;
	private static final String TAG = "ImageAdapter";
	private Context context;
	private ListView mListView;

	public ListviewAdapter(List<VodBean> data, Context context,
			ListView mListView) {
		this.context = context;
		this.mListView = mListView;
		mList=data;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.player_same_vod, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_name = (TextView) convertView.findViewById(R.id.iv_name);
			holder.iv_zhuyan = (TextView) convertView.findViewById(R.id.iv_zhuyan);
			holder.iv_type = (TextView) convertView.findViewById(R.id.iv_type);
			holder.ivVip=(ImageView)convertView.findViewById(R.id.iv_vip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.iv_icon.setImageResource(R.drawable.nopic);
		String image_url =mList.get(position).pic;
		// The ImageView's tag records which URL this row was bound to.
		holder.iv_icon.setTag(image_url);
		holder.iv_name.setText(mList.get(position).name);
		holder.iv_type.setText("类型："+mList.get(position).type);
		holder.iv_zhuyan.setText("主演："+mList.get(position).zhuyan);
		// Picasso rejects an empty path, so an empty URL is swapped for a bare scheme that fails
		// to load and shows the error drawable.
		if("".equals(image_url)){
			image_url="http://";
		}
		Picasso.with(context).load(image_url)
              .resize(200, 270)
              .placeholder(R.drawable.nopic)
              .error(R.drawable.nopic)
              .into(holder.iv_icon);
		// vip must hold a decimal integer, because parseInt throws otherwise. A value of 0 or
		// below hides the badge, 1 and 2 show vip_icon2, and 3 and above show vip_icon.
		int isVip=Integer.parseInt(mList.get(position).vip);
		if(isVip>0){
			holder.ivVip.setVisibility(View.VISIBLE);
			if(isVip<3){
				holder.ivVip.setImageResource(R.drawable.vip_icon2);
			} else {
				// A reused row may show vip_icon2; 3 and up use the layout's vip_icon.
				holder.ivVip.setImageResource(R.drawable.vip_icon);
			}
		}else{
			holder.ivVip.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		ImageView ivVip;
		TextView iv_name;
		TextView iv_zhuyan;
		TextView iv_type;
	}
}
