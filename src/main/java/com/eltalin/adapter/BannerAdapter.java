/*
 * Pages a list of ImageViews in a ViewPager, looping when there are two or more; with 3 images,
 * page 7 shows image 7 % 3 = 1.
 */
package com.eltalin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图适配器：两张及以上页数无限，第 position 页显示第 position % size 张图；只有一张时一页
 */
public class BannerAdapter extends PagerAdapter {

	private List<ImageView> mList;

	public BannerAdapter(List<ImageView> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size() == 1 ? 1 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = mList.get(position % mList.size());
		// A View can have only one parent, so an image still attached elsewhere is detached before
		// being added here.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 同一张图可能马上用于另一页，由 instantiateItem 移动
	}
}
