/*
 * Fetches an image for a chat message. The message content is posted as the "id" parameter to a
 * web service, and the XML-wrapped Base64 reply is unwrapped, decoded and written to a randomly
 * named .jpg file under a fixed folder. The message content is then replaced by that file path
 * before the listener is told. One shared instance holds the listener, so setDownLoadFileListener
 * must be called before downLoadFile, and callbacks go to whichever listener was set last.
 */
package com.Norvidor.Teach.utils;

import android.util.Base64;

import com.Norvidor.Teach.entrys.Chat;
import com.Norvidor.Teach.myinterface.OnDownLoadFileListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DownLoadFileUtil {

	private OnDownLoadFileListener downLoadFileListener;
	// 获取图片接口
	private static final String GETIMAGEBYID = "http://app.example/LBBService.asmx/GetImageByID";

	/**
	 * Single shared instance, created on the first getInstance call and returned on every later
	 * call.
	 */
	private static DownLoadFileUtil downLoadFileUtil;

	private DownLoadFileUtil() {
	}

	public void setDownLoadFileListener(
			OnDownLoadFileListener downLoadFileListener) {
		this.downLoadFileListener = downLoadFileListener;
	}

	public static DownLoadFileUtil getInstance() {
		if (downLoadFileUtil == null) {
			downLoadFileUtil = new DownLoadFileUtil();

		}
		return downLoadFileUtil;
	}

	/**
	 * Description: 按消息内容中的图片 id 下载图片并保存到本地
	 * 
	 * @param chat
	 */
	public void downLoadFile(final Chat chat) {

		HttpUtils utils = new HttpUtils();

		RequestParams params = new RequestParams();
		// The chat content is expected to hold the image id at this point; on success it is
		// overwritten with a local path.
		params.addBodyParameter("id", chat.getContent());

		utils.send(
				HttpRequest.HttpMethod.POST, // 设置POST请求
				GETIMAGEBYID, // 设置请求网址
				params, // 传递参数
				new RequestCallBack<String>() { // 请求回调

					@Override
					public void onStart() {
						downLoadFileListener.onStartDownload("下载开始");

						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// 去掉xml外层标签
						String imgStr = responseInfo.result;
						// The reply is expected to be an XML declaration followed by one element.
						// Two cuts drop everything up to the second '>', and the last cut stops at
						// the final '<'. For example, `<?xml version="1.0"?><string>QUJD</string>`
						// becomes "QUJD".
						imgStr = imgStr.substring(imgStr.indexOf(">") + 1);
						imgStr = imgStr.substring(imgStr.indexOf(">") + 1);
						imgStr = imgStr
								.substring(0, imgStr.lastIndexOf("<")).trim();

						// 图片已经被base64加密
						byte[] bytes = Base64.decode(imgStr,
								android.util.Base64.DEFAULT); // 将字符串转换为byte数组
						File file = new File("mnt/sdcard/lebaobei/img/photo");
						if (!file.exists()) {
							file.mkdirs();
						}

						// A random UUID name gives each download its own file, so repeated
						// downloads of the same id produce separate files.
						File pFile = new File("mnt/sdcard/lebaobei/img/photo",
								UUID.randomUUID().toString() + ".jpg");
						String absulatePath = pFile.getAbsolutePath();
						try {
							FileOutputStream fos = new FileOutputStream(pFile);
							fos.write(bytes);
							fos.flush();
							fos.close();
						} catch (FileNotFoundException e) {

							e.printStackTrace();
						} catch (IOException e) {

							e.printStackTrace();
						}

						// This runs after the write attempt whatever its outcome, because the
						// exceptions above are only printed. The listener receives the same Chat
						// object, now carrying the path.
						chat.setContent(absulatePath);

						downLoadFileListener.onDownloadSuccess(chat);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only a fixed message is passed on; the HttpException and the msg text
						// are not forwarded.
						downLoadFileListener.onDownloadFail("访问服务器失败");

					}
				});

	}

}
