/*
 * Base adapter for grids of names that draws the marked item orange and the rest dark grey.
 * Subclasses give each position's name and may override which position is marked; by default it is
 * any name equal to markName.
 */
package com.eltalin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 名称格子适配器：每项一个名称，选中的一项以 #ff6600 标出
 */
public abstract class MarkedNameAdapter<T> extends BaseAdapter {

	protected List<T> mList;
	private LayoutInflater mInflater;
	private int layout;
	private int textId;
	/**
	 * Set by subclass constructors; left null, the default isMarked marks nothing.
	 */
	String markName;

	MarkedNameAdapter(List<T> data, Context context, int layout, int textId) {
		mList = data;
		mInflater = LayoutInflater.from(context);
		this.layout = layout;
		this.textId = textId;
	}

	abstract String name(int position);

	/**
	 * 默认：名称与 markName 相同的一项
	 */
	boolean isMarked(int position) {
		return name(position).equals(markName);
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
		if (convertView == null) {
			convertView = mInflater.inflate(layout, null);
		}
		TextView text = (TextView) convertView.findViewById(textId);
		text.setText(name(position));
		// Both colours are set on every bind so a recycled view never keeps an earlier mark.
		text.setTextColor(isMarked(position) ? Color.parseColor("#ff6600") : Color.parseColor("#333333"));
		return convertView;
	}
}
