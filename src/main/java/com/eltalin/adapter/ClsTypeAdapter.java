/*
 * Lists sub-category names and marks every item whose name equals the name passed in; a null name
 * marks none.
 */
package com.eltalin.adapter;

import android.content.Context;
import android.widget.GridView;

import cc.acg5.index.R;
import com.eltalin.bean.VodBean;

import java.util.List;

/**
 * 子分类适配器，名称相同的一项标出
 */
public class ClsTypeAdapter extends MarkedNameAdapter<VodBean> {

	public ClsTypeAdapter(List<VodBean> data, Context context, GridView gridView, String name) {
		super(data, context, R.layout.type_list, R.id.type_name);
		markName = name;
	}

	@Override
	String name(int position) {
		return mList.get(position).name;
	}
}
