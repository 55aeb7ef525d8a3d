/*
 * Checks the personal posts page: one opened from a post's portrait and one opened as the
 * signed-in user's own page. The first test reads the page title, post order, folded comments and
 * likers. The second inserts 21 posts through the backend and deletes the newest. It then pages on
 * after a load that failed offline and again after a refresh broadcast. Each time it checks that
 * post positions match a clean newest-first list.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.fragments.FeedScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

	@Test
	public void aTeachersPageShowsTheirPostsWithCommentsAndLikes() throws Exception {
		FeedScreen feed = new FeedScreen("lina");
		FeedScreen.post(feed.list(), "放风筝").findViewById(R.id.dynamic_portrite).performClick();
		Intent intent = shadowOf(feed.table).getNextStartedActivity();
		// Tapping the portrait opens the author's page with their id, 4, in the "id" extra.
		assertEquals("4", intent.getStringExtra("id"));
		PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
		FeedScreen.settle();

		assertEquals("陈刚的主页", ((TextView) page.findViewById(R.id.title)).getText().toString());
		ExpandableListView list = FeedScreen.list(page.getWindow().getDecorView());
		// "早操" is listed below "放风筝".
		assertTrue(FeedScreen.index(list, "早操") > FeedScreen.index(list, "放风筝"));
		// "消防演练" is not listed on this page.
		assertEquals(-1, FeedScreen.index(list, "消防演练"));
		String comments = FeedScreen.comments(list, "放风筝");
		// The comments text has four non-empty lines, the last being "更多". split drops the
		// trailing empty string, so three comments are shown before the "更多" line.
		assertTrue(comments, comments.endsWith("更多\n") && comments.split("\n").length == 4);
		View row = FeedScreen.post(list, "放风筝");
		assertTrue(((TextView) row.findViewById(R.id.dynamic_like_people)).getText().toString().contains("王丽"));
	}

	@Test
	public void myOwnPageDeletesWithoutANoticeAndPagesOnAfterALostConnectionAndARefresh() throws Exception {
		Backend backend = TestBackend.backend();
		// Inserts posts 0 to 20 (21 in all) for tid 3 through the same call the app makes. The
		// test then uses them as zhangmin's own posts.
		for (int i = 0; i <= 20; i++) {
			Map<String, String> form = new HashMap<String, String>();
			form.put("tid", "3");
			form.put("type", "1");
			form.put("content", "个人页第" + i + "条");
			backend.call("InsertTeacherGrowdiary2", form);
		}
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "zhangmin", "123456");
		// Without an "id" extra the page shows the signed-in user's own posts.
		PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		FeedScreen.settle();
		ExpandableListView list = FeedScreen.list(page.getWindow().getDecorView());
		// The live notices table is kept, so its size after the delete shows whether a notice was
		// sent.
		List<Map<String, Object>> notices = backend.table("notices");
		int sent = notices.size();
		FeedScreen.post(list, "个人页第20条").findViewById(R.id.dynamic_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		FeedScreen.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting a post on one's own page adds no notice.
		assertEquals(sent, notices.size());

		// The first page-on fails offline. The next one must still load the following page with
		// nothing skipped.
		FeedScreen.offline(() -> loadMore(page, list));
		loadMore(page, list);
		// With post 20 deleted, posts go newest first from "个人页第19条" at 0, so "个人页第9条" lands at
		// 10.
		assertEquals(10, FeedScreen.index(list, "个人页第9条"));
		// The broadcast reloads the page from the start. Paging on again must give the same
		// positions, with nothing duplicated.
		page.sendBroadcast(new Intent("dynamicneedpublish"));
		FeedScreen.settle();
		loadMore(page, list);
		assertEquals(10, FeedScreen.index(list, "个人页第9条"));
	}

	/**
	 * Reports the last item as visible (first 0, n visible of n), then the idle state, which makes
	 * the page load its next page.
	 */
	private static void loadMore(PersonalActivity page, ExpandableListView list) {
		int n = list.getCount();
		page.onScroll(list, 0, n, n);
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		FeedScreen.settle();
	}
}
