/*
 * Binds a caller's list of VodBean items into user_buy_item rows showing cover, name, type, cast,
 * coin cost and a VIP badge. getView inflates a row only when no recycled view is offered, and
 * caches the child views in a ViewHolder kept as the row's tag. MyClickListener turns a click into
 * a myOnClick call that uses the clicked view's Integer tag as the position.
 */
package com.eltalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.acg5.index.R;

import com.eltalin.bean.VodBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BuyAdapter extends BaseAdapter {
	private static final String TAG = "ImageAdapter";
	private Context context;
	private List<VodBean> mList;
	private MyClickListener mListener;

	public BuyAdapter(List<VodBean> data, Context context,
			MyClickListener myClickListener) {
		this.context = context;
		mList = data;
		this.mListener = myClickListener;
	}

	/**
	 * 图片的URL数组
	 */
	public static String[] URLS;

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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_buy_item, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_name = (TextView) convertView.findViewById(R.id.iv_name);
			holder.iv_zhuyan = (TextView) convertView
					.findViewById(R.id.iv_zhuyan);
			holder.iv_type = (TextView) convertView.findViewById(R.id.iv_type);
			holder.iv_cion = (TextView) convertView.findViewById(R.id.iv_cion);
			holder.ivVip = (ImageView) convertView.findViewById(R.id.iv_vip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each call because convertView may still show another row's
		// data.
		holder.iv_icon.setImageResource(R.drawable.nopic);
		String url = mList.get(position).pic;
		holder.iv_icon.setTag(url);
		holder.iv_name.setText(mList.get(position).name);
		String strType = "";
		// An empty type shows as 未知, but a null type is not caught here and is concatenated as the
		// text null.
		if ("".equals(mList.get(position).type)) {
			strType = "未知";
		} else {
			strType = mList.get(position).type;
		}
		holder.iv_type.setText("类型：" + strType);
		holder.iv_zhuyan.setText("主演：" + mList.get(position).zhuyan);
		holder.iv_cion.setText("消费：" + mList.get(position).cion + " 金币");

		// Picasso rejects an empty path, so a blank pic becomes a host-less URL that fails to load
		// and leaves the nopic error image.
		if ("".equals(url)) {
			url = "http://";
		}
		Picasso.with(context).load(url).resize(200, 270)
				.placeholder(R.drawable.nopic).error(R.drawable.nopic)
				.into(holder.iv_icon);

		// vip must be a numeric string or parseInt throws; for example, 0 or less hides the badge,
		// 1 or 2 shows vip_icon2, and 5 shows vip_icon.
		int vip = Integer.parseInt(mList.get(position).vip);
		if (vip >0) {
			holder.ivVip.setVisibility(View.VISIBLE);
			if (vip<3) {
				holder.ivVip.setImageResource(R.drawable.vip_icon2);
			} else {
				// A reused row may show vip_icon2; 3 and up use the layout's vip_icon.
				holder.ivVip.setImageResource(R.drawable.vip_icon);
			}
		} else {
			holder.ivVip.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView iv_zhuyan;
		TextView iv_name;
		TextView iv_type;
		TextView iv_cion;
		ImageView ivVip;
	}

	public static abstract class MyClickListener implements View.OnClickListener {
		public abstract void myOnClick(int position, View v);

		public void onClick(View v) {
			// The clicked view's plain tag must hold an Integer row position; a null tag fails on
			// unboxing and any other type fails on the cast.
			myOnClick((Integer) v.getTag(), v);
		}
	}
}
