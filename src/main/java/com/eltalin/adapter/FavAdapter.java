/*
 * Binds a caller's list of VodBean items into user_fav_item rows showing cover, name, type, cast,
 * a delete icon and a VIP badge. Rows are recycled through a ViewHolder kept as the row's tag and
 * are rewritten on every getView call. Each delete icon gets its row position as its tag, plus the
 * shared MyClickListener, whose onClick unboxes that tag and passes it to myOnClick.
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

/**
 * 收藏Adapte
 * 
 */
public class FavAdapter extends BaseAdapter {
	private static final String TAG = "ImageAdapter";
	private Context context;
	private List<VodBean> mList;
	private MyClickListener mListener;

	public FavAdapter(List<VodBean> data, Context context,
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
					R.layout.user_fav_item, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_name = (TextView) convertView.findViewById(R.id.iv_name);
			holder.iv_zhuyan = (TextView) convertView
					.findViewById(R.id.iv_zhuyan);
			holder.iv_type = (TextView) convertView.findViewById(R.id.iv_type);
			holder.iv_del = (ImageView) convertView.findViewById(R.id.fav_del);
			holder.ivVip = (ImageView) convertView.findViewById(R.id.iv_vip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.iv_icon.setImageResource(R.drawable.nopic);
		String url = mList.get(position).pic;
		holder.iv_icon.setTag(url);
		holder.iv_name.setText(mList.get(position).name);
		// Unlike the list in BuyAdapter, an empty type is not replaced here, so the row shows the
		// bare label.
		holder.iv_type.setText("类型：" + mList.get(position).type);
		holder.iv_zhuyan.setText("主演：" + mList.get(position).zhuyan);

		// A blank pic is swapped for a host-less URL because Picasso rejects empty paths; the load
		// then fails to the nopic image.
		if ("".equals(url)) {
			url = "http://";
		}
		Picasso.with(context).load(url).resize(200, 270)
				.placeholder(R.drawable.nopic).error(R.drawable.nopic)
				.into(holder.iv_icon);

		holder.iv_del.setOnClickListener(mListener);
		// The tag is rewritten on every bind, so a recycled icon always reports its current row,
		// not the row it was created for.
		holder.iv_del.setTag(position);
		
		// A non-numeric vip makes parseInt throw; for example, 0 hides the badge, 2 shows
		// vip_icon2, and 3 shows vip_icon.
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
		ImageView iv_del;
		ImageView ivVip;
	}

	public static abstract class MyClickListener implements View.OnClickListener {
		public abstract void myOnClick(int position, View v);

		public void onClick(View v) {
			// Relies on the Integer position set on the delete icon; a view without such a tag
			// fails on the cast or on unboxing.
			myOnClick((Integer) v.getTag(), v);
		}
	}
}
