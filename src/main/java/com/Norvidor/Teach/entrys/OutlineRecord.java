package com.Norvidor.Teach.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Row of table OutlineRecord, one received chat message that has not been read yet. It is
 * Parcelable because BackgroundServices passes lists of them in a Bundle and in a broadcast
 * ("chats"). type: 0 text, 1 image, 2 record. time is text in "yyyy-MM-dd HH:mm:ss", which
 * ChatFragment copies into ChatHistory.lastTime and sorts on.
 */
@Table(name = "OutlineRecord")
public class OutlineRecord implements Parcelable {
	/**
	 * A String key, so the caller sets it (the callers use the current time in milliseconds).
	 */
	@Id
	private String _id;
	@Column(column = "flag")
	private int flag;
	@Column(column = "content")
	private String content;
	@Column(column = "imgurl")
	private String imgurl;
	/**
	 * Group id; null for a one-to-one message.
	 */
	@Column(column = "q_id")
	private String q_id;
	@Column(column = "type")
	private int type;
	@Column(column = "sendOrRecieve")
	private int sendOrRecieve;
	@Column(column = "sId")
	private String sId;
	/**
	 * The other side of the conversation (for a received message, its sender).
	 */
	@Column(column = "rId")
	private String rId;
	@Column(column = "rName")
	private String rName;
	/**
	 * The logged-in user the record belongs to.
	 */
	@Column(column = "uid")
	private String uid;
	@Column(column = "time")
	private String time;

	public OutlineRecord() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	public OutlineRecord(Parcel in) {
		_id = in.readString();
		flag = in.readInt();
		content = in.readString();
		imgurl = in.readString();
		q_id = in.readString();
		type = in.readInt();
		sendOrRecieve = in.readInt();
		sId = in.readString();
		rId = in.readString();
		rName = in.readString();
		uid = in.readString();
		time = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeInt(flag);
		dest.writeString(content);
		dest.writeString(imgurl);
		dest.writeString(q_id);
		dest.writeInt(type);
		dest.writeInt(sendOrRecieve);
		dest.writeString(sId);
		dest.writeString(rId);
		dest.writeString(rName);
		dest.writeString(uid);
		dest.writeString(time);
	}

	public static final Parcelable.Creator<OutlineRecord> CREATOR = new Creator<OutlineRecord>() {

		@Override
		public OutlineRecord[] newArray(int size) {
			return new OutlineRecord[size];
		}

		@Override
		public OutlineRecord createFromParcel(Parcel source) {
			return new OutlineRecord(source);
		}
	};

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSendOrRecieve(int sendOrRecieve) {
		this.sendOrRecieve = sendOrRecieve;
	}

	public void setSId(String sId) {
		this.sId = sId;
	}

	public String getRId() {
		return rId;
	}

	public void setRId(String rId) {
		this.rId = rId;
	}

	public String getRName() {
		return rName;
	}

	public void setRName(String rName) {
		this.rName = rName;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Stores the text as given; the push payloads carry "yyyy-MM-dd HH:mm:ss".
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Stores milliseconds since the epoch as "yyyy-MM-dd HH:mm:ss" text in the device time zone,
	 * the same form setTime(String) receives, so rows from both setters sort and parse alike.
	 */
	public void setTime(long time) {
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
