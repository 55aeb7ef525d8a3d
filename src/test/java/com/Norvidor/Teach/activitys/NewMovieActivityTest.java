package com.Norvidor.Teach.activitys;

import static backend.Backend.str;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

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
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NewMovieActivityTest {

	@Test
	public void aRecordedVideoIsUploadedAgainAfterAFailureAndPlaysFromTheFeed() throws Exception {
		Backend backend = TestBackend.backend();
		FeedScreen feed = new FeedScreen("lina");
		feed.table.findViewById(R.id.topmenubt).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dynamic_uploadvideo).performClick();
		NewMovieActivity movie = Robolectric.buildActivity(NewMovieActivity.class, shadowOf(feed.table).peekNextStartedActivityForResult().intent)
				.setup().get();

		TextView push = (TextView) movie.findViewById(R.id.pushMovie);
		push.performClick();
		assertEquals("点击停止", push.getText().toString());
		// what the camera records into the file, and the frame the thumbnail is taken from
		File file = ((MovieRecorderView) movie.findViewById(R.id.moive_rv)).getmVecordFile();
		byte[] recorded = "a recorded clip".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(file);
		out.write(recorded);
		out.close();
		ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		push.performClick();
		Intent upload = shadowOf(movie).getNextStartedActivityForResult().intent;
		RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class, upload).setup().get();

		record.findViewById(R.id.videopic).performClick();
		assertEquals(file.getAbsolutePath(), shadowOf(record).getNextStartedActivity().getStringExtra("VIDEO_PATH"));

		// the thumbnail goes up, then the connection is lost before the video
		((EditText) record.findViewById(R.id.video_name)).setText("小一班的律动操");
		List<Map<String, Object>> files = backend.table("files");
		int stored = files.size();
		record.findViewById(R.id.sendvideo).performClick();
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
		assertEquals("视频上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(record.isFinishing());

		record.findViewById(R.id.sendvideo).performClick();
		FeedScreen.settle();
		assertEquals(5, shadowOf(record).getResultCode());
		String[] urls = str(backend.find("contents", "title", "小一班的律动操"), "content").split("\\|");
		assertArrayEquals(recorded, backend.file(urls[1]));

		shadowOf(movie).receiveResult(upload, 5, null);
		assertEquals(5, shadowOf(movie).getResultCode());
		shadowOf(feed.table).receiveResult(shadowOf(feed.table).getNextStartedActivityForResult().intent, 5, null);
		FeedScreen.settle();
		assertEquals(0, FeedScreen.index(feed.list(), "小一班的律动操"));
		FeedScreen.post(feed.list(), "小一班的律动操").findViewById(R.id.single_image).performClick();
		Intent play = shadowOf(feed.table).getNextStartedActivity();
		while (!play.getComponent().getClassName().equals(PlayVideoActivity.class.getName())) {
			play = shadowOf(feed.table).getNextStartedActivity();
		}
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
		assertEquals(urls[1], shadowOf((VideoView) player.findViewById(R.id.playvideo_view)).getVideoPath());
	}
}
