/*
 * Shows the teacher's profile. Name, school and class appear at once from values held by the
 * application object; GetUserByUid then replaces the name and fills sex, title and mobile. Tapping
 * the avatar opens the album picker under request code 2. A returned pick is uploaded as Base64 to
 * SaveUserImage, and the address that comes back is stored on the application object and
 * displayed.
 */
package com.Norvidor.Teach.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MyConstant;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.customer.CircleImageView;
import com.Norvidor.Teach.uploadpic.Bimp;
import com.Norvidor.Teach.uploadpic.BucketPicActivity;
import com.Norvidor.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料：显示老师的信息，点头像可从相册换头像
 */
public class MeInformation extends BaseActivity implements View.OnClickListener {
	private LeBaoBeiApp app;
	private CircleImageView header;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_information);
		app = (LeBaoBeiApp) getApplication();
		initView();
		titleView.setText("个人资料");
		doneBt.setVisibility(View.GONE);
		imageLoader = ImageLoader.getInstance();
		// Shows a default image while loading and an empty image for a missing or failed URL;
		// RGB_565 keeps decoded bitmaps at two bytes per pixel.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		header = (CircleImageView) findViewById(R.id.me_header);
		header.setOnClickListener(this);
		imageLoader.displayImage(app.getImageUrl(), header, options);
		((TextView) findViewById(R.id.me_name)).setText("姓名：" + app.getUname());
		((TextView) findViewById(R.id.me_school)).setText("学校：" + app.getComName());
		((TextView) findViewById(R.id.me_class)).setText("班级：" + app.getClassname());
		getUserInfo();
	}

	private void getUserInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		// Uses a 10000 ms connection timeout; the avatar upload below uses the library default.
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, MyConstant.GetUserByUid, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// The array is cut from the first '[' to the last ']'. Only the first user is
				// used, and an empty array leaves the screen as onCreate set it.
				if (result.indexOf("[") != -1) {
					String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
					List<User> list = new Gson().fromJson(json, new TypeToken<ArrayList<User>>() {
					}.getType());
					if (list.size() > 0) {
						User user = list.get(0);
						((TextView) findViewById(R.id.me_name)).setText("姓名：" + user.truename);
						((TextView) findViewById(R.id.me_sex)).setText("性别：" + user.sex);
						((TextView) findViewById(R.id.me_title)).setText("职务：" + user.title);
						((TextView) findViewById(R.id.me_mobile)).setText("手机：" + user.fmobile);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 点头像：到相册选一张图
	@Override
	public void onClick(View v) {
		// Bimp.drr holds the paths chosen in the picker and is shared with it, so it is emptied
		// first to make index 0 the new pick.
		Bimp.drr.clear();
		Intent intent = new Intent(this, BucketPicActivity.class);
		intent.putExtra("where", PUBLISHSPEECH);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 3 marks a finished pick; a cancel or an empty pick leaves the avatar
		// unchanged. The list is cleared after use so the path is not read again by a later pick.
		if (requestCode == 2 && resultCode == 3 && Bimp.drr.size() > 0) {
			saveUserImage(Bimp.drr.get(0));
			Bimp.drr.clear();
		}
	}

	// 上传新头像，返回新头像地址
	private void saveUserImage(String path) {
		RequestParams params = new RequestParams();
		try {
			// The server gets the bare file name after the last '/', e.g. "a.jpg" from
			// "/sdcard/DCIM/a.jpg".
			params.addBodyParameter("ImagefileName", path.substring(path.lastIndexOf("/") + 1));
			// The whole file is read into memory and encoded; Base64.DEFAULT inserts a line break
			// every 76 characters.
			params.addBodyParameter("byteFileStream", Base64.encodeToString(readFile(path), Base64.DEFAULT));
		} catch (IOException e) {
			ToastUtil.showText(this, "图片读取失败");
			return;
		}
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		showProgressDialog(R.string.loading);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, MyConstant.SaveUserImage, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String result = responseInfo.result;
				// Takes the text after the second '>' up to the next '<'; for "<x><y>v</y>" that
				// is "v". Only a value starting with "http" is accepted as the new address.
				String result1 = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
				String url = result1.substring(0, result1.indexOf("<"));
				if (url.startsWith("http")) {
					app.setImageUrl(url);
					imageLoader.displayImage(url, header, options);
					ToastUtil.showText(MeInformation.this, "头像已更换");
				} else {
					ToastUtil.showText(MeInformation.this, "头像更换失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				ToastUtil.showText(MeInformation.this, "头像更换失败");
			}
		});
	}

	/**
	 * Copies the file in 4096-byte chunks until read returns -1 and returns all the bytes. An
	 * unreadable path throws IOException, which the caller turns into a toast.
	 */
	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		int len;
		while ((len = in.read(buff)) != -1) {
			out.write(buff, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	// GetUserByUid 的一行
	static class User {
		String uid;
		String truename;
		String sex;
		String title;
		String fmobile;
		String imageurl;
	}
}
