/*
 * Drives the forum flow under Robolectric. A topic is posted through BBSSendActivity, then opened
 * in BbsItemActivity from an Intent built out of the stored row, replied to, and the reply
 * deleted. The polling helpers await, act and texts come from ClassNewsActivityTest and wait until
 * asynchronous backend answers reach the UI. FeedScreen.offline makes the first replies load fail.
 * Each step reads the rows the earlier screens wrote to the shared TestBackend and builds the next
 * screen from them.
 */
package com.Norvidor.Teach.activitys;

import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.act;
import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.await;
import static com.Norvidor.Teach.fragments.FeedScreen.offline;
import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Nothing in the app opens the BBS screens: they are started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class BbsItemActivityTest {

	/**
	 * Copies a backend row into the four extras the topic screen reads. Because of String.valueOf,
	 * a missing column becomes the text "null" instead of throwing.
	 */
	private static Intent open(Map<String, Object> row) {
		return new Intent(RuntimeEnvironment.getApplication(), BbsItemActivity.class)
				.putExtra("parentid", String.valueOf(row.get("id"))).putExtra("title", String.valueOf(row.get("title")))
				.putExtra("addtime", String.valueOf(row.get("addtime"))).putExtra("content", String.valueOf(row.get("content")));
	}

	private static BbsItemActivity topic(Map<String, Object> row) {
		BbsItemActivity bbs = Robolectric.buildActivity(BbsItemActivity.class, open(row)).setup().get();
		// Waits until the progress layout is hidden, so the replies request has answered before
		// the caller inspects the list or the empty text.
		await("false", () -> bbs.findViewById(R.id.pb_layout).isShown());
		return bbs;
	}

	@Test
	public void postsATopicAndRepliesToIt() throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "lina", "123456");
		BBSSendActivity send = Robolectric.buildActivity(BBSSendActivity.class).setup().get();
		// Both fields are empty, so the title check fires first; the content check is reached only
		// after a title is typed.
		send.sendnewSpeech(null);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.bbs_send_title)).setText("小一班春游带什么？");
		send.sendnewSpeech(null);
		assertEquals("内容并不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.bbs_send_content)).setText("请大家补充。");
		act(() -> send.sendnewSpeech(null), "发布主题成功");
		// A successful post ends the send screen with result code 1.
		assertEquals(1, shadowOf(send).getResultCode());
		List<Map<String, Object>> topics = TestBackend.backend().select("bbs", "title", "小一班春游带什么？");
		// The new row's adduid is the signed-in account's id, 2, which is also the sender id the
		// chat tests see.
		assertEquals("2", topics.get(0).get("adduid"));

		BbsItemActivity bbs = topic(topics.get(0));
		assertEquals("发布时间：" + topics.get(0).get("addtime"), ((TextView) bbs.findViewById(R.id.bbs_item_addtime)).getText().toString());
		assertEquals("暂无评论！", ((TextView) bbs.findViewById(R.id.text)).getText().toString());
		// Opens the reply box, then the send button is clicked through its view so that its own
		// listener runs.
		bbs.reply(null);
		((EditText) bbs.findViewById(R.id.send_edittext)).setText("带水壶和帽子");
		act(bbs.findViewById(R.id.bbs_item_sendReplay)::performClick, "回复成功");
		ListView replies = (ListView) bbs.findViewById(R.id.bbs_item_comment_list);
		// The reply list is reloaded asynchronously after the save, so the test waits for one row
		// before building it.
		await("1", () -> replies.getAdapter().getCount());
		// texts() joins the row's TextViews with '|': the floor label and the author come first,
		// and the reply body comes last.
		assertTrue(texts(replies.getAdapter().getView(0, null, replies)).startsWith("1楼|回复人：李娜|"));
		assertTrue(texts(replies.getAdapter().getView(0, null, replies)).endsWith("|带水壶和帽子|"));
		// The reply is stored as its own bbs row and carries the topic's title.
		assertEquals("小一班春游带什么？", TestBackend.backend().select("bbs", "content", "带水壶和帽子").get(0).get("title"));

		BbsItemActivity mine = bbs;
		// Position 0 is the only reply, and the signed-in user wrote it, so the delete succeeds
		// and removes both the list row and the backend row.
		act(() -> mine.onMenuItemClick(0, null, 0), "删除成功");
		assertEquals(0, replies.getAdapter().getCount());
		assertTrue(TestBackend.backend().select("bbs", "content", "带水壶和帽子").isEmpty());

		bbs = topic(TestBackend.backend().find("bbs", "id", "501")); // 陈刚's reply is not mine to delete
		// A refused delete only shows a toast, so there is nothing to wait for.
		bbs.onMenuItemClick(0, null, 0);
		assertEquals("无法删除", ShadowToast.getTextOfLatestToast());

		// replying is blocked while the replies cannot be loaded, and allowed again once they are
		ActivityController<BbsItemActivity> again = Robolectric.buildActivity(BbsItemActivity.class, open(topics.get(0)));
		// setup runs while requests fail, so the first replies load writes the network error into
		// the empty-view text.
		offline(again::setup);
		assertEquals("无法获取评论，请检查网络", ((TextView) again.get().findViewById(R.id.text)).getText().toString());
		// Pausing and resuming loads the replies again, now online. Once the progress layout
		// hides, reply() shows the input again.
		again.pause().resume();
		await("false", () -> again.get().findViewById(R.id.pb_layout).isShown());
		again.get().reply(null);
		assertEquals(View.VISIBLE, again.get().findViewById(R.id.send_edittext).getVisibility());
	}
}
