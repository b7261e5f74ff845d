/*
 * Base adapter that shows each item as one or two lines of text using the platform's simple list
 * layouts, with subclasses supplying getText and getSecondText. The list is held by reference and
 * replaced through setList or clear, and both of these notify the view.
 */
package com.draroren.shuttle.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：行用系统的一行或两行文字布局，条目id即位置
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private Context context;
	protected List<T> list = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<T> list) {
		// The passed list is kept, not copied, so later changes to it show up only after another
		// notifyDataSetChanged. It must not be null, because getCount calls size().
		this.list = list;
		notifyDataSetChanged();
	}

	public void clear() {
		list = new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout is chosen at inflation from whether this item's second text is null; a reused
		// convertView keeps the layout it was first inflated with.
		String second = getSecondText(list.get(position));
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(second == null ? android.R.layout.simple_list_item_1
					: android.R.layout.simple_list_item_2, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getText(list.get(position)));
		if (second != null) {
			((TextView) convertView.findViewById(android.R.id.text2)).setText(second);
		}
		return convertView;
	}

	/** 第一行文字 */
	protected abstract String getText(T item);

	/** 第二行文字，null 时只有一行 */
	protected abstract String getSecondText(T item);
}
