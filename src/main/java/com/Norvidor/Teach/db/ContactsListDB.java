/*
 * Finds a contact's avatar URL in the Teacher and Classmate tables, using the one DbUtils kept on
 * LeBaoBeiApp so that callers share the same database object.
 */
package com.Norvidor.Teach.db;

import android.content.Context;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.entrys.Classmate;
import com.Norvidor.Teach.entrys.Teacher;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * 通讯录（数据库 lbb 中保存的教师表 Teacher 和学生表 Classmate）查询
 */
public class ContactsListDB {

	private DbUtils db;

	public ContactsListDB(Context context) {
		LeBaoBeiApp app = (LeBaoBeiApp) context.getApplicationContext();
		// The app's DbUtils is created on first use, so the constructor never keeps a null db.
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
	}

	/**
	 * 用户uid保存的通讯录里联系人rid的头像地址，先找教师再找学生，找不到返回null
	 */
	public String getImgurlByRid(String uid, String rid) {
		try {
			// Both tables are created first so that the queries below never meet a missing table.
			db.createTableIfNotExist(Teacher.class);
			db.createTableIfNotExist(Classmate.class);
			// Rows are matched by curruid, the user who saved the contact. If the same rid is
			// stored as both a teacher and a pupil, the teacher's URL is returned.
			Teacher teacher = db.findFirst(Selector.from(Teacher.class)
					.where("curruid", "=", uid).and("uid", "=", rid));
			if (teacher != null) {
				return teacher.getImageurl();
			}
			Classmate classmate = db.findFirst(Selector.from(Classmate.class)
					.where("curruid", "=", uid).and("uid", "=", rid));
			if (classmate != null) {
				return classmate.getImageurl();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
}
