/*
 * Opens the contacts tab of TableActivity after a staff member has been added to the backend,
 * checking that the page fetches the staff again rather than reusing what the main screen loaded.
 * It checks the group headers with their counts, and the dial dialog for a formatted number. It
 * also checks which screen each child opens, and that the search box hides the bottom tab bar and
 * lists matches. groupText() renders a group header, and clickChild() expands a group and clicks
 * one child. The added user is removed in finally.
 */
package com.Norvidor.Teach.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.activitys.ChatActivity;
import com.Norvidor.Teach.activitys.MeInformation;
import com.Norvidor.Teach.activitys.TableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

	private static String groupText(ExpandableListView list, int group) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Passing a null convertView renders a fresh header view for the group.
		return ((TextView) adapter.getGroupView(group, false, null, list).findViewById(R.id.group_text)).getText().toString();
	}

	private static void clickChild(ExpandableListView list, int group, int child) {
		// Only an expanded group's children have flat positions. The packed child position is
		// turned into that flat index for the click.
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	@Test
	public void showsStaffAndClassesFetchedAgainSearchesAndOpensAChatOrMyPage() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
		TestBackend.settle();
		// a teacher who joined after the main screen loaded the staff: the contacts page asks again
		Map<String, Object> zhao = TestBackend.backend().add("users", "uid", Backend.row("loginid", "zhaoli", "truename", "赵丽",
				"title", "教师", "userflag", "1", "fmobile", "17800000009", "comid", "1"));
		try {
			table.findViewById(R.id.chat_image).performClick();
			table.findViewById(R.id.contact1).performClick();
			TestBackend.settle();
			ContactsFragment contacts = null;
			for (Fragment f : table.getSupportFragmentManager().getFragments()) {
				contacts = f instanceof ContactsFragment ? (ContactsFragment) f : contacts;
			}
			ExpandableListView list = (ExpandableListView) contacts.getView().findViewById(R.id.contacts_expandablelistView);
			// There are three groups, each with its member count in parentheses. The teacher
			// group's 4 includes the member added above.
			assertEquals(3, list.getExpandableListAdapter().getGroupCount());
			assertEquals("园长(1)", groupText(list, 0));
			assertEquals("教师列表(4)", groupText(list, 1));
			assertEquals("小一班(4)", groupText(list, 2));

			// a mobile number on 17x can be called
			for (int i = 0; i < 4; i++) {
				View row = list.getExpandableListAdapter().getChildView(1, i, false, null, list);
				if ("178 0000 0009".equals(((TextView) row.findViewById(R.id.tv_haoma)).getText().toString())) {
					row.findViewById(R.id.phonebutton).performClick();
				}
			}
			assertEquals("17800000009", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

			// Teacher child 1 opens a chat with rid "3" and its name. Child 0 is the signed-in
			// user, and it opens MeInformation instead.
			clickChild(list, 1, 1);
			Intent chat = shadowOf(table).getNextStartedActivity();
			assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
			assertEquals("3", chat.getStringExtra("rid"));
			assertEquals("张敏", chat.getStringExtra("rn"));
			clickChild(list, 1, 0);
			assertEquals(MeInformation.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());

			EditText search = (EditText) contacts.getView().findViewById(R.id.me_contacts_search);
			search.requestFocus();
			TestBackend.settle();
			// Focusing the search box hides the tab bar.
			assertEquals(View.GONE, table.findViewById(R.id.tabbottom).getVisibility());
			// A one-character search finds two people. Result 1 opens a chat with uid "22".
			search.setText("赵");
			ListView found = (ListView) contacts.getView().findViewById(R.id.searchResultlistview);
			assertEquals(2, found.getAdapter().getCount());
			found.performItemClick(null, 1, 0);
			chat = shadowOf(table).getNextStartedActivity();
			assertEquals("22", chat.getStringExtra("rid"));
			assertEquals("赵天天", chat.getStringExtra("rn"));
		} finally {
			TestBackend.backend().table("users").remove(zhao);
		}
	}
}
