/*
 * Maps one row of the xUtils "photodetail" table and implements Serializable, so an instance can
 * be passed whole through java serialization. nid is the String primary key, and title, photoid,
 * photourl, lastman, lasttime and teaid are each bound by @Column to a column of the same name.
 * Getters and setters store values unchanged.
 */
package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "photodetail")
public class PhotoDetail implements Serializable {
    @Id
    private String nid;
    @Column(column = "title")
    private String title;
    /**
     * photoid is an ordinary column, separate from the primary key nid.
     */
    @Column(column = "photoid")
    private String photoid;
    @Column(column = "photourl")
    private String photourl;
    @Column(column = "lastman")
    private String lastman;
    /**
     * lasttime is kept as text in whatever format the setter receives.
     */
    @Column(column = "lasttime")
    private String lasttime;
    @Column(column = "teaid")
    private String teaid;

    public String getPhotoid() {
        return photoid;
    }

    public void setPhotoid(String photoid) {
        this.photoid = photoid;
    }

    public String getLastman() {
        return lastman;
    }

    public String getLasttime() {
        return lasttime;
    }

    public String getNid() {
        return nid;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getTeaid() {
        return teaid;
    }

    public String getTitle() {
        return title;
    }

    public void setLastman(String lastman) {
        this.lastman = lastman;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public void setTeaid(String teaid) {
        this.teaid = teaid;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
