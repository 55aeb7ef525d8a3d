/*
 * Tests the detail screen of a feed post, opened from FeedScreen as the feed opens it. They cover
 * comments listed with replies under their parent, posting, replying, the refusal to reply to
 * oneself, deleting only one's own comment, and playing a video. They rely on the seeded posts
 * "放风筝" and "早操" and their comments, and call FeedScreen.settle after each action to wait for HTTP
 * replies.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.fragments.FeedScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BabyIndexItemTest {

	/** The detail of a post, opened as the feed opens it when its content is tapped. */
	private static BabyIndexItem open(FeedScreen feed, String post) {
		// Tapping layout_content of the post's row starts the detail screen, and the started
		// intent is read from the table activity that hosts the feed.
		FeedScreen.post(feed.list(), post).findViewById(R.id.layout_content).performClick();
		Intent intent = shadowOf(feed.table).getNextStartedActivity();
		BabyIndexItem item = Robolectric.buildActivity(BabyIndexItem.class, intent).setup().get();
		FeedScreen.settle();
		return item;
	}

	/** The comment rows: "name content" (a reply's name ends with "："). */
	private static List<String> rows(BabyIndexItem item) {
		ListView list = (ListView) item.findViewById(R.id.baobaozhuye_comment);
		ListAdapter a = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Starting after the header views makes the returned indices data indices, so callers add
		// getHeaderViewsCount back when clicking.
		for (int i = list.getHeaderViewsCount(); i < a.getCount(); i++) {
			android.view.View v = a.getView(i, null, list);
			// The name and the content are joined by one space.
			rows.add(((TextView) v.findViewById(R.id.comment_name)).getText() + " " + ((TextView) v.findViewById(R.id.comment_content)).getText());
		}
		return rows;
	}

	private static void send(BabyIndexItem item, String text) {
		((EditText) item.findViewById(R.id.baobaozhuye_edit)).setText(text);
		item.findViewById(R.id.btn_send).performClick();
		FeedScreen.settle();
	}

	@Test
	public void aPostsDetailShowsItsCommentsWithRepliesAndTakesNewOnes() throws Exception {
		FeedScreen feed = new FeedScreen("lina");
		BabyIndexItem item = open(feed, "放风筝");
		List<String> rows = rows(item);
		// The seeded reply must come right after the comment it answers. Its name ends with "："
		// and its content starts with "回复" and the parent's name.
		int parent = rows.indexOf("刘洋 孩子回家一直在说放风筝的事");
		assertEquals("陈刚： 回复刘洋:小米放得最高呢", rows.get(parent + 1));
		assertTrue(rows.contains("王丽 天气真好，辛苦了"));

		send(item, "谢谢老师拍的照片");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The new comment appears first in the list, under the signed-in teacher's name.
		assertEquals("李娜 谢谢老师拍的照片", rows(item).get(0));

		ListView list = (ListView) item.findViewById(R.id.baobaozhuye_comment);
		parent = rows(item).indexOf("刘洋 孩子回家一直在说放风筝的事");
		// Clicking another user's comment sets the edit hint to "回复<name>:", and the next send
		// becomes a reply to that comment.
		list.performItemClick(null, parent + list.getHeaderViewsCount(), 0);
		assertEquals("回复刘洋:", ((EditText) item.findViewById(R.id.baobaozhuye_edit)).getHint().toString());
		send(item, "下周我们再去");
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		rows = rows(item);
		// The new reply lands right after the existing reply under the same parent.
		assertEquals("李娜： 回复刘洋:下周我们再去", rows.get(rows.indexOf("陈刚： 回复刘洋:小米放得最高呢") + 1));

		// back(null) sets the result. The test hands it to the table by hand, and the feed then
		// shows the new comment first, as "name : content".
		item.back(null);
		shadowOf(feed.table).receiveResult(shadowOf(feed.table).getNextStartedActivityForResult().intent, shadowOf(item).getResultCode(),
				shadowOf(item).getResultIntent());
		FeedScreen.settle();
		assertTrue(FeedScreen.comments(feed.list(), "放风筝").startsWith("李娜 : 谢谢老师拍的照片\n"));
	}

	@Test
	public void iDeleteOnlyMyOwnCommentsReplyToOthersAndPlayAVideo() throws Exception {
		FeedScreen feed = new FeedScreen("lina");
		BabyIndexItem item = open(feed, "放风筝");
		send(item, "这条评论发错了");
		ListView list = (ListView) item.findViewById(R.id.baobaozhuye_comment);
		// The first data row is the comment just sent by the signed-in teacher, and tapping it is
		// refused with a toast.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals("不能回复自己", ShadowToast.getTextOfLatestToast());

		int other = rows(item).indexOf("王丽 天气真好，辛苦了");
		// Menu action 0 on another user's comment is refused. On row 0, the teacher's own comment,
		// it deletes the comment through the backend.
		item.onMenuItemClick(other, null, 0);
		assertEquals("无法删除", ShadowToast.getTextOfLatestToast());
		item.onMenuItemClick(0, null, 0);
		FeedScreen.settle();
		assertEquals("评论删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(TestBackend.backend().find("feed_comments", "content", "这条评论发错了"));
		assertTrue(!rows(item).contains("李娜 这条评论发错了"));

		BabyIndexItem video = open(feed, "早操");
		// Tapping the single image of the video post starts PlayVideoActivity, which must load the
		// clip's URL into its VideoView.
		video.findViewById(R.id.single_image).performClick();
		Intent play = shadowOf(video).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
		assertEquals("http://files.school.example/upload/clip9003.mp4",
				shadowOf((VideoView) player.findViewById(R.id.playvideo_view)).getVideoPath());
	}
}
