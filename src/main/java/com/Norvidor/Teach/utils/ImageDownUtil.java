/*
 * Finds, downloads and decodes images at reduced size. findFile looks in the application memory
 * cache, then at the local path, and otherwise starts a DownImageSync task. That task downloads
 * the network URL to the local path and sets the decoded bitmap on the ImageView. DownImSync does
 * the same for a TextView's left drawable and reuses a file already present in the photo folder.
 * findFile sets the app field that addBitmapToMemoryCache and DownImageSync read, so it must run
 * first on an instance.
 */
package com.Norvidor.Teach.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.ArrayList;

/**
 * Description:对图片下载和展现策略
 */
public class ImageDownUtil {

	private static final String TAG = "downImage";
	private LeBaoBeiApp app;
	/**
	 * Static list shared by all instances; this class only adds tasks to it.
	 */
	public static ArrayList<DownImageSync> taskCollection;

	public ImageDownUtil() {
		if (taskCollection == null) {
			taskCollection = new ArrayList<DownImageSync>();
		}
	}

	/**
	 * Description: 依次从内存、本地查找图片，都没有时启动下载
	 * 
	 * @param context
	 * @param url
	 * @param imageView
	 * @param netUrl
	 */
	public Bitmap findFile(Context context, String url, ImageView imageView,
			String netUrl) {

		app = (LeBaoBeiApp) context.getApplicationContext();
		Bitmap bitmap = null;
		// On a memory hit a Toast also shows the bitmap's string form.
		if (app.getmMemoryCache().get(url) != null) {

			Toast.makeText(context,
					"图片在内存" + app.getmMemoryCache().get(url), Toast.LENGTH_LONG)
					.show();
			// 如果图片在内存
			bitmap = app.getmMemoryCache().get(url);
		} else if (new File(url).exists()) {
			// 如果图片在本地
			bitmap = decodeSampledBitmapfromLocal(url, app.gethWidth(),
					app.gethWidth());
		} else {
			// On a miss, findFile returns null and the image arrives later through the task's
			// onPostExecute; url is the local target path and netUrl the download address.
			DownImageSync task = new DownImageSync(imageView, url);
			taskCollection.add(task);
			task.execute(netUrl);
		}
		return bitmap;

	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is kept, so a second put for the same key is skipped.
		if (app.getmMemoryCache().get(key) == null) {
			app.getmMemoryCache().put(key, bitmap);
		}
	}

	/**
	 * Description: 计算出图片要显示的宽高比例
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// The smaller side sets the ratio. For example, 1200x800 with a 400x400 request uses the
		// height, round(800/400)=2. For 300x900 the width is used, round(0.75)=1, so the decode
		// stays at full size.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}

		return inSampleSize;
	}

	public Bitmap decodeSampledBitmapfromLocal(String Filename, int reqWidth,
			int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels; the second
		// pass decodes for real.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(Filename, options);
	}

	public Bitmap decodeSampleByRate(String filename, int rate) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = rate;

		options.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		// Widths above 204 get a power of two from getSuitableSimpleSize divided by 4. Width 1000
		// yields 8, then 2. Width 300 yields 2, then 0, which BitmapFactory treats as 1.
		if (options.outWidth > 204) {
			options.inSampleSize = getSuitableSimpleSize(204, options.outWidth,
					1) / 4;
			bitmap = BitmapFactory.decodeFile(filename, options);
		} else {
			bitmap = BitmapFactory.decodeFile(filename);
		}
		return bitmap;
	}

	/**
	 * Description: 图片合适大小的缩放
	 * 
	 * @param fileName
	 * @param maxWith
	 * @return
	 */
	public Bitmap getSuitableBitmap(String fileName, int maxWith) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		// For example, maxWith 480 and width 2000 give a sample size of 8 (2000/8=250). Images no
		// wider than maxWith, or with unreadable bounds (outWidth -1), are decoded at full size.
		if (options.outWidth > maxWith) {
			options.inSampleSize = getSuitableSimpleSize(maxWith,
					options.outWidth, 1);
			bitmap = BitmapFactory.decodeFile(fileName, options);
		} else {
			bitmap = BitmapFactory.decodeFile(fileName);
		}
		return bitmap;
	}

	/**
	 * Doubles simpleSize recursively until width/simpleSize is at most maxWidth. The result is the
	 * starting value times a power of two: 1, 2, 4, 8 and so on.
	 */
	public int getSuitableSimpleSize(int maxWidth, int width, int simpleSize) {
		int newWidth = width / simpleSize;
		if (newWidth > maxWidth) {
			return getSuitableSimpleSize(maxWidth, width, simpleSize << 1);
		} else {
			return simpleSize;
		}
	}

	public class DownImageSync extends AsyncTask<String, Integer, Bitmap> {

		private ImageView img;
		private String url;

		public DownImageSync(ImageView img, String url) {
			this.img = img;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;

			try {
				String s = params[0];
				String fileName = s.substring(s.lastIndexOf("/") + 1);
				String folderUrl = s.substring(0, s.lastIndexOf("/") + 1);
				String urlstring = folderUrl
						+ URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+",
								"%20");

				URL httpurl = new URL(urlstring);
				HttpURLConnection connection = (HttpURLConnection) httpurl
						.openConnection();
				connection.setRequestProperty("User-agent", "Mozilla/4.0");
				InputStream inputStream = connection.getInputStream();
				// The download is written to the local path given in the constructor, not to the
				// network URL.
				OutputStream outputStream = new FileOutputStream(url);
				byte b[] = new byte[1024];
				while (true) {
					int i = inputStream.read(b);
					if (i != -1) {
						outputStream.write(b, 0, i);
					} else {
						break;
					}
				}
				// app comes from the findFile call that created this task.
				bitmap = decodeSampledBitmapfromLocal(url, app.gethWidth(),
						app.gethWidth());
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
			// Unlike the other tasks, this sets the result without any tag check, even when it is
			// null.
			img.setImageBitmap(result);
			super.onPostExecute(result);
		}
	}

	/**
	 * Description: 下载图片策略
	 */
	public class DownImSync extends AsyncTask<String, Integer, Bitmap> {
		private TextView text;
		private int requestWidth;
		private String imgurl;

		public DownImSync(TextView v, int requestWidth) {
			text = v;
			this.requestWidth = requestWidth;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;

			try {
				imgurl = params[0];
				String fileName = imgurl.substring(imgurl.lastIndexOf("/") + 1);
				String folderUrl = imgurl.substring(0, imgurl.lastIndexOf("/") + 1);
				String urlstring = folderUrl
						+ URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+",
								"%20");

				File file = new File("mnt/sdcard/lebaobei/img/photo");
				if (!file.exists()) {
					file.mkdirs();
				}

				// An existing file of the same name skips the download, so the photo folder acts
				// as a disk cache.
				File pFile = new File(file, params[0].substring(params[0]
						.lastIndexOf("/") + 1));
				if (!pFile.exists()) {
					URL httpurl = new URL(urlstring);
					HttpURLConnection connection = (HttpURLConnection) httpurl
							.openConnection();
					connection.setRequestProperty("User-agent", "Mozilla/4.0");
					InputStream inputStream = connection.getInputStream();
					OutputStream outputStream = new FileOutputStream(pFile);
					byte b[] = new byte[1024];
					while (true) {
						int i = inputStream.read(b);
						if (i != -1) {
							outputStream.write(b, 0, i);
						} else {
							break;
						}
					}
					outputStream.close();
					inputStream.close();
					connection.disconnect();
				}
				bitmap = getSuitableBitmap(pFile.getAbsolutePath(),
						requestWidth);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Tag check as in DownHeader. On a match the text is cleared and the image becomes the
			// left drawable at its intrinsic size.
			if (text.getTag() != null && text.getTag().equals(imgurl)) {

				text.setText("");
				Drawable drawable = new BitmapDrawable(result);
				text.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
						null, null);
			}

		}
	}
}
