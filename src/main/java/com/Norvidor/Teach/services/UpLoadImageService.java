/*
 * An IntentService that, on its worker thread, uploads each path in a snapshot of Bimp.drr one at
 * a time. Each upload is a form POST with the file bytes Base64-encoded. A file over the size
 * limit is first compressed into the app's files directory, and that copy is sent. A failure on
 * one picture is logged and the loop moves on to the next. Nothing is reported back to the caller.
 */
package com.Norvidor.Teach.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.uploadpic.Bimp;
import com.Norvidor.Teach.utils.FileSizeUtil;
import com.Norvidor.Teach.utils.ImageCompressUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台把已选图片（Bimp.drr）逐张上传到班级相册。
 * extras: title 相册名, photoAlubmId 相册 id, lastman 上传人
 */
public class UpLoadImageService extends IntentService {
	private static final String URL_UPLOAD = "http://upload.example/Service.asmx/FileUploadImage";

	public UpLoadImageService() {
		super("UpLoadImageService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
		// Copying the list means later changes to Bimp.drr cannot disturb this loop.
		List<String> paths = new ArrayList<String>(Bimp.drr);
		for (String path : paths) {
			// The name is the text after the last '/'. For example, /sdcard/DCIM/a.jpg gives
			// a.jpg, and the compressed copy becomes imagecompressa.jpg.
			String name = path.substring(path.lastIndexOf("/") + 1);
			try {
				// 超过 1MB 的先压缩
				String file = path;
				if (FileSizeUtil.getFileOrFilesSize(path, 3) > 1.0) {
					file = getFilesDir() + "/imagecompress" + name;
					ImageCompressUtils icu = new ImageCompressUtils();
					icu.setFilename(file);
					icu.compressImage(path, 512, false);
				}
				// Every value is URL-encoded so that Base64's '+', '/', '=' and the line breaks
				// that Base64.DEFAULT inserts survive form decoding.
				String body = "ImagefileName=" + encode(name)
						+ "&byteFileStream=" + encode(Base64.encodeToString(read(file), Base64.DEFAULT))
						+ "&classid=" + encode(app.getClassid())
						+ "&comid=" + encode(app.getComid())
						+ "&title=" + encode(intent.getStringExtra("title"))
						+ "&type=" + encode(intent.getStringExtra("photoAlubmId"))
						+ "&lastman=" + encode(intent.getStringExtra("lastman"))
						+ "&synnum=" + encode(app.getComid() + "|" + app.getPassword());
				post(body);
			} catch (IOException e) {
				Log.e("UpLoadImageService", "upload " + name + " failed: " + e.getMessage());
			}
		}
	}

	private static String encode(String s) throws IOException {
		// Missing extras are sent as empty strings instead of failing on null.
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	private static byte[] read(String file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void post(String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(URL_UPLOAD).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		int code = conn.getResponseCode();
		conn.disconnect();
		// getResponseCode waits for the reply. Any status other than 200 becomes an IOException,
		// which the loop logs.
		if (code != 200) {
			throw new IOException("HTTP " + code);
		}
	}
}
