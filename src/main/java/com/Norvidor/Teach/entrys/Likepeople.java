/*
 * Represents one row of the "likepeople" table and can also be sent through a Parcel, which is how
 * Diary carries its zan list. The Parcel constructor reads id, diaryid, uid, uname and curruid in
 * the same order writeToParcel writes them, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.Norvidor.Teach.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "likepeople")
public class Likepeople implements Parcelable{
	/**
	 * uid and uname have package access, unlike the private fields below, so classes in this
	 * package can read them without the getters.
	 */
	@Column(column = "uid")
	String uid;
	@Column(column = "uname")
	String uname;
	
	/**
	 * int primary key stored in column "id". An instance made with the four-argument constructor
	 * keeps id at 0 until setId is called.
	 */
	@Id(column = "id")
	private int id;
	@Column(column = "diaryid")
	private String diaryid;
	@Column(column = "curruid")
	private String curruid;
	
	public Likepeople(){}
	public Likepeople(Parcel in){
		id=in.readInt();
		diaryid=in.readString();
		uid=in.readString();
		uname=in.readString();
		curruid=in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeInt(id);
		dest.writeString(diaryid);
		dest.writeString(uid);
		dest.writeString(uname);
		dest.writeString(curruid);
	}
	
	public Likepeople(String diaryid,String uid,String uname,String curruid) {
		super();
		
		this.diaryid = diaryid;
		this.uid = uid;
		this.uname = uname;
		this.curruid = curruid;
	}

	public String getCurruid() {
		return curruid;
	}
	public void setCurruid(String curruid) {
		this.curruid = curruid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDiaryid() {
		return diaryid;
	}
	public void setDiaryid(String diaryid) {
		this.diaryid = diaryid;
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
	public static final Parcelable.Creator<Likepeople> CREATOR=new Creator<Likepeople>() {
		
		@Override
		public Likepeople[] newArray(int size) {
			return new Likepeople[size];
		}
		
		@Override
		public Likepeople createFromParcel(Parcel source) {
			
			return new Likepeople(source);
		}
	};
}
