/*
 * Wraps a single list of Diary entries, exposed as Teacher.
 */
package com.Norvidor.Teach.entrys;

import java.util.List;

public class DynamicEntry {

	private List<Diary> Teacher;

	public List<Diary> getTeacher() {
		return Teacher;
	}

	public void setTeacher(List<Diary> d) {
		this.Teacher = d;
	}
	
	
}
