/*
 * Lists filter options such as type, region, language or year, and marks every option whose name
 * equals the name passed in.
 */
package com.eltalin.adapter;

import android.content.Context;
import android.widget.GridView;

import cc.acg5.index.R;
import com.eltalin.bean.TypeName;

import java.util.List;

/**
 * 筛选（类型、地区、语言、年份）适配器，名称相同的一项标出
 */
public class VodTypeAdapter extends MarkedNameAdapter<TypeName> {

	public VodTypeAdapter(List<TypeName> data, Context context, GridView gridView, String name) {
		super(data, context, R.layout.type_list, R.id.type_name);
		markName = name;
	}

	@Override
	String name(int position) {
		return mList.get(position).name;
	}
}
