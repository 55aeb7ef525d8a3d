/*
 * Records a video and then passes it to RecordVideoActivity for upload. The first tap on the
 * button starts MovieRecorderView with this activity's handler; the second tap stops recording and
 * opens the upload screen with the file's name and path. When the recorder reports a timeout, the
 * handler relabels the button and marks recording as already stopped. Result code 5 from the
 * upload screen is passed back to the caller, and this screen closes.
 */
package com.Norvidor.Teach.activitys;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.MovieRecorderView;
import com.Norvidor.Teach.R;

public class NewMovieActivity extends BaseActivity {

	private MovieRecorderView movieRV;// 视频录制视图
	private Boolean transcribeOrSend = false;// 录制或者发送状态
	private TextView pushMovie;// 录制或者发送按钮
	private MediaPlayer player;// 播放器
	int position;// 记录播放停止位置
	/**
	 * Becomes 1 once the timeout message arrives, so a later tap skips stopping a recording that
	 * has already ended.
	 */
	private int fifteen = 0;

	/*
	 * 处理录制超时消息
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case timeout:// 录制时长超时
				pushMovie.setText("点击上传");
				fifteen = 1;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message code that this activity's handler treats as the end of the allowed recording time.
	 */
	public static final int timeout = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_movie);
		initViews();
		initEvents();
		init();
	}

	private void init() {
		player = new MediaPlayer();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		movieRV = (MovieRecorderView) findViewById(R.id.moive_rv);
		pushMovie = (TextView) findViewById(R.id.pushMovie);
	}

	/**
	 * 初始化监听接口
	 */
	private void initEvents() {
		pushMovie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (transcribeOrSend) {
					// Stops only if the time limit has not already ended the recording.
					if (fifteen == 0) {
						movieRV.stop();
					}
					Intent intent = new Intent(NewMovieActivity.this,
							RecordVideoActivity.class);
					String path = movieRV.getmVecordFile().getAbsolutePath();
					String[] newpath = path.split("/");
					// The extra carries the last path segment, the file name; for example,
					// "/a/b/v1.mp4" gives "v1.mp4".
					intent.putExtra("moviename", newpath[newpath.length - 1]);
					intent.putExtra("path", path);
					startActivityForResult(intent, 3);
					overridePendingTransition(R.anim.base_slide_right_in,
							R.anim.base_slide_left_out);
				} else {
					transcribeOrSend = true;
					pushMovie.setText("点击停止");
					movieRV.record(new MovieRecorderView.OnRecordFinishListener() {
						public void onRecordFinish() {// 必须(后续不使用)
						}
					}, handler);// 可以录制指定时间长度
				}
			};
		});

	}

	@Override
	protected void onPause() {
		if (player.isPlaying()) {
			position = player.getCurrentPosition();
			player.stop();
		}
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 5 from the upload screen is returned unchanged to this activity's caller
		// before it closes.
		if (resultCode == 5) {
			setResult(5, null);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
