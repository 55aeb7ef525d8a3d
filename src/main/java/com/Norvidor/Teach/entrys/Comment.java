package com.Norvidor.Teach.entrys;

/**
 * One BBS reply, filled by Gson from GetBBSReplyByParentID. adduid is the author's uid;
 * BbsItemActivity lets only the author delete the reply (by id). adduname, content and addtime are
 * what BBSAdapter shows.
 */
public class Comment {
	private String id;
	private String adduid;
	private String adduname;
	private String content;
	private String addtime;

	public String getId() {
		return id;
	}

	public String getAdduid() {
		return adduid;
	}

	public String getAdduname() {
		return adduname;
	}

	public String getContent() {
		return content;
	}

	public String getAddtime() {
		return addtime;
	}
}
