package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Row of table Plan, one teaching-content item. Gson fills it from GetJiaoXueByClassId1021;
 * content is Base64 text and lasttime must contain a space ("yyyy-MM-dd HH:mm:ss"). uid (the
 * logged-in user) is set by TeachPlanActivity and is the column the cache is queried and cleared
 * by.
 */
@Table(name = "Plan")
public class Plan {
	/**
	 * The server's id is the key, so saving an item that is already cached fails; the callers
	 * delete the user's rows before saving on a refresh.
	 */
	@Id
	private String id;
	@Column(column = "title")
	private String title;
	@Column(column = "content")
	private String content;
	@Column(column = "lasttime")
	private String lasttime;
	@Column(column = "teaname")
	private String teaname;
	@Column(column = "teaid")
	private String teaid;
	@Column(column = "imageurl")
	private String imageurl;
	@Column(column = "uid")
	private String uid;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLasttime() {
		return lasttime;
	}

	public String getTeaname() {
		return teaname;
	}

	public String getTeaid() {
		return teaid;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
