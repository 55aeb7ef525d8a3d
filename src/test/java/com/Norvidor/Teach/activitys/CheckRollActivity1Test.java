/*
 * Tests the attendance roll screen for the signed-in teacher. open() builds the screen and settles
 * its list load. It can then replace the app's stored password with a given value; the second test
 * passes one under which the submit fails. Ticking a child's box puts it in the app's student
 * list, and the done button submits the list for the chosen half day. mark() then finds that
 * child's attendance row for today in the backend. The first test also follows a row click to
 * AttendanceActivity, and the leave button to LeaveActivity and back.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CheckRollActivity1Test {

	private static CheckRollActivity1 open(String synnumToken) throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		CheckRollActivity1 roll = Robolectric.buildActivity(CheckRollActivity1.class).setup().get();
		TestBackend.settle();
		if (synnumToken != null) {
			// Set only after the load has settled, so the list loads normally and only later
			// requests use this value.
			app.setPassword(synnumToken);
		}
		return roll;
	}

	/** A child row of the list, built by the list's own adapter. */
	private static View row(CheckRollActivity1 roll, int child) {
		ExpandableListView list = (ExpandableListView) roll.findViewById(R.id.checkroll_list);
		// Group 0 is the single class. The adapter builds a fresh child view, so it reflects the
		// current data without a layout pass.
		return list.getExpandableListAdapter().getChildView(0, child, false, null, list);
	}

	private static String time(View row) {
		return ((TextView) row.findViewById(R.id.checkroll_time)).getText().toString();
	}

	private static String toast() {
		View v = ShadowToast.getLatestToast().getView();
		// A toast without a view gives its plain text; otherwise the message is read from
		// ToastUtil's layout.
		return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(R.id.tv_message)).getText().toString();
	}

	/** Today's mark of a child for a half day, as the stand-in stored it. */
	private static Map<String, Object> mark(String bid, String type) {
		// Only a row with today's date and the given type counts. If several match, the last one
		// is kept; if none match, the result is null.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Map<String, Object> mark = null;
		for (Map<String, Object> a : TestBackend.backend().select("attendance", "bid", bid)) {
			if (a.get("date").equals(today) && a.get("type").equals(type)) {
				mark = a;
			}
		}
		return mark;
	}

	@Test
	public void marksPickUpSendsThePicksAndLeadsToTheSheetAndTheLeaveTable() throws Exception {
		CheckRollActivity1 roll = open(null);
		ExpandableListView list = (ExpandableListView) roll.findViewById(R.id.checkroll_list);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));

		// The afternoon view labels times as leave times and shows children who have not left.
		roll.findViewById(R.id.checkroll_pm).performClick();
		assertEquals("离园时间  未离园", time(row(roll, 0)));
		row(roll, 0).findViewById(R.id.checkroll_qiandao).performClick();
		CheckBox second = (CheckBox) row(roll, 1).findViewById(R.id.checkroll_qiandao);
		second.performClick();
		// Two clicks tick and untick the second child, so only the first remains in the student
		// list.
		second.performClick();
		assertEquals(1, ((LeBaoBeiApp) roll.getApplication()).getStudentList().size());

		roll.findViewById(R.id.done).performClick();
		TestBackend.settle();
		// Only child 21 was submitted, so only it has an afternoon mark, and its row now shows the
		// stored time.
		Map<String, Object> mark = mark("21", "pm");
		assertNull(mark("22", "pm"));
		assertEquals("离园时间:" + mark.get("time"), time(row(roll, 0)));
		assertEquals("离园时间  未离园", time(row(roll, 1)));

		roll.findViewById(R.id.checkroll_am).performClick();
		// performItemClick needs the flat position of child 0 in group 0. The click opens that
		// child's sheet with its id and name.
		list.performItemClick(row(roll, 0), list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Intent sheet = shadowOf(roll).getNextStartedActivity();
		assertEquals(AttendanceActivity.class.getName(), sheet.getComponent().getClassName());
		assertEquals("21", sheet.getStringExtra("id"));
		assertEquals("刘小米", sheet.getStringExtra("name"));

		roll.leave(null);
		Intent leave = shadowOf(roll).getNextStartedActivity();
		assertEquals(LeaveActivity.class.getName(), leave.getComponent().getClassName());
		// Opening the leave table finishes the roll screen, and the leave table's roll button
		// opens a new roll screen.
		assertTrue(roll.isFinishing());
		LeaveActivity table = Robolectric.buildActivity(LeaveActivity.class, leave).setup().get();
		TestBackend.settle();
		table.roll(null);
		assertEquals(CheckRollActivity1.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keepsThePicksWhenTheyAreNotSent() throws Exception {
		CheckRollActivity1 roll = open("expired");
		// With nothing ticked, the submit is refused before any request.
		roll.send(null);
		assertEquals("请先勾选孩子", ShadowToast.getTextOfLatestToast());

		row(roll, 2).findViewById(R.id.checkroll_qiandao).performClick();
		// Switching half days while a pick is pending is refused, so the morning pick stays.
		roll.findViewById(R.id.checkroll_pm).performClick();
		assertEquals("请先提交已勾选的孩子", ShadowToast.getTextOfLatestToast());

		roll.send(null);
		TestBackend.settle();
		// After the failed submit the pick is kept and the row still shows the arrival label, but
		// no morning mark was stored.
		assertEquals("提交失败！", toast());
		assertEquals(1, ((LeBaoBeiApp) roll.getApplication()).getStudentList().size());
		assertTrue(time(row(roll, 2)).startsWith("入园时间:"));
		assertNull(mark("23", "am"));
	}
}
