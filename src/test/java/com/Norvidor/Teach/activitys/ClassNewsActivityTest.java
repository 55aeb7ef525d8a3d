/*
 * Tests the class news list and its detail screen, and holds helpers that other screen tests
 * import. texts() flattens a view tree into its TextView texts joined by '|', and row() searches
 * list rows by that text. await() polls until a value's text matches, and act() runs an action and
 * awaits its toast; deleteRow(), comments() and scrollToEndTwice() build on these. The list test
 * covers paging, delete rights and the local News cache. The detail test covers the web page,
 * likes, comments and comment paging. Rows added to the shared backend are removed in finally
 * blocks.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.entrys.News;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ClassNewsActivityTest {

	/** The list row whose views show text, or -1. */
	static int row(ListView list, String text) {
		// Footer rows are left out of the search. Each row is built fresh by the adapter, so rows
		// off screen are searched as well.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for a chain of requests (e.g. a delete, then the reload it starts) to show the expected text. */
	static void await(String expected, Supplier<Object> actual) {
		try {
			// A timeout is swallowed so that the assertEquals below reports the last value seen
			// instead of a bare timeout.
			TestBackend.waitFor(() -> expected.equals(String.valueOf(actual.get())));
		} catch (AssertionError late) {
			// reported below with the value seen
		}
		assertEquals(expected, String.valueOf(actual.get()));
	}

	/** Runs a user action and waits for the toast its answer shows (plain or through ToastUtil's layout). */
	static void act(Runnable action, String toast) {
		// Cleared first, so a toast from an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		action.run();
		// A toast with its own view is read through texts() with the separators removed, and one
		// without a view gives its plain text. With no toast the value is null, so the wait keeps
		// going until a toast appears.
		await(toast, () -> ShadowToast.getLatestToast() == null ? null
				: ShadowToast.getLatestToast().getView() != null ? texts(ShadowToast.getLatestToast().getView()).replace("|", "")
						: ShadowToast.getTextOfLatestToast());
	}

	static String texts(View v) {
		if (v instanceof TextView) {
			// A TextView ends the recursion and adds '|', so a row holding a title T and then an
			// author A gives "T|A|".
			return ((TextView) v).getText() + "|";
		}
		StringBuilder s = new StringBuilder();
		// A view that is neither a TextView nor a ViewGroup adds nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	/** Long-presses a row and confirms the CustomDialog that asks; waits for the answer's toast. */
	static void deleteRow(ListView list, int position, String toast) {
		// Calls the long-click listener directly, as a long press would, which opens the
		// confirmation dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
		act(() -> {
			ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
			// Runs the work the click posted before act() starts waiting.
			shadowOf(Looper.getMainLooper()).idle();
		}, toast);
	}

	/** Adds n comments by 陈刚 to an item in the stand-in. */
	static List<Map<String, Object>> comments(String infoid, int n) {
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < n; i++) {
			// Each added comment gets its id from the backend and content numbered 0 to n-1.
			added.add(TestBackend.backend().add("infocomments", "id", Backend.row("infoid", infoid, "comid", "1", "content", "第" + i + "条",
					"commentuid", "4", "commentuname", "陈刚", "commentutype", "1", "commenttime", "2025-05-22 12:00:00")));
		}
		return added;
	}

	/** Scrolls a comment list to its end, where it is told so twice before the next page has come; waits for the answers. */
	static void scrollToEndTwice(ListView list) {
		// Selecting the last row and idling lays the list out at its end.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 2; i++) {
			// Both calls report the last item as visible, so the second end-of-list signal arrives
			// while the first page request is still pending.
			shadowOf(list).getOnScrollListener().onScroll(list, 0, list.getCount(), list.getCount());
		}
		// Waits for every request those calls started.
		TestBackend.settle();
	}

	private static int classNewsOfSmallClass() {
		int n = 0;
		for (Map<String, Object> row : TestBackend.backend().select("news", "types", "2")) {
			// Counts the type 2 rows of class 1 in the backend; this is the row count the list
			// should reach after all pages.
			n += Backend.str(row, "classid").equals("1") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void listsPagesRefreshesAndDeletesOwnNews() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		ClassNewsActivity news = Robolectric.buildActivity(ClassNewsActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.classnewslistview);
		int total = classNewsOfSmallClass();
		// More than ten rows means at least a second page is needed.
		assertTrue(total > 10);
		// getCount includes the footer row, hence the minus one; the first page shows ten rows.
		await("10", () -> list.getCount() - 1);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("作者：李娜|"));
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("孩子们表现很棒！"));

		for (int page = 2; page <= 3; page++) { // page 3 is past the last page: the list stays
			// Reaching the end and then going idle asks for the next page.
			news.onScroll(list, 0, list.getCount(), list.getCount());
			news.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			await(String.valueOf(total), () -> list.getCount() - 1);
		}
		await("true", () -> texts(list.getAdapter().getView(list.getCount() - 1, null, list)).contains("没有更多了"));
		assertEquals(total, list.getCount() - 1);

		// A row by another author cannot be deleted, so it is still listed.
		deleteRow(list, row(list, "作者：陈刚"), "删除失败");
		assertTrue(row(list, "作者：陈刚") >= 0);

		deleteRow(list, row(list, "午睡习惯养成"), "删除成功");
		await("10", () -> list.getCount() - 1); // the delete refreshes from page 1
		assertEquals(-1, row(list, "午睡习惯养成"));
		assertEquals(total - 1, classNewsOfSmallClass());

		// a second visit caches its first page over the rows cached before
		Map<String, Object> added = TestBackend.backend().add("news", "id", Backend.row("types", "2", "classid", "1", "comid", "1",
				"teaid", "2", "teaname", "李娜", "title", "新的一天", "content", "早上好", "lasttime", Backend.now()));
		try {
			ListView again = (ListView) Robolectric.buildActivity(ClassNewsActivity.class).setup().get().findViewById(R.id.classnewslistview);
			// The new row comes first, and the local database then holds it with its title.
			await("0", () -> row(again, "新的一天"));
			assertEquals("新的一天", ((News) app.db.findFirst(Selector.from(News.class).where("id", "=", added.get("id")))).getTitle());
		} finally {
			// Removes the added row so later tests see the original news count.
			TestBackend.backend().table("news").remove(added);
		}
	}

	@Test
	public void detailShowsThePageLikesAndComments() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		ClassNewsActivity news = Robolectric.buildActivity(ClassNewsActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.classnewslistview);
		await("10", () -> list.getCount() - 1);
		list.performItemClick(null, row(list, "小小值日生"), 0);
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals(0, open.getIntExtra("where", -1));
		ClassNewsItemActivity item = Robolectric.buildActivity(ClassNewsItemActivity.class, open).setup().get();
		TextView count = (TextView) item.findViewById(R.id.tv_comment);
		await("评论：1", () -> count.getText()); // the page, then its comments
		// The page URL is read back from the WebView, and the backend serves its HTML under that
		// URL.
		String url = shadowOf((WebView) item.findViewById(R.id.wv_news_content)).getLastLoadedUrl();
		assertTrue(new String(TestBackend.backend().file(url), StandardCharsets.UTF_8).contains("小小值日生"));

		CheckBox like = (CheckBox) item.findViewById(R.id.news_like);
		assertFalse(like.isChecked());
		act(like::performClick, "赞成功");
		// Liking adds the user to the count and the name list, so item 311 then has two zans rows.
		assertEquals("2", ((TextView) item.findViewById(R.id.news_like_people_num)).getText().toString());
		assertEquals("陈刚,李娜", ((TextView) item.findViewById(R.id.news_item_like_people)).getText().toString());
		assertEquals(2, TestBackend.backend().select("zans", "id", "311").size());
		act(like::performClick, "取消赞成功");
		// Unliking removes only the user's row and leaves the other user's.
		assertEquals("陈刚", TestBackend.backend().find("zans", "id", "311").get("uname"));

		item.findViewById(R.id.news_sendComment).performClick();
		// An empty comment is refused even before the input box is shown.
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
		item.findViewById(R.id.iv_comment).performClick();
		assertEquals(View.VISIBLE, item.findViewById(R.id.layout_edit).getVisibility());
		((EditText) item.findViewById(R.id.news_comment_edittext)).setText("欢迎新朋友");
		item.findViewById(R.id.news_sendComment).performClick();
		await("评论：2", () -> count.getText());
		ListView comments = (ListView) item.findViewById(R.id.news_pinglun_list);
		assertTrue(texts(comments.getAdapter().getView(1, null, comments)).endsWith("|欢迎新朋友|"));

		item.onMenuItemClick(0, null, 0); // swipe menu "delete" on my comment, then on 陈刚's
		await("评论：1", () -> count.getText());
		item.onMenuItemClick(0, null, 0);
		// Once the user's own comment is gone, menu position 0 is another user's comment, and that
		// delete is refused locally.
		assertEquals("无法删除", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(comments.getAdapter().getView(1, null, comments)).endsWith("|孩子们真可爱|"));

		List<Map<String, Object>> added = comments("311", 5); // a full first page: the next one is asked for once
		try {
			ClassNewsItemActivity more = Robolectric.buildActivity(ClassNewsItemActivity.class, open).setup().get();
			// One remaining comment plus five added makes six.
			await("评论：6", () -> ((TextView) more.findViewById(R.id.tv_comment)).getText());
			WebView page = (WebView) more.findViewById(R.id.wv_news_content);
			shadowOf(page).getWebChromeClient().onProgressChanged(page, 100); // the page has loaded: its comments show
			ListView paged = (ListView) more.findViewById(R.id.news_pinglun_list);
			scrollToEndTwice(paged);
			// The two end-of-list calls loaded each comment once: six comment rows plus two extra
			// rows, with no duplicates.
			assertEquals(6, paged.getCount() - 2);
		} finally {
			// Removes only the added comments, leaving the original ones.
			TestBackend.backend().table("infocomments").removeAll(added);
		}
	}
}
