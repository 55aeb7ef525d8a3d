/*
 * Publishes teaching content through the publish menu, the attribute screen and the detail form,
 * with pictures from both the picker and the camera. It then checks the stored article and how its
 * list row shows it. Pictures are real JPEG files written to the cache folder, and the screen
 * turns them into bitmaps on its own loader thread. The loaded helper therefore polls until the
 * count is reached before idling the main looper. The MediaScanner provider is installed just
 * before the camera button is pressed. The second test makes several failing publishes in a row,
 * then checks that the final one sends each picture once.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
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
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DetailPublishInfoTest {

	/** The phone's media provider as far as the camera's start needs it: a scanned file keeps its uri. */
	public static class MediaScanner extends PicturePickerTest.Media {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Every method gets the same answer: the given path's file uri under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
	}

	private static void picture(String path) throws Exception {
		// Default width 40. Height is always 30, so the 60-wide camera picture in the second test
		// can be told apart by its width attribute.
		picture(path, 40);
	}

	private static void picture(String path, int width) throws Exception {
		// Creates any missing parent folders first, so paths into a folder that does not exist yet
		// can still be written.
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		// A blank bitmap compressed to JPEG at quality 90 gives a file that can be decoded back.
		Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Lets the screen's loader thread make the pictures (off the main thread) before the screen lays out again. */
	private static void loaded(int pictures) throws Exception {
		// Polls Bimp.max up to 500 times at 10 ms, about five seconds at most. It then sleeps 100
		// ms more and idles the main looper so posted layout work runs. Bimp.bmp must then hold
		// exactly the expected count.
		for (int i = 0; i < 500 && Bimp.max < pictures; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pictures, Bimp.bmp.size());
	}

	/** Publish menu → teaching content for lina's class, comments off, parents only → text, an album photo with a caption and a camera photo without. */
	@Test
	public void publishesTeachingContentWithPhotosThatThenShowsInTheList() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		PublishInfoActivity menu = Robolectric.buildActivity(PublishInfoActivity.class).setup().get();
		// The teaching-plan entry starts the attribute screen; the class field is filled in the
		// background, hence the wait for the class name.
		menu.findViewById(R.id.teachplan).performClick();
		AttributeActivity2 attributes = Robolectric.buildActivity(AttributeActivity2.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		TestBackend.waitFor(() -> ((TextView) attributes.findViewById(R.id.classes)).getText().toString().equals("小一班"));
		// These clicks set the options the javadoc lists; the stored article's classid, iscomment
		// and showflag are checked against them at the end.
		attributes.findViewById(R.id.comment).performClick();
		attributes.findViewById(R.id.popWindow).performClick();
		attributes.findViewById(R.id.ll3).performClick();
		attributes.findViewById(R.id.startNews).performClick();
		DetailPublishInfo detail = Robolectric.buildActivity(DetailPublishInfo.class,
				shadowOf(attributes).getNextStartedActivity()).setup().get();
		((EditText) detail.findViewById(R.id.et_title)).setText("画画课");
		((EditText) detail.findViewById(R.id.et_content)).setText("今天画了春天。");

		File album = new File(app.getCacheDir(), "IMG_1.jpg");
		picture(album.getPath());
		// The picker is only recorded, not run. After idling, the test adds the chosen path to
		// Bimp.drr itself and feeds back result code 3.
		detail.findViewById(R.id.photo).performClick();
		Intent picker = shadowOf(detail).getNextStartedActivity();
		shadowOf(Looper.getMainLooper()).idle();
		Bimp.drr.add(album.getPath());
		shadowOf(detail).receiveResult(picker, 3, null);
		loaded(1);
		ListView photos = (ListView) detail.findViewById(R.id.listView_publish);
		((EditText) photos.getAdapter().getView(0, null, photos).findViewById(R.id.item_et)).setText("我们的画");

		// Installed only now, right before the camera button, because the camera's start asks the
		// media provider for an output uri.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		detail.findViewById(R.id.takePicture).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivity();
		shadowOf(Looper.getMainLooper()).idle();
		// Writes the picture where the camera intent's EXTRA_OUTPUT points, then reports
		// RESULT_OK.
		picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		loaded(2);

		detail.findViewById(R.id.publish).performClick();
		TestBackend.waitFor(() -> detail.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> article = TestBackend.backend().find("news", "title", "画画课");
		String content = (String) article.get("content");
		// The body is the text, then an img tag per picture, with the caption right after the
		// first tag closes. Splitting on "<img " gives one more piece than there are tags: 2 tags
		// give 3 pieces, hence the - 1.
		assertTrue(content, content.startsWith("今天画了春天。<img src=\"http://files.school.example/upload/"));
		assertEquals(2, content.split("<img ").length - 1);
		assertTrue(content, content.contains("\"/>我们的画<img "));
		assertEquals("1", article.get("classid"));
		assertEquals("0", article.get("iscomment"));
		assertEquals("2", article.get("showflag"));

		TeachPlanActivity plans = Robolectric.buildActivity(TeachPlanActivity.class).setup().get();
		ListView list = (ListView) plans.findViewById(R.id.teachplanlistview);
		TestBackend.waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("画画课", TeachPlanActivityTest.title(list, 0));
		// the row shows the text only; the pictures are the detail page's
		assertEquals("今天画了春天。我们的画", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.plan_content)).getText().toString());
	}

	/** An unreadable pick, a camera that answers with an intent, pictures that cannot be read, refused uploads and a refused insert: each failure says so, and the next publish sends every picture once. */
	@Test
	public void failedPublishesSaySoAndTheRetrySendsEveryPicture() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		// Built directly from extras, without the menu and attribute screens.
		DetailPublishInfo detail = Robolectric.buildActivity(DetailPublishInfo.class, new Intent().putExtra("types", 3)
				.putExtra("classid", "1").putExtra("comment", "1").putExtra("showflag", "0")).setup().get();
		((EditText) detail.findViewById(R.id.et_title)).setText("重试");
		File one = new File(app.getCacheDir(), "IMG_2.jpg"), two = new File(app.getCacheDir(), "IMG_3.jpg");
		picture(one.getPath());
		picture(two.getPath());
		detail.findViewById(R.id.photo).performClick();
		Intent picker = shadowOf(detail).getNextStartedActivity();
		// A path with no file is picked along with two real ones; only the two readable pictures
		// load, hence loaded(2).
		Bimp.drr.add(new File(app.getCacheDir(), "gone.jpg").getPath());
		Bimp.drr.add(one.getPath());
		Bimp.drr.add(two.getPath());
		shadowOf(detail).receiveResult(picker, 3, null);
		loaded(2);

		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		detail.findViewById(R.id.takePicture).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivity();
		shadowOf(Looper.getMainLooper()).idle();
		picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 60);
		// The camera also returns a small bitmap in the data extra. After four picks, one of them
		// unreadable, three paths and three bitmaps remain.
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
		loaded(3);
		assertEquals(3, Bimp.drr.size());

		// One failure at a time: first picture missing, then second picture missing, then uploads
		// refused under a wrong password. Each file is written back before the next attempt, so
		// only one cause is in play.
		one.delete();
		failed(detail);
		picture(one.getPath());
		two.delete();
		failed(detail);
		picture(two.getPath());
		String token = app.getPassword();
		app.setPassword("wrong");
		failed(detail);
		app.setPassword(token);
		String uid = app.getUid();
		// With uid 0 the publish ends in the server-busy toast instead; the uid is restored before
		// the last try.
		app.setUid("0");
		detail.findViewById(R.id.publish).performClick();
		TestBackend.waitFor(() -> "服务器繁忙，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		app.setUid(uid);

		detail.findViewById(R.id.publish).performClick();
		TestBackend.waitFor(() -> detail.isFinishing());
		String content = (String) TestBackend.backend().find("news", "title", "重试").get("content");
		// Three img tags after four failed attempts means no picture was sent twice across
		// retries. The closing 60-wide tag is the camera picture.
		assertEquals(3, content.split("<img ").length - 1);
		assertTrue(content, content.endsWith("width=\"60\"height=\"30\"/>"));
	}

	private static void failed(DetailPublishInfo detail) {
		// Clears older toasts so the wait matches a toast from this click, not an earlier failure
		// with the same text.
		ShadowToast.reset();
		detail.findViewById(R.id.publish).performClick();
		TestBackend.waitFor(() -> "上传失败，请重新提交".equals(ShadowToast.getTextOfLatestToast()));
	}
}
