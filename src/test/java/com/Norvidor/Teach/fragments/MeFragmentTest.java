/*
 * Signs in with credentials saved on the login screen, logs out from the Me tab and its
 * confirmation dialog, and checks the result. The login screen must open with its show flag set
 * and the class list cleared. The user name must stay filled in, the password field must be empty,
 * and no screen may start on its own.
 */
package com.Norvidor.Teach.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.activitys.LoginActivity;
import com.Norvidor.Teach.activitys.TableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

	@Test
	public void logOutReturnsToTheLoginScreenWithoutLoggingInAgain() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		// Saving both fields first means an automatic login on the next launch would be possible,
		// which the final assertion checks does not happen.
		app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit().putString("username", "lina")
				.putString("pwd", "123456").commit();
		TestBackend.signIn(app, "lina", "123456");
		TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
		TestBackend.settle();
		table.findViewById(R.id.me_image).performClick();
		TestBackend.settle();
		table.findViewById(R.id.tuichu).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper runs the work queued by the dialog's positive button before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(table).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isShow", false));
		assertNull(app.getClasses());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		TestBackend.settle();
		assertEquals("lina", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.pwd)).getText().toString());
		// No started activity means the login screen waits for the user instead of signing in with
		// the saved name.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
