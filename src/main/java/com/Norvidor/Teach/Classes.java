package com.Norvidor.Teach;

/**
 * One class of the teacher, filled by Gson from GetClassByTeacher (AttributeActivity2). uid is
 * set by the app after parsing and is not part of the answer.
 */
public class Classes {
	private String classid;
	private String classname;
	private String uid;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
