/*
 * Drives the picture picker under Robolectric. A fake media provider serves ten freshly written
 * PNG files as one album. BucketPicActivity lists that album, and clicking it starts
 * ImageGridActivity, whose grid items are clicked to pick pictures. The first test checks the
 * nine-picture cap, the button label and the picks left in Bimp.drr. The other two sign in to
 * TestBackend and check what reaches the photos rows of album 55, both after a cut-short upload
 * and for a file deleted before sending. setUp rewrites the files, registers the provider and
 * empties Bimp.drr before each test.
 */
package com.Norvidor.Teach.uploadpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.fragments.FeedScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PicturePickerTest {
	/**
	 * Static so the nested provider, which the framework instantiates itself, can read the files
	 * that setUp writes.
	 */
	static File[] pictures = new File[10];

	/** The phone's picture library as MediaStore answers it: ten pictures in one album. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor.addRow throws unless the row length equals the column count, so the
			// caller's projection must have exactly four columns, filled in order.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < pictures.length; i++) {
				// Ids run 1 to 10; the last two values are the same for every row, which is why
				// openAlbum expects a single album.
				cursor.addRow(new Object[] { String.valueOf(i + 1), pictures[i].getPath(), "7", "Camera" });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < pictures.length; i++) {
			pictures[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_" + i + ".png");
			FileOutputStream out = new FileOutputStream(pictures[i]);
			// A real 8x8 PNG is written so each path decodes as an image and the uploads send
			// non-empty bytes.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// Registers Media under the media authority, so MediaStore queries from the activities
		// reach it; the files must already exist when it is queried.
		Robolectric.setupContentProvider(Media.class, "media");
		// Bimp.drr is static, so picks from an earlier test would otherwise carry over into the
		// counts asserted below.
		Bimp.drr.clear();
	}

	/** Picks the album in BucketPicActivity and gives back the ImageGridActivity it opens. */
	private ImageGridActivity openAlbum(String where) {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), BucketPicActivity.class).putExtra("where", where)
				.putExtra("title", "春游").putExtra("photoAlubmId", "55");
		BucketPicActivity buckets = Robolectric.buildActivity(BucketPicActivity.class, start).setup().get();
		GridView albums = (GridView) buckets.findViewById(R.id.gridview);
		assertEquals(1, albums.getAdapter().getCount());
		albums.performItemClick(null, 0, 0);
		// Robolectric records the started intent rather than launching it, so the grid is built
		// from that intent and receives the forwarded extras.
		Intent next = shadowOf(buckets).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ImageGridActivity.class, next).setup().get();
	}

	private static void tick(ImageGridActivity grid, int position) {
		GridView view = (GridView) grid.findViewById(R.id.gridview);
		// Building the item view with a null convertView and clicking it toggles that position's
		// pick.
		view.getAdapter().getView(position, null, view).performClick();
	}

	@Test
	public void picksUpToNinePicturesForAPost() {
		ImageGridActivity grid = openAlbum("publishspeech");
		// Trace: ticks 0 to 8 pick nine pictures, tick 9 is refused with the toast, and the later
		// tick on 0 unpicks it, leaving 1 to 8, which is eight.
		for (int i = 0; i < 10; i++) {
			tick(grid, i);
		}
		// Lets the posted toast be shown before it is read.
		shadowOf(grid.getMainLooper()).idle();
		assertEquals("最多只能选9张相片", ShadowToast.getTextOfLatestToast());
		tick(grid, 0);
		assertEquals("完成(8)", ((Button) grid.findViewById(R.id.bt)).getText().toString());

		grid.findViewById(R.id.bt).performClick();
		assertEquals(8, Bimp.drr.size());
		assertTrue(Bimp.drr.contains(pictures[1].getPath()));
		assertEquals(3, shadowOf(grid).getResultCode());
		assertTrue(grid.isFinishing());
	}

	@Test
	public void uploadsThePickedPicturesIntoTheAlbum() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		int before = TestBackend.backend().select("photos", "albumid", "55").size();
		ImageGridActivity grid = openAlbum("uploadphoto");
		tick(grid, 2);
		tick(grid, 3);
		grid.findViewById(R.id.bt).performClick();
		TestBackend.waitFor(() -> grid.isFinishing());

		assertEquals(5, shadowOf(grid).getResultCode());
		assertEquals(before + 2, TestBackend.backend().select("photos", "albumid", "55").size());
		// Index before is the first row added by this test, provided select keeps insertion order.
		Map<String, Object> photo = TestBackend.backend().select("photos", "albumid", "55").get(before);
		assertEquals("春游", photo.get("title"));
		assertEquals(app.getClassid(), photo.get("classid"));
		byte[] stored = TestBackend.backend().file(String.valueOf(photo.get("photourl")));
		assertTrue(stored != null && stored.length > 0);
	}

	@Test
	public void aFailedUploadSaysSoAndTheNextTapSendsTheRest() throws Exception {
		TestBackend.signIn((LeBaoBeiApp) RuntimeEnvironment.getApplication(), "lina", "123456");
		int before = TestBackend.backend().select("photos", "albumid", "55").size();
		ImageGridActivity grid = openAlbum("uploadphoto");
		tick(grid, 2);
		tick(grid, 3);
		FeedScreen.cutAfterOneUpload(grid.findViewById(R.id.bt)::performClick);
		TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customerdialog_tv);
		assertEquals("上传失败", tip.getText().toString());
		// One of the two picks reached the backend before the cut.
		assertEquals(before + 1, TestBackend.backend().select("photos", "albumid", "55").size());
		grid.findViewById(R.id.bt).performClick();
		TestBackend.waitFor(() -> grid.isFinishing());
		// The second press adds only one row, so the already sent picture is not stored twice.
		assertEquals(before + 2, TestBackend.backend().select("photos", "albumid", "55").size());

		ImageGridActivity unreadable = openAlbum("uploadphoto"); // a picture gone from the phone is not sent empty
		tick(unreadable, 2);
		// Deleting every file after the tick leaves the picked path unreadable; the row count must
		// stay at before + 2.
		for (File picture : pictures) {
			picture.delete();
		}
		unreadable.findViewById(R.id.bt).performClick();
		TestBackend.waitFor(() -> "上传失败".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customerdialog_tv)).getText().toString()));
		assertEquals(before + 2, TestBackend.backend().select("photos", "albumid", "55").size());
	}
}
