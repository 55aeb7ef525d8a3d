package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Row of table ChatHistory, one line of the conversation list. type: 0 text, 1 image, 2 voice,
 * 3 notice, 4 card notice, 6 group. lastTime is "yyyy-MM-dd HH:mm:ss", which ChatFragment sorts
 * and parses.
 */
@Table(name = "ChatHistory")
public class ChatHistory {
	/**
	 * An int key, so it is 0 until the row is saved and then filled by the database. update and
	 * delete find the row by it.
	 */
	@Id
	private int id;
	@Column(column = "rid")
	private String rid;
	@Column(column = "rname")
	private String rname;
	@Column(column = "lastContent")
	private String lastContent;
	@Column(column = "lastTime")
	private String lastTime;
	@Column(column = "type")
	private int type;
	@Column(column = "imgurl")
	private String imgurl;
	@Column(column = "uid")
	private String uid;
	/**
	 * Group id. Nothing sets it, so it stays null; ChatFragment loads the one-to-one rows with
	 * where q_id is null.
	 */
	@Column(column = "q_id")
	private String q_id;

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
