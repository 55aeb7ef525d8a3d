/*
 * Covers the homework screen's course popup and the assignment of homework. The first test adds a
 * course, rejects an empty and a duplicate name, deletes the course, and picks an existing one. It
 * then assigns homework to one picked child, first failing offline and then succeeding, and checks
 * the backend row. The second test empties the backend's course table in place to check the popup
 * with no courses, then restores it. Cells are built with fresh `getView` calls, so the helpers
 * always read the adapter's current data.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingHomeworkActivityTest {

	/** A cell of the course popup: a course, then "删除课程", then "添加课程". */
	private static TextView cell(GridView courses, int position) {
		// Builds a new cell view each time, so the text reflects the adapter as it is now.
		return (TextView) courses.getAdapter().getView(position, null, courses).findViewById(R.id.class_zu);
	}

	/**
	 * Linear scan by cell text. Returns -1 when no cell matches.
	 */
	private static int find(GridView courses, String name) {
		for (int i = 0; i < courses.getAdapter().getCount(); i++) {
			if (cell(courses, i).getText().toString().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void managesCoursesAndAssignsHomeworkToPickedChildren() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		PublishInfoActivityTest.loadClasses(app);
		SettingHomeworkActivity screen = Robolectric.buildActivity(SettingHomeworkActivity.class).setup().get();
		// Publishing before a course is chosen only toasts that the course is empty.
		screen.findViewById(R.id.homework_class).performClick();
		assertEquals("课程不能为空", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.course).performClick();
		// The popup is found through the shadow application's latest popup window.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		GridView courses = (GridView) popup.findViewById(R.id.gv);
		// The course list loads in the background, so the test waits until a seeded course is
		// present.
		TestBackend.waitFor(() -> courses.getAdapter() != null && find(courses, "数学") >= 0);
		int before = courses.getAdapter().getCount();
		// The add cell readies the popup's send button to add the name typed in `et_comment`.
		cell(courses, find(courses, "添加课程")).performClick();
		popup.findViewById(R.id.btn_send).performClick();
		// An empty name is refused before anything is sent.
		assertEquals("课程名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.et_comment)).setText("美术");
		popup.findViewById(R.id.btn_send).performClick();
		TestBackend.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) && find(courses, "美术") >= 0);
		assertEquals(before + 1, courses.getAdapter().getCount());
		// Sending the same name again is refused as a duplicate.
		popup.findViewById(R.id.btn_send).performClick();
		assertEquals("课程已存在", ShadowToast.getTextOfLatestToast());

		// The delete cell changes what the next course click does: that course is removed instead
		// of chosen.
		cell(courses, find(courses, "删除课程")).performClick();
		cell(courses, find(courses, "美术")).performClick();
		TestBackend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && find(courses, "美术") < 0);
		// Outside delete mode, clicking a course chooses it and labels the course view with it.
		cell(courses, find(courses, "数学")).performClick();
		assertEquals("课程:数学", ((TextView) screen.findViewById(R.id.course)).getText().toString());

		// With a course chosen but no homework text, the screen refuses again.
		screen.findViewById(R.id.homework_class).performClick();
		assertEquals("作业不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.course_et)).setText("数一数家里有几把椅子");
		screen.findViewById(R.id.homework_class).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		SendNoticeTypeActivity children = Robolectric.buildActivity(SendNoticeTypeActivity.class, pick).setup().get();
		ExpandableListView classes = (ExpandableListView) children.findViewById(R.id.sendnoticetype_classlist);
		classes.expandGroup(0);
		classes.performItemClick(null, 2, 0);
		NoticeBoxTest.offline(() -> children.findViewById(R.id.done).performClick(), () -> "作业发布失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(children.isFinishing());
		children.findViewById(R.id.done).performClick();
		TestBackend.waitFor(() -> "作业发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// On success the picker returns code 1.
		assertEquals(1, shadowOf(children).getResultCode());

		Map<String, Object> work = TestBackend.backend().find("studentworks", "content", "数一数家里有几把椅子");
		assertEquals("22", work.get("rid"));
		// The course name is stored as the homework's `type`.
		assertEquals("数学", work.get("type"));
		// Code 1 handed back makes the homework screen finish.
		shadowOf(screen).receiveResult(pick, 1, null);
		assertTrue(screen.isFinishing());
	}

	/** With no course yet the popup says so and still offers "删除课程" and "添加课程". */
	@Test
	public void anEmptyCourseListStillOffersToAddOne() throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "lina", "123456");
		// `table` returns the backend's live list, so clearing it affects what the screen loads.
		List<Map<String, Object>> courses = TestBackend.backend().table("worktypes");
		// A copy is kept so the `finally` block can restore the seeded courses for other tests.
		List<Map<String, Object>> seeded = new ArrayList<Map<String, Object>>(courses);
		courses.clear();
		try {
			SettingHomeworkActivity screen = Robolectric.buildActivity(SettingHomeworkActivity.class).setup().get();
			screen.findViewById(R.id.course).performClick();
			GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv);
			TestBackend.waitFor(() -> grid.getAdapter() != null);
			assertEquals("无课程信息，请自行添加", ShadowToast.getTextOfLatestToast());
			// With no courses, the delete cell is at 0 and the add cell at 1.
			assertEquals("添加课程", cell(grid, 1).getText().toString());
		} finally {
			courses.addAll(seeded);
		}
	}
}
