/*
 * Drives the publish screen for photo posts and text moods against the backend, then checks the
 * feed. takePicture answers the camera request by writing a small JPEG to the output file the
 * screen asked for. It then waits until the static picture list Bimp.bmp has grown by one, so
 * pictures from earlier calls stay in that list. The tests cover a send that loses its connection
 * midway and is sent again, a picture deleted before upload, an empty mood and a send rejected for
 * an invalid password.
 */
package com.Norvidor.Teach.sendspeech;

import static backend.Backend.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.activitys.ShowImageActivity;
import com.Norvidor.Teach.fragments.FeedScreen;
import com.Norvidor.Teach.uploadpic.Bimp;
import com.Norvidor.Teach.uploadpic.PicturePickerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PublishedActivityTest {

	/** The phone's media scanner, which the camera intent's file output is handed to: it answers with that file. */
	public static class Media extends PicturePickerTest.Media {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle file = new Bundle();
			file.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return file;
		}
	}

	/** A picture taken with the camera app the screen's "add" tile asks for. */
	public static void takePicture(PublishedActivity screen, int color) throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		// The add tile follows the pictures already held, so its position is Bimp.bmp.size(); with
		// two pictures held, the click goes to position 2.
		int before = Bimp.bmp.size();
		((GridView) screen.findViewById(R.id.noScrollgridview)).performItemClick(null, before, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The picture is written to the path of the EXTRA_OUTPUT URI, where the screen expects the
		// camera to have stored it.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		// The screen handles the result off the calling thread, so the test polls the list size
		// instead of reading it at once.
		TestBackend.waitFor(() -> Bimp.bmp.size() == before + 1);
	}

	@Test
	public void aPhotoPostIsUploadedAgainAfterAFailureAndTopsTheFeed() throws Exception {
		FeedScreen feed = new FeedScreen("lina");
		feed.table.findViewById(R.id.topmenubt).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		feed.table.findViewById(R.id.me_image).performClick();
		assertFalse(popup.isShowing());
		feed.table.findViewById(R.id.dynamic_image).performClick();

		PublishedActivity screen = Robolectric.buildActivity(PublishedActivity.class, feed.publish(R.id.dynamic_uploadphoto)).setup().get();
		for (int color : new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF }) {
			takePicture(screen, color);
		}
		((GridView) screen.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
		Intent preview = shadowOf(screen).getNextStartedActivityForResult().intent;
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, preview).setup().get();
		// Deleting the previewed picture and handing back the preview's result code leaves two of
		// the three pictures, which the next assertion checks.
		photos.delete(null);
		shadowOf(screen).receiveResult(preview, shadowOf(photos).getResultCode(), null);
		assertEquals(2, Bimp.drr.size());
		((EditText) screen.findViewById(R.id.photo_title)).setText("春天的花开了");

		// One file reaches the backend and then every connection fails, so the send must end with
		// the resubmit toast and leave the screen open for another try.
		FeedScreen.cutAfterOneUpload(() -> screen.findViewById(R.id.btn_send).performClick());
		assertEquals("请重新提交", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.btn_send).performClick();
		FeedScreen.settle();
		assertTrue(screen.isFinishing());
		// The stored post's content field lists the uploaded file URLs separated by '|', so two
		// pictures give two URLs.
		String[] urls = str(TestBackend.backend().find("contents", "title", "春天的花开了"), "content").split("\\|");
		assertEquals(2, urls.length);

		feed.returnFrom(screen);
		// After the publish screen's result comes back, the feed reloads and the new post is at
		// group 0.
		assertEquals(0, FeedScreen.index(feed.list(), "春天的花开了"));
		GridView grid = (GridView) FeedScreen.post(feed.list(), "春天的花开了").findViewById(R.id.dynamic_content_image);
		// Tapping the second picture of the post should open the image viewer with all URLs and
		// the tapped index, 1.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.grid_image).performClick();
		Intent show = FeedScreen.next(feed.table, ShowImageActivity.class);
		assertEquals(urls[1], show.getStringArrayExtra("photoUrl")[1]);
		assertEquals(1, show.getIntExtra("index", 0));
	}

	@Test
	public void aPictureGoneBeforeItsUploadFailsTheSend() throws Exception {
		FeedScreen feed = new FeedScreen("lina");
		PublishedActivity screen = Robolectric.buildActivity(PublishedActivity.class, feed.publish(R.id.dynamic_uploadphoto)).setup().get();
		// a picked picture that cannot be read is dropped, not read again and again
		((GridView) screen.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// The gallery result names a file that does not exist; the screen should drop it, so the
		// wait ends only when Bimp.drr is empty again.
		Bimp.drr.add(new File(screen.getCacheDir(), "gone.jpg").getPath());
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		TestBackend.waitFor(() -> Bimp.drr.isEmpty());
		takePicture(screen, 0xFFFF0000);
		takePicture(screen, 0xFF00FF00);
		// The second picture's file is removed after it was added, so reading it fails during the
		// send.
		new File(Bimp.drr.get(1)).delete();
		screen.findViewById(R.id.btn_send).performClick();
		FeedScreen.settle();
		assertEquals("请重新提交", ShadowToast.getTextOfLatestToast());
		// After the failure the progress dialog must be closed, as well as the toast being shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aMoodIsRefusedEmptyOrWithoutAValidSessionAndThenTopsTheFeed() throws Exception {
		FeedScreen feed = new FeedScreen("lina");
		PublishedActivity screen = Robolectric.buildActivity(PublishedActivity.class, feed.publish(R.id.dynamic_sendspeech)).setup().get();
		screen.findViewById(R.id.btn_send).performClick();
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());

		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		String token = app.getPassword();
		((EditText) screen.findViewById(R.id.sendspeech_content)).setText("孩子们今天学会了一首新歌");
		// With a wrong password the server refuses the post; the screen must show the busy toast,
		// stay open and close its dialog.
		app.setPassword("expired");
		screen.findViewById(R.id.btn_send).performClick();
		FeedScreen.settle();
		assertEquals("服务器繁忙，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With the real password restored, the same text is sent again and must head the feed once
		// the feed gets the result.
		app.setPassword(token);
		screen.findViewById(R.id.btn_send).performClick();
		FeedScreen.settle();
		feed.returnFrom(screen);
		assertEquals(0, FeedScreen.index(feed.list(), "学会了一首新歌"));
	}
}
