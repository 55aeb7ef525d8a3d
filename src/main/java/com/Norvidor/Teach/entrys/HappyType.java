package com.Norvidor.Teach.entrys;

/**
 * One post category, filled by Gson from GetTeacherLeType (key name). isBoolean marks the
 * category as selected on screen; it is a Boolean object that stays null until set, and the
 * callers check it for null.
 */
public class HappyType {
	private String name;
	private Boolean isBoolean;

	public String getName() {
		return name;
	}

	public Boolean getIsBoolean() {
		return isBoolean;
	}

	public void setIsBoolean(Boolean isBoolean) {
		this.isBoolean = isBoolean;
	}
}
