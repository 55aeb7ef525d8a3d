package com.Norvidor.Teach.entrys;

import java.util.List;

/**
 * One class with its pupils' attendance of the day, filled by Gson from GetBabyKaoQinByDay0917
 * (keys classid, classname and baby, an array of ClassmateKaoqin). uid is set by TableActivity.
 * Kept in LeBaoBeiApp only, not in the database.
 */
public class MultipleClassEntryCheck {
	private String classid;
	private String classname;
	private String uid;
	private List<ClassmateKaoqin> baby;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public List<ClassmateKaoqin> getBaby() {
		return baby;
	}
}
