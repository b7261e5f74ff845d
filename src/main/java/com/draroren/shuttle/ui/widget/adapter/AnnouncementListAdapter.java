/*
 * Shows each announcement through BaseListAdapter, with its title on the first line and its
 * publish time on the second.
 */
package com.draroren.shuttle.ui.widget.adapter;

import android.content.Context;

import com.draroren.shuttle.core.entity.AnnouncementEntity;

/**
 * 公告列表：标题与发布时间
 */
public class AnnouncementListAdapter extends BaseListAdapter<AnnouncementEntity> {

	public AnnouncementListAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getText(AnnouncementEntity item) {
		return item.getTitle();
	}

	@Override
	protected String getSecondText(AnnouncementEntity item) {
		// A null create_time gives the row the one-line layout.
		return item.getCreate_time();
	}
}
