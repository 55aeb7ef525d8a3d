/*
 * Decodes the source picture at a power-of-two sample size so that its long side is at most
 * MAX_SIDE, optionally rotates it by its EXIF orientation, and re-encodes it as JPEG. Quality
 * starts at 90 and drops by 10 until the bytes fit maxKB or quality reaches 10, then the bytes are
 * written to filename. filename is instance state: once the default is set on the first call,
 * later calls on the same instance write to that same file.
 */
package com.Norvidor.Teach.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.Norvidor.Teach.LeBaoBeiApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：缩到长边不超过 MAX_SIDE，再降低 JPEG 质量直到不超过指定的 KB 数，写到 filename
 */
public class ImageCompressUtils {
	private static final int MAX_SIDE = 1280;
	private String filename;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * @param srcPath 原图路径
	 * @param maxKB 目标大小（KB）
	 * @param rotate 相机刚拍的照片为 true：按 EXIF 方向把图片转正
	 */
	public void compressImage(String srcPath, int maxKB, boolean rotate) {
		// No separator follows "imagecompress", so a source named a.jpg gives
		// files/imagecompressa.jpg.
		if (filename == null) {
			// 未设置时与调用者读取的位置一致：files/imagecompress + 文件名
			filename = LeBaoBeiApp.s_context.getFilesDir() + "/imagecompress"
					+ srcPath.substring(srcPath.lastIndexOf("/") + 1);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inSampleSize = 1;
		// Integer division. Example: a long side of 4000 gives 4000 at 1, 2000 at 2 and 1000 at 4,
		// so inSampleSize is 4.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		// A missing or undecodable source returns without writing a file.
		if (bitmap == null) {
			return;
		}
		if (rotate) {
			bitmap = rotate(bitmap, readDegree(srcPath));
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// KB is floored, so 100.9 KB counts as 100. Example: with maxKB 100, if 90 gives 250 KB
		// the loop tries 80, 70 and so on, and stops at 10 even if the result is still too large.
		while (baos.size() / 1024 > maxKB && quality > 10) {
			// The buffer is cleared so each attempt replaces the previous bytes instead of adding
			// to them.
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		try {
			File file = new File(filename);
			// The parent folders are created before the write, so a fresh files/ tree works.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps only the three rotation values to degrees. Normal, mirrored and transposed tags, and
	 * files whose EXIF cannot be read, all give 0.
	 */
	private static int readDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
			}
		} catch (IOException e) {
		}
		return 0;
	}

	private static Bitmap rotate(Bitmap bitmap, int degree) {
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// A 90 or 270 degree turn swaps width and height. The last argument turns on filtering for
		// the transform.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
