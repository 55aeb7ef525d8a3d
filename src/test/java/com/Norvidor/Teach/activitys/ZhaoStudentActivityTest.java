/*
 * Checks the enrolment tile of the home grid. Item 9 of the grid starts ZhaoStudentActivity. Once
 * that activity's request settles, it shows the kindergarten's enrolment state text.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class ZhaoStudentActivityTest {

	@Test
	public void theEnrolmentTileShowsThatTheKindergartenEnrols() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		// This preference is written before sign-in and before TableActivity is built, so it is
		// already stored when the main screen sets up.
		app.getSharedPreferences("settingsmode", Context.MODE_PRIVATE).edit().putInt("issound", 10).commit();
		TestBackend.signIn(app, "lina", "123456");
		TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
		TestBackend.settle();
		GridView grid = (GridView) table.findViewById(R.id.classphoto_listview);
		// The item click passes a null view. The started intent is then read from the
		// application's record of started activities.
		grid.performItemClick(null, 9, 0);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ZhaoStudentActivity.class.getName(), next.getComponent().getClassName());

		ZhaoStudentActivity enrol = Robolectric.buildActivity(ZhaoStudentActivity.class, next).setup().get();
		TestBackend.settle();
		// The state text comes from the backend, after settle has run the activity's request.
		assertEquals("阳光幼儿园正在招生", ((TextView) enrol.findViewById(R.id.zhao_state)).getText().toString());
	}
}
