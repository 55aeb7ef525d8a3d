/*
 * Drives the class-photo album screens under Robolectric against the in-memory TestBackend. The
 * album helper signs in, opens the album grid, clicks the cell whose label holds the title, and
 * builds the list screen from the intent that click started. It returns once the photo grid has
 * rows. Each test then builds every following screen by hand from the intent its predecessor
 * recorded: picker and image grid for uploads, a second page after a failed one, and the gallery
 * and comment pages for likes and comments. Views and backend rows are both checked, and rows a
 * test adds are removed in finally blocks so the shared fixture keeps its counts.
 */
package com.Norvidor.Teach.activitys;

import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.act;
import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.await;
import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.comments;
import static com.Norvidor.Teach.fragments.FeedScreen.offline;
import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.scrollToEndTwice;
import static com.Norvidor.Teach.activitys.ClassNewsActivityTest.texts;
import static com.Norvidor.Teach.activitys.ClassPhotosTest.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.uploadpic.BucketPicActivity;
import com.Norvidor.Teach.uploadpic.ImageGridActivity;
import com.Norvidor.Teach.uploadpic.PicturePickerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ClassPhotoListActivityTest {

	/**
	 * The Robolectric application cast to the app's own class, used for sign-in and for swapping
	 * the stored password mid-test.
	 */
	private static LeBaoBeiApp app() {
		return (LeBaoBeiApp) RuntimeEnvironment.getApplication();
	}

	/** Opens an album from the album grid as the app does. */
	private static ClassPhotoListActivity album(String title) throws Exception {
		// Signs in before any screen is built, so the album screen set up next runs with this
		// session in place.
		TestBackend.signIn(app(), "lina", "123456");
		ClassPhotos albums = Robolectric.buildActivity(ClassPhotos.class).setup().get();
		GridView grid = (GridView) albums.findViewById(R.id.classphoto_listview);
		// The grid fills in the background, so this polls until a cell appears. The middle dot
		// before the title matches the class·title label form, so text elsewhere in a cell does
		// not count.
		await("true", () -> cell(grid, "·" + title) >= 0);
		grid.performItemClick(null, cell(grid, "·" + title), 0);
		// The click only records a started intent in the shadow; no activity actually starts, so
		// the list screen is built from that intent here.
		Intent open = shadowOf(albums).getNextStartedActivity();
		ClassPhotoListActivity list = Robolectric.buildActivity(ClassPhotoListActivity.class, open).setup().get();
		GridView photos = (GridView) list.findViewById(R.id.classphoto_gridview);
		// Returns only when the photo grid has an adapter with at least one row, so callers can
		// read counts at once.
		await("true", () -> photos.getAdapter() != null && photos.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void uploadsPicturesIntoTheAlbumAndDeletesSeveral() throws Exception {
		// Runs the picture-picker test's setup first; the bucket and image-grid screens below
		// depend on it.
		new PicturePickerTest().setUp();
		ClassPhotoListActivity list = album("春游");
		GridView photos = (GridView) list.findViewById(R.id.classphoto_gridview);
		assertEquals("春游", ((TextView) list.findViewById(R.id.photow_title)).getText().toString());
		int before = photos.getAdapter().getCount();
		assertTrue(before >= 2);

		// send(null) starts the picker for a result. Each layer's result is fed back by hand,
		// innermost first: the image grid's code goes to the bucket screen, which then finishes,
		// and the bucket screen's code goes to the list.
		list.send(null);
		Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
		BucketPicActivity buckets = Robolectric.buildActivity(BucketPicActivity.class, pick).setup().get();
		((GridView) buckets.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Intent pictures = shadowOf(buckets).getNextStartedActivityForResult().intent;
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pictures).setup().get();
		GridView tiles = (GridView) grid.findViewById(R.id.gridview);
		// Two tiles, positions 4 and 5, are selected, so the count awaited below is before + 2;
		// for example 2 photos become 4.
		tiles.getAdapter().getView(4, null, tiles).performClick();
		tiles.getAdapter().getView(5, null, tiles).performClick();
		grid.findViewById(R.id.bt).performClick();
		// The grid finishes after its work completes rather than on the click itself, so its
		// result code is read only after this wait.
		TestBackend.waitFor(() -> grid.isFinishing());
		shadowOf(buckets).receiveResult(pictures, shadowOf(grid).getResultCode(), null);
		assertTrue(buckets.isFinishing());
		shadowOf(list).receiveResult(pick, shadowOf(buckets).getResultCode(), null);
		await(String.valueOf(before + 2), () -> photos.getAdapter().getCount());

		// long-press one photo, tap another, delete both
		photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0);
		photos.getAdapter().getView(0, null, photos);
		// The long press on position 0 and the tap on cell 1's image leave two photos chosen, as
		// the delete label checked below shows.
		View picked = photos.getAdapter().getView(1, null, photos);
		picked.findViewById(R.id.photo_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, photos.getAdapter().getView(2, picked, photos).findViewById(R.id.chooseing).getVisibility()); // a reused cell shows its own position
		TextView delete = (TextView) list.findViewById(R.id.tv_delete);
		assertEquals("删除(2)", delete.getText().toString());
		// act clicks and waits for the success toast. The grid count then drops back to before,
		// and album 401's rows in the backend match it, so the delete reached the backend as well.
		act(delete::performClick, "删除图片成功");
		await(String.valueOf(before), () -> photos.getAdapter().getCount());
		assertEquals(before, TestBackend.backend().select("photos", "albumid", "401").size());
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
		// Fifteen photos with empty URLs join the album's one existing photo, sixteen in all. The
		// first page shows fifteen, so the sixteenth can only arrive through a second page
		// request.
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 15; i++) {
			added.add(TestBackend.backend().add("photos", "id", Backend.row("albumid", "402", "classid", "1", "comid", "1",
					"title", "六一儿童节", "lastman", "陈刚", "photourl", "", "addtime", "2025-06-02 10:00:00")));
		}
		try {
			ClassPhotoListActivity list = album("六一儿童节");
			GridView photos = (GridView) list.findViewById(R.id.classphoto_gridview);
			await("15", () -> photos.getAdapter().getCount());
			// One footer refresh, then one simulated second on the main looper so the request's
			// result can post back.
			Runnable more = () -> {
				list.onFooterRefresh(null);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			};
			// The first run goes through offline and its page load fails. Running the same refresh
			// again must ask for that page again, taking the count from 15 to 16.
			offline(more);
			more.run();
			await("16", () -> photos.getAdapter().getCount());
		} finally {
			// Leaves the album with its single photo, which the gallery's 1/1 check in the next
			// test relies on.
			TestBackend.backend().table("photos").removeAll(added);
		}
	}

	@Test
	public void aPhotoOpensItsLikesAndComments() throws Exception {
		// Position 0 opens the pager with zid 4, and the gallery's 1/1 index confirms the album
		// holds just that photo.
		ClassPhotoListActivity list = album("六一儿童节");
		((GridView) list.findViewById(R.id.classphoto_gridview)).performItemClick(null, 0, 0);
		Intent pager = shadowOf(list).getNextStartedActivity();
		assertEquals("4", pager.getStringExtra("zid"));
		ClassPhotogalleryActivity1 gallery = Robolectric.buildActivity(ClassPhotogalleryActivity1.class, pager).setup().get();
		assertEquals("1/1", ((TextView) gallery.findViewById(R.id.gallery_index)).getText().toString());
		// comment(null) starts the comment screen; its photoNid extra is the key the zans and
		// infocomments checks below use.
		gallery.comment(null);
		Intent open = shadowOf(gallery).getNextStartedActivity();
		ClassPhotoCommentActivity photo = Robolectric.buildActivity(ClassPhotoCommentActivity.class, open).setup().get();
		TextView likes = (TextView) photo.findViewById(R.id.tv_zan_name);
		await("王丽", () -> likes.getText());
		// Lets pending backend work finish, so the like click starts from a fully loaded like
		// list.
		TestBackend.settle();

		// Liking appends the signed-in teacher's name after the existing liker, and the zans table
		// then holds two rows for this photo.
		act(photo.findViewById(R.id.cb_zan)::performClick, "赞成功");
		assertEquals("王丽,李娜", likes.getText().toString());
		assertEquals(2, TestBackend.backend().select("zans", "id", open.getStringExtra("photoNid")).size());

		photo.findViewById(R.id.imgbtn_comment).performClick();
		((EditText) photo.findViewById(R.id.et_comment)).setText("笑得真开心");
		photo.findViewById(R.id.btn_sendComment).performClick();
		TextView count = (TextView) photo.findViewById(R.id.tv_comment_num);
		await("评论：1", () -> count.getText());
		ListView comments = (ListView) photo.findViewById(R.id.photo_comment_list);
		assertTrue(texts(comments.getAdapter().getView(0, null, comments)).endsWith("|笑得真开心|"));
		// The first menu item on the comment removes it, as the count falling back to 0 shows.
		photo.onMenuItemClick(0, null, 0);
		await("评论：0", () -> count.getText());
		act(photo.findViewById(R.id.cb_zan)::performClick, "取消赞成功");
		assertEquals("王丽", likes.getText().toString());

		List<Map<String, Object>> added = comments(open.getStringExtra("photoNid"), 11); // a full first page: the next one is asked for once
		try {
			ClassPhotoCommentActivity more = Robolectric.buildActivity(ClassPhotoCommentActivity.class, open).setup().get();
			await("评论：11", () -> ((TextView) more.findViewById(R.id.tv_comment_num)).getText());
			ListView paged = (ListView) more.findViewById(R.id.photo_comment_list);
			scrollToEndTwice(paged);
			// One row of the list is not a comment, hence the - 1. So 11 means each comment shows
			// once even after two scrolls to the end.
			assertEquals(11, paged.getCount() - 1);
		} finally {
			TestBackend.backend().table("infocomments").removeAll(added);
		}
		photo.finish();
		// The code is read after finish(), so it is the one the screen sets while closing.
		assertEquals(1000, shadowOf(photo).getResultCode());

		// a stale session loads no like list: liking must still work on screen
		app().setPassword("stale");
		// A fresh comment screen built under the stale password; liking must still show the single
		// name and make the like row visible.
		photo = Robolectric.buildActivity(ClassPhotoCommentActivity.class, open).setup().get();
		TestBackend.settle();
		act(photo.findViewById(R.id.cb_zan)::performClick, "赞成功");
		assertEquals("李娜", ((TextView) photo.findViewById(R.id.tv_zan_name)).getText().toString());
		assertEquals(View.VISIBLE, photo.findViewById(R.id.layout_zan).getVisibility());
	}
}
