package com.Norvidor.Teach.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.activitys.TableActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The main screen of a signed-in teacher on its 动态 tab, and the rows of the feed (or of a personal page) as the user sees them. */
public class FeedScreen {
	public final TableActivity table;

	public FeedScreen(String loginid) throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), loginid, "123456");
		table = Robolectric.buildActivity(TableActivity.class).setup().get();
		TestBackend.settle();
		table.findViewById(R.id.dynamic_image).performClick();
		settle();
	}

	/**
	 * Like TestBackend.settle, but the clock moves on: the pull-to-refresh header scrolls with View.post until its
	 * time is up, which a looper idled at a standing clock never reaches.
	 */
	public static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		long calm = 0;
		while (System.currentTimeMillis() < end) {
			for (int i = 0; i < 1000 && !main.isIdle(); i++) {
				main.runOneTask();
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (!(TestBackend.backend().quietFor(300) && main.isIdle())) {
				calm = 0;
			} else if (calm == 0) {
				calm = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - calm > 300) {
				return;
			}
		}
	}

	/** Taps an item of the main screen's publish pop-up; gives the intent of the screen it opens. */
	public Intent publish(int item) {
		table.findViewById(R.id.topmenubt).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return shadowOf(table).peekNextStartedActivityForResult().intent;
	}

	/** Gives the result of a screen the main screen started for a result back to it, as Android does when it closes. */
	public void returnFrom(Activity screen) {
		shadowOf(table).receiveResult(shadowOf(table).getNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(), null);
		settle();
	}

	/** The next screen of that type an activity started. */
	public static Intent next(Activity from, Class<?> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		while (!next.getComponent().getClassName().equals(type.getName())) {
			next = shadowOf(from).getNextStartedActivity();
		}
		return next;
	}

	/** Runs the action; once one file has reached the stand-in, the connection is lost until the app gave up. */
	public static void cutAfterOneUpload(Runnable action) throws Exception {
		List<Map<String, Object>> files = TestBackend.backend().table("files");
		int stored = files.size();
		action.run();
		while (files.size() == stored || !TestBackend.backend().quietFor(200)) {
			Thread.sleep(20);
		}
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			settle();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Runs the action with the connection lost, until the app gave up. */
	public static void offline(Runnable action) throws Exception {
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			action.run();
			settle();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	public DynamicFragment fragment() {
		for (Fragment f : table.getSupportFragmentManager().getFragments()) {
			if (f instanceof DynamicFragment) {
				return (DynamicFragment) f;
			}
		}
		return null;
	}

	public static ExpandableListView list(View screen) {
		return (ExpandableListView) screen.findViewById(R.id.dynamiclistview);
	}

	public ExpandableListView list() {
		return list(fragment().getView());
	}

	/** The text a post row shows: its text, or the title of a photo or video. */
	public static String text(View row) {
		return ((TextView) row.findViewById(R.id.dynamic_content)).getText() + "" + ((TextView) row.findViewById(R.id.photo_title)).getText();
	}

	/** The index of the first post whose text contains the given text, or -1. */
	public static int index(ExpandableListView list, String text) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			if (text(a.getGroupView(g, true, null, list)).contains(text)) {
				return g;
			}
		}
		return -1;
	}

	/** The row of that post, built as the list builds it (its buttons work). */
	public static View post(ExpandableListView list, String text) {
		return list.getExpandableListAdapter().getGroupView(index(list, text), true, null, list);
	}

	/** The comment rows under a post ("name : text", and "更多"). */
	public static String comments(ExpandableListView list, String text) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		int g = index(list, text);
		StringBuilder s = new StringBuilder();
		for (int c = 0; c < a.getChildrenCount(g); c++) {
			s.append(((TextView) a.getChildView(g, c, false, null, list).findViewById(R.id.dynamic_replay_content)).getText()).append('\n');
		}
		return s.toString();
	}
}
