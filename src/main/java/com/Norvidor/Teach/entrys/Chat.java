package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Row of table Chat, one chat message. For an image message content holds the image id until
 * DownLoadFileUtil replaces it with the local file path.
 */
@Table(name = "Chat")
public class Chat {
	/**
	 * An int key, so it is 0 until the row is saved and then filled by the database.
	 */
	@Id
	private int id;
	@Column(column = "content")
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
