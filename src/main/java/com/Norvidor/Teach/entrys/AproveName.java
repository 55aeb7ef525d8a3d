package com.Norvidor.Teach.entrys;

/**
 * A person in a department (AproveDepartmentEntry.name). Gson fills uid and truename; classid and
 * classname are copied in from the department by VariousApplyActivity.
 */
public class AproveName {
	private String uid;
	private String truename;
	private String classid;
	private String classname;

	public String getUid() {
		return uid;
	}

	public String getTruename() {
		return truename;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}
}
