package com.Norvidor.Teach.entrys;

/**
 * One contact search hit, built by ContactsFragment from a Teacher or a Classmate. title is null
 * for a pupil.
 */
public class SearchEntry {
	private String id;
	private String imgurl;
	private String name;
	private String title;
	private String fmobile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFmobile() {
		return fmobile;
	}

	public void setFmobile(String fmobile) {
		this.fmobile = fmobile;
	}
}
