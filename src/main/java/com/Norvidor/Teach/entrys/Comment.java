package com.Norvidor.Teach.entrys;

/**
 * One BBS reply, filled by Gson from GetBBSReplyByParentID. adduid is the author's uid;
 * BbsItemActivity lets only the author delete the reply (by id).
 */
public class Comment {
	private String id;
	private String adduid;

	public String getId() {
		return id;
	}

	public String getAdduid() {
		return adduid;
	}
}
