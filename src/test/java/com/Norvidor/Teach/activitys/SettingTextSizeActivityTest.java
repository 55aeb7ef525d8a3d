/*
 * Checks that picking the big chat text size stores 20 under `textsize` in the `chatSetting`
 * preferences. It also checks that `back` returns `RESULT_OK` with the chosen label as `size`, and
 * that a new instance reads the stored choice.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.RadioButton;

import com.Norvidor.Teach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTextSizeActivityTest {

	@Test
	public void storesTheChosenChatTextSizeAndHandsItBack() {
		ActivityController<SettingTextSizeActivity> controller = Robolectric.buildActivity(SettingTextSizeActivity.class).setup();
		SettingTextSizeActivity activity = controller.get();
		// With nothing stored yet, the normal size starts checked.
		assertTrue(((RadioButton) activity.findViewById(R.id.textsizenormal)).isChecked());

		((RadioButton) activity.findViewById(R.id.textsizeBig)).performClick();
		// The default 0 makes a missing key fail the assertion.
		assertEquals(20, activity.getSharedPreferences("chatSetting", Context.MODE_PRIVATE).getInt("textsize", 0));

		activity.back(null);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("大", shadowOf(activity).getResultIntent().getStringExtra("size"));
		assertTrue(activity.isFinishing());

		// A fresh instance has nothing carried over except the preferences, so this checks that
		// the choice is restored from there.
		SettingTextSizeActivity again = Robolectric.buildActivity(SettingTextSizeActivity.class).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.textsizeBig)).isChecked());
	}
}
