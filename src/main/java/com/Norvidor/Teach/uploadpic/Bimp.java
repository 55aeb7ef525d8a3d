/*
 * Keeps the pictures picked for a post in public static fields, so every caller reads and writes
 * the same lists and counters for as long as the process lives. revitionImageSize decodes a
 * picture file in two passes: one reads only its size, and the second decodes it shrunk by a power
 * of two.
 */
package com.Norvidor.Teach.uploadpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发表时已选图片的共享状态
 */
public class Bimp {
	// 已处理成预览图的张数（drr 中前 max 张已在 bmp 里）
	public static int max = 0;
	public static int from = 0;
	// 预览图
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	// 已选图片的路径
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 按 2 的倍数缩小读取图片，长宽都不超过 1000 像素
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Example: for a 4000x3000 picture, i=1 gives 2000x1500 and i=2 gives 1000x750, which
		// stops the loop, so inSampleSize becomes 4.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		in = new BufferedInputStream(new FileInputStream(path));
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
