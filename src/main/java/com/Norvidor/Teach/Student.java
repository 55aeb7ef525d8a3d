package com.Norvidor.Teach;

/**
 * A child picked for check-in or check-out, kept in LeBaoBeiApp.studentList until it is sent.
 * type is "am" or "pm". Not stored in the database. Two picks of the same child are equal, so unticking
 * removes the pick (NewCheckOutAdapter).
 */
public class Student {
	private String bid;
	private String bname;
	private String classid;
	private String classname;
	private String type;

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Student && String.valueOf(bid).equals(String.valueOf(((Student) o).bid));
	}

	@Override
	public int hashCode() {
		return String.valueOf(bid).hashCode();
	}
}
