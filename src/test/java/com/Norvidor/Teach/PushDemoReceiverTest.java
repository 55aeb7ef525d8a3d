/*
 * Sends two Getui pass-through broadcasts to the receiver the manifest registers, then checks the
 * notifications that were posted. It then checks that the chat tab and the group screen show the
 * pushed group messages. It relies on the seeded teacher account and the seeded group g1.
 */
package com.Norvidor.Teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.activitys.GroupNoticeActivity;
import com.Norvidor.Teach.activitys.TableActivity;
import com.Norvidor.Teach.fragments.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushDemoReceiverTest {

	/** What the Getui service broadcasts for pass-through data, handed to the receiver the manifest declares for it. */
	private static void push(Context app, String payload) throws Exception {
		// The receiver is looked up through PackageManager instead of being constructed directly,
		// so the test also fails if the manifest stops declaring it for this action.
		Intent intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10001)
				.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// The first resolved receiver must be PushDemoReceiver, and that is the class instantiated
		// on the next line.
		assertEquals(PushDemoReceiver.class.getName(), receivers.get(0).activityInfo.name);
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
	}

	@Test
	public void pushedGroupMessagesAreNotifiedKeptAndShownUnderTheGroupRow() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		// A seeded teacher's session is put into the app before any push arrives.
		TestBackend.signIn(app, "lina", "123456");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A JSON array of two g1 messages, a text and then an image. Together with the plain-text
		// push below, they make the three notifications asserted next, one per array element plus
		// one for the plain text.
		push(app, "[{\"sc\":\"明天家长会[微笑]\",\"imgurl\":\"\",\"group\":\"g1\",\"type\":\"text\",\"sid\":\"5\",\"st\":\"2024-05-03 18:00:00\",\"sn\":\"刘洋\"},"
				+ "{\"sc\":\"http://files.school.example/upload/child.png\",\"imgurl\":\"\",\"group\":\"g1\",\"type\":\"image\",\"sid\":\"5\",\"st\":\"2024-05-03 18:01:00\",\"sn\":\"刘洋\"}]");
		push(app, "系统维护通知");
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(3, shown.size());
		// A payload that is not JSON is still notified, with the raw payload string as the
		// notification text.
		assertTrue(shown.stream().anyMatch(n -> "系统维护通知".equals(n.extras.getString(Notification.EXTRA_TEXT))));

		// the chat tab takes in what was pushed while it was closed; the group row leads to the group
		TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
		// Waits until the chat tab's HTTP replies have been handled before the tab is clicked.
		TestBackend.settle();
		table.findViewById(R.id.chat_image).performClick();
		ChatFragment chats = null;
		// Keeps the last ChatFragment among the attached fragments. If none is attached, chats
		// stays null and the next line throws.
		for (Fragment f : table.getSupportFragmentManager().getFragments()) {
			chats = f instanceof ChatFragment ? (ChatFragment) f : chats;
		}
		((ListView) chats.getView().findViewById(R.id.chat_list)).performItemClick(null, 2, 0);
		// The group screen is built from the intent the table started when the row at position 2
		// was tapped.
		GroupNoticeActivity groups = Robolectric.buildActivity(GroupNoticeActivity.class, shadowOf(table).getNextStartedActivity()).setup().get();
		TestBackend.settle();
		ListView list = (ListView) groups.findViewById(R.id.group_listview);
		View g1 = list.getAdapter().getView(0, null, list);
		assertEquals("小一班家长群", ((TextView) g1.findViewById(R.id.group_name)).getText().toString());
		// A count of 2 covers both pushed messages. "图片" is what the row shows when the last
		// message is an image.
		assertEquals("2", ((TextView) g1.findViewById(R.id.group_count)).getText().toString());
		assertEquals("图片", ((TextView) g1.findViewById(R.id.group_last)).getText().toString());
		list.performItemClick(g1, 0, 0);
		// Tapping the group row opens a dialog that lists its messages. Each starts with the
		// sender, the time in full-width parentheses, a full-width colon, a newline and then the
		// text.
		String messages = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
		assertTrue(messages, messages.startsWith("刘洋（2024-05-03 18:00:00）：\n明天家长会[微笑]"));
	}
}
