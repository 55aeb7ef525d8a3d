package com.Norvidor.Teach.activitys;

import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.await;
import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.deleteRow;
import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ParkNewsActivityTest {

	/**
	 * Signs in, opens the kindergarten news screen, and waits until its list holds more than one
	 * row.
	 */
	private static ListView open(String loginid) throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), loginid, "123456");
		ParkNewsActivity park = Robolectric.buildActivity(ParkNewsActivity.class).setup().get();
		ListView list = (ListView) park.findViewById(R.id.parknewslistview);
		await("true", () -> list.getCount() > 1);
		return list;
	}

	@Test
	public void listsTheKindergartensNewsAndOpensTheDetail() throws Exception {
		ListView list = open("lina");
		// One row is left out of the count, so count is the number of news rows.
		int count = list.getCount() - 1;
		int row = row(list, "园所春季开放日");
		assertTrue(row >= 0 && count >= 2);
		list.performItemClick(null, row, 0);
		Intent detail = shadowOf((ParkNewsActivity) list.getContext()).getNextStartedActivity();
		// The detail is opened with "where" set to 2.
		assertEquals(2, detail.getIntExtra("where", -1));
		ClassNewsItemActivity item = Robolectric.buildActivity(ClassNewsItemActivity.class, detail).setup().get();
		WebView page = (WebView) item.findViewById(R.id.wv_news_content);
		// The detail page loads its URL asynchronously. The test then checks that the served page
		// contains the news text.
		await("true", () -> shadowOf(page).getLastLoadedUrl() != null);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(new String(TestBackend.backend().file(url), StandardCharsets.UTF_8).contains("欢迎家长参加春季开放日"));
		TestBackend.settle(); // the detail's likes and comments have answered before the list is used again

		deleteRow(list, row, "删除失败"); // a teacher may not delete the principal's news
		// The failed delete leaves the row count unchanged.
		assertEquals(count, list.getCount() - 1);

		// The screen is opened again as wangli, who may delete the news.
		list = open("wangli");
		deleteRow(list, row(list, "端午节放假通知"), "删除成功");
		// list is reassigned above, so it is not effectively final. This copy lets the lambda use
		// it.
		ListView shown = list;
		// The test waits until one news row fewer is shown.
		await(String.valueOf(count - 1), () -> shown.getCount() - 1);
		assertEquals(-1, row(list, "端午节放假通知"));
	}
}
