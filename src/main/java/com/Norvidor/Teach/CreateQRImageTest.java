/*
 * Turns a string into a square black-and-white QR bitmap using ZXing's QRCodeWriter. Null content,
 * empty content, a non-positive width or a WriterException all produce null.
 */
package com.Norvidor.Teach;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class CreateQRImageTest {

	/**
	 * 把文字编成一张 width x width 的黑白二维码，失败或内容为空时返回 null
	 */
	public static Bitmap createQRImage(String content, int width) {
		if (content == null || "".equals(content) || width <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// The UTF-8 hint lets non-ASCII text such as Chinese be encoded; a margin of 1 keeps
			// the border around the code thin.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content,
					BarcodeFormat.QR_CODE, width, width, hints);
			// Row-major pixel buffer: pixel (x, y) sits at y*width+x, e.g. with width 200, (3, 2)
			// is index 403. Set modules become opaque black, all others opaque white.
			int[] pixels = new int[width * width];
			for (int y = 0; y < width; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, width);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
}
