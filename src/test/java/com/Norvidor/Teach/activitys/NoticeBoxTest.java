/*
 * Checks the notice screens against the local database and the backend. These are the received and
 * sent notice tabs, the card-swipe notice screen, and the older notice list. The tests seed unread
 * rows the way the socket service saves them. They then check titles, authors, the read marks
 * cleared on pause, and pull-to-refresh results. They also check long-press delete, the
 * read/unread dialog of a sent notice, photo visibility in reused rows, and that a refresh closes
 * when the answer holds no list or the connection is lost. pull and offline are package-level
 * helpers that wrap refresh and lost-connection runs.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.fragments.FeedScreen;
import com.Norvidor.Teach.entrys.ChatCardKeng;
import com.Norvidor.Teach.entrys.ChatKeng;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class NoticeBoxTest {
	/**
	 * Set fresh before each test to Robolectric's application, signed in as lina.
	 */
	private LeBaoBeiApp app;

	@Before
	public void setUp() throws Exception {
		// The database helper is created after sign-in, so app.db is ready for the seeding
		// helpers.
		app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		app.createDbUtil();
	}

	/** A notice as the socket service saves it: unread, sendtime "yyyy-MM-dd HH:mm:ss". */
	private void saveUnread() throws Exception {
		// scontent holds the title and the body separated by '|'. The list shows the part before
		// it ("安全检查") as the title.
		ChatKeng n = new ChatKeng();
		n.setId("9001");
		n.setUid("2");
		n.setSendtime("2026-01-09 10:00:00");
		n.setScontent("安全检查|周四检查消防器材");
		// The table is created first, so saving works on a fresh database.
		app.db.createTableIfNotExist(ChatKeng.class);
		app.db.save(n);
	}

	static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.noticebox_listview);
	}

	private static String row(ListView list, int position, int id) {
		// A row is rendered with a null convertView, so each call reads a newly built view and not
		// a shown one.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** A pull to refresh; the header opens and closes at once, as the test's clock stands still. */
	static void pull(View frame) {
		PtrFrameLayout ptr = (PtrFrameLayout) frame;
		// A zero close duration and a zero minimum loading time let the header close in the same
		// pass, so isRefreshing can be checked right away.
		ptr.setDurationToCloseHeader(0);
		ptr.setLoadingMinTime(0);
		// autoRefresh with a zero duration starts the refresh at once, as a finished pull would.
		ptr.autoRefresh(true, 0);
	}

	/** Runs the action with the connection lost, until the condition holds. */
	static void offline(Runnable action, BooleanSupplier until) throws Exception {
		// The wait runs inside the offline block, so the action's request sees the lost connection
		// until the condition holds.
		FeedScreen.offline(() -> {
			action.run();
			TestBackend.waitFor(until);
		});
	}

	/** Received: unread marks cleared once seen, refreshed from the server, long-press delete; sent: who has read. */
	@Test
	public void theNoticeBoxesShowReceivedAndSentNotices() throws Exception {
		// One unread notice (9001) is seeded before the screen opens.
		saveUnread();
		ActivityController<NoticeActivityNew2> c = Robolectric.buildActivity(NoticeActivityNew2.class).setup();
		TestBackend.settle();
		// Fragment 0 is the received tab.
		ListView inbox = list(c.get().getSupportFragmentManager().getFragments().get(0));
		assertEquals(1, inbox.getCount());
		assertEquals("安全检查", row(inbox, 0, R.id.notice_title));
		// Pausing and resuming the screen marks the seen notices read, so no row with readFlag 0
		// is left.
		c.pause().resume();
		assertEquals(0, app.db.count(Selector.from(ChatKeng.class).where("readFlag", "=", 0)));

		pull(c.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.noticebox_ptrlayout));
		// The refresh puts the server's notices first. The test waits until row 0 is "元旦演出", with
		// "园务会议" below it.
		TestBackend.waitFor(() -> row(inbox, 0, R.id.notice_title).equals("元旦演出"));
		assertEquals("园务会议", row(inbox, 1, R.id.notice_title));
		assertEquals("发布人  王丽", row(inbox, 0, R.id.notice_author));
		int before = inbox.getCount();
		// The long-press listener is called directly for row 0, and the confirm button of the
		// dialog it opens is pressed.
		inbox.getOnItemLongClickListener().onItemLongClick(inbox, null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("园务会议", row(inbox, 0, R.id.notice_title));
		// The list is one shorter and so is the number of database rows for uid 2, which shows the
		// delete also removes the stored row.
		assertEquals(before - 1, app.db.count(Selector.from(ChatKeng.class).where("uid", "=", "2")));

		// Fragment 1 is the sent tab. Its list loads from the server, so the test waits until it
		// has rows.
		ListView sent = list(c.get().getSupportFragmentManager().getFragments().get(1));
		TestBackend.waitFor(() -> sent.getCount() > 0);
		for (int i = 0; i < sent.getCount(); i++) {
			if (row(sent, i, R.id.notice_title).equals("春游通知")) {
				sent.performItemClick(null, i, 0);
			}
		}
		// Clicking the sent notice opens a dialog with the read and unread names. The test waits
		// until its message matches.
		TestBackend.waitFor(() -> shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()
				.equals("已读（1）：刘小米\n\n未读（1）：赵天天"));
	}

	/** Card-swipe notices live in cardnotice: reading them clears that table's marks, not the notice table's. */
	@Test
	public void cardNoticesClearTheirOwnUnreadMarks() throws Exception {
		// The unread row in the notice table is seeded to show that the card screen leaves it
		// alone.
		saveUnread();
		ActivityController<CardNoticeActivityNew> c = Robolectric.buildActivity(CardNoticeActivityNew.class).setup();
		ListView cards = (ListView) c.get().findViewById(R.id.noticelistview);
		// The card screen loads two cards from the backend.
		TestBackend.waitFor(() -> cards.getCount() == 2);
		assertEquals("考勤信息", row(cards, 0, R.id.notice_title));
		assertEquals("李娜 17:35 离园打卡", row(cards, 0, R.id.notice_content));
		// Row 1 has a photo. Rendering row 0 into that reused view must hide the photo again.
		View withPhoto = cards.getAdapter().getView(1, null, cards);
		assertEquals(View.VISIBLE, withPhoto.findViewById(R.id.photoo).getVisibility());
		assertEquals(View.GONE, cards.getAdapter().getView(0, withPhoto, cards).findViewById(R.id.photoo).getVisibility());

		// A swipe card (9002) is saved unread, then the screen is paused.
		ChatCardKeng swipe = new ChatCardKeng();
		swipe.setId("9002");
		swipe.setUid("2");
		swipe.setSendtime("2026-01-09 07:50:00");
		app.db.save(swipe);
		c.pause();
		assertEquals(0, app.db.count(Selector.from(ChatCardKeng.class).where("readFlag", "=", 0)));
		// The notice table's unread row 9001 stays unread.
		assertEquals(1, app.db.count(Selector.from(ChatKeng.class).where("readFlag", "=", 0)));
	}

	/** The notice list: a reused row of a notice without a picture hides the last one's; a refresh that fails closes. */
	@Test
	public void noticeRowsDropAStalePictureAndAFailedRefreshCloses() throws Exception {
		saveUnread();
		// A second notice with a picture is sent before 9001, and the list places it at position
		// 1, below the newer one.
		ChatKeng photo = new ChatKeng();
		photo.setId("9003");
		photo.setUid("2");
		photo.setSendtime("2026-01-08 10:00:00");
		photo.setScontent("元旦演出|节目单");
		photo.setImageurl("http://files.school.example/upload/goods3.png");
		app.db.save(photo);
		NoticeActivityNew screen = Robolectric.buildActivity(NoticeActivityNew.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.noticelistview);
		View withPhoto = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, withPhoto.findViewById(R.id.photoo).getVisibility());
		// Reusing the picture row's view for row 0, which has no picture, must hide the photo
		// view.
		assertEquals(View.GONE, list.getAdapter().getView(0, withPhoto, list).findViewById(R.id.photoo).getVisibility());

		PtrFrameLayout ptr = (PtrFrameLayout) screen.findViewById(R.id.notice_ptrlayout);
		// With the connection lost, the refresh shows the busy toast, and the header must close.
		offline(() -> pull(ptr), () -> "系统繁忙，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ptr.isRefreshing());
	}

	/** Card-swipe notices: a refresh closes when the answer holds no list and when the connection is lost. */
	@Test
	public void cardNoticeRefreshClosesWithoutAListOrAConnection() throws Exception {
		// zhangmin's card refresh is answered with no list.
		TestBackend.signIn(app, "zhangmin", "123456");
		CardNoticeActivityNew screen = Robolectric.buildActivity(CardNoticeActivityNew.class).setup().get();
		TestBackend.settle();
		PtrFrameLayout ptr = (PtrFrameLayout) screen.findViewById(R.id.notice_ptrlayout);
		// The toast count is taken before the pull, so the wait ends only when a new toast
		// appears.
		int shown = ShadowToast.shownToastCount();
		pull(ptr);
		TestBackend.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("没有新的通知", ShadowToast.getTextOfLatestToast());
		assertFalse(ptr.isRefreshing());
		offline(() -> pull(ptr), () -> "系统繁忙，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ptr.isRefreshing());
	}
}
