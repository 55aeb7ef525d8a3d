package com.Norvidor.Teach.entrys;

/**
 * One homework course, filled by Gson from GetStudentWorkType.
 */
public class StudentType {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
