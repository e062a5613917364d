/*
 * Lists category names and marks the one whose id matches either a fixed id or, with the
 * three-argument constructor, MyApplication's current cid.
 */
package com.eltalin.adapter;

import android.content.Context;
import android.widget.GridView;

import cc.acg5.index.R;
import com.eltalin.bean.VodBean;
import com.eltalin.utils.MyApplication;

import java.util.List;

/**
 * 栏目适配器，id 相同的栏目标出
 */
public class ClsAdapter extends MarkedNameAdapter<VodBean> {

	private int id;
	private boolean followCID;

	public ClsAdapter(List<VodBean> data, Context context, GridView gridView, int id) {
		super(data, context, R.layout.top_lists_item, R.id.class_name);
		this.id = id;
	}

	/**
	 * 标出 MyApplication 当前的栏目（getCID），在绑定时读取
	 */
	public ClsAdapter(List<VodBean> data, Context context, GridView gridView) {
		this(data, context, gridView, 0);
		followCID = true;
	}

	@Override
	String name(int position) {
		return mList.get(position).name;
	}

	@Override
	boolean isMarked(int position) {
		// With followCID, getCID() is read on every bind, so a notifyDataSetChanged after setCID
		// moves the mark.
		return mList.get(position).id == (followCID ? MyApplication.getCID() : id);
	}
}
