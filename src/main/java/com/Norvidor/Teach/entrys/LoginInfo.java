package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Row of table LoginInfo, the logged-in user. Gson fills it from the one object of the
 * CheckLoginTeacher0907 answer; the JSON keys are the field names (note "ComName"). userflag is
 * text: LoginActivity compares it with "1" and parses it as an int.
 */
@Table(name = "LoginInfo")
public class LoginInfo {
	/**
	 * uid is the key, because the callers look the row up with findById(LoginInfo.class, uid).
	 */
	@Id
	private String uid;
	@Column(column = "uname")
	private String uname;
	@Column(column = "classid")
	private String classid;
	@Column(column = "classname")
	private String classname;
	@Column(column = "comid")
	private String comid;
	@Column(column = "ComName")
	private String ComName;
	@Column(column = "imageurl")
	private String imageurl;
	@Column(column = "sex")
	private String sex;
	@Column(column = "popedom")
	private String popedom;
	@Column(column = "userflag")
	private String userflag;
	@Column(column = "password")
	private String password;

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public String getComid() {
		return comid;
	}

	public String getComName() {
		return ComName;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getSex() {
		return sex;
	}

	public String getPopedom() {
		return popedom;
	}

	public String getUserflag() {
		return userflag;
	}

	public String getPassword() {
		return password;
	}
}
