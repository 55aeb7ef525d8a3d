/*
 * Maps a row of the xUtils table "Bean", keyed by the String id, that pairs a uid with two counts
 * kept as text: zancount for likes and beancount for beans. The setters assign values without
 * parsing them.
 */
package com.Norvidor.Teach;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "Bean")
public class Bean {
	@Id
	private String id;

	@Column(column = "zancount")
	private String zancount;// 赞

	@Column(column = "beancount")
	private String beancount;// 豆

	@Column(column = "uid")
	private String uid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getZancount() {
		return zancount;
	}

	public void setZancount(String zancount) {
		this.zancount = zancount;
	}

	public String getBeancount() {
		return beancount;
	}

	public void setBeancount(String beancount) {
		this.beancount = beancount;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
