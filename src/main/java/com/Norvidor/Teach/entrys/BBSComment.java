/*
 * Holds one comment as a row of the xUtils-mapped "comment" table, with getters and setters over
 * its fields. The only setter that changes its input is setCommenttime, which stores just the text
 * before the first space.
 */
package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "comment")
public class BBSComment {

    @Id
    private String id;
    @Column(column = "dynamiID")
    private String dynamiID;
    @Column(column = "content")
    private String content;
    @Column(column = "commentuid")
    private String commentuid;
    @Column(column = "commentuname")
    private String commentuname;
    @Column(column = "commentutype")
    private String commentutype;
    @Column(column = "commenttime")
    private String commenttime;
    private String commentid;
    @Column(column = "uid")
    private String uid;//动态发布者的ID

    public String getDynamiID() {
        return dynamiID;
    }

    public void setDynamiID(String dynamiID) {
        this.dynamiID = dynamiID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentuid() {
        return commentuid;
    }

    public void setCommentuid(String commentuid) {
        this.commentuid = commentuid;
    }

    public String getCommentuname() {
        return commentuname;
    }

    public void setCommentuname(String commentuname) {
        this.commentuname = commentuname;
    }

    public String getCommentutype() {
        return commentutype;
    }

    public void setCommentutype(String commentutype) {
        this.commentutype = commentutype;
    }

    public String getCommenttime() {
        return commenttime;
    }

    // Keeps only the date part of "yyyy-MM-dd HH:mm:ss"
    public void setCommenttime(String commenttime) {
        // commenttime must not be null, because indexOf on null throws NullPointerException before
        // anything is stored.
        int space = commenttime.indexOf(" ");
        // A value with no space is kept whole; otherwise only the text up to the first space
        // stays, so "A B C" is stored as "A".
        this.commenttime = space < 0 ? commenttime : commenttime.substring(0, space);
    }

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
