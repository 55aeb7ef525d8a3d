/*
 * Describes one row of the "childhappy" table for xUtils, with plain getters and setters. Each
 * field except the @Id id is bound through @Column to a column of the same name. It implements
 * Serializable, so an instance can travel whole through java serialization, for instance inside an
 * Intent extra or a Bundle. Every field is a String, and no setter checks the format or range of
 * what it stores, so callers must parse and validate the values themselves.
 */
package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "childhappy")
public class ChildHappy implements Serializable{
    /**
     * String primary key, and the only field with no explicit column name.
     */
    @Id
    private String id;
    @Column(column = "title")
    private String title;
    @Column(column = "comid")
    private String comid;
    /**
     * imgurl, slimgurl and imageurl are three separate columns, and no setter copies one into
     * another.
     */
    @Column(column = "imgurl")
    private String imgurl;
    @Column(column = "slimgurl")
    private String slimgurl;
    @Column(column = "type")
    private String type;
    @Column(column = "uid")
    private String uid;
    @Column(column = "uname")
    private String uname;
    @Column(column = "imageurl")
    private String imageurl;
    @Column(column = "zan")
    private String zan;
    @Column(column = "downcount")
    private String downcount;
    @Column(column = "lovebean")
    private String lovebean;
    @Column(column = "addtime")
    private String addtime;
    /**
     * zan_state is persisted as its own column, separate from zan, and setting one never updates
     * the other.
     */
    @Column(column = "zan_state")
    private String zan_state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZan_state() {
        return zan_state;
    }

    public void setZan_state(String zan_state) {
        this.zan_state = zan_state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComid() {
        return comid;
    }

    public void setComid(String comid) {
        this.comid = comid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getSlimgurl() {
        return slimgurl;
    }

    public void setSlimgurl(String slimgurl) {
        this.slimgurl = slimgurl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getZan() {
        return zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public String getDowncount() {
        return downcount;
    }

    public void setDowncount(String downcount) {
        this.downcount = downcount;
    }

    public String getLovebean() {
        return lovebean;
    }

    public void setLovebean(String lovebean) {
        this.lovebean = lovebean;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
