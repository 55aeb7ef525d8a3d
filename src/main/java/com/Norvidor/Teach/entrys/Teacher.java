package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Row of table Teacher, one staff member. Gson fills uid, truename, title (the principal has
 * "园长"), fmobile and imageurl from GetTeacherByT; group, sid and curruid (the logged-in teacher)
 * are set by TableActivity before the rows are saved and queried.
 */
@Table(name = "Teacher")
public class Teacher {
	/**
	 * An int key, so it is 0 until the row is saved and then filled by the database. The same
	 * teacher may be stored once per logged-in user (curruid), so uid cannot be the key.
	 */
	@Id
	private int id;
	@Column(column = "uid")
	private String uid;
	@Column(column = "truename")
	private String truename;
	@Column(column = "title")
	private String title;
	@Column(column = "fmobile")
	private String fmobile;
	@Column(column = "imageurl")
	private String imageurl;
	/**
	 * The column is not called "group" because GROUP is an SQL keyword.
	 */
	@Column(column = "groupno")
	private int group;
	@Column(column = "sid")
	private String sid;
	@Column(column = "curruid")
	private String curruid;

	public String getUid() {
		return uid;
	}

	public String getTruename() {
		return truename;
	}

	public String getTitle() {
		return title;
	}

	public String getFmobile() {
		return fmobile;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setCurruid(String curruid) {
		this.curruid = curruid;
	}
}
