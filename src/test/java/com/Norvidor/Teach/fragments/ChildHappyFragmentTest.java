/*
 * Drives ChildHappyFragment inside TableActivity, where open() adds it with commitNow after
 * signing in. position() and row() find an entry by title, skipping the list's header views.
 * pickTypes() ticks chips in the type dialog and confirms. The tests cover buying an entry's full
 * pictures with beans, liking, publishing with types and filtering by them, and a load-more that
 * fails offline and then succeeds. Backend rows are changed directly and removed in finally.
 */
package com.Norvidor.Teach.fragments;

import static backend.Backend.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.PingLunListActivity;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.activitys.ChildHappyItemActivity;
import com.Norvidor.Teach.activitys.TableActivity;
import com.Norvidor.Teach.entrys.ChildHappy;
import com.Norvidor.Teach.sendspeech.PublishedActivity;
import com.Norvidor.Teach.sendspeech.PublishedActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Nothing in the app shows the 评比 board any more; it is created in the main screen, which its code casts its host to. */
@RunWith(RobolectricTestRunner.class)
public class ChildHappyFragmentTest {
	private final Backend backend = TestBackend.backend();
	private TableActivity table;
	private ChildHappyFragment board;

	private void open() throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "lina", "123456");
		table = Robolectric.buildActivity(TableActivity.class).setup().get();
		board = new ChildHappyFragment();
		// commitNow attaches the fragment synchronously, so its view exists as soon as open()
		// returns.
		table.getSupportFragmentManager().beginTransaction().add(android.R.id.content, board).commitNow();
		FeedScreen.settle();
	}

	private ListView list() {
		return (ListView) board.getView().findViewById(R.id.content_view);
	}

	/** The list position (after its pull-down header) of the entry with that title. */
	private int position(String title) {
		ListAdapter a = list().getAdapter();
		// The loop starts after the header views and returns -1 when no ChildHappy item has that
		// title. Tests use that -1 to show an entry is gone.
		for (int i = list().getHeaderViewsCount(); i < a.getCount(); i++) {
			if (a.getItem(i) instanceof ChildHappy && title.equals(((ChildHappy) a.getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	private View row(String title) {
		return list().getAdapter().getView(position(title), null, list());
	}

	/** Ticks these types in the type dialog and confirms it. */
	private static void pickTypes(String... names) {
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		GridView types = (GridView) dialog.getWindow().findViewById(R.id.gv);
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			View chip = types.getAdapter().getView(i, null, types).findViewById(R.id.class_zu);
			// Only chips whose label is among names are clicked. With no names, pickTypes only
			// presses the confirm button.
			if (java.util.Arrays.asList(names).contains(((TextView) chip).getText().toString())) {
				chip.performClick();
			}
		}
		dialog.getWindow().findViewById(R.id.shure).performClick();
	}

	@Test
	public void theBoardSellsAnEntrysFullSizePicturesForBeans() throws Exception {
		// The user is given 1 bean before the screen loads, which is fewer than the 2 the picture
		// costs.
		Map<String, Object> me = backend.find("users", "uid", "2");
		me.put("jifen", "1");
		open();
		assertTrue(position("中一班的舞蹈") < position("小一班的绘画作品"));
		assertEquals("查看高清图需爱心豆:2个", ((TextView) row("小一班的绘画作品").findViewById(R.id.childhappybean)).getText().toString());

		// 1 bean against a price of 2 is refused with a custom toast.
		list().performItemClick(null, position("小一班的绘画作品"), 0);
		FeedScreen.settle();
		assertEquals("您的爱心豆不足，无法观看高清图片", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText());

		// With 5 beans, the purchase takes 2 and leaves 3, and the entry opens for a result.
		me.put("jifen", "5");
		list().performItemClick(null, position("小一班的绘画作品"), 0);
		FeedScreen.settle();
		assertEquals("3", str(me, "jifen"));
		Intent full = shadowOf(table).getNextStartedActivityForResult().intent;
		ChildHappyItemActivity item = Robolectric.buildActivity(ChildHappyItemActivity.class, full).setup().get();
		FeedScreen.settle();
		// The full view shows two pictures, and its count line includes the read count 4.
		assertEquals(2, ((LinearLayout) item.findViewById(R.id.childhappy_images)).getChildCount());
		assertTrue(((TextView) item.findViewById(R.id.childhappy_count)).getText().toString().contains("阅读 4"));
		item.findViewById(R.id.childhappy_pinglun).performClick();
		PingLunListActivity comments = Robolectric.buildActivity(PingLunListActivity.class, shadowOf(item).getNextStartedActivity()).setup().get();
		FeedScreen.settle();
		ListView lines = (ListView) comments.findViewById(R.id.pinglunlv);
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("颜色很漂亮", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.happy_tv)).getText().toString());

		// A third open of an entry already paid for leaves the beans at 3 and goes straight to
		// ChildHappyItemActivity.
		list().performItemClick(null, position("小一班的绘画作品"), 0);
		FeedScreen.settle();
		assertEquals("3", str(me, "jifen"));
		assertEquals(ChildHappyItemActivity.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEntryIsLikedPublishedWithItsTypesAndFoundByThem() throws Exception {
		open();
		row("中一班的舞蹈").findViewById(R.id.happylike).performClick();
		FeedScreen.settle();
		// Liking sets zan_state to "1" on the adapter's own item.
		assertEquals("1", ((ChildHappy) list().getAdapter().getItem(position("中一班的舞蹈"))).getZan_state());

		board.getView().findViewById(R.id.childhappybt).performClick();
		// Peeking leaves the intent queued, so it can be taken again when the result is delivered
		// below.
		PublishedActivity screen = Robolectric.buildActivity(PublishedActivity.class, shadowOf(table).peekNextStartedActivityForResult().intent)
				.setup().get();
		screen.findViewById(R.id.happy_type).performClick();
		FeedScreen.settle();
		pickTypes("手工", "歌唱");
		// The chosen types are joined, each followed by a comma.
		assertEquals("手工,歌唱,", ((EditText) screen.findViewById(R.id.happy_type)).getText().toString());
		((EditText) screen.findViewById(R.id.photo_title)).setText("纸杯做的小动物");
		PublishedActivityTest.takePicture(screen, 0xFFFFCC00);
		screen.findViewById(R.id.btn_send).performClick();
		FeedScreen.settle();
		// The stored entry costs 1 bean. Its thumbnail URL is the image URL with "upload/"
		// replaced by "upload/sl".
		Map<String, Object> entry = backend.find("teacherle", "title", "纸杯做的小动物");
		assertEquals("1", str(entry, "lovebean"));
		assertEquals(str(entry, "imgurl").replace("upload/", "upload/sl"), str(entry, "slimgurl"));

		// Delivering the publish screen's result code to the host reloads the board, so the new
		// entry comes first after the header.
		shadowOf(table).receiveResult(shadowOf(table).getNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(), null);
		FeedScreen.settle();
		assertEquals(list().getHeaderViewsCount(), position("纸杯做的小动物"));

		board.getView().findViewById(R.id.tv_search).performClick();
		FeedScreen.settle();
		// Confirming with no type ticked is refused with a toast.
		pickTypes();
		assertEquals("类型不能为空", ShadowToast.getTextOfLatestToast());
		// Filtering by one type shows it on the search button. The list then keeps the new entry
		// and drops one without that type.
		pickTypes("歌唱");
		FeedScreen.settle();
		assertEquals("歌唱", ((TextView) board.getView().findViewById(R.id.tv_search)).getText().toString());
		assertEquals(list().getHeaderViewsCount(), position("纸杯做的小动物"));
		assertEquals(-1, position("中一班的舞蹈"));

		// A type with no entries shows the nomessage view. The added type is removed in finally.
		Map<String, Object> type = Backend.row("id", "5", "name", "朗诵");
		backend.table("happytypes").add(type);
		try {
			board.getView().findViewById(R.id.tv_search).performClick();
			FeedScreen.settle();
			pickTypes("朗诵");
			FeedScreen.settle();
			assertEquals(View.VISIBLE, board.getView().findViewById(R.id.nomessage).getVisibility());
		} finally {
			backend.table("happytypes").remove(type);
		}
	}

	@Test
	public void aLoadMoreWithoutAConnectionSaysSoAndLosesNoPage() throws Exception {
		List<Map<String, Object>> older = new ArrayList<Map<String, Object>>();
		// Eight older entries are added. Their ids are 9201 to 9208 and their addtime days are 1
		// to 8, so they sort after the existing ones.
		for (int i = 1; i <= 8; i++) {
			older.add(Backend.row("id", "920" + i, "comid", "1", "title", "去年的作品" + i, "imgurl", "http://files.school.example/upload/child.png",
					"slimgurl", "http://files.school.example/upload/slchild.png", "type", "绘画", "uid", "4", "lovebean", "1",
					"downcount", "0", "addtime", "2025-12-0" + i + " 10:00:00"));
		}
		backend.table("teacherle").addAll(older);
		try {
			open();
			// The offline load-more shows the toast. The retry that follows must still fetch that
			// page, putting an older entry somewhere after the header.
			FeedScreen.offline(() -> board.init(ChildHappyFragment.CMODE_LOADMORE));
			assertEquals("服务器犯困了，我去叫醒她", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText());
			board.init(ChildHappyFragment.CMODE_LOADMORE);
			FeedScreen.settle();
			assertTrue(position("去年的作品1") > 0);
		} finally {
			backend.table("teacherle").removeAll(older);
		}
	}
}
