/*
 * Loads avatar images. getHeaderFromLocal decodes an already-saved avatar file scaled to the app
 * width. DownHeader downloads an avatar URL in the background into the portrait folder, decodes it
 * at the same size, and shows it only if the target ImageView's tag still equals that URL. Both
 * rely on ImageDownUtil's sampled decoding and require the application context to be LeBaoBeiApp.
 */
package com.Norvidor.Teach.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.Norvidor.Teach.LeBaoBeiApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Description: 头像展现策略
 */
public class HeaderUtil {

	private static final String TAG = "headerUtil";

	/**
	 * Description: 从本地读取头像，不存在时返回 null
	 * 
	 * @param context
	 * @param imgurl
	 */
	public Bitmap getHeaderFromLocal(Context context, String imgurl) {
		// The portrait folder is created as a side effect even though this method only reads.
		File file = new File("mnt/sdcard/lebaobei/img/portrait");
		if (!file.exists()) {
			file.mkdirs();
		}
		Bitmap bitmap = null;
		if (new File(imgurl).exists()) {
			ImageDownUtil downUtil = new ImageDownUtil();

			LeBaoBeiApp app = (LeBaoBeiApp) context.getApplicationContext();
			// The app width is passed as both required width and height, so the sampling bound is
			// square.
			bitmap = downUtil.decodeSampledBitmapfromLocal(imgurl,
					app.gethWidth(), app.gethWidth());
		}
		return bitmap;
	}

	public class DownHeader extends AsyncTask<String, Integer, Bitmap> {
		private String netUrl;
		private ImageView img;
		private Context context;

		public DownHeader(ImageView img, Context contex) {
			super();
			this.img = img;
			this.context = contex;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				netUrl = params[0];
				// Only the final path segment is encoded, and '+' is replaced by "%20" because
				// URLEncoder encodes spaces as '+'. For example, ".../a b.jpg" becomes
				// ".../a%20b.jpg", and non-ASCII names become %-escaped UTF-8.
				String fileName = netUrl.substring(netUrl.lastIndexOf("/") + 1);
				String folderUrl = netUrl.substring(0, netUrl.lastIndexOf("/") + 1);
				String urlstring = folderUrl
						+ URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+",
								"%20");

				URL httpurl = new URL(urlstring);
				LeBaoBeiApp app = (LeBaoBeiApp) context
						.getApplicationContext();

				// 本地图片路径
				String localUrl = "mnt/sdcard/lebaobei/img/portrait"
						+ netUrl.substring(netUrl.lastIndexOf("/"));
				HttpURLConnection connection = (HttpURLConnection) httpurl
						.openConnection();
				connection.setRequestProperty("User-agent", "Mozilla/4.0");
				InputStream inputStream = connection.getInputStream();
				OutputStream outputStream = new FileOutputStream(localUrl);
				byte b[] = new byte[1024];
				// Copies the response into the file in 1024-byte chunks until read returns -1.
				while (true) {
					int i = inputStream.read(b);
					if (i != -1) {
						outputStream.write(b, 0, i);
					} else {
						break;
					}
				}

				ImageDownUtil downUtil = new ImageDownUtil();
				bitmap = downUtil.decodeSampledBitmapfromLocal(localUrl,
						app.gethWidth(), app.gethWidth());
				// The re-encoded JPEG at quality 30 is written to the same still-open stream, so
				// it follows the downloaded bytes in the same file.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outputStream);
				outputStream.close();
				inputStream.close();
				connection.disconnect();

			} catch (MalformedURLException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A view whose tag has since changed to another URL keeps its current image, so a late
			// result cannot overwrite a newer one.
			if (img.getTag()!=null&&img.getTag().equals(netUrl)) {
				img.setImageBitmap(result);
			}
			super.onPostExecute(result);
		}
	}
}
