package com.Norvidor.Teach;

/**
 * One leave of a pupil, filled by Gson from GetBabyLeaveByTeacher. LeaveFragment cuts the date
 * out of starttime up to the first space, so starttime must look like "yyyy-MM-dd HH:mm:ss".
 */
public class Qingjia {
	private String bname;
	private String starttime;
	private String content;

	public String getBname() {
		return bname;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getContent() {
		return content;
	}
}
