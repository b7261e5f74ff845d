/*
 * Supplies driver rows to BaseListAdapter, with the driver's name as the main text and the
 * telephone number as the second text of each row.
 */
package com.draroren.shuttle.ui.widget.adapter;

import android.content.Context;

import com.draroren.shuttle.core.entity.DriverEntity;

/**
 * 司机通讯录：姓名与电话
 */
public class DriverAdapter extends BaseListAdapter<DriverEntity> {

	public DriverAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getText(DriverEntity item) {
		return item.getName();
	}

	@Override
	protected String getSecondText(DriverEntity item) {
		return item.getTel();
	}
}
