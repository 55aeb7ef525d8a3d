/*
 * Uploads a recorded video in two steps and then saves it as a growth-diary entry. Pressing send
 * encodes the video's thumbnail as a Base64 PNG and posts it. The success callback stores the
 * returned URL and starts a second upload containing the whole video file. When that also
 * succeeds, the handler posts both URLs with the entered title. The circle counter and the
 * newmoviename list are state shared by these callbacks and are reset on each send. Network
 * results reach the UI as handler message codes, which show a toast and either close the screen
 * with result 5 or leave it open.
 */
package com.Norvidor.Teach.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.customer.MyProgress;
import com.Norvidor.Teach.uploadpic.FileUtils;
import com.Norvidor.Teach.utils.Base64Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordVideoActivity extends BaseActivity {
	private ImageView videopic;
	private TextView sendvideo;
	private EditText video_name;
	private String path = null;// 全局路径
	private String moviename;
	private MyProgress myProgress = null;// 进度条
	private Bitmap bitmap;
	public TextView baifen;
	private Handler mHandler;
	/**
	 * Holds the URLs returned by the server in upload order: index 0 is the thumbnail and index 1
	 * is the video. insertTeacherGrowdiary reads both.
	 */
	private List<String> newmoviename = new ArrayList<String>();
	protected static final int UPLOADSUCCESS = 3;
	protected static final int INSERTBABYPHOTOOK = 4;
	protected static final int INSERTTEACHERROWDIARYFAIL = 5;
	protected static final int UPLOADFAIL = 7;
	/**
	 * Counts the follow-up uploads started by getResultImageUrl, so that the video is uploaded
	 * only once after the thumbnail.
	 */
	private int circle=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_video);
		videopic = (ImageView) this.findViewById(R.id.videopic);
		sendvideo = (TextView) this.findViewById(R.id.sendvideo);
		video_name = (EditText) this.findViewById(R.id.video_name);
		myProgress = (MyProgress) this.findViewById(R.id.pgsBar);
		baifen = (TextView) this.findViewById(R.id.baifen);
		// moviename becomes the file name of the video upload. path is the local video file used
		// for the thumbnail, for playback and for the upload.
		moviename = getIntent().getStringExtra("moviename");// 时间名字
		path = getIntent().getStringExtra("path");// 本地路径

		bitmap = ThumbnailUtils.createVideoThumbnail(path,
				MediaStore.Images.Thumbnails.MINI_KIND);
		videopic.setImageBitmap(bitmap);

		videopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordVideoActivity.this,
				PlayVideoActivity.class);
				intent.putExtra("VIDEO_PATH", path);
				startActivity(intent);
			}
		});

		sendvideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog(R.string.sending);
				// Resetting here makes a repeated send start again from the thumbnail, with no
				// URLs left over from an earlier attempt.
				circle = 0;
				newmoviename.clear();
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					String content = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT) );
					// Type 0 marks the thumbnail upload. With no name given, the server receives
					// the default name "123.png".
					uploadImage(null, content, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Sets the progress bar to the value carried in the message's what field.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				myProgress.setProgress(msg.what);
				return false;
			}
		});
	}

	/**
	 * 读取本地视频文件并转成Base64字符串
	 */
	@SuppressWarnings("resource")
	private String getbytefileStream() throws Exception {
		// Reads the whole file in 4096-byte chunks into memory, then encodes it as one Base64
		// string. Base64.DEFAULT inserts line breaks into the encoded text.
		StringBuffer bytefileStream = new StringBuffer();
		InputStream inputStream = new FileInputStream(path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = inputStream.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		buffer = Base64.encode(baos.toByteArray(), Base64.DEFAULT) ;
		String content = new String(buffer);
		bytefileStream.append(content);
		inputStream.close();
		baos.close();
		return bytefileStream.toString();
	}

	private void uploadImage(String ImagefileName, String byteFileStream,
			final int handertype) {
		if (ImagefileName == null) {// 没有文件名时使用默认名
			ImagefileName = "123.png";
		}
		LeBaoBeiApp app = (LeBaoBeiApp) this.getApplication();
		System.currentTimeMillis();

		RequestParams params = new RequestParams();
		// Every upload posts the file name, the Base64 content and synnum, which joins the app's
		// comid and password with "|".
		params.addBodyParameter("ImagefileName", ImagefileName);
		params.addBodyParameter("byteFileStream", byteFileStream);
		params.addBodyParameter("synnum", app.getComid()
				+ "|" + app.getPassword());

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app.school-service.example/LBBService.asmx/UploadImage", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(UPLOADFAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Parsing runs before the check, so after the video upload the list
						// already holds both URLs and success is reported. If parsing fails, the
						// list keeps one entry and only the failure message goes out.
						getResultImageUrl(responseInfo.result);
						if (handertype == 1 && newmoviename.size() > 1) {
							handler.sendEmptyMessage(UPLOADSUCCESS);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created together with the activity, so its messages are handled on the main thread, where
	 * the toasts, dialog calls and finish run.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOADSUCCESS:
				Toast.makeText(RecordVideoActivity.this, "视频上传成功", Toast.LENGTH_SHORT).show();
				FileUtils.deleteDir();
				insertTeacherGrowdiary();// 插入成长日记
				break;

			case INSERTBABYPHOTOOK:
				Toast.makeText(RecordVideoActivity.this, "文字上传成功", Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
				// Result code 5 is returned to the launching screen only after both uploads and
				// the diary post have succeeded.
				setResult(5, null);
				finish();
				break;
			case INSERTTEACHERROWDIARYFAIL:
				Toast.makeText(RecordVideoActivity.this, "文字上传失败", Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
				break;

			case UPLOADFAIL:
				Toast.makeText(RecordVideoActivity.this, "视频上传失败", Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 获取返回的图片url信息
	 * 
	 * @param responseInfo
	 */
	protected void getResultImageUrl(String responseInfo) {
		int start = responseInfo.indexOf("[");
		int end = responseInfo.lastIndexOf("]");
		// For a response like text[{"imageurl":"x"}]text, the part between the brackets,
		// {"imageurl":"x"}, is parsed. Without brackets, both indexes are -1, the empty string
		// fails to parse, and UPLOADFAIL is sent.
		String info = end > start ? responseInfo.substring(start + 1, end) : "";
		JSONObject imagejson;
		try {
			imagejson = new JSONObject(info);
			newmoviename.add(imagejson.getString("imageurl"));
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(UPLOADFAIL);
			return;
		}
		// 缩略图上传后再上传视频文件本身
		if (circle<1) {
			circle++;
			try {
				uploadImage(moviename, this.getbytefileStream(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void insertTeacherGrowdiary() {
		LeBaoBeiApp app = (LeBaoBeiApp) this.getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tid", app.getUid());
		params.addBodyParameter("type", "3");
		params.addBodyParameter("title", video_name.getText().toString().trim());
		// The content joins the thumbnail URL and the video URL with "|". Both indexes exist
		// because UPLOADSUCCESS is only sent once the list has more than one entry.
		params.addBodyParameter("content", newmoviename.get(0) + "|"
				+ newmoviename.get(1));
		params.addBodyParameter("synnum", app.getComid()
				+ "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app.school-service.example/LBBService.asmx/InsertTeacherGrowdiary2", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(INSERTTEACHERROWDIARYFAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						handler.sendEmptyMessage(INSERTBABYPHOTOOK);
					}
				});
	}

}
