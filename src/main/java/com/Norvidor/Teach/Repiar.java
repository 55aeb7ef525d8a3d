/*
 * Maps one repair record to the xUtils DbUtils table repiar, with a String primary key and one
 * column per field, each column named like its field.
 */
package com.Norvidor.Teach;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 维修实体类
 * 
 */
@Table(name = "repiar")
public class Repiar {
	@Id
	private String id;// id
	@Column(column = "uid")
	private String uid;
	@Column(column = "title")
	private String title;// 报修标题
	@Column(column = "xinghao")
	private String xinghao;
	@Column(column = "bxintro")
	private String bxintro;// 报修内容
	/**
	 * imgurl and imageurl are separate columns, so reading one in place of the other returns the
	 * wrong image.
	 */
	@Column(column = "imgurl")
	private String imgurl;// 图片
	@Column(column = "jindu")
	private String jindu; // 进度
	@Column(column = "bxtime")
	private String bxtime;// 报修时间
	@Column(column = "wgtime")
	private String wgtime;// 完工时间
	@Column(column = "dizhi")
	private String dizhi;// 报修地址
	@Column(column = "bxuid")
	private String bxuid;// 报修人uid
	@Column(column = "bxuname")
	private String bxuname;// 维修人姓名
	@Column(column = "imageurl")
	private String imageurl;// 维修图片

	/**
	 * The accessors below are plain: each getter returns its field as stored, and each setter
	 * overwrites it without checking for null or format.
	 */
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
