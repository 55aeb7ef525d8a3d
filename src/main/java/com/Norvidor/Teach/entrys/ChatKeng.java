/*
 * Maps one row of the "notice" table for xUtils, with only getters and setters. Each field except
 * the @Id id is bound by @Column to a column of the same name. Fields and columns match
 * ChatCardKeng one for one, and only the table name differs.
 */
package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "notice")
public class ChatKeng {
    @Column(column = "sendid")
    private String sendid;
    @Column(column = "sendname")
    private String sendname;
    @Column(column = "sendtime")
    private String sendtime;
    @Column(column = "scontent")
    private String scontent;
    @Column(column = "type")
    private String type;
    @Column(column = "addtime")
    private String addtime;
    @Column(column = "uid")
    private String uid;
    @Column(column = "imageurl")
    private String imageurl;
    /**
     * String primary key; xUtils identifies the row by this value rather than by any of the
     * columns above.
     */
    @Id
    private String id;
    /**
     * readFlag is an int rather than a String like every other field, so an object whose setter is
     * never called holds 0, not null.
     */
    @Column(column = "readFlag")
    private int readFlag;

    public String getAddtime() {
        return addtime;
    }

    public String getId() {
        return id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public String getScontent() {
        return scontent;
    }

    public String getSendid() {
        return sendid;
    }

    public String getSendname() {
        return sendname;
    }

    public String getSendtime() {
        return sendtime;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public void setScontent(String scontent) {
        this.scontent = scontent;
    }

    public void setSendid(String sendid) {
        this.sendid = sendid;
    }

    public void setSendname(String sendname) {
        this.sendname = sendname;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
