/*
 * Walks the forgotten-password flow from the login screen. The helper builds each screen from the
 * intent its predecessor started, enters account and mobile, types the new password twice, saves
 * and waits for any toast. The first test checks that the new password replaces the old one and
 * that the login screen reopens clearing the task. The second checks that a mismatched mobile
 * changes nothing and that the back buttons lead back through the form. The form is kept in a
 * field so the second test can inspect it after the change screen closes.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
	private ForgetPwdActivity forget;

	/** From the login screen's 忘记密码 through to ToChangePwdActivity, where the new password is saved. */
	private ToChangePwdActivity setNewPassword(String loginid, String mobile, String password) {
		// Called only for its effect, so the backend is in place before any screen talks to it.
		TestBackend.backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isShow", true)).setup().get();
		login.doForget(null);
		forget = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) forget.findViewById(R.id.forget_loginid)).setText(loginid);
		((EditText) forget.findViewById(R.id.forget_mobile)).setText(mobile);
		forget.send(null);
		ToChangePwdActivity change = Robolectric.buildActivity(ToChangePwdActivity.class, shadowOf(forget).getNextStartedActivity()).setup().get();
		((EditText) change.findViewById(R.id.npwd)).setText(password);
		((EditText) change.findViewById(R.id.conpwd)).setText(password);
		change.findViewById(R.id.btn_saveChange).performClick();
		// Waits for any toast, so callers read success or refusal from its text.
		TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
		return change;
	}

	@Test
	public void aTeacherFoundByMobileSetsANewPassword() {
		try {
			ToChangePwdActivity change = setNewPassword("zhangmin", "13800000003", "135790");
			assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
			Intent login = shadowOf(change).getNextStartedActivity();
			assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0); // the form beneath closes too
			// Under the new password the old one no longer logs in (null), while the new one
			// reaches TableActivity. The login screen opened here starts with an empty password
			// field.
			assertNull(ChangePwdActivityTest.logIn(login, "zhangmin", "123456"));
			assertEquals("", ((EditText) Robolectric.buildActivity(LoginActivity.class, login).setup().get().findViewById(R.id.pwd)).getText().toString());
			assertEquals(TableActivity.class.getName(), ChangePwdActivityTest.logIn(login, "zhangmin", "135790").getComponent().getClassName());
		} finally {
			// Restores the fixture password even when an assertion fails, since the other test and
			// other screens expect it.
			TestBackend.backend().find("users", "loginid", "zhangmin").put("password", "123456");
		}
	}

	@Test
	public void refusesAMobileThatIsNotTheTeachers() {
		ToChangePwdActivity change = setNewPassword("zhangmin", "13800000004", "135790");
		assertEquals("修改失败，账号与手机号不符", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		// The refusal leaves the change screen open and the stored password untouched.
		assertEquals("123456", TestBackend.backend().find("users", "loginid", "zhangmin").get("password"));

		// 返回 leads back to the form beneath, as typed; its own back to the login screen, which finished itself
		change.findViewById(R.id.back).performClick();
		assertTrue(change.isFinishing());
		assertFalse(forget.isFinishing());
		// The form beneath still holds the mobile that was typed.
		assertEquals("13800000004", ((EditText) forget.findViewById(R.id.forget_mobile)).getText().toString());
		forget.back(null);
		assertTrue(forget.isFinishing());
		// The form's own back starts the login screen anew rather than returning to it.
		assertEquals(LoginActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
	}
}
