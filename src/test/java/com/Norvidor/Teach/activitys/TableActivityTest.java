/*
 * Checks the main tab screen. Each of the four tabs moves the pager, sets the title and shows its
 * fragment. A test also replaces the backend's like-count handler through reflection, checks that
 * an empty answer hides the `renqi` banner, and restores the old handler.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.fragments.ChatContactFragment;
import com.Norvidor.Teach.fragments.DynamicFragment;
import com.Norvidor.Teach.fragments.Indext2Fragment;
import com.Norvidor.Teach.fragments.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TableActivityTest {

	@Test
	public void theFourTabsShowTheirFragmentAndTitle() throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "lina", "123456");
		TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
		TestBackend.settle();
		ViewPager pager = (ViewPager) table.findViewById(R.id.vp);
		TextView title = (TextView) table.findViewById(R.id.title);
		int[] tabs = { R.id.index_image, R.id.chat_image, R.id.dynamic_image, R.id.me_image };
		String[] titles = { "首页", "聊天", "动态", "我" };
		Class<?>[] fragments = { Indext2Fragment.class, ChatContactFragment.class, DynamicFragment.class, MeFragment.class };
		// Runs from the last tab down to the first. The pager starts at page 0, so clicking tab 0
		// first would not have changed anything.
		for (int i = 3; i >= 0; i--) {
			table.findViewById(tabs[i]).performClick();
			TestBackend.settle();
			assertEquals(i, pager.getCurrentItem());
			assertEquals(titles[i], title.getText().toString());
			boolean shown = false;
			for (Fragment f : table.getSupportFragmentManager().getFragments()) {
				// The pager can keep several fragments attached, so the loop accepts the tab if
				// any one of them is the expected class, added, and has a view.
				shown |= fragments[i].isInstance(f) && f.isAdded() && f.getView() != null;
			}
			assertTrue(titles[i], shown);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anAnswerWithoutLikeCountsShowsNoBanner() throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "lina", "123456");
		// `handlers` is private, so reflection reaches the backend's live map.
		Field f = Backend.class.getDeclaredField("handlers");
		f.setAccessible(true);
		Map<String, Backend.Handler> handlers = (Map<String, Backend.Handler>) f.get(TestBackend.backend());
		// `put` returns the handler it replaces, which is put back in `finally`. The stub answers
		// with an empty `Bean` array.
		Backend.Handler likes = handlers.put("GetZanCountById150810", form -> "{\"Bean\":[]}");
		try {
			TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
			TestBackend.settle();
			assertEquals(View.GONE, table.findViewById(R.id.renqi).getVisibility());
		} finally {
			handlers.put("GetZanCountById150810", likes);
		}
	}
}
