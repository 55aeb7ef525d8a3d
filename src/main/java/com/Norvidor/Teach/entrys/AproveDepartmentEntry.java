package com.Norvidor.Teach.entrys;

import java.util.List;

/**
 * A department with its people, filled by Gson from GetDepartment. JSON keys: classid, classname
 * and name, an array of AproveName.
 */
public class AproveDepartmentEntry {
	private String classid;
	private String classname;
	private List<AproveName> name;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public List<AproveName> getName() {
		return name;
	}
}
