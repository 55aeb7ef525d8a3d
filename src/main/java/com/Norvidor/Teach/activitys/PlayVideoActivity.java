package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.Norvidor.Teach.R;

/**
 * 播放视频：extra VIDEO_PATH 为视频的网址或本地路径
 */
public class PlayVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_play_video);
		VideoView videoView = (VideoView) findViewById(R.id.playvideo_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("VIDEO_PATH"));
		videoView.start();
	}
}
