/*
 * Tests the recipes screen. It loads days from the backend, edits one day's text through a popup
 * window and deletes another day through a confirmation dialog. Each change is checked both in the
 * list rows and in the backend's news rows, looked up by their lasttime value.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoodActivity2Test {

	private static View row(ListView list, String date) {
		// Stops one short of the adapter's count, leaving out its last position. It builds fresh
		// views so rows off screen are found, and returns null when no row carries the date.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.date)).getText().toString().equals(date)) {
				return row;
			}
		}
		return null;
	}

	/** Nothing in the app opens the recipes screen: started as its code reads (no extras). */
	@Test
	public void listsEditsAndDeletesRecipes() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		FoodActivity2 screen = Robolectric.buildActivity(FoodActivity2.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.foodlistview);
		// The list loads in the background, so the test waits until the wanted day is present.
		TestBackend.waitFor(() -> row(list, "2026-01-05 星期一") != null);
		View monday = row(list, "2026-01-05 星期一");
		assertEquals("早餐：牛奶、鸡蛋饼；午餐：米饭、番茄炒蛋、青菜汤", ((TextView) monday.findViewById(R.id.content)).getText().toString());

		monday.findViewById(R.id.foodedit).performClick();
		// The edit form is a popup window, found through the shadow application's latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.edit_message)).setText("早餐：豆浆、油条；午餐：饺子");
		popup.findViewById(R.id.posButton).performClick();
		TestBackend.waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("早餐：豆浆、油条；午餐：饺子",
				((TextView) row(list, "2026-01-05 星期一").findViewById(R.id.content)).getText().toString());
		// The backend row with the matching time holds the new text, so the edit reached the
		// backend and not only the row.
		assertEquals("早餐：豆浆、油条；午餐：饺子", TestBackend.backend().find("news", "lasttime", "2026-01-05 07:00:00").get("content"));

		row(list, "2026-01-06 星期二").findViewById(R.id.fooddelete).performClick();
		// Deletion goes through the dialog's positive button; afterwards neither the list nor the
		// backend holds that day.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		TestBackend.waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(row(list, "2026-01-06 星期二"));
		assertNull(TestBackend.backend().find("news", "lasttime", "2026-01-06 07:00:00"));
	}
}
