/*
 * Drives the teacher login screen through its text fields and doLogin. It checks both a successful
 * login and each way a login is refused. The logIn helper fills both fields, submits, and lets
 * backend work finish before it reads which activity was started. The success test checks that the
 * application holds the user's identity, class and flag, and that the backend now knows the app's
 * credential and has a device row for the user. The refusal test runs four bad logins on one
 * activity and reads the latest toast after each.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Returns the activity the login started, or null when it started none. Each refused attempt
	 * therefore shows up as a null result.
	 */
	private static Intent logIn(LoginActivity login, String loginid, String password) {
		((EditText) login.findViewById(R.id.username)).setText(loginid);
		((EditText) login.findViewById(R.id.pwd)).setText(password);
		// doLogin is called directly with a null argument instead of clicking a button.
		login.doLogin(null);
		// The login answer arrives through the backend, so it is settled before the started
		// activity is read.
		TestBackend.settle();
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void logsInToTheMainScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = logIn(login, "lina", "123456");

		// A successful teacher login leads to TableActivity.
		assertEquals(TableActivity.class.getName(), next.getComponent().getClassName());
		LeBaoBeiApp app = (LeBaoBeiApp) login.getApplication();
		assertEquals("2", app.getUid());
		assertEquals("李娜", app.getUname());
		assertEquals("小一班", app.getClassname());
		assertEquals(1, app.getUserflag());
		// The backend registers the caller under the key "comid|password" taken from the
		// application's stored values.
		assertNotNull(TestBackend.backend().caller(app.getComid() + "|" + app.getPassword()));
		// Logging in also stores a device row for uid 2.
		assertNotNull(TestBackend.backend().find("devices", "uid", "2"));
	}

	@Test
	public void refusesEmptyFieldsAWrongPasswordAndAParent() {
		// The same activity is reused for all four attempts, and each attempt must start no
		// activity.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNull(logIn(login, "", "123456"));
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(logIn(login, "lina", ""));
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(logIn(login, "lina", "654321"));
		assertEquals("密码错误,请重新输入", ShadowToast.getTextOfLatestToast());
		// liuyang's password is right, but the account is not a teacher's, so the login is refused
		// with the teachers-only message.
		assertNull(logIn(login, "liuyang", "123456"));
		assertEquals("只有老师可以登录该版本", ShadowToast.getTextOfLatestToast());
	}
}
