package com.Norvidor.Teach.entrys;

/**
 * One person who liked an item, filled by Gson from GetBabyZan1. The callers also build one for
 * the current user when they like an item.
 */
public class Zan {
	private String uid;
	private String uname;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
}
