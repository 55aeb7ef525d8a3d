/*
 * Records a video from the feed's upload entry and previews it. It then uploads it with a title
 * through RecordVideoActivity and checks that it plays from the feed. The upload first fails with
 * an expired credential, then again when the connection is cut after one upload. The screen must
 * stay open so the user can retry, and the third try succeeds. The recorded file's bytes must
 * match what the backend stored under the content's second URL. The result is passed back to the
 * recording screen, and the feed must show the new post first; tapping its image opens the player
 * on that URL.
 */
package com.Norvidor.Teach.activitys;

import static backend.Backend.str;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MovieRecorderView;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.fragments.FeedScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NewMovieActivityTest {

	@Test
	public void aRecordedVideoIsUploadedAgainAfterAFailureAndPlaysFromTheFeed() throws Exception {
		// The feed helper signs in as lina.
		FeedScreen feed = new FeedScreen("lina");
		// publish returns the intent for the video-upload entry.
		NewMovieActivity movie = Robolectric.buildActivity(NewMovieActivity.class, feed.publish(R.id.dynamic_uploadvideo)).setup().get();
		TextView push = (TextView) movie.findViewById(R.id.pushMovie);
		push.performClick();
		// The first click starts recording, and the button changes to its stop label.
		assertEquals("点击停止", push.getText().toString());
		// what the camera records into the file, and the frame the thumbnail is taken from
		File file = ((MovieRecorderView) movie.findViewById(R.id.moive_rv)).getmVecordFile();
		byte[] recorded = "a recorded clip".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(file);
		out.write(recorded);
		out.close();
		String path = file.getAbsolutePath();
		// The shadow retriever is given width, height, a 2000 ms duration and a frame at 1,000,000
		// µs (1 s), so reading the thumbnail and size from the file succeeds.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		// The second click stops recording and starts the upload screen for a result.
		push.performClick();
		Intent upload = shadowOf(movie).getNextStartedActivityForResult().intent;
		RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class, upload).setup().get();
		record.findViewById(R.id.videopic).performClick();
		// Tapping the preview opens a player with the recorded file's path as VIDEO_PATH.
		assertEquals(path, shadowOf(record).getNextStartedActivity().getStringExtra("VIDEO_PATH"));

		((EditText) record.findViewById(R.id.video_name)).setText("小一班的律动操");
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		String token = app.getPassword();
		// An invalid credential makes the first upload fail. The real value is kept in token and
		// put back afterwards.
		app.setPassword("expired");
		record.findViewById(R.id.sendvideo).performClick();
		FeedScreen.settle();
		assertEquals("视频上传失败", ShadowToast.getTextOfLatestToast());
		app.setPassword(token);
		// Here the connection is cut after one upload request, so this try fails part way and
		// shows the same failure toast.
		FeedScreen.cutAfterOneUpload(() -> record.findViewById(R.id.sendvideo).performClick());
		assertEquals("视频上传失败", ShadowToast.getTextOfLatestToast());
		// After a failure the screen stays open so the user can send again.
		assertFalse(record.isFinishing());
		record.findViewById(R.id.sendvideo).performClick();
		FeedScreen.settle();
		// The content column holds URLs separated by '|', and urls[1] is where the video was
		// stored.
		String[] urls = str(TestBackend.backend().find("contents", "title", "小一班的律动操"), "content").split("\\|");
		assertArrayEquals(recorded, TestBackend.backend().file(urls[1]));

		// The upload screen's result code is handed back to the recording screen, as the system
		// would do when it finishes.
		shadowOf(movie).receiveResult(upload, shadowOf(record).getResultCode(), null);
		feed.returnFrom(movie);
		// The new post is the first row of the feed.
		assertEquals(0, FeedScreen.index(feed.list(), "小一班的律动操"));
		FeedScreen.post(feed.list(), "小一班的律动操").findViewById(R.id.single_image).performClick();
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, FeedScreen.next(feed.table, PlayVideoActivity.class)).setup().get();
		// The player is opened with the uploaded video's URL, not with the local file.
		assertEquals(urls[1], shadowOf((VideoView) player.findViewById(R.id.playvideo_view)).getVideoPath());
	}
}
