/*
 * Plain holder for three String values, AddTime, Nid and Title, with getters and setters and no
 * table-mapping annotations, unlike most classes in this package.
 */
package com.Norvidor.Teach.entrys;

public class Food {
    private String AddTime;
    private String Nid;
    private String Title;

    public String getAddTime() {
        return AddTime;
    }

    public String getNid() {
        return Nid;
    }

    public String getTitle() {
        return Title;
    }

    public void setAddTime(String AddTime) {
        this.AddTime = AddTime;
    }

    public void setNid(String Nid) {
        this.Nid = Nid;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }
}
