/*
 * Tests the class feed of DynamicFragment. call() writes data through the backend's web methods,
 * and FeedScreen builds the signed-in screen and reads rows by text. The tests cover comments,
 * likes and the bean count. They also check that only the user's own posts offer delete. Finally
 * they cover paging: the red dot that BackgroundServices' post-count check lights, and the reset
 * to page one when the tab is opened again.
 */
package com.Norvidor.Teach.fragments;

import static backend.Backend.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.activitys.RuleActivity;
import com.Norvidor.Teach.services.BackgroundServices;
import com.Norvidor.Teach.utils.PushUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {
	private final Backend backend = TestBackend.backend();

	/** What the stand-in stores for a web method called with these fields (no synnum: no session check). */
	private void call(String method, String... fields) throws Exception {
		// fields must come in name, value pairs. An odd count ends with an index out of range on
		// fields[i + 1].
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		backend.call(method, form);
	}

	/** A teacher's text post. */
	private void post(String tid, String text) throws Exception {
		// A type "1" post with an empty title is a text-only post.
		call("InsertTeacherGrowdiary2", "tid", tid, "type", "1", "title", "", "content", text);
	}

	/** Whether lina's like of that post is stored. */
	private boolean liked(String id) {
		// A like counts only if it is a zans row for that post id whose uid is "2".
		return backend.select("zans", "id", id).stream().anyMatch(z -> str(z, "uid").equals("2"));
	}

	private String beans(String uid) {
		return str(backend.find("users", "uid", uid), "jifen");
	}

	@Test
	public void theFeedShowsTheClassPostsWithCommentsLikesAndBeans() throws Exception {
		post("4", "今天的午饭孩子们都吃光了");
		String id = str(backend.find("contents", "content", "今天的午饭孩子们都吃光了"), "id");
		String[] who = { "刘洋", "王丽", "张敏", "李娜" };
		for (int i = 0; i < who.length; i++) {
			// Four comments are added at minutes 0 to 3. The feed shows the newest three first,
			// followed by a "more" line.
			call("SaveBabyCommentInfo2", "infoid", id, "commentuname", who[i], "content", "真棒" + i, "commenttime", "2026-12-16 12:0" + i + ":00");
		}
		// The post already carries one like from uid "1", so the people list later shows two
		// names.
		call("InserBabyZan0804", "id", id, "zid", "4", "uid", "1", "uname", "王丽", "type", "1");
		FeedScreen feed = new FeedScreen("lina");
		ExpandableListView list = feed.list();
		assertEquals("李娜 : 真棒3\n张敏 : 真棒2\n王丽 : 真棒1\n更多\n", FeedScreen.comments(list, "午饭"));
		assertEquals(beans("2") + "个", ((TextView) feed.table.findViewById(R.id.tv_heartbinnum)).getText().toString());

		// Liking stores a zans row and gives the poster (uid "4") one bean. The people line then
		// lists the earlier liker and the user. A second click removes the like and takes the bean
		// back.
		String before = beans("4");
		TextView like = (TextView) FeedScreen.post(list, "午饭").findViewById(R.id.dynamic_like);
		assertEquals("赞", like.getText().toString());
		like.performClick();
		FeedScreen.settle();
		assertTrue(liked(id));
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(beans("4")));
		View row = FeedScreen.post(list, "午饭");
		assertEquals("王丽, 李娜", ((TextView) row.findViewById(R.id.dynamic_like_people)).getText().toString());
		row.findViewById(R.id.dynamic_like).performClick();
		FeedScreen.settle();
		assertTrue(!liked(id));
		assertEquals(before, beans("4"));

		feed.table.findViewById(R.id.linear_rule).performClick();
		RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, shadowOf(feed.table).getNextStartedActivity()).setup().get();
		assertEquals("爱心豆规则", ((TextView) rule.findViewById(R.id.toptitle)).getText().toString());
	}

	@Test
	public void commentsOnAPostAndDeletesOnlyMyOwn() throws Exception {
		post("2", "这条是我要删掉的动态");
		FeedScreen feed = new FeedScreen("lina");
		ExpandableListView list = feed.list();
		View screen = feed.fragment().getView();
		View mine = FeedScreen.post(list, "我要删掉");
		// The user's own post shows the delete view. Another user's post keeps it INVISIBLE, so
		// the layout space remains.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.dynamic_delete).getVisibility());
		assertEquals(View.INVISIBLE, FeedScreen.post(list, "放风筝").findViewById(R.id.dynamic_delete).getVisibility());

		// Reply opens the edit bar, and an empty send is refused. A sent comment is stored with
		// commentuid "2" and shown first under the post.
		FeedScreen.post(list, "放风筝").findViewById(R.id.dynamic_reply).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_edit).getVisibility());
		screen.findViewById(R.id.btn_send).performClick();
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.et_comment)).setText("风筝是孩子们自己画的");
		screen.findViewById(R.id.btn_send).performClick();
		FeedScreen.settle();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", str(backend.find("feed_comments", "content", "风筝是孩子们自己画的"), "commentuid"));
		assertTrue(FeedScreen.comments(list, "放风筝").startsWith("李娜 : 风筝是孩子们自己画的\n"));

		// Confirming the delete removes the post from the backend and from the list, where index
		// then returns -1.
		mine.findViewById(R.id.dynamic_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		FeedScreen.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(backend.find("contents", "content", "这条是我要删掉的动态"));
		assertEquals(-1, FeedScreen.index(list, "我要删掉"));
	}

	@Test
	public void aNewPostLightsTheRedDotAndARefreshStartsPagingAgain() throws Exception {
		// Twenty posts load ten per page, newest first. The offline load-more adds nothing, and
		// the next one reaches 20. Post 10 lands at index 10, since posts 20 to 11 fill indexes 0
		// to 9.
		for (int i = 1; i <= 20; i++) {
			post("3", "第" + i + "条动态");
		}
		FeedScreen feed = new FeedScreen("zhangmin");
		DynamicFragment fragment = feed.fragment();
		ExpandableListView list = feed.list();
		assertEquals(10, list.getExpandableListAdapter().getGroupCount());
		FeedScreen.offline(() -> loadMore(fragment, list));
		loadMore(fragment, list);
		assertEquals(20, list.getExpandableListAdapter().getGroupCount());
		assertEquals(10, FeedScreen.index(list, "第10条动态"));

		// what BackgroundServices' timer runs: the count of posts, compared with the last one
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		// The service's private handler is read by reflection from a built, not created, service.
		// getDynamic is run twice. The first call records the post count, and the second sees one
		// more post and lights the dot.
		Field f = BackgroundServices.class.getDeclaredField("handler");
		f.setAccessible(true);
		Handler service = (Handler) f.get(Robolectric.buildService(BackgroundServices.class).get());
		PushUtil.getDynamic(app.getUid(), service, app.getComid() + "|" + app.getPassword());
		FeedScreen.settle();
		post("3", "第21条动态");
		PushUtil.getDynamic(app.getUid(), service, app.getComid() + "|" + app.getPassword());
		FeedScreen.settle();
		View dot = feed.table.findViewById(R.id.dynamic_littlecurcle);
		assertEquals(View.VISIBLE, dot.getVisibility());

		// Leaving the tab and coming back clears the dot and reloads page one, with post 21 at the
		// top.
		feed.table.findViewById(R.id.index_image).performClick();
		feed.table.findViewById(R.id.dynamic_image).performClick();
		FeedScreen.settle();
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(10, list.getExpandableListAdapter().getGroupCount());
		assertEquals(0, FeedScreen.index(list, "第21条动态"));
		// With 21 posts, the second page ends at index 19. Post 11 sits at index 10, after posts
		// 21 to 12.
		loadMore(fragment, list);
		assertEquals(20, list.getExpandableListAdapter().getGroupCount());
		assertEquals(10, FeedScreen.index(list, "第11条动态"));

		// Load more is repeated until the group count stops growing, which is when the last page
		// has been reached.
		int shown;
		do {
			shown = list.getExpandableListAdapter().getGroupCount();
			loadMore(fragment, list);
		} while (list.getExpandableListAdapter().getGroupCount() > shown);
		Field footer = DynamicFragment.class.getDeclaredField("footerTextView");
		footer.setAccessible(true);
		// footerTextView is private, so it is read by reflection. On the last page it says there
		// is nothing more.
		assertEquals("没有更多了", ((TextView) footer.get(fragment)).getText().toString());
	}

	private static void loadMore(DynamicFragment fragment, ExpandableListView list) {
		int n = list.getCount();
		// Scrolling with the first visible item 0 and visible count equal to total count makes the
		// last item visible. The idle state that follows then starts the load.
		fragment.onScroll(list, 0, n, n);
		fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		FeedScreen.settle();
	}
}
