/*
 * Plays a video from the VIDEO_PATH extra in a VideoView with standard playback controls, starting
 * at once.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.Norvidor.Teach.R;

/**
 * 播放视频：extra VIDEO_PATH 为视频的网址或本地路径；动态里传来的是视频动态的内容“缩略图|视频”，播放最后一段
 */
public class PlayVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_play_video);
		VideoView videoView = (VideoView) findViewById(R.id.playvideo_view);
		videoView.setMediaController(new MediaController(this));
		String path = getIntent().getStringExtra("VIDEO_PATH");
		// A path without '|' gives index -1, so substring(0) keeps it whole.
		videoView.setVideoPath(path.substring(path.lastIndexOf("|") + 1));
		videoView.start();
	}
}
