package com.Norvidor.Teach.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

/**
 * Row of table MultipleClassEntry, one class with its pupils. Gson fills classid, classname and
 * classbaby from GetClassBabyByTeacher; uid (the logged-in teacher) is set by TableActivity.
 */
@Table(name = "MultipleClassEntry")
public class MultipleClassEntry {
	/**
	 * An int key, so it is 0 until the row is saved and then filled by the database.
	 */
	@Id
	private int id;
	@Column(column = "classid")
	private String classid;
	@Column(column = "classname")
	private String classname;
	@Column(column = "uid")
	private String uid;
	/**
	 * Not a column: the pupils are stored in table Classmate and put back with setClassbaby.
	 */
	private List<Classmate> classbaby;
	/**
	 * Whether the whole class is ticked as notice recipients. Screen state only, false until set.
	 */
	private boolean isCheck;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public List<Classmate> getClassbaby() {
		return classbaby;
	}

	public void setClassbaby(List<Classmate> classbaby) {
		this.classbaby = classbaby;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
