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
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.activitys.ShowImageActivity;
import com.Norvidor.Teach.activitys.TableActivity;
import com.Norvidor.Teach.fragments.FeedScreen;
import com.Norvidor.Teach.uploadpic.Bimp;
import com.Norvidor.Teach.uploadpic.PicturePickerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PublishedActivityTest {
	private final Backend backend = TestBackend.backend();

	/** The phone's media scanner, which the camera intent's file output is handed to: it answers with that file. */
	public static class Media extends PicturePickerTest.Media {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle file = new Bundle();
			file.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return file;
		}
	}

	/** The main screen's publish pop-up on the 动态 tab, and the screen its item opens. */
	private static PublishedActivity publish(TableActivity table, int item) {
		table.findViewById(R.id.topmenubt).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		Intent start = shadowOf(table).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(PublishedActivity.class, start).setup().get();
	}

	/** The feed as it is after the publish screen closed with its result. */
	private static void returnTo(TableActivity table, Activity screen) {
		shadowOf(table).receiveResult(shadowOf(table).getNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(), null);
		FeedScreen.settle();
	}

	/** A picture taken with the camera app the screen asks for. */
	public static void takePicture(PublishedActivity screen, int color) throws Exception {
		int before = Bimp.bmp.size();
		((GridView) screen.findViewById(R.id.noScrollgridview)).performItemClick(null, before, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		TestBackend.waitFor(() -> Bimp.bmp.size() == before + 1);
	}

	@Test
	public void aPhotoPostFromTheCameraIsUploadedAgainAfterAFailureAndTopsTheFeed() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		FeedScreen feed = new FeedScreen("lina");
		feed.table.findViewById(R.id.topmenubt).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		feed.table.findViewById(R.id.me_image).performClick();
		assertFalse(popup.isShowing());
		feed.table.findViewById(R.id.dynamic_image).performClick();

		PublishedActivity screen = publish(feed.table, R.id.dynamic_uploadphoto);
		for (int color : new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF }) {
			takePicture(screen, color);
		}
		((GridView) screen.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
		Intent preview = shadowOf(screen).getNextStartedActivityForResult().intent;
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, preview).setup().get();
		photos.delete(null);
		shadowOf(screen).receiveResult(preview, shadowOf(photos).getResultCode(), null);
		assertEquals(2, Bimp.drr.size());
		((EditText) screen.findViewById(R.id.photo_title)).setText("春天的花开了");

		// the first picture goes up, then the connection is lost
		List<Map<String, Object>> files = backend.table("files");
		int stored = files.size();
		screen.findViewById(R.id.btn_send).performClick();
		while (files.size() == stored || !backend.quietFor(200)) {
			Thread.sleep(20);
		}
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			FeedScreen.settle();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("请重新提交", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(2, Bimp.drr.size());

		screen.findViewById(R.id.btn_send).performClick();
		FeedScreen.settle();
		assertTrue(screen.isFinishing());
		assertEquals(5, shadowOf(screen).getResultCode());
		Map<String, Object> post = backend.find("contents", "title", "春天的花开了");
		String[] urls = str(post, "content").split("\\|");
		assertEquals(2, urls.length);
		assertTrue(backend.file(urls[1]).length > 0);

		returnTo(feed.table, screen);
		assertEquals(0, FeedScreen.index(feed.list(), "春天的花开了"));
		GridView grid = (GridView) FeedScreen.post(feed.list(), "春天的花开了").findViewById(R.id.dynamic_content_image);
		assertEquals(View.VISIBLE, grid.getVisibility());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.grid_image).performClick();
		Intent show = shadowOf(feed.table).getNextStartedActivity();
		while (!show.getComponent().getClassName().equals(ShowImageActivity.class.getName())) {
			show = shadowOf(feed.table).getNextStartedActivity();
		}
		assertEquals(urls[1], show.getStringArrayExtra("photoUrl")[1]);
		assertEquals(1, show.getIntExtra("index", 0));
	}

	@Test
	public void aMoodIsRefusedEmptyOrWithoutAValidSessionAndThenTopsTheFeed() throws Exception {
		FeedScreen feed = new FeedScreen("lina");
		PublishedActivity screen = publish(feed.table, R.id.dynamic_sendspeech);
		screen.findViewById(R.id.btn_send).performClick();
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());

		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		String token = app.getPassword();
		((EditText) screen.findViewById(R.id.sendspeech_content)).setText("孩子们今天学会了一首新歌");
		app.setPassword("expired");
		screen.findViewById(R.id.btn_send).performClick();
		FeedScreen.settle();
		assertEquals("服务器繁忙，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		app.setPassword(token);
		screen.findViewById(R.id.btn_send).performClick();
		FeedScreen.settle();
		assertEquals(5, shadowOf(screen).getResultCode());
		assertEquals("2", str(backend.find("contents", "content", "孩子们今天学会了一首新歌"), "uid"));
		returnTo(feed.table, screen);
		assertEquals(0, FeedScreen.index(feed.list(), "学会了一首新歌"));
	}
}
