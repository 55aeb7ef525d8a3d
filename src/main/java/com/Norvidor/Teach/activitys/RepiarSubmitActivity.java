/*
 * Submits a repair report. The send button checks the required fields and then starts a chain.
 * uploadNext sends the picked images one at a time to Upload_File and collects each returned
 * address, and after the last one insertBaoXiu posts the form with those addresses. isSend blocks
 * a second submit while the chain runs, and every failure goes through failed, which closes the
 * progress dialog and lets the user submit again.
 */
package com.Norvidor.Teach.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MyConstant;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.uploadpic.Bimp;
import com.Norvidor.Teach.uploadpic.BucketPicActivity;
import com.Norvidor.Teach.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布报修：设备、型号、地点、故障描述和图片。图片逐张上传，全部成功后提交报修
 */
public class RepiarSubmitActivity extends BaseActivity {
	private LeBaoBeiApp app;
	private EditText titleEt;
	private EditText xinghaoEt;
	private EditText dizhiEt;
	private EditText introEt;
	private TextView picNum;
	/**
	 * Addresses of images uploaded so far in this submit; its size is also the index of the next
	 * image to upload.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private boolean isSend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repiar_submit);
		app = (LeBaoBeiApp) getApplication();
		// Clears paths left in the shared picker list so only images chosen on this screen are
		// sent.
		Bimp.drr.clear();
		initView();
		titleView.setText("发布报修");
		doneBt.setText("提交");
		titleEt = (EditText) findViewById(R.id.repiar_title);
		xinghaoEt = (EditText) findViewById(R.id.repiar_xinghao);
		dizhiEt = (EditText) findViewById(R.id.repiar_dizhi);
		introEt = (EditText) findViewById(R.id.repiar_intro);
		picNum = (TextView) findViewById(R.id.repiar_picnum);
	}

	// 打开相册选图
	public void addPicture(View v) {
		Intent intent = new Intent(this, BucketPicActivity.class);
		intent.putExtra("where", PUBLISHSPEECH);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == 3) {
			// Only the count is shown; the picked paths stay in Bimp.drr until submit reads them.
			picNum.setText("已选 " + Bimp.drr.size() + " 张图片");
		}
	}

	// 标题栏的「提交」
	@Override
	public void send(View v) {
		// Device name and fault description are required; model and location may be left empty.
		if (TextUtils.isEmpty(titleEt.getText())) {
			Toast.makeText(this, "设备名称不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(introEt.getText())) {
			Toast.makeText(this, "故障描述不能为空", Toast.LENGTH_SHORT).show();
		} else if (!isSend) {
			isSend = true;
			// Each submit starts over from the first image, even if an earlier failed attempt
			// uploaded some.
			imageUrls.clear();
			showProgressDialog(R.string.loading);
			uploadNext();
		}
	}

	// 上传第 imageUrls.size() 张图片；传完后提交报修
	private void uploadNext() {
		// Stops once every picked path has an address. With 3 images it uploads indexes 0, 1 and 2
		// and then submits; with none it submits at once.
		if (imageUrls.size() >= Bimp.drr.size()) {
			insertBaoXiu();
			return;
		}
		String path = Bimp.drr.get(imageUrls.size());
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("ImagefileName", path.substring(path.lastIndexOf("/") + 1));
			params.addBodyParameter("byteFileStream", Base64.encodeToString(readFile(path), Base64.DEFAULT));
		} catch (IOException e) {
			failed("图片读取失败");
			return;
		}
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, MyConstant.Upload_File, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					// The text strictly between the first '[' and the last ']' must be one JSON
					// object with imageurl. If no ']' is found, lastIndexOf gives -1 and substring
					// throws, which is caught below as a failure.
					JSONObject object = new JSONObject(result.substring(result.indexOf("[") + 1, result.lastIndexOf("]")));
					imageUrls.add(object.getString("imageurl"));
					uploadNext();
				} catch (JSONException e) {
					failed("上传失败，请重新提交");
				} catch (StringIndexOutOfBoundsException e) {
					failed("上传失败，请重新提交");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				failed("上传失败，请重新提交");
			}
		});
	}

	private void insertBaoXiu() {
		String imgurl = "";
		if (imageUrls.size() > 0) {
			// Addresses are joined with '|' and Base64-encoded with NO_WRAP so the value has no
			// line breaks; with no images an empty string is sent.
			imgurl = Base64.encodeToString(TextUtils.join("|", imageUrls).getBytes(), Base64.NO_WRAP);
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", app.getUname());
		// This is the user's avatar address from the app; the repair pictures go in imgurl.
		params.addBodyParameter("imageurl", app.getImageUrl());
		params.addBodyParameter("title", titleEt.getText().toString());
		params.addBodyParameter("xinghao", xinghaoEt.getText().toString());
		params.addBodyParameter("dizhi", dizhiEt.getText().toString());
		params.addBodyParameter("bxintro", introEt.getText().toString());
		params.addBodyParameter("imgurl", imgurl);
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, MyConstant.InsertBaoXiu, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// The flag is the text after the second '>' up to the next '<'; only "1" counts as
				// success.
				String result1 = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
				String flag = result1.substring(0, result1.indexOf("<"));
				if (flag.equals("1")) {
					dismissProgressDialog();
					ToastUtil.showText(RepiarSubmitActivity.this, "报修成功！");
					// Picked paths are cleared only on success, so after a failure a retry sends
					// the same images.
					Bimp.drr.clear();
					stopActivity();
				} else {
					failed("报修失败！");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				failed("服务器繁忙，请稍后重试");
			}
		});
	}

	private void failed(String text) {
		dismissProgressDialog();
		isSend = false;
		ToastUtil.showText(this, text);
	}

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
}
