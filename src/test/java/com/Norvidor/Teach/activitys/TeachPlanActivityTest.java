package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class TeachPlanActivityTest {

	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.plan_title)).getText().toString();
	}

	/** Rows of the list, not its footer. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 1;
	}

	/** Scrolled to the bottom and come to rest, as the list tells its scroll listener. */
	private static void scrollToTheEnd(TeachPlanActivity screen, ListView list) {
		screen.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestBackend.settle();
	}

	@Test
	public void listsLoadsMoreDeletesAndOpensTeachingContent() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		TeachPlanActivity screen = Robolectric.buildActivity(TeachPlanActivity.class).setup().get();
		TestBackend.settle();
		ListView list = (ListView) screen.findViewById(R.id.teachplanlistview);
		assertEquals(10, rows(list));
		int all = 0;
		for (Map<String, Object> article : TestBackend.backend().select("news", "classid", app.getClassid())) {
			all += "3".equals(article.get("types")) ? 1 : 0;
		}

		scrollToTheEnd(screen, list);
		assertEquals(Math.min(all, 20), rows(list));
		for (int i = 20; i < all; i += 10) {
			scrollToTheEnd(screen, list);
		}
		scrollToTheEnd(screen, list);
		assertEquals("past the last page the list stays", all, rows(list));
		NoticeBoxTest.pull(screen.findViewById(R.id.teachplan_ptrlayout));
		assertEquals(10, rows(list));
		scrollToTheEnd(screen, list);
		assertEquals("after a refresh, load more fetches page 2", Math.min(all, 20), rows(list));

		String first = title(list, 0);
		screen.onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		TestBackend.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!title(list, 0).equals(first));
		assertNull(TestBackend.backend().find("news", "title", first));

		String opened = title(list, 0);
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(1, detail.getIntExtra("where", 0));
		ClassNewsItemActivity item = Robolectric.buildActivity(ClassNewsItemActivity.class, detail).setup().get();
		TestBackend.settle();
		String url = shadowOf((WebView) item.findViewById(R.id.wv_news_content)).getLastLoadedUrl();
		assertTrue(new String(TestBackend.backend().file(url), StandardCharsets.UTF_8).contains("<h3>" + opened + "</h3>"));
	}
}
