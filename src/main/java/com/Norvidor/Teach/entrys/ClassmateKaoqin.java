package com.Norvidor.Teach.entrys;

/**
 * A pupil's attendance mark of the day, filled by Gson from the baby array of
 * GetBabyKaoQinByDay0917. day is the time of the mark, or "" when there is none; NewCheckOutAdapter
 * calls getDay().isEmpty(), so the answer must always carry day. classId, classname and curruid
 * are set by TableActivity; checked is screen state only. Not stored in the database.
 */
public class ClassmateKaoqin {
	private String uid;
	private String babyname;
	private String imageurl;
	private String day;
	private String pm;
	private boolean checked;
	private String classId;
	private String classname;
	private String curruid;

	public String getUid() {
		return uid;
	}

	public String getBabyname() {
		return babyname;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setPm(String pm) {
		this.pm = pm;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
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
}
