/*
 * Shows the camera preview on this surface and records short MP4 clips. The camera is opened when
 * the surface is created and released when it is destroyed or the view is detached. record()
 * creates a new file, hands the unlocked camera to a MediaRecorder (640x480, H.264/AAC, rotated
 * 90°) and schedules timeoutTask after 15 s. stop() cancels that task, stops and releases the
 * recorder and locks the camera again. On timeout both the finish listener and the caller's
 * Handler are notified.
 */
package com.Norvidor.Teach;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.Norvidor.Teach.activitys.NewMovieActivity;

import java.io.File;
import java.io.IOException;

/**
 * 录制小视频的预览视图：显示摄像头画面，record() 开始录到一个 mp4 文件，最长 15 秒，
 * 到时自动停止并给调用者的 Handler 发 NewMovieActivity.timeout
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	/** 最长录制时间（毫秒） */
	private static final int RECORD_MAX_TIME = 15 * 1000;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private File mVecordFile;
	private OnRecordFinishListener mOnRecordFinishListener;
	private Handler mCallerHandler;
	/**
	 * Bound to the thread that constructs the view, normally the UI thread, so timeoutTask runs
	 * there.
	 */
	private final Handler mTimer = new Handler();
	private boolean isRecording;

	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			// Stopping comes first so the file is already finalized when the listeners react, e.g.
			// by reading getmVecordFile.
			stop();
			if (mOnRecordFinishListener != null) {
				mOnRecordFinishListener.onRecordFinish();
			}
			if (mCallerHandler != null) {
				mCallerHandler.sendEmptyMessage(NewMovieActivity.timeout);
			}
		}
	};

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder must be stopped before the camera it uses is released; once the surface is
		// gone there is no preview target.
		stop();
		releaseCamera();
	}

	private void openCamera() {
		// record() calls openCamera again after surfaceCreated, so a second call must do nothing.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			if (mCamera != null) {
				// Rotates the preview for portrait; setOrientationHint(90) in record() marks the
				// file the same way.
				mCamera.setDisplayOrientation(90);
				mCamera.setPreviewDisplay(getHolder());
				mCamera.startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A camera that fails partway through setup is released, so mCamera is left null.
			releaseCamera();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
				mCamera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCamera = null;
		}
	}

	private void createRecordFile() throws IOException {
		// If the external folder cannot be created, the clip goes to a "video" folder under the
		// app's private files directory instead. File names are "recording" plus the current time
		// in milliseconds.
		File dir = new File(Environment.getExternalStorageDirectory(), "lebaobei/video");
		if (!dir.exists() && !dir.mkdirs()) {
			dir = new File(getContext().getFilesDir(), "video");
			dir.mkdirs();
		}
		mVecordFile = new File(dir, "recording" + System.currentTimeMillis() + ".mp4");
		mVecordFile.createNewFile();
	}

	/**
	 * 开始录制
	 */
	public void record(OnRecordFinishListener listener, Handler handler) {
		mOnRecordFinishListener = listener;
		mCallerHandler = handler;
		try {
			createRecordFile();
			openCamera();
			mMediaRecorder = new MediaRecorder();
			if (mCamera != null) {
				// The camera must be unlocked before setCamera so MediaRecorder can use it;
				// releaseRecorder locks it again.
				mCamera.unlock();
				mMediaRecorder.setCamera(mCamera);
			}
			// MediaRecorder needs this order: sources before the output format, size and encoders
			// after it, prepare before start. Otherwise it throws IllegalStateException.
			mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoSize(640, 480);
			mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			mMediaRecorder.setOrientationHint(90);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			isRecording = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any setup failure releases the recorder and relocks the camera; isRecording stays
			// false, so a later stop() skips MediaRecorder.stop().
			releaseRecorder();
		}
		mTimer.postDelayed(timeoutTask, RECORD_MAX_TIME);
	}

	/**
	 * 停止录制
	 */
	public void stop() {
		mTimer.removeCallbacks(timeoutTask);
		// MediaRecorder.stop() is only valid on a started recorder, which isRecording tracks.
		if (mMediaRecorder != null && isRecording) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// 录制时间太短时没有数据可写
				e.printStackTrace();
			}
		}
		isRecording = false;
		releaseRecorder();
	}

	private void releaseRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mCamera != null) {
			try {
				// Locking takes the camera back from the recorder so preview can continue.
				mCamera.lock();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public File getmVecordFile() {
		return mVecordFile;
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		releaseCamera();
		super.onDetachedFromWindow();
	}
}
