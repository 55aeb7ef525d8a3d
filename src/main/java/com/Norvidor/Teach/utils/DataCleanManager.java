/*
 * Adds up the byte sizes of a folder tree, and formats a byte count with 1024-based units from B
 * up to TB.
 */
package com.Norvidor.Teach.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小的计算与显示
 */
public class DataCleanManager {
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null for a plain file or for a path that cannot be listed, so the size
		// of the path itself is returned.
		if (files == null) {
			return file.length();
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/**
	 * 字节数格式化为 B/KB/MB/GB/TB
	 */
	public static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		int i = 0;
		// Example: 1536 becomes 1.5 with i=1, giving "1.50KB". Sizes of 1024 TB or more stay in
		// TB.
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		if (i == 0) {
			// Below 1024 the value is cut to whole bytes, so 512.7 gives "512B".
			return (long) size + units[0];
		}
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}
}
