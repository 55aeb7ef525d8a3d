/*
 * Writes preview bitmaps as JPEG files into a "formats" folder under the app's cache directory,
 * and can remove that folder again. Both calls need LeBaoBeiApp.s_context to be set.
 */
package com.Norvidor.Teach.uploadpic;

import android.graphics.Bitmap;

import com.Norvidor.Teach.LeBaoBeiApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发表图片时的预览图临时文件夹
 */
public class FileUtils {

	private static File getDir() {
		return new File(LeBaoBeiApp.s_context.getCacheDir(), "formats");
	}

	public static void saveBitmap(Bitmap bm, String picName) {
		if (bm == null) {
			return;
		}
		try {
			File dir = getDir();
			// The folder is created on every save, so saving still works after deleteDir has
			// removed it.
			dir.mkdirs();
			// ".JPEG" is added to picName, and a repeated name overwrites the earlier file.
			FileOutputStream out = new FileOutputStream(new File(dir, picName + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 上传完成后删除整个临时文件夹
	public static void deleteDir() {
		File dir = getDir();
		// Only direct children are deleted. listFiles returns null when the folder does not exist,
		// and then only dir.delete runs.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}
}
