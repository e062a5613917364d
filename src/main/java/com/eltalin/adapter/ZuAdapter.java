/*
 * Lists play source names and marks by position, so only the source at index is marked even if
 * another has the same name; an index outside the list marks none.
 */
package com.eltalin.adapter;

import android.content.Context;
import android.widget.GridView;

import cc.acg5.index.R;
import com.eltalin.bean.ZuBean;

import java.util.List;

/**
 * 播放源适配器，第 index 个标出
 */
public class ZuAdapter extends MarkedNameAdapter<ZuBean> {

	private int index;

	public ZuAdapter(List<ZuBean> data, Context context, GridView gridView, int index) {
		super(data, context, R.layout.show_zu, R.id.zuSrc);
		this.index = index;
	}

	@Override
	String name(int position) {
		return mList.get(position).name;
	}

	@Override
	boolean isMarked(int position) {
		return position == index;
	}
}
