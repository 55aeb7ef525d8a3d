/*
 * Holds one repair report as a row of the xUtils table "baoxiu", with each column annotation
 * binding a String field to a column of the same name. Every field is kept as text, including the
 * two times and the progress value, so nothing here parses or checks formats. The getters and
 * setters only read and assign. Instances are filled by whatever code saves or loads them through
 * the xUtils database layer.
 */
package com.Norvidor.Teach;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table (name="baoxiu")
public class Baoxiu {
	   // @Id makes this field the table's primary key, so each saved report needs its own id.
	   @Id
	   private String id;
	   @Column(column = "uid")
	   private String uid;//老师ID
	   @Column(column = "title")
	   private String title;//标题
	   @Column(column = "xinghao")
	   private String xinghao;//型号
	   @Column(column = "bxintro")
	   private String bxintro;//描述
	   // imgurl is the report's picture path; imageurl below holds the teacher's avatar, so keep
	   // the two columns apart when filling a report.
	   @Column(column = "imgurl")
	   private String imgurl;//图片路径
	   @Column(column = "jindu")
	   private String jindu;//处理进度
	   @Column(column = "bxtime")
	   private String bxtime;//报修时间
	   @Column(column = "wgtime")
	   private String wgtime;//完工时间
	   @Column(column = "dizhi")
	   private String dizhi;//维修地址
	   // bxuid and bxuname name the person who filed the report, separate from uid, which is the
	   // teacher's id.
	   @Column(column = "bxuid")
	   private String bxuid;//报修人员ID

	   @Column(column = "bxuname")
	   private String bxuname;//报修人员名字
	   
	   @Column(column = "imageurl")
	   private String imageurl;//老师头像

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getXinghao() {
		return xinghao;
	}

	public void setXinghao(String xinghao) {
		this.xinghao = xinghao;
	}

	public String getBxintro() {
		return bxintro;
	}

	public void setBxintro(String bxintro) {
		this.bxintro = bxintro;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getJindu() {
		return jindu;
	}

	public void setJindu(String jindu) {
		this.jindu = jindu;
	}

	public String getBxtime() {
		return bxtime;
	}

	public void setBxtime(String bxtime) {
		this.bxtime = bxtime;
	}

	public String getWgtime() {
		return wgtime;
	}

	public void setWgtime(String wgtime) {
		this.wgtime = wgtime;
	}

	public String getDizhi() {
		return dizhi;
	}

	public void setDizhi(String dizhi) {
		this.dizhi = dizhi;
	}

	public String getBxuid() {
		return bxuid;
	}

	public void setBxuid(String bxuid) {
		this.bxuid = bxuid;
	}

	public String getBxuname() {
		return bxuname;
	}

	public void setBxuname(String bxuname) {
		this.bxuname = bxuname;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	   
	   
}
