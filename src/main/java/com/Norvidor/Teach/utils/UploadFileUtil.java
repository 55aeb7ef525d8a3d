/*
 * Uploads an image as a Base64 string in a POST body and reports start, progress, the resulting
 * URL or a failure to one OnUploadFileListener, while also posting plain start and success codes
 * to the given Handler. setListener must be called before uploadFile, because each callback calls
 * the listener directly and a null listener throws inside the callback.
 */
package com.Norvidor.Teach.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;

import com.Norvidor.Teach.myinterface.OnUploadFileListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileUtil {
	private OnUploadFileListener listener;
	/**
	 * Created lazily by getInstance, so every caller shares one instance and its last-set
	 * listener.
	 */
	private static UploadFileUtil uploadFileUtil;

	public static UploadFileUtil getInstance() {
		if (uploadFileUtil == null) {
			uploadFileUtil = new UploadFileUtil();
		}
		return uploadFileUtil;
	}

	public void uploadFile(String teacherRid, String senderSid, String seq, final String path, String synnum, String content, final Handler mHandler) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		String byteFileStream ="";
		// A null content means the image at path is read and encoded here; otherwise content is
		// sent as the already-encoded payload.
		if (content==null) {
			byteFileStream = getContent(path);
		}else{
			byteFileStream= content;
		}
		// The name is the text after the last '/', so /a/b/pic.png gives pic.png; with no '/', the
		// whole path is used.
		params.addBodyParameter("ImagefileName", path.substring(path.lastIndexOf("/") + 1));
		params.addBodyParameter("byteFileStream", byteFileStream);
		params.addBodyParameter("synnum", synnum);
		utils.send(HttpRequest.HttpMethod.POST, "http://app.school-service.example/LBBService.asmx/Upload_File", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				mHandler.sendEmptyMessage(123);
				listener.onStartUpload("上传开始");
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				listener.onStartUpload("上传中:" + total + ";" + current);
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mHandler.sendEmptyMessage(321);
				String result = responseInfo.result;
				try {
					// Keeps what lies strictly between the first '[' and the last ']', so
					// [{"imageurl":"u"}] gives {"imageurl":"u"}. Without brackets, substring
					// throws and the error is reported as a parse failure. On success the listener
					// gets path,url.
					String json = result.substring(result.indexOf("[")+1, result.lastIndexOf("]"));
					String netpath = new JSONObject(json).getString("imageurl");
					listener.onUploadDone(path + "," + netpath);
				} catch (JSONException | StringIndexOutOfBoundsException e) {
					listener.onUploadFail("解析失败");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onUploadFail("访问服务器失败");
			}
		});
	}

	private String getContent(String path) {
		ImageDownUtil imageDownUtil = new ImageDownUtil();
		Bitmap bitmap = imageDownUtil.decodeSampleByRate(path, 1);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encodes as PNG whatever the source format, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] base64Encode = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
		return new String(base64Encode);
	}

	public void setListener(OnUploadFileListener listener) {
		this.listener = listener;
	}

}
