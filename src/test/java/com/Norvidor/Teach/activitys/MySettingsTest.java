/*
 * Exercises the settings screen: the sound and vibrate dialog, the home-page mode dialog, text
 * size, going back home, clearing the cache and chat records, and the version check with APK
 * download. The open helper signs in as lina and builds the screen. box clicks a row and returns
 * one check box of the dialog that opens. press clicks a dialog button and runs the main looper so
 * the posted work finishes. Global state the tests change is put back afterwards: the static
 * home-page flag in the After method, and the backend version and the written photo in finally
 * blocks.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.entrys.Chat;
import com.Norvidor.Teach.entrys.ChatHistory;
import com.Norvidor.Teach.entrys.OutlineRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MySettingsTest {
	/**
	 * Robolectric's application, shared by every helper, for its preferences and database.
	 */
	private final LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();

	/**
	 * changeindext is a static flag that the mode dialog can set, so it is reset after each test
	 * so the next test starts with false.
	 */
	@After
	public void homePageModeBack() {
		LeBaoBeiApp.changeindext = false;
	}

	/** Settings as the Me page opens it. */
	private MySettings open() throws Exception {
		TestBackend.signIn(app, "lina", "123456");
		return Robolectric.buildActivity(MySettings.class).setup().get();
	}

	/** The two boxes of a row's dialog. */
	private static CheckBox box(MySettings settings, int row, int i) {
		settings.findViewById(row).performClick();
		return (CheckBox) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(i);
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// The button's handler may post work, so the main looper is idled before any preferences
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void soundVibrateHomePageModeAndTextSizeAreKept() throws Exception {
		MySettings settings = open();
		CheckBox sound = box(settings, R.id.warningtone, 0);
		// Both sound and vibrate start checked.
		assertTrue(sound.isChecked());
		assertTrue(box(settings, R.id.warningtone, 1).isChecked());
		sound.setChecked(false);
		press(DialogInterface.BUTTON_POSITIVE);
		// After the change is confirmed, the "settings" preferences hold issound false and isshake
		// still true; the defaults passed are the opposite values, so a missing key would fail
		// both checks.
		assertFalse(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("issound", true));
		assertTrue(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isshake", false));

		assertTrue(box(settings, R.id.changeindext, 0).isChecked());
		box(settings, R.id.changeindext, 1).setChecked(true);
		press(DialogInterface.BUTTON_POSITIVE);
		// Choosing the second mode box stores 20 under the key "issound" in the "settingsmode"
		// preferences.
		assertEquals(20, app.getSharedPreferences("settingsmode", Context.MODE_PRIVATE).getInt("issound", 0));
		// Reopening the dialog shows the saved choice.
		assertTrue(box(settings, R.id.changeindext, 1).isChecked());

		settings.findViewById(R.id.setting_textsize).performClick();
		Intent size = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingTextSizeActivity.class.getName(), size.getComponent().getClassName());
		// The text-size screen's result carries the chosen size as the "size" extra, and the row's
		// label shows it.
		shadowOf(settings).receiveResult(size, Activity.RESULT_OK, new Intent().putExtra("size", "大"));
		assertEquals("大", ((TextView) settings.findViewById(R.id.tv_size)).getText().toString());

		settings.findViewById(R.id.back).performClick();
		// Back starts the home screen. Building it from that intent checks that id_arcmenu1 is in
		// the layout shown for the chosen mode.
		TableActivity home = Robolectric.buildActivity(TableActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		TestBackend.settle();
		assertNotNull(home.findViewById(R.id.id_arcmenu1));
	}

	@Test
	public void clearsTheCacheAndTheChatRecords() throws Exception {
		// The path is relative, so it resolves against the test's working directory.
		File photo = new File("mnt/sdcard/lebaobei/img/photo/p1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		MySettings settings = open();
		// One Chat, one ChatHistory and one OutlineRecord are saved, so clearing the records must
		// empty all three tables.
		app.db.save(new Chat());
		app.db.save(new ChatHistory());
		OutlineRecord record = new OutlineRecord();
		record.set_id("1");
		app.db.save(record);
		try {
			settings.findViewById(R.id.setting_clearcache).performClick();
			press(DialogInterface.BUTTON_POSITIVE);
			assertFalse(photo.exists());
			settings.findViewById(R.id.setting_clearchatrecord).performClick();
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(0, app.db.count(Chat.class) + app.db.count(ChatHistory.class) + app.db.count(OutlineRecord.class));
			assertEquals("记录已删除", ShadowToast.getTextOfLatestToast());
		} finally {
			// Deletes the photo, then each parent in turn. The loop goes on while a delete
			// succeeds or the file is already gone, and stops at the first directory that still
			// exists and could not be deleted, such as a non-empty one.
			for (File f = photo; f != null && (f.delete() || !f.exists()); f = f.getParentFile()) {
			}
		}
	}

	@Test
	public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		MySettings settings = open();
		settings.findViewById(R.id.checkversion).performClick();
		// The version check answers asynchronously, so the test waits for a toast. With the
		// backend at its usual version the app is reported as up to date.
		TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("当前版本为最新版本", ShadowToast.getTextOfLatestToast());
		// Raising the backend version makes the next check offer an update. finally puts back
		// "1.0" so other tests see the usual version.
		TestBackend.backend().version = "1.1";
		try {
			settings.findViewById(R.id.checkversion).performClick();
			TestBackend.settle();
			ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
			// The download runs in the background, so the test waits until an activity has been
			// started.
			TestBackend.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
			Intent install = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installer intent must open the downloaded file, and its bytes must match the APK
			// the backend serves.
			assertArrayEquals(TestBackend.backend().file("sjsb.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			TestBackend.backend().version = "1.0";
		}
	}
}
