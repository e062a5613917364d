/*
 * Renders a caller's list of CyComInfo comments as vod_pl_item rows: avatar, nickname, formatted
 * time, content with inline images, like count, and an optional nested block for a preComInfo
 * comment. getView reuses recycled rows through a ViewHolder kept in the row's tag, then rewrites
 * every field from the item at that position. Clicks on the content and on the like icon share one
 * MyClickListener. Each clicked view carries keyed tags naming the target and the row, so the
 * listener can tell them apart.
 */
package com.eltalin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.acg5.index.CommonHelper;
import cc.acg5.index.R;

import com.eltalin.bean.CyComInfo;
import com.eltalin.utils.PicassoRoundTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 评论adapter
 * 
 */
public class CyAdapter extends BaseAdapter {
	private static final String TAG = "ImageAdapter";
	private Context context;
	private List<CyComInfo> mList;
	private MyClickListener mListener;

	public CyAdapter(List<CyComInfo> data, Context context,
			MyClickListener zanClickListener) {
		this.context = context;
		mList = data;
		mListener = zanClickListener;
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
					R.layout.vod_pl_item, null);
			holder.pl_img = (ImageView) convertView.findViewById(R.id.pl_img);
			holder.pl_name = (TextView) convertView.findViewById(R.id.pl_name);
			holder.pl_time = (TextView) convertView.findViewById(R.id.pl_time);
			holder.pl_content = (TextView) convertView
					.findViewById(R.id.pl_content);
			holder.pl_zan_icon = (ImageView) convertView
					.findViewById(R.id.pl_zan_icon);
			holder.pl_zan_num = (TextView) convertView
					.findViewById(R.id.pl_zan_num);
			holder.pl_img2 = (ImageView) convertView.findViewById(R.id.pl_img2);
			holder.pl_name2 = (TextView) convertView
					.findViewById(R.id.pl_name2);
			holder.pl_time2 = (TextView) convertView
					.findViewById(R.id.pl_time2);
			holder.pl_content2 = (TextView) convertView
					.findViewById(R.id.pl_content2);
			holder.pl_pre_layout = (LinearLayout) convertView
					.findViewById(R.id.pl_pre_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.pl_img.setImageResource(R.drawable.user_no);
		String url = mList.get(position).img_url;
		holder.pl_img.setTag(url);
		holder.pl_name.setText(mList.get(position).nickname);
		// create_time must be a numeric string or parseLong throws; the number is handed as-is to
		// CommonHelper.timeToDate.
		long time = Long.parseLong(mList.get(position).create_time);
		String dateStr = CommonHelper.timeToDate(time);
		holder.pl_time.setText(dateStr + "");

		// The ImageGetter reads each img source in the strToImg output as a drawable resource id,
		// so a non-numeric source makes parseInt throw during fromHtml.
		holder.pl_content.setText(Html.fromHtml(CommonHelper.strToImg(mList
				.get(position).content), new ImageGetter() {

			public Drawable getDrawable(String source) {
				int id = Integer.parseInt(source);
				Drawable drawable = context.getResources().getDrawable(id);
				// Drawables fetched this way have empty bounds; without setting them to their
				// intrinsic size, the inline image would draw at zero size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				return drawable;
			}
		}, null));
		holder.pl_zan_num.setText(mList.get(position).support_count + "");

		// Picasso rejects an empty path, so a blank avatar URL becomes a host-less one that fails
		// and shows user_no as the error image.
		if ("".equals(url)) {
			url = "http://";
		}
		// Avatars are scaled to 80×80 and passed through PicassoRoundTransform. Picasso drops any
		// earlier request for this ImageView, so a recycled row does not receive a previous row's
		// avatar.
		Picasso.with(context).load(url).resize(80, 80)
				.placeholder(R.drawable.user_no).error(R.drawable.user_no)
				.transform(new PicassoRoundTransform()).into(holder.pl_img);

		holder.pl_content.setOnClickListener(mListener);
		// tag_first marks the target (1 for the content text, 0 for the like icon) and tag_second
		// holds the row position; myOnClick must read these keyed tags, since the plain tag is not
		// set here.
		holder.pl_content.setTag(R.id.tag_first, 1);
		holder.pl_content.setTag(R.id.tag_second, position);

		holder.pl_zan_icon.setOnClickListener(mListener);
		holder.pl_zan_icon.setTag(R.id.tag_first, 0);
		holder.pl_zan_icon.setTag(R.id.tag_second, position);

		// A null preComInfo hides the nested block, so a recycled row never shows a stale nested
		// comment; otherwise the block is filled the same way as the main comment.
		if (mList.get(position).preComInfo != null) {
			holder.pl_pre_layout.setVisibility(View.VISIBLE);
			String url2 = mList.get(position).preComInfo.img_url;
			holder.pl_img2.setTag(url2);
			holder.pl_name2.setText(mList.get(position).preComInfo.nickname);
			long time2 = Long
					.parseLong(mList.get(position).preComInfo.create_time);
			String dateStr2 = CommonHelper.timeToDate(time2);
			holder.pl_time2.setText(dateStr2 + "");

			holder.pl_content2.setText(Html.fromHtml(CommonHelper
					.strToImg(mList.get(position).preComInfo.content),
					new ImageGetter() {

						public Drawable getDrawable(String source) {
							int id = Integer.parseInt(source);
							Drawable drawable = context.getResources()
									.getDrawable(id);
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							return drawable;
						}
					}, null));
			if ("".equals(url2)) {
				url2 = "http://";
			}
			Picasso.with(context).load(url2).resize(80, 80)
					.placeholder(R.drawable.user_no).error(R.drawable.user_no)
					.transform(new PicassoRoundTransform()).into(holder.pl_img2);

		} else {
			holder.pl_pre_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView pl_img;
		TextView pl_name;
		TextView pl_time;
		TextView pl_content;
		ImageView pl_zan_icon;
		TextView pl_zan_num;
		ImageView pl_img2;
		TextView pl_name2;
		TextView pl_time2;
		TextView pl_content2;
		LinearLayout pl_pre_layout;

	}

	public static abstract class MyClickListener implements View.OnClickListener {
		/**
		 * 基类的onClick方法 其他绑定特定参数的onClick方法
		 */
		public abstract void myOnClick(View v);

		/**
		 * Passes the view on unchanged, unlike the listeners in the other adapters, which unpack a
		 * position from the tag first.
		 */
		public void onClick(View v) {
			myOnClick(v);
		}
	}
}
