/*
 * Checks the password-change screen against TestBackend. change() fills the old password and the
 * two new ones, submits, and settles pending requests; the tests then read the toast and whether
 * the screen finished. The success test also stores login credentials in preferences, so a fresh
 * LoginActivity logs in by itself. It then uses logIn() to type the old password into the form and
 * see it refused. A finally block writes the original password back into the shared backend row.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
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

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

	/** The text of the latest ToastUtil toast (its own layout). */
	private static String toast() {
		// ToastUtil toasts carry their own layout, so the message is read from its tv_message
		// view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static ChangePwdActivity change(String old, String pwd, String again) {
		ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(screen, R.id.oldpwd, old);
		type(screen, R.id.newpwd, pwd);
		type(screen, R.id.newpwd2, again);
		screen.send(null);
		// Lets the request started by send() answer, so the toast and the finishing state are
		// final when the caller reads them.
		TestBackend.settle();
		return screen;
	}

	/** Logs in through the login form; gives the screen it opened, or null. */
	static Intent logIn(Intent start, String loginid, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
		TestBackend.settle();
		((EditText) login.findViewById(R.id.username)).setText(loginid);
		((EditText) login.findViewById(R.id.pwd)).setText(password);
		login.doLogin(null);
		TestBackend.settle();
		// getNextStartedActivity consumes the recorded intent, so a second call on the same login
		// screen would not see it.
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void theNextLoginTakesTheNewPasswordAndRefusesTheOld() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "chengang", "123456");
		// Saved credentials let the next LoginActivity start a login without the form being filled
		// in.
		app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit().putString("username", "chengang")
				.putString("pwd", "123456").commit();
		try {
			ChangePwdActivity screen = change("123456", "246810", "246810");
			assertEquals("修改密码成功", toast());
			assertTrue(screen.isFinishing());

			LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
			// That login is asynchronous, so the test polls until some screen has been started.
			TestBackend.waitFor(() -> shadowOf(next).peekNextStartedActivity() != null);
			assertEquals(TableActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
			Intent isShow = new Intent(app, LoginActivity.class).putExtra("isShow", true);
			// The form is opened with isShow and given the old password. No screen starts, and the
			// wrong-password toast is the last one shown.
			assertNull(logIn(isShow, "chengang", "123456"));
			assertEquals("密码错误,请重新输入", ShadowToast.getTextOfLatestToast());
		} finally {
			// Writes the password directly into the backend row, even after a failed assertion, so
			// later tests can still sign in with it.
			TestBackend.backend().find("users", "loginid", "chengang").put("password", "123456");
		}
	}

	@Test
	public void refusesAWrongOldPasswordAndTwoDifferentNewOnes() throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "chengang", "123456");
		// Empty and mismatched input are refused locally with plain toasts. A wrong old password
		// is refused only after the request, through ToastUtil's layout, so that case is read with
		// toast().
		assertFalse(change("", "1", "1").isFinishing());
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(change("123456", "1", "2").isFinishing());
		assertEquals("两次输入不一样", ShadowToast.getTextOfLatestToast());
		assertFalse(change("111111", "1", "1").isFinishing());
		assertEquals("原密码错误", toast());
		// None of the refused attempts changed the stored password.
		assertEquals("123456", TestBackend.backend().find("users", "loginid", "chengang").get("password"));
	}
}
