/*
 * Resolves and manages local image locations. One group of methods saves, reads, measures and
 * deletes images in an "/AndroidImage" folder, which is placed on external storage when it is
 * mounted and under the app cache directory otherwise. Another group maps photo, teacher and
 * classmate records to absolute paths under fixed "mnt/sdcard/lebaobei/img" folders, each named
 * after the last segment of the record's remote URL. A constructor call must come first, because
 * it fills the static data-root path that the storage-directory methods fall back to.
 */
package com.Norvidor.Teach.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.Norvidor.Teach.entrys.Classmate;
import com.Norvidor.Teach.entrys.PhotoDetail;
import com.Norvidor.Teach.entrys.Teacher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	// SDCard根目录
	private static String mSdRootPath = Environment.getExternalStorageDirectory()
			.getPath();
	/**
	 * Static, so each new instance overwrites it and all instances share the latest value.
	 */
	private static String mDataRootPath = null;
	private static String mCacheDir = null;// 内存卡缓存目录
	private static final String FOLDER_NAME = "/AndroidImage";

	public FileUtils(Context context) {
		mDataRootPath = context.getCacheDir().getPath();
		
		// Computed only by the first instance constructed; later instances keep that value.
		if (mCacheDir == null) {
			mCacheDir = getDiskCacheDir(context, "photo")
					.getAbsolutePath();
		}
	}

	/**
	 * The mounted check is made on every call, so files saved while storage was mounted are looked
	 * up elsewhere once it is not.
	 */
	private String getStorageDirectory() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? mSdRootPath + FOLDER_NAME
				: mDataRootPath + FOLDER_NAME;
	}

	/**
	 * A null bitmap returns without creating anything. An existing file is truncated by the stream
	 * and rewritten as quality-100 JPEG, whatever extension fileName has.
	 */
	public void savaBitmap(String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		String path = getStorageDirectory();
		File folderFile = new File(path);
		if (!folderFile.exists()) {
			// mkdir creates only the last level, so the storage root above it must already exist.
			folderFile.mkdir();
		}
		File file = new File(path + File.separator + fileName);
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.flush();
		fos.close();
	}

	public Bitmap getBitmap(String fileName) {
		return BitmapFactory.decodeFile(getStorageDirectory() + File.separator
				+ fileName);
	}

	public boolean isFileExists(String fileName) {
		return new File(getStorageDirectory() + File.separator + fileName)
				.exists();
	}

	public long getFileSize(String fileName) {
		return new File(getStorageDirectory() + File.separator + fileName)
				.length();
	}

	/**
	 * 删除SD卡或者手机的缓存图片和目录
	 */
	public void deleteFile() {
		// Only direct children are deleted before the folder itself. File.delete refuses a
		// non-empty directory, so a nested subfolder keeps both it and the folder in place.
		File dirFile = new File(getStorageDirectory());
		if (!dirFile.exists()) {
			return;
		}
		if (dirFile.isDirectory()) {
			String[] children = dirFile.list();
			for (int i = 0; i < children.length; i++) {
				new File(dirFile, children[i]).delete();
			}
		}

		dirFile.delete();
	}

	public String[] getPicNetUrl(List<PhotoDetail> photos) {
		// The returned array keeps the list order, with each photo URL trimmed.
		String[] picUrl = new String[photos.size()];

		for (int i = 0; i < picUrl.length; i++) {
			
			picUrl[i] = photos.get(i).getPhotourl().trim();
		}
		return picUrl;
	}
	public String[] getPicUrl(List<PhotoDetail> photos) {
		// Java string concatenation turns the null album name into the text "null", giving the
		// folder "mnt/sdcard/lebaobei/img/photonull".
		return getPicUrl(photos, null);
	}

	public String[] getPicUrl(List<PhotoDetail> photos, String albumName) {
		String[] picUrl = new String[photos.size()];

		// The album name is appended with no separator; for example, "Spring" gives
		// "mnt/sdcard/lebaobei/img/photoSpring".
		File path = new File("mnt/sdcard/lebaobei/img/photo" + albumName);

		if (!path.exists()) {
			path.mkdirs();
		}
		for (int i = 0; i < picUrl.length; i++) {
			// 图片名为网络图片的名字
			picUrl[i] = photos.get(i).getPhotourl()
					.substring(photos.get(i).getPhotourl().lastIndexOf("/") + 1)
					.replace("照片", "");
			File pfile = new File(path, picUrl[i]);
			picUrl[i] = pfile.getAbsolutePath();
		}
		return picUrl;
	}

	public String[] getTecLocPicUrl(ArrayList<Teacher> photos) {
		String[] picUrl = new String[photos.size()];

		// Relative path with no leading slash, so getAbsolutePath resolves it against the process
		// working directory.
		File path = new File("mnt/sdcard/lebaobei/img/portrait");

		if (!path.exists()) {
			path.mkdirs();
		}
		for (int i = 0; i < picUrl.length; i++) {
			// 图片名为网络图片的名字
			picUrl[i] = photos.get(i).getImageurl()
					.substring(photos.get(i).getImageurl().lastIndexOf("/") + 1);
			File pfile = new File(path, picUrl[i]);
			picUrl[i] = pfile.getAbsolutePath();
		}
		return picUrl;
	}

	public String[] getClaLocPicUrl(ArrayList<Classmate> photos) {
		String[] picUrl = new String[photos.size()];

		// Shares the portrait folder with teacher images, so a teacher and a classmate with the
		// same file name map to the same path.
		File path = new File("mnt/sdcard/lebaobei/img/portrait");

		if (!path.exists()) {
			path.mkdirs();
		}
		for (int i = 0; i < picUrl.length; i++) {
			// 图片名为网络图片的名字
			picUrl[i] = photos.get(i).getImageurl()
					.substring(photos.get(i).getImageurl().lastIndexOf("/") + 1);
			File pfile = new File(path, picUrl[i]);
			picUrl[i] = pfile.getAbsolutePath();
		}
		return picUrl;
	}

	/**
	 * 获取磁盘缓存目录
	 * 
	 * @param context
	 * @param uniqueName
	 * @return
	 */
	public File getDiskCacheDir(Context context, String uniqueName) {
		// If the context is null or has no external cache dir, cachePath stays null and the result
		// is the path "null/photo".
		String cachePath = null;
		try {
			if (context != null && context.getExternalCacheDir() != null) {
				// The external cache is used when storage is mounted or is built in; otherwise the
				// internal cache is used.
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())
						|| !Environment.isExternalStorageRemovable()) {
					cachePath = context.getExternalCacheDir().getPath();
				} else {
					cachePath = context.getCacheDir().getPath();
				}
			}
		} catch (Exception e) {

		}
		return new File(cachePath + File.separator + uniqueName);
	}

}
