/*
 * Drives the teaching-plan list. It covers paging by ten as the list is scrolled to its end, the
 * end-of-list footer, pull-to-refresh back to one page, deleting an item after confirmation, and
 * opening an item. The opened item's web page is fetched from the backend and must contain its
 * title. The helpers read the adapter directly, and the last adapter item is treated as a footer,
 * not a row.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TeachPlanActivityTest {

	static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.plan_title)).getText().toString();
	}

	/** Rows of the list, not its footer. */
	private static int rows(ListView list) {
		// The footer is the adapter's last item, so it is left out of the count.
		return list.getAdapter().getCount() - 1;
	}

	private static String footer(ListView list) {
		// The footer's text is in the first child of its view.
		return ((TextView) ((ViewGroup) list.getAdapter().getView(rows(list), null, list)).getChildAt(0)).getText().toString();
	}

	/** Scrolled to the bottom and come to rest, as the list tells its scroll listener; then waits for the answer shown. */
	private static void scrollToTheEnd(TeachPlanActivity screen, ListView list, BooleanSupplier shown) {
		// Reports every item as visible, so the screen sees the end of the list. The following
		// idle state is what makes it load the next page.
		screen.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestBackend.waitFor(shown);
	}

	@Test
	public void listsLoadsMoreDeletesAndOpensTeachingContent() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		TeachPlanActivity screen = Robolectric.buildActivity(TeachPlanActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.teachplanlistview);
		// The first load brings 10 rows.
		TestBackend.waitFor(() -> rows(list) == 10);
		int all = 0;
		// Counts the class's articles of type `"3"`, which are the ones this list shows.
		for (Map<String, Object> article : TestBackend.backend().select("news", "classid", app.getClassid())) {
			all += "3".equals(article.get("types")) ? 1 : 0;
		}
		// The first end-of-list scroll brings a second page of ten, so the list holds at most 20.
		// With 14 articles, for example, it shows 14.
		final int pages = Math.min(all, 20);
		scrollToTheEnd(screen, list, () -> rows(list) == pages);
		// Each pass waits for the row count to grow, until every article is listed.
		while (rows(list) < all) {
			int shown = rows(list);
			scrollToTheEnd(screen, list, () -> rows(list) > shown);
		}
		// Past the last page, the footer reports that there is no more and the row count stays the
		// same.
		scrollToTheEnd(screen, list, () -> footer(list).equals("没有更多了"));
		assertEquals("past the last page the list stays", all, rows(list));
		// Pull-to-refresh reloads from the first page, back to 10 rows.
		NoticeBoxTest.pull(screen.findViewById(R.id.teachplan_ptrlayout));
		TestBackend.waitFor(() -> rows(list) == 10);
		scrollToTheEnd(screen, list, () -> rows(list) == pages);

		String first = title(list, 0);
		// A long press asks for confirmation, and the positive button deletes the item from the
		// backend.
		screen.onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		TestBackend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !title(list, 0).equals(first));
		assertNull(TestBackend.backend().find("news", "title", first));

		String opened = title(list, 0);
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		// The detail screen is opened with `where` set to 1.
		assertEquals(1, detail.getIntExtra("where", 0));
		ClassNewsItemActivity item = Robolectric.buildActivity(ClassNewsItemActivity.class, detail).setup().get();
		WebView page = (WebView) item.findViewById(R.id.wv_news_content);
		TestBackend.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The WebView's last URL is served from a backend file, whose HTML carries the opened
		// title in an `h3`.
		byte[] html = TestBackend.backend().file(shadowOf(page).getLastLoadedUrl());
		assertTrue(new String(html, StandardCharsets.UTF_8).contains("<h3>" + opened + "</h3>"));
	}
}
