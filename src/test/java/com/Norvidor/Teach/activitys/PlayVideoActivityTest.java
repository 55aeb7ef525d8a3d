/*
 * Opens the video player with a VIDEO_PATH extra and checks that its VideoView gets that path and
 * is started.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.Norvidor.Teach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

	@Test
	public void playsTheVideoItIsGiven() {
		String path = "http://files.school.example/upload/f1001.mp4";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("VIDEO_PATH", path);
		PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.playvideo_view));
		assertEquals(path, video.getVideoPath());
		// START shows the player began playback on its own after setup.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
