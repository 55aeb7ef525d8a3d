package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Norvidor.Teach.R;
import com.Norvidor.Teach.fragments.FeedScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

	@Test
	public void aTeachersPageShowsTheirPostsWithCommentsAndLikes() throws Exception {
		FeedScreen feed = new FeedScreen("lina");
		FeedScreen.post(feed.list(), "放风筝").findViewById(R.id.dynamic_portrite).performClick();
		Intent intent = shadowOf(feed.table).getNextStartedActivity();
		assertEquals("4", intent.getStringExtra("id"));
		PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
		FeedScreen.settle();

		assertEquals("陈刚的主页", ((TextView) page.findViewById(R.id.title)).getText().toString());
		ExpandableListView list = FeedScreen.list(page.getWindow().getDecorView());
		assertTrue(FeedScreen.index(list, "早操") > FeedScreen.index(list, "放风筝"));
		assertEquals(-1, FeedScreen.index(list, "消防演练"));
		String comments = FeedScreen.comments(list, "放风筝");
		assertTrue(comments, comments.endsWith("更多\n") && comments.split("\n").length == 4);
		View row = FeedScreen.post(list, "放风筝");
		assertTrue(((TextView) row.findViewById(R.id.dynamic_like_people)).getText().toString().contains("王丽"));
	}
}
