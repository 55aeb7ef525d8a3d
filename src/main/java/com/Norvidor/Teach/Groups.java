package com.Norvidor.Teach;

/**
 * One class of the teacher, filled by Gson from GetClassByTeacher (LeaveActivity,
 * CreateAlbumActivity).
 */
public class Groups {
	private String classid;
	private String classname;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}
}
