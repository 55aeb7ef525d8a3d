/*
 * Tests the class album grid: listing only the signed-in account's classes, and creating an album
 * through the popup menu and its form. It also covers deleting by long press, where only the
 * creator may delete, and loading more albums without moving the scroll position. The cell helper,
 * also used by the photo-list tests, finds an album by building each adapter row and searching its
 * joined text. Albums a test adds are removed in a finally block so the shared backend keeps its
 * fixture.
 */
package com.Norvidor.Teach.activitys;

import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.act;
import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.await;
import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ClassPhotosTest {

	/** The album cell showing text, or -1. */
	static int cell(GridView grid, String text) {
		// Builds a fresh view for every position, so rows not laid out on screen are searched too.
		// The first match wins; because texts joins the cell's texts, a label and photo count
		// separated by | can be matched in one search.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (texts(grid.getAdapter().getView(i, null, grid)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void listsCreatesAndDeletesAlbums() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		ClassPhotos albums = Robolectric.buildActivity(ClassPhotos.class).setup().get();
		GridView grid = (GridView) albums.findViewById(R.id.classphoto_listview);
		await("true", () -> cell(grid, "小一班·春游") >= 0);
		assertTrue(texts(grid.getAdapter().getView(cell(grid, "小一班·春游"), null, grid)).contains("2张"));
		// An album of a class this account does not belong to must not be listed.
		assertEquals(-1, cell(grid, "中一班"));

		albums.findViewById(R.id.topmenubt).performClick();
		// The create entry lives in a popup window, reached through the shadow application's
		// latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.create_album).performClick();
		Intent create = shadowOf(albums).getNextStartedActivityForResult().intent;
		CreateAlbumActivity form = Robolectric.buildActivity(CreateAlbumActivity.class, create).setup().get();
		ViewGroup chips = (ViewGroup) ((ViewGroup) form.findViewById(R.id.horezontal_scroll)).getChildAt(0);
		await("1", () -> chips.getChildCount()); // lina's classes
		// Submitting with no class chosen, and then with no album name, each gives its own toast,
		// in that order.
		form.findViewById(R.id.done).performClick();
		assertEquals("班级不能为空", ShadowToast.getTextOfLatestToast());
		// Tapping the class field shows the chips; picking one fills the field and hides the chip
		// strip.
		form.findViewById(R.id.et_classname).performClick();
		chips.getChildAt(0).performClick();
		assertEquals("小一班", ((EditText) form.findViewById(R.id.et_classname)).getText().toString());
		assertEquals(View.GONE, form.findViewById(R.id.horezontal_scroll).getVisibility());
		form.findViewById(R.id.done).performClick();
		assertEquals("相册名不能为空", ShadowToast.getTextOfLatestToast());
		String password = app.getPassword();
		app.setPassword("stale"); // the service refuses: no album, the form stays
		((EditText) form.findViewById(R.id.et_albumname)).setText("秋游");
		// The refused request shows the failure toast and leaves the form open. Restoring the
		// password then lets the same submission succeed with RESULT_OK.
		act(form.findViewById(R.id.done)::performClick, "相册创建失败,请检查网络");
		assertFalse(form.isFinishing());
		app.setPassword(password);
		((EditText) form.findViewById(R.id.et_albumname)).setText("秋游");
		act(form.findViewById(R.id.done)::performClick, "相册创建成功");
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());

		// The form's result is fed back by hand; the grid then reloads and lists the new album
		// with 0 photos.
		shadowOf(albums).receiveResult(create, Activity.RESULT_OK, null);
		await("0", () -> cell(grid, "小一班·秋游|0张"));

		// a long press shows the delete marks; only the album's creator may delete it
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		// After the long press, another album's cell shows its delete mark, but tapping it is
		// refused.
		View cell = grid.getAdapter().getView(cell(grid, "六一儿童节"), null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.delete_markView).getVisibility());
		cell.findViewById(R.id.delete_markView).performClick();
		assertEquals("您没有删除权限", ShadowToast.getTextOfLatestToast());
		// Position 0 now holds the album this account just created, so its delete succeeds and the
		// album leaves the grid.
		act(grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_markView)::performClick, "删除相册成功");
		await("-1", () -> cell(grid, "秋游"));
		assertTrue(cell(grid, "六一儿童节") >= 0);
	}

	@Test
	public void moreAlbumsLoadBelowWhereTheGridWas() throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "lina", "123456");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		// Twelve extra albums give the class 14 in all. The first page shows 10, and the footer
		// refresh brings the count to 14.
		for (int i = 0; i < 12; i++) {
			added.add(TestBackend.backend().add("albums", "id", Backend.row("classid", "1", "comid", "1", "title", "相册" + i,
					"addman", "李娜", "addtime", "2025-07-01 10:00:00")));
		}
		try {
			ClassPhotos albums = Robolectric.buildActivity(ClassPhotos.class).setup().get();
			GridView grid = (GridView) albums.findViewById(R.id.classphoto_listview);
			await("10", () -> grid.getAdapter().getCount());
			// Selecting position 9 and idling lays the grid out scrolled down, so a first visible
			// position above 0 proves it kept its place after loading rather than jumping to the
			// top.
			grid.setSelection(9);
			shadowOf(Looper.getMainLooper()).idle();
			int first = grid.getFirstVisiblePosition();
			assertTrue(first > 0);
			albums.onFooterRefresh(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			await("14", () -> grid.getAdapter().getCount());
			assertEquals(first, grid.getFirstVisiblePosition());
		} finally {
			// Removing the added rows keeps the class's fixture album count for the other tests.
			TestBackend.backend().table("albums").removeAll(added);
		}
	}
}
