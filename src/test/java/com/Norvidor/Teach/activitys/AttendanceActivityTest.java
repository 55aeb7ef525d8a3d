/*
 * Opens a child's attendance sheet with the extras it reads, then picks a year and a month and
 * queries. It checks the heading, the days present, the rate computed from a typed number of
 * expected days, and the leave rows.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {

	/**
	 * Reads the text of the TextView with this id found under parent.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheMonthsDaysPresentAndLeavesOfAChild() throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "lina", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceActivity.class);
		// The activity reads the extras id, name and url, and the name shows in its title.
		intent.putExtra("id", "21");
		intent.putExtra("name", "刘小米");
		intent.putExtra("url", "http://files.school.example/upload/child.png");
		AttendanceActivity sheet = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get();
		TestBackend.settle();
		assertEquals("刘小米的出勤表", text(sheet.getWindow().getDecorView(), R.id.toptitle));

		((Spinner) sheet.findViewById(R.id.yearspinner)).setSelection(0); // 2026年
		((Spinner) sheet.findViewById(R.id.monthspinner)).setSelection(10); // 11月
		// The query runs with the spinner selections made just above: index 0 for the year and
		// index 10, the eleventh month.
		sheet.findViewById(R.id.attendance_query).performClick();
		TestBackend.settle();

		// The heading is the name, then the month, then "出勤表".
		assertEquals("刘小米11月出勤表", text(sheet.getWindow().getDecorView(), R.id.attendance_whoandwhenatttext));
		assertEquals("3", text(sheet.getWindow().getDecorView(), R.id.tattendance));
		((EditText) sheet.findViewById(R.id.stattendance)).setText("4");
		// Setting the expected days to 4 is enough to change the rate, with no click: 3 of 4 gives
		// 75%.
		assertEquals("75%", text(sheet.getWindow().getDecorView(), R.id.arate));
		ListView leaves = (ListView) sheet.findViewById(R.id.askfor);
		// The month has two leave entries, and the one at index 1 is checked.
		assertEquals(2, leaves.getAdapter().getCount());
		View leave = leaves.getAdapter().getView(1, null, leaves);
		assertEquals("2026-11-05", text(leave, R.id.qingjiashijian));
		assertEquals("感冒发烧，请假一天", text(leave, R.id.askforreasontextview));
	}
}
