/*
 * Plain holder for one comment's id, content, author fields and time, with no xUtils annotations,
 * so it is not tied to a table through them. It carries a subset of BBSComment's fields. Unlike
 * BBSComment, its setCommenttime stores the time string unchanged, including any text after a
 * space.
 */
package com.Norvidor.Teach.entrys;

public class ChildHappyPL {

    private String id;
    private String content;
    private String commentuid;
    private String commentuname;
    private String commentutype;
    private String commenttime;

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

    public void setCommenttime(String commenttime) {
        this.commenttime = commenttime;
    }
}
