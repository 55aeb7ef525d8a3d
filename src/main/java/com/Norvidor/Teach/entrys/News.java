package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Row of table News, one class news item. Gson fills it from GetClassNews1109; centent (sic) is
 * Base64 text and lasttime is "yyyy-MM-dd HH:mm:ss". uid (the logged-in user) is set by
 * ClassNewsActivity and is the column the cache is queried and cleared by.
 */
@Table(name = "News")
public class News {
	/**
	 * The server's news id is the key, so saving a news item that is already cached fails; the
	 * callers delete the user's rows before saving on a refresh.
	 */
	@Id
	private String id;
	@Column(column = "title")
	private String title;
	@Column(column = "centent")
	private String centent;
	@Column(column = "lasttime")
	private String lasttime;
	@Column(column = "teaname")
	private String teaname;
	@Column(column = "teaid")
	private String teaid;
	@Column(column = "uid")
	private String uid;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCentent() {
		return centent;
	}

	public String getLasttime() {
		return lasttime;
	}

	public String getTeaname() {
		return teaname;
	}

	public String getTeaid() {
		return teaid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
