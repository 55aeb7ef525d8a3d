/*
 * Represents one diary entry both as a row of the xUtils "diary" table and as a Parcelable that
 * can be passed between Android components. Most fields are Strings mapped to columns, while zan,
 * isZan and pinglun have no @Column. writeToParcel and the Parcel constructor move the fields in
 * one fixed sequence, and CREATOR rebuilds an entry through that constructor, so the two methods
 * must change together. pinglun is not written to the parcel, so an entry rebuilt by CREATOR has
 * pinglun null.
 */
package com.Norvidor.Teach.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

@Table(name = "diary")
public class Diary implements Parcelable {
    /**
     * Nid and ID are separate fields: ID is the primary key and Nid is an ordinary column.
     */
    @Column(column = "Nid")
    private String Nid;
    @Id
    private String ID;
    @Column(column = "BabyID")
    private String BabyID;
    @Column(column = "Title")
    private String Title;
    @Column(column = "Flag")
    private String Flag;
    @Column(column = "Content")
    private String Content;
    @Column(column = "LastTime")
    private String LastTime;
    @Column(column = "n_Type")
    private String n_Type;
    @Column(column = "uname")
    private String uname;
    @Column(column = "imageurl")
    private String imageurl;
    private List<Likepeople> zan;
    private String isZan;
    private List<BBSComment> pinglun;
    @Column(column = "uid")
    private String uid;
    @Column(column = "classname")
    private String classname;

    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public Diary() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel has no field names, so
     * changing the order in one method and not the other puts each value into the wrong field.
     */
    public Diary(Parcel in) {
        Nid = in.readString();
        ID = in.readString();
        BabyID = in.readString();
        Title = in.readString();
        Flag = in.readString();
        Content = in.readString();
        LastTime = in.readString();
        n_Type = in.readString();
        uname = in.readString();
        imageurl = in.readString();
        // The Likepeople class loader is passed so the Parcel can find the Likepeople CREATOR for
        // each list element. A null list written by writeList comes back as null.
        zan = in.readArrayList(Likepeople.class.getClassLoader());
        isZan = in.readString();
        uid = in.readString();
        classname = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Nid);
        dest.writeString(ID);
        dest.writeString(BabyID);
        dest.writeString(Title);
        dest.writeString(Flag);
        dest.writeString(Content);
        dest.writeString(LastTime);
        dest.writeString(n_Type);
        dest.writeString(uname);
        dest.writeString(imageurl);
        // writeList writes each Likepeople as a Parcelable value along with its class name, which
        // the reading side resolves with the class loader it is given.
        dest.writeList(zan);
        dest.writeString(isZan);
        dest.writeString(uid);
        dest.writeString(classname);
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getTitle() {
        return Title;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        this.ID = iD;
    }

    public String getBabyID() {
        return BabyID;
    }

    public void setBabyID(String babyID) {
        BabyID = babyID;
    }

    public String getLastTime() {
        return LastTime;
    }

    public void setLastTime(String lastTime) {
        LastTime = lastTime;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    /**
     * getWdate and setWdate are a second name for LastTime; both read and write that one field.
     */
    public String getWdate() {
        return LastTime;
    }

    public void setWdate(String wdate) {
        this.LastTime = wdate;
    }

    public static final Parcelable.Creator<Diary> CREATOR = new Creator<Diary>() {

        @Override
        public Diary[] newArray(int size) {
            return new Diary[size];
        }

        @Override
        public Diary createFromParcel(Parcel source) {
            return new Diary(source);
        }
    };

    @Override
    public String toString() {
        // Returns Object's default class-name-and-hash text, not any field values.
        return super.toString();
    }

    public String getNid() {
        return Nid;
    }

    public void setNid(String nid) {
        Nid = nid;
    }

    public String getFlag() {
        return Flag;
    }

    public void setFlag(String flag) {
        Flag = flag;
    }

    public String getN_Type() {
        return n_Type;
    }

    public void setN_Type(String n_Type) {
        this.n_Type = n_Type;
    }

    public List<BBSComment> getPinglun() {
        return pinglun;
    }

    public void setPinglun(List<BBSComment> pinglun) {
        this.pinglun = pinglun;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<Likepeople> getZan() {
        return zan;
    }

    public void setZan(List<Likepeople> zan) {
        this.zan = zan;
    }

    public String getIsZan() {
        return isZan;
    }

    public void setIsZan(String isZan) {
        this.isZan = isZan;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }


}
