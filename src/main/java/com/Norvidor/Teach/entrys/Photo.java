package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Row of table Photo, one class album. Gson fills it from GetPhotoAlbumByClass1124; sumcount is
 * text because it goes into the extra "photosize", read with getStringExtra. uid (the logged-in
 * user) is set by ClassPhotos and is the column the cache is queried and cleared by.
 */
@Table(name = "Photo")
public class Photo {
	/**
	 * The server's album id is the key.
	 */
	@Id
	private String id;
	@Column(column = "title")
	private String title;
	@Column(column = "addman")
	private String addman;
	@Column(column = "sumcount")
	private String sumcount;
	@Column(column = "classname")
	private String classname;
	@Column(column = "photourl")
	private String photourl;
	@Column(column = "uid")
	private String uid;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAddman() {
		return addman;
	}

	public String getSumcount() {
		return sumcount;
	}

	public String getClassname() {
		return classname;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
