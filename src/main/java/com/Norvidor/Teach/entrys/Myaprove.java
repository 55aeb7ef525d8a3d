package com.Norvidor.Teach.entrys;

import java.io.Serializable;

/**
 * One application or approval row, filled by Gson from GetMySqsp / GetDMySqsp / GetJMySqsp /
 * GetTSpGuanLi. It is Serializable because WorkAproveActivity hands it to VariousApplyActivity in
 * a Bundle ("myaproves").
 */
public class Myaprove implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String nid;
	private String status;
	private String imageurl;
	private String s_name;
	private String title;
	private String intro;
	private String lasttime;
	private String classname;
	private String kstime;
	private String jstime;
	private String tsnum;

	public String getId() {
		return id;
	}

	public String getNid() {
		return nid;
	}

	public String getStatus() {
		return status;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getS_name() {
		return s_name;
	}

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public String getLasttime() {
		return lasttime;
	}

	public String getClassname() {
		return classname;
	}

	public String getKstime() {
		return kstime;
	}

	public String getJstime() {
		return jstime;
	}

	public String getTsnum() {
		return tsnum;
	}
}
