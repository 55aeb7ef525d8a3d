package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Row of table Chat, one message of a one-to-one chat (ChatActivity keeps its history here;
 * MySettings' "clear chat records" deletes the table). sendOrRecieve: 0 sent, 1 received; type:
 * 0 text, 1 image, 2 voice. content: the text / the image's local path or URL (DownLoadFileUtil
 * replaces the URL with the local file path) / for a voice "seconds,local path or URL".
 */
@Table(name = "Chat")
public class Chat {
	/**
	 * An int key, so it is 0 until the row is saved and then filled by the database.
	 */
	@Id
	private int id;
	@Column(column = "uid")
	private String uid;
	@Column(column = "rid")
	private String rid;
	@Column(column = "sendOrRecieve")
	private int sendOrRecieve;
	@Column(column = "type")
	private int type;
	@Column(column = "content")
	private String content;
	@Column(column = "time")
	private String time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public int getSendOrRecieve() {
		return sendOrRecieve;
	}

	public void setSendOrRecieve(int sendOrRecieve) {
		this.sendOrRecieve = sendOrRecieve;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
