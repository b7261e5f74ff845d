/*
 * Announcement fields read by AnnouncementListAdapter, where the title and create_time become a
 * row's two lines.
 */
package com.draroren.shuttle.core.entity;

public class AnnouncementEntity {
	private String notice_id;	//公告id
	private String title;		//标题
	private String create_time;	//发布时间

	public String getNotice_id() {
		return notice_id;
	}

	public String getTitle() {
		return title;
	}

	public String getCreate_time() {
		return create_time;
	}
}
