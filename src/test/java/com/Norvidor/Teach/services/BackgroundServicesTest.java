/*
 * Runs the background service for a fresh teacher account and checks what it does with waiting
 * messages, notices and card swipes. Each test signs in with a new login id and marks the app's
 * process as background or foreground. The chat link is connected before the service starts, and
 * the account row is removed after each test. The tests cover pulling and acknowledging waiting
 * items, live socket messages with the feed dot and a forced logout, the broadcast sent while the
 * app is in front, and a destroyed service that no longer pulls.
 */
package com.Norvidor.Teach.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.Norvidor.Teach.ChatPeer;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.activitys.TableActivity;
import com.Norvidor.Teach.entrys.ChatCardKeng;
import com.Norvidor.Teach.entrys.ChatKeng;
import com.Norvidor.Teach.entrys.OutlineRecord;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
	private final LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
	private final Backend b = TestBackend.backend();
	private Map<String, Object> me;
	private String uid;

	/** A teacher account of its own (never online before) is logged in; the app is in the background. */
	@Before
	public void signIn() throws Exception {
		// The login id gets a nanoTime suffix so each test has an account that has never been
		// online and has nothing waiting from earlier runs.
		me = b.add("users", "uid", Backend.row("loginid", "bg" + System.nanoTime(), "password", "123456", "truename", "周老师",
				"popedom", "3", "userflag", "1", "comid", "1"));
		uid = Backend.str(me, "uid");
		TestBackend.signIn(app, Backend.str(me, "loginid"), "123456");
		// One process with background importance makes the app appear to be behind other apps,
		// which the notification checks rely on.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
		ChatPeer.connectApp();
	}

	@After
	public void removeAccount() {
		// Removing the row keeps later tests from seeing this account.
		b.table("users").remove(me);
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void messagesNoticesAndCardSwipesThatWaitedArePulledStoredAcknowledgedAndNotified() throws Exception {
		b.chat().deliver("1", "王丽", uid, "周老师", "明天见", "text");
		b.chat().deliver("1", "王丽", uid, "周老师", Backend.FILE_HOST + "child.png", "record");
		// Each voice record gets a 3000 ms duration from the media player; the stored record
		// content is expected to begin with "3,".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		b.chat().deliver("1", "王丽", uid, "周老师", "园务通知|周五全园大扫除", "notice");
		b.add("notices", "id", Backend.row("comid", "1", "rid", uid, "sendname", "刷卡机", "sendtime", Backend.now(),
				"scontent", "接送|刘小米已入园", "kind", "2", "delivered", "0"));
		// startCommand runs the pull; the service works on other threads, so the assertions wait
		// on the backend's delivered flags.
		BackgroundServices service = Robolectric.buildService(BackgroundServices.class).create().startCommand(0, 1).get();

		List<Map<String, Object>> waiting = b.select("messages", "rid", uid);
		waiting.addAll(b.select("notices", "rid", uid));
		// A row's delivered flag turns "1" once the app has acknowledged it, and all four items
		// must be acknowledged before the local database is checked.
		TestBackend.waitFor(() -> waiting.stream().allMatch(m -> "1".equals(Backend.str(m, "delivered"))));
		TestBackend.settle();
		// Only the text and the voice record become chat records from sender 1; the notice and the
		// card swipe are stored in their own tables.
		assertEquals(2, app.db.count(Selector.from(OutlineRecord.class).where("rId", "=", "1").and("uid", "=", uid)));
		assertEquals("3," + Backend.FILE_HOST + "child.png", ((OutlineRecord) app.db.findFirst(Selector.from(OutlineRecord.class).where("type", "=", 2))).getContent());
		assertEquals("园务通知|周五全园大扫除", ((ChatKeng) app.db.findFirst(Selector.from(ChatKeng.class).where("uid", "=", uid))).getScontent());
		assertEquals("接送|刘小米已入园", ((ChatCardKeng) app.db.findFirst(Selector.from(ChatCardKeng.class).where("uid", "=", uid))).getScontent());
		Intent chat = shadowOf(notification(0x1001).contentIntent).getSavedIntent();
		// Notification 0x1001 should open the chat with sender 1, whose name travels as the rn
		// extra.
		assertEquals(".activitys.ChatActivity 1 王丽", chat.getComponent().getShortClassName() + " " + chat.getStringExtra("rid") + " " + chat.getStringExtra("rn"));
		// a later notice of messages from someone else opens that chat
		service.createInform("3", "张敏", 0x1001);
		// Posting again under the same id replaces the notification, so its intent now names
		// sender 3; notification 0x1002 opens the notice screen.
		assertEquals("3", shadowOf(notification(0x1001).contentIntent).getSavedIntent().getStringExtra("rid"));
		assertEquals(".activitys.NoticeActivityNew2", shadowOf(notification(0x1002).contentIntent).getSavedIntent().getComponent().getShortClassName());
	}

	@Test
	public void whileRunningItTakesSocketMessagesLightsTheFeedDotAndIsForcedOfflineByASecondLogin() throws Exception {
		TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
		TestBackend.settle();
		// the count the poller saw last time, then a colleague posts
		Map<String, String> post = new HashMap<String, String>();
		post.put("tid", "3");
		post.put("type", "1");
		post.put("title", "");
		post.put("content", "园里种的向日葵开花了");
		// Setting dynamicnum to the current post count, then adding one post, gives the service a
		// count one higher, which should light the feed dot.
		LeBaoBeiApp.dynamicnum = b.select("contents", "comid", "1").size();
		b.call("InsertTeacherGrowdiary2", post);
		Robolectric.buildService(BackgroundServices.class).create().startCommand(0, 1);
		TestBackend.waitFor(() -> table.findViewById(R.id.dynamic_littlecurcle).getVisibility() == View.VISIBLE);
		// The service has to be online on the chat socket before the socket message is sent, or
		// that message would only wait on the server.
		TestBackend.waitFor(() -> b.chat().isOnline(uid));

		b.chat().deliver("1", "王丽", uid, "周老师", "在吗", "text");
		TestBackend.waitFor(() -> notification(0x1001) != null);
		assertEquals("在吗", notification(0x1001).extras.getString(Notification.EXTRA_TEXT));
		assertEquals("在吗", ((OutlineRecord) app.db.findFirst(Selector.from(OutlineRecord.class).where("uid", "=", uid))).getContent());

		// two answers that are not about this account come first
		for (int i = 0; i < 2; i++) {
			// The two logout:0 answers are sent first; the dialog must appear only after the
			// second login below.
			app.sendBroadcast(new Intent("BC").putExtra("response", "logout:0"));
		}
		// A second session for the same account on another device forces this one offline; the
		// dialog's button then leads back to login.
		try (ChatPeer elsewhere = new ChatPeer(uid, "周老师", "another-phone")) {
			TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(".activitys.LoginActivity", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
		// The saved password is cleared to an empty string, the service is stopped and the main
		// screen finishes.
		assertEquals("", app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getString("pwd", null));
		assertEquals(BackgroundServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(table.isFinishing());
	}

	@Test
	public void messagesPulledWhileTheAppIsInFrontOfAnotherScreenAreAnnounced() throws Exception {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
		b.chat().deliver("1", "王丽", uid, "周老师", "明天见", "text");
		// Only create is called, with no startCommand, and the new-message broadcast is expected
		// anyway because the app is in the foreground.
		Robolectric.buildService(BackgroundServices.class).create();
		TestBackend.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "youhavenewmessage".equals(i.getAction())));
	}

	@Test
	public void aDestroyedServicePollsNoMore() throws Exception {
		Robolectric.buildService(BackgroundServices.class).create().destroy();
		b.chat().deliver("1", "王丽", uid, "周老师", "明天见", "text");
		// Sleeping 1.5 s gives a pull time to run if one were still scheduled after destroy.
		Thread.sleep(1500);
		TestBackend.settle();
		// The message is still undelivered, so no pull acknowledged it after the service was
		// destroyed.
		assertEquals("0", Backend.str(b.select("messages", "rid", uid).get(0), "delivered"));
	}
}
