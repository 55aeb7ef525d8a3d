package com.Norvidor.Teach.entrys;

/**
 * One reply to a comment, filled by Gson from GetHuitieByid1. commentid is the id of the comment
 * replied to; BabyIndexItem copies the fields into a BBSComment.
 */
public class ReplyComment {
	private String id;
	private String commentid;
	private String commentuid;
	private String commentuname;
	private String content;

	public String getId() {
		return id;
	}

	public String getCommentid() {
		return commentid;
	}

	public String getCommentuid() {
		return commentuid;
	}

	public String getCommentuname() {
		return commentuname;
	}

	public String getContent() {
		return content;
	}
}
