/*
 * The test seeds the local xUtils database for uid "2", in the shapes the app's own writers use.
 * It adds one read conversation, two offline records from another sender, a notice and a card
 * entry. It then opens the chat tab of TableActivity. row() renders each list row as "name|last
 * message|badge", opens() clicks a row and describes the intent it starts, and
 * longPressAndDelete() confirms the delete dialog. The checks cover row order, unread badges, the
 * screen each row opens, and which rows may be deleted.
 */
package com.Norvidor.Teach.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.activitys.TableActivity;
import com.Norvidor.Teach.entrys.ChatCardKeng;
import com.Norvidor.Teach.entrys.ChatHistory;
import com.Norvidor.Teach.entrys.ChatKeng;
import com.Norvidor.Teach.entrys.OutlineRecord;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

	/** "name|last message|unread badge" of a row as shown. */
	private static String row(ListView list, int position) {
		// Passing a null convertView inflates a fresh row, so each call reflects the adapter's
		// current data.
		View v = list.getAdapter().getView(position, null, list);
		TextView badge = (TextView) v.findViewById(R.id.chatlist_littlecurcle);
		return ((TextView) v.findViewById(R.id.chatlits_name)).getText() + "|" + ((TextView) v.findViewById(R.id.chatlist_lastinfo)).getText()
				+ "|" + (badge.getVisibility() == View.VISIBLE ? badge.getText() : "");
	}

	private static String opens(TableActivity table, ListView list, int position) {
		list.performItemClick(null, position, 0);
		Intent next = shadowOf(table).getNextStartedActivity();
		// The short class name is relative to the package, e.g. ".activitys.ChatActivity". The rid
		// and rn extras are appended only when the intent has rid.
		return next.getComponent().getShortClassName() + (next.hasExtra("rid") ? " " + next.getStringExtra("rid") + " " + next.getStringExtra("rn") : "");
	}

	private static void longPressAndDelete(ListView list, int position) {
		// This calls the long-click listener directly with a null view, then accepts the confirm
		// dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsNoticesCardsGroupAndConversationsOpensEachAndDeletesAConversation() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		// as ChatActivity, BackgroundServices and PushUtil store them: a read conversation, two unread messages, a notice, a card swipe
		DbUtils db = app.createDbUtil();
		ChatHistory wangli = new ChatHistory();
		wangli.setUid("2");
		wangli.setRid("1");
		wangli.setRname("王丽");
		wangli.setLastContent("好的");
		wangli.setLastTime("2024-04-01 08:00:00"); // a month before the unread ones
		db.save(wangli);
		// Each record's _id is its text, and its seconds digit is the text's length: 4 and 6. The
		// second record is therefore newer and becomes the row's last message, and the badge
		// counts 2.
		for (String text : new String[] { "下午开会", "别忘了带材料" }) {
			OutlineRecord out = new OutlineRecord();
			out.set_id(text);
			out.setRId("3");
			out.setRName("张敏");
			out.setUid("2");
			out.setContent(text);
			out.setTime("2024-05-02 09:00:0" + text.length());
			db.save(out);
		}
		// scontent is "title|body", and the helper rows show only the body.
		ChatKeng notice = new ChatKeng();
		notice.setId("n1");
		notice.setUid("2");
		notice.setScontent("园务通知|周五全园大扫除");
		db.save(notice);
		ChatCardKeng card = new ChatCardKeng();
		card.setId("c1");
		card.setUid("2");
		card.setScontent("接送|刘小米已入园");
		db.save(card);

		TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
		TestBackend.settle();
		table.findViewById(R.id.chat_image).performClick();
		ChatFragment chats = null;
		int shown = 0;
		// The loop counts the ChatFragment instances among all fragments, so a duplicate created
		// by the tab click would fail the check that follows.
		for (Fragment f : table.getSupportFragmentManager().getFragments()) {
			chats = f instanceof ChatFragment ? (ChatFragment) f : chats;
			shown += f instanceof ChatFragment ? 1 : 0;
		}
		assertEquals(1, shown);
		ListView list = (ListView) chats.getView().findViewById(R.id.chat_list);
		assertEquals(5, list.getAdapter().getCount());
		// The notice, card and group helper rows come first. The conversation with unread records
		// is listed above the read one.
		assertEquals("通知助手|周五全园大扫除|1", row(list, 0));
		assertEquals("接送助手|刘小米已入园|1", row(list, 1));
		assertEquals("群助手|你未收到任何群消息，点击查看群列表|", row(list, 2));
		assertEquals("张敏|别忘了带材料|2", row(list, 3));
		assertEquals("王丽|好的|", row(list, 4));
		assertEquals(".activitys.NoticeActivityNew2", opens(table, list, 0));
		assertEquals(".activitys.CardNoticeActivityNew", opens(table, list, 1));
		assertEquals(".activitys.GroupNoticeActivity", opens(table, list, 2));
		assertEquals(".activitys.ChatActivity 3 张敏", opens(table, list, 3));

		// The card helper row refuses deletion with a toast. Deleting the read conversation
		// removes both its row and its stored history, which is looked up by id 1.
		longPressAndDelete(list, 1);
		assertTrue(ShadowToast.showedToast("该模块不可删除"));
		longPressAndDelete(list, 4);
		assertEquals(4, list.getAdapter().getCount());
		assertNull(db.findById(ChatHistory.class, 1));
	}
}
