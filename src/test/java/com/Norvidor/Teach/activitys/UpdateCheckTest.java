/*
 * Robolectric tests of the version check the main screen runs after sign-in, driven by the static
 * LeBaoBeiApp.ischeckverson flag and the version the backend reports. When the reported version is
 * higher, building TableActivity shows an offer dialog, then a download progress dialog, and
 * finally starts an install intent for the downloaded package. The "checkverson" entry in the
 * "config" preferences holds the day of the last offer, so the tests remove it or back-date it to
 * make the check run again. Each test sets the backend version to "2.0" inside try and puts "1.0"
 * back in finally.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;
import android.widget.ListView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Test
	public void aNewerVersionIsOfferedDownloadedAndOpenedForInstallTheSameVersionIsNot() throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "lina", "123456");
		LeBaoBeiApp.ischeckverson = true;
		TestBackend.backend().version = "2.0";
		try {
			// a download cancelled from its progress dialog installs nothing
			TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
			TestBackend.settle();
			synchronized (TestBackend.backend()) { // the stand-in holds the package back until the cancel is in
				// The R.id.cancle view of the offer is what starts the download, as the second
				// half of the test also shows. The positive button of the progress dialog that
				// appears next cancels it. Idling the main looper while the lock is still held
				// runs the posted cancel before the package can arrive.
				ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.cancle).performClick();
				((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			TestBackend.settle();
			// A cancelled download starts no activity at all, so the install intent must be
			// absent.
			assertNull(shadowOf(table).getNextStartedActivity());

			// the offer is made once a day: the next start is on another day
			RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("checkverson").commit();
			table = Robolectric.buildActivity(TableActivity.class).setup().get();
			TestBackend.settle();
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			// The offer's list shows five rows, which is a fixed count taken from the backend
			// data.
			assertEquals(5, ((ListView) offer.getWindow().findViewById(R.id.versonupdate_lv)).getAdapter().getCount());
			offer.getWindow().findViewById(R.id.cancle).performClick();
			TestBackend.settle();
			Intent install = shadowOf(table).getNextStartedActivity();
			// The install intent carries the APK MIME type. Its data path points at the saved
			// file, whose bytes must equal the backend's "sjsb.apk".
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(TestBackend.backend().file("sjsb.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			TestBackend.backend().version = "1.0";
		}
		// Here the version is back to "1.0" and the day record is cleared, so the check runs again
		// but finds nothing newer.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("checkverson").commit();
		Robolectric.buildActivity(TableActivity.class).setup();
		TestBackend.settle();
		// The latest dialog is still an earlier one. It is not showing, which means no new offer
		// was opened for an equal version.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void anOfferMadeOnAnEarlierDayIsCheckedAgain() throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "lina", "123456");
		Time now = new Time("GMT+8");
		now.setToNow();
		// This stores a day one year earlier, in year-month-monthDay form. Time.month is
		// zero-based, the same as it is on the app side.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("checkverson", (now.year - 1) + "-" + now.month + "-" + now.monthDay).commit();
		LeBaoBeiApp.ischeckverson = true;
		TestBackend.backend().version = "2.0";
		try {
			Robolectric.buildActivity(TableActivity.class).setup();
			TestBackend.settle();
			// A record from an earlier day does not suppress the check, so the offer shows again.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			TestBackend.backend().version = "1.0";
		}
	}
}
