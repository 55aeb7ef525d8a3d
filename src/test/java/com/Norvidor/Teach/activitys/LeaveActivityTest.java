/*
 * Checks that the leave screen keeps the chosen class when the user moves to another month. The
 * test saves three leaves in the backend first: one for class 2 this month, one for class 2 in
 * another month, and one for class 1 in that other month. It then signs in and opens the screen.
 * It switches to the second class tab and changes the month. After each step it settles pending
 * backend work and reads the class title and the rows the list shows.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LeaveActivityTest {

	/**
	 * Inserts a leave row and returns its content text, so the caller can later search the list
	 * for that text. Both starttime and addtime are set to the 15th of the given month of the
	 * current year at 08:00, which keeps the leave well inside that month.
	 */
	private static String leaveOn(int month, String bid, String classid, String content) {
		// The month is 1-based and zero-padded, so month 3 gives "<year>-03-15 08:00:00".
		String start = String.format("%d-%02d-15 08:00:00", Calendar.getInstance().get(Calendar.YEAR), month);
		TestBackend.backend().add("leaves", "id", Backend.row("bid", bid, "classid", classid, "comid", "1",
				"starttime", start, "addtime", start, "content", content));
		return content;
	}

	/** The leaves the month's fragment lists (its list, without the footer). */
	private static String shown(LeaveActivity leave) {
		ListView list = (ListView) leave.findViewById(R.id.qingJialistview);
		StringBuilder s = new StringBuilder();
		// The loop stops one short of the adapter count, so the last adapter row is never read.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			// Each row is built fresh with getView and a null convertView, and its content texts
			// are joined with ';'.
			s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_content)).getText()).append(';');
		}
		return s.toString();
	}

	@Test
	public void keepsTheChosenClassWhenTheMonthChanges() throws Exception {
		// Calendar.MONTH is 0-based, so 1 is added to match the 1-based month that leaveOn
		// formats.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// The other month stays inside the same year: January picks 2, and any later month picks
		// the month before it, so month 5 gives 4.
		int other = month > 1 ? month - 1 : month + 1;
		String now2 = leaveOn(month, "27", "2", "中一班本月请假");
		String other2 = leaveOn(other, "26", "2", "中一班另一月请假");
		String other1 = leaveOn(other, "24", "1", "小一班另一月请假");
		// Signing in must come before the activity is built, because the screen loads the
		// signed-in user's classes when it is set up.
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "wangli", "123456");
		LeaveActivity leave = Robolectric.buildActivity(LeaveActivity.class).setup().get();
		TestBackend.settle();
		// The class tabs are the children of the horizontal scroll view's first child.
		ViewGroup classes = (ViewGroup) ((ViewGroup) leave.findViewById(R.id.horezontal_scroll)).getChildAt(0);
		assertEquals(2, classes.getChildCount());
		// With no tab clicked yet, the title shows the first class.
		assertEquals("小一班请假表", ((TextView) leave.findViewById(R.id.class_name)).getText().toString());

		classes.getChildAt(1).performClick();
		TestBackend.settle();
		assertEquals("中一班请假表", ((TextView) leave.findViewById(R.id.class_name)).getText().toString());
		// Only this month's leave of class 2 is listed. Its leave from the other month is not.
		assertTrue(shown(leave).contains(now2) && !shown(leave).contains(other2));

		// The button is chosen from the same test that picked `other`. When other is month − 1,
		// the assertion below expects monthForward to reach it; for January, monthBack must reach
		// February.
		leave.findViewById(month > 1 ? R.id.monthForward : R.id.monthBack).performClick();
		TestBackend.settle();
		assertEquals("中一班请假表", ((TextView) leave.findViewById(R.id.class_name)).getText().toString());
		// After the month changes, the list still belongs to class 2: its leave from the other
		// month is shown, and class 1's leave from that month is not.
		assertTrue(shown(leave).contains(other2) && !shown(leave).contains(other1));
	}
}
