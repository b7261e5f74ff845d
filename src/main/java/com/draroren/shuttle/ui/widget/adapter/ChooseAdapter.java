/*
 * Feeds TypeEntity rows to BaseListAdapter, showing each entity's name as the main text and
 * leaving the second text empty by returning null.
 */
package com.draroren.shuttle.ui.widget.adapter;

import android.content.Context;

import com.draroren.shuttle.core.entity.TypeEntity;

/**
 * 选择列表（公司、部门、车牌）
 */
public class ChooseAdapter extends BaseListAdapter<TypeEntity> {

	public ChooseAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getText(TypeEntity item) {
		return item.getName();
	}

	@Override
	protected String getSecondText(TypeEntity item) {
		return null;
	}
}
