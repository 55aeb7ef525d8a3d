/*
 * Drives the publish menu and the notice compose flow screen by screen, against the test backend.
 * `setUp` signs in, points the socket constants at the backend and loads the class list before
 * each test. Each step clicks a view, takes the intent the click started and builds the next
 * activity from it. A child screen's result is handed back with `receiveResult`, and outcomes are
 * checked in toasts, result codes, list rows and backend rows. `loadClasses` is also called from
 * `SettingHomeworkActivityTest`.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.entrys.ChatKeng;
import com.Norvidor.Teach.entrys.MultipleClassEntry;
import com.Norvidor.Teach.socket.Const;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublishInfoActivityTest {
	/**
	 * Reassigned in `setUp` before every test, so each test starts from a freshly signed-in
	 * application.
	 */
	private LeBaoBeiApp app;

	/** Signed in as lina, with the socket address the splash sets and her classes as TableActivity loads them. */
	@Before
	public void setUp() throws Exception {
		app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		// `Const` fields are static, so these values stay set for later tests in the same JVM.
		// They must be set before any activity that opens the socket is built.
		Const.SOCKET_SERVER = "127.0.0.1";
		Const.SOCKET_PORT = TestBackend.backend().socketPort();
		loadClasses(app);
	}

	/** The teacher's classes with their children, as TableActivity loads them at start. */
	static void loadClasses(LeBaoBeiApp app) throws Exception {
		// Calls the backend handler directly instead of going through the app. `getUid` is only
		// meaningful after `signIn`.
		String json = TestBackend.backend().call("GetClassBabyByTeacher", Collections.singletonMap("uid", app.getUid()));
		// The anonymous `TypeToken` subclass keeps the generic element type, so Gson builds
		// `MultipleClassEntry` objects rather than plain maps.
		app.setClasses(new Gson().<ArrayList<MultipleClassEntry>>fromJson(json, new TypeToken<ArrayList<MultipleClassEntry>>() {
		}.getType()));
	}

	/**
	 * Returns null when the click started nothing. Each call also removes the intent it returns
	 * from the shadow's queue, so the next call sees the following start.
	 */
	private static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void theFourEntriesOpenWhatTheyOpen() {
		PublishInfoActivity menu = Robolectric.buildActivity(PublishInfoActivity.class).setup().get();
		menu.findViewById(R.id.notices).performClick();
		// The notices entry is the only one started for a result, with request code 1.
		ShadowActivity.IntentForResult notice = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(SendNoticeActivity.class.getName(), notice.intent.getComponent().getClassName());
		assertEquals(1, notice.requestCode);
		// The other three entries open the same screen and differ only in the `"type"` extra. With
		// classnews, teachplan and food at indices 0 to 2, the expected values are 2, 3 and 4. The
		// default of 0 makes a missing extra fail.
		int[] ids = { R.id.classnews, R.id.teachplan, R.id.food };
		for (int i = 0; i < ids.length; i++) {
			Intent next = click(menu, ids[i]);
			assertEquals(AttributeActivity2.class.getName(), next.getComponent().getClassName());
			assertEquals(i + 2, next.getIntExtra("type", 0));
		}
		// The back view finishes the menu.
		menu.findViewById(R.id.infoback).performClick();
		assertTrue(menu.isFinishing());
	}

	/** Publish menu → compose → pick the whole class → InsertLms_Notice; the menu says so, the sent box shows it. */
	@Test
	public void sendsANoticeToTheWholeClass() {
		PublishInfoActivity menu = Robolectric.buildActivity(PublishInfoActivity.class).setup().get();
		Intent compose = click(menu, R.id.notices);
		SendNoticeActivity send = Robolectric.buildActivity(SendNoticeActivity.class, compose).setup().get();
		((EditText) send.findViewById(R.id.sendnotice_title)).setText("运动会");
		((EditText) send.findViewById(R.id.sendnotice_content)).setText("周五上午开运动会，请穿运动服。");
		// With a title and body filled in, done opens the recipient picker instead of sending.
		Intent pick = click(send, R.id.done);
		SendNoticeTypeActivity type = Robolectric.buildActivity(SendNoticeTypeActivity.class, pick).setup().get();
		((CheckBox) type.findViewById(R.id.cb_all)).setChecked(true);
		type.findViewById(R.id.done).performClick();
		// Checking `cb_all` selects every child of the loaded classes, and their ids come back
		// comma-joined.
		assertEquals("21,22,23,24", shadowOf(type).getResultIntent().getStringExtra("idList"));

		// Hands the picker's own code and intent to the composer. The composer then sends in the
		// background, so the test polls until it finishes.
		shadowOf(send).receiveResult(pick, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
		TestBackend.waitFor(() -> send.isFinishing());
		assertEquals(2, shadowOf(send).getResultCode());
		shadowOf(menu).receiveResult(compose, 2, null);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// The stored text is the title, a bar, a bracketed prefix, then the body. There are four
		// rows, one for each picked id.
		List<Map<String, Object>> rows = TestBackend.backend().select("notices", "scontent", "运动会|[阳光幼儿园]周五上午开运动会，请穿运动服。");
		assertEquals(4, rows.size());

		NoticeActivityNew2 box = Robolectric.buildActivity(NoticeActivityNew2.class).setup().get();
		ListView sent = NoticeBoxTest.list(box.getSupportFragmentManager().getFragments().get(1));
		TestBackend.waitFor(() -> sent.getCount() > 0);
		assertTrue(((ChatKeng) sent.getAdapter().getItem(0)).getScontent().startsWith("运动会|"));
	}

	/** The code's own refusals: empty body, too long a title, nobody picked, and a "0" from the server. */
	@Test
	public void refusesAnEmptyBodyNobodyPickedAndARefusedSend() {
		SendNoticeActivity send = Robolectric.buildActivity(SendNoticeActivity.class).setup().get();
		EditText title = (EditText) send.findViewById(R.id.sendnotice_title);
		// With both fields empty, done starts no picker, so `click` returns null.
		assertNull(click(send, R.id.done));
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// Fifty-one characters are typed: ten repeated five times plus one. The field keeps only
		// 50 and toasts that the title is too long.
		title.setText("一二三四五六七八九十".repeat(5) + "多");
		assertEquals(50, title.getText().length());
		assertEquals("标题过长", ShadowToast.getTextOfLatestToast());

		((EditText) send.findViewById(R.id.sendnotice_content)).setText("内容");
		Intent pick = click(send, R.id.done);
		SendNoticeTypeActivity type = Robolectric.buildActivity(SendNoticeTypeActivity.class, pick).setup().get();
		// With no one picked, the picker toasts and stays open rather than returning an empty
		// list.
		type.findViewById(R.id.done).performClick();
		assertEquals("还没选择要发送的人呀", ShadowToast.getTextOfLatestToast());
		assertFalse(type.isFinishing());

		// A wrong password makes the backend refuse the send.
		app.setPassword("wrong");
		// The result intent is built by hand with one id and a `sendTime` extra, as the picker
		// would return it.
		shadowOf(send).receiveResult(pick, 2, new Intent().putExtra("idList", "21").putExtra("sendTime", "2026-1-8 9:5:3:12"));
		TestBackend.waitFor(() -> send.isFinishing());
		// Result code 1 marks the refused send, against 2 for success.
		assertEquals(1, shadowOf(send).getResultCode());
	}
}
