package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Row of table Classmate, one pupil of a class. Gson fills uid, babyname, fmobile and imageurl
 * from the classbaby array of GetClassBabyByTeacher; classId, classname and curruid (the logged-in
 * teacher) are set by TableActivity before the rows are saved and queried.
 */
@Table(name = "Classmate")
public class Classmate {
	/**
	 * An int key, so it is 0 until the row is saved and then filled by the database. The same
	 * pupil may be stored once per teacher (curruid), so uid cannot be the key.
	 */
	@Id
	private int id;
	@Column(column = "uid")
	private String uid;
	@Column(column = "babyname")
	private String babyname;
	@Column(column = "fmobile")
	private String fmobile;
	@Column(column = "imageurl")
	private String imageurl;
	@Column(column = "classId")
	private String classId;
	@Column(column = "classname")
	private String classname;
	@Column(column = "curruid")
	private String curruid;
	/**
	 * Whether the pupil is ticked as a notice or homework recipient. Screen state only, false
	 * until set.
	 */
	private boolean isCheck;

	public String getUid() {
		return uid;
	}

	public String getBabyname() {
		return babyname;
	}

	public String getFmobile() {
		return fmobile;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setCurruid(String curruid) {
		this.curruid = curruid;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
