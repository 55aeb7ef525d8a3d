/*
 * Turns bracketed emoji codes in text into inline images. A single shared instance loads a map
 * from code to drawable out of a raw resource the first time it is needed. getExpressionString
 * finds every bracketed token and places an image span over each one the map knows. getFaceCodes
 * lists the known codes in file order.
 */
package com.Norvidor.Teach.chatface;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.Norvidor.Teach.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：聊天文字里的表情代码（如 [微笑]）换成表情图片。
 * 表情表在 res/raw/emoji.txt，每行 “代码,图片名”。
 */
public class FaceConversionUtil {

	private static FaceConversionUtil mFaceConversionUtil;
	/** 表情代码 -> drawable 资源id */
	private Map<String, Integer> emojiMap = new LinkedHashMap<String, Integer>();
	/**
	 * Matches a bracket pair with no bracket inside it, so in "a[[smile]" only "[smile]" matches.
	 */
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");

	private FaceConversionUtil() {
	}

	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 读取表情表（只读一次）
	 */
	public void getFileText(Context context) {
		// The empty check is the only guard, so a table that yields no entries is read again on
		// every call.
		if (!emojiMap.isEmpty()) {
			return;
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context
					.getResources().openRawResource(R.raw.emoji), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] s = line.trim().split(",");
				// Lines that do not split into exactly two comma-separated parts, and names with
				// no matching drawable (id 0), are skipped.
				if (s.length != 2) {
					continue;
				}
				int resId = context.getResources().getIdentifier(s[1], "drawable",
						context.getPackageName());
				if (resId != 0) {
					emojiMap.put(s[0], resId);
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 全部表情代码，按表中的顺序
	 */
	public List<String> getFaceCodes() {
		return new ArrayList<String>(emojiMap.keySet());
	}

	/**
	 * 把文字中的表情代码换成图片，图片与文字同高
	 */
	public SpannableString getExpressionString(Context context, String str) {
		if (str == null) {
			str = "";
		}
		getFileText(context);
		SpannableString spannable = new SpannableString(str);
		// 20 dp in pixels, for example 40 px at density 2.0, used for both the width and the
		// height of each image.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher m = FACE.matcher(str);
		while (m.find()) {
			Integer resId = emojiMap.get(m.group());
			// Codes that are not in the table stay as plain text.
			if (resId == null) {
				continue;
			}
			Drawable d = context.getResources().getDrawable(resId);
			d.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
