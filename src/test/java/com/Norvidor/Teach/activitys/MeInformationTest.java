/*
 * Follows the path from the main screen's Me page to the personal information screen and checks
 * the teacher's name, title and mobile. It then replaces the avatar through the picture picker.
 * The picker's choice is simulated by writing a PNG into the cache, adding its path to Bimp.drr,
 * and delivering the activity result. The test checks that the new URL reaches the application,
 * the backend's user row, the backend's file store, and a fresh sign-in. The user row's old
 * imageurl is restored in finally, because the row map is the backend's own and keeps the change.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.uploadpic.Bimp;
import com.Norvidor.Teach.uploadpic.BucketPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeInformationTest {

	@Test
	public void showsTheTeacherAndChangesTheAvatar() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		// The map returned here reflects backend changes, so the assertion after the upload can
		// read the new URL from it.
		Map<String, Object> lina = TestBackend.backend().find("users", "loginid", "lina");
		Object avatar = lina.get("imageurl");
		try {
			ActivityController<TableActivity> table = Robolectric.buildActivity(TableActivity.class).setup();
			TestBackend.settle();
			table.get().findViewById(R.id.me_image).performClick();
			TestBackend.settle();
			table.get().findViewById(R.id.gerenziliao).performClick();
			// MeInformation is built from the intent that the gerenziliao click started on
			// TableActivity.
			MeInformation me = Robolectric.buildActivity(MeInformation.class, shadowOf(table.get()).getNextStartedActivity()).setup().get();
			TestBackend.settle();
			assertEquals("姓名：李娜", ((TextView) me.findViewById(R.id.me_name)).getText().toString());
			assertEquals("职务：教师", ((TextView) me.findViewById(R.id.me_title)).getText().toString());
			assertEquals("手机：13800000002", ((TextView) me.findViewById(R.id.me_mobile)).getText().toString());

			me.findViewById(R.id.me_header).performClick();
			Intent picker = shadowOf(me).getNextStartedActivity();
			assertEquals(BucketPicActivity.class.getName(), picker.getComponent().getClassName());
			// A real 16×16 PNG is written so the upload has file bytes to compare against.
			File picture = new File(me.getCacheDir(), "me.png");
			FileOutputStream out = new FileOutputStream(picture);
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The path is added to Bimp.drr, where the screen reads the picked picture from once
			// the result arrives.
			Bimp.drr.add(picture.getPath());
			// Request code 3 is the one the screen handles as the return from the picker. The
			// result data is null because the selection already sits in Bimp.drr.
			shadowOf(me).receiveResult(picker, 3, null);
			TestBackend.settle();

			String url = app.getImageUrl();
			// The new URL must be an http address that differs from the old one. It is passed as
			// the failure message so a bad value shows up in the report.
			assertTrue(url, url.startsWith("http") && !url.equals(avatar));
			assertEquals(url, lina.get("imageurl"));
			assertArrayEquals(Files.readAllBytes(picture.toPath()), TestBackend.backend().file(url));
			// A new sign-in returns the updated imageurl, so the change is kept by the backend and
			// not only in the app.
			assertEquals(url, TestBackend.signIn(app, "lina", "123456").getImageurl());
		} finally {
			// Restores the original avatar so later tests see lina's stored URL.
			lina.put("imageurl", avatar);
		}
	}
}
