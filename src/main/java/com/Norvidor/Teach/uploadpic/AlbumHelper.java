/*
 * A singleton that queries MediaStore for external images, most recently modified first, and
 * groups them by bucket id into ImageBucket lists. The result is cached until init or a refresh
 * request.
 */
package com.Norvidor.Teach.uploadpic;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从 MediaStore 读取手机里的图片，按相册（bucket）分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private Context context;
	private List<ImageBucket> buckets;

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/** Each picker screen starts from a fresh query, so ticks of an earlier visit do not linger. */
	public void init(Context context) {
		this.context = context;
		buckets = null;
	}

	/**
	 * @param refresh true 时重新查询，否则用上次的结果
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || buckets == null) {
			buckets = loadBuckets();
		}
		return buckets;
	}

	private List<ImageBucket> loadBuckets() {
		// LinkedHashMap keeps the order in which buckets are first seen. Buckets therefore come
		// out ordered by their newest picture, with the pictures inside each bucket newest first.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor yields an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The column indexes follow the columns array: 0 id, 1 path, 2 bucket id, 3 bucket
				// name.
				String bucketId = cursor.getString(2);
				ImageBucket bucket = map.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				bucket.imageList.add(item);
				// count always equals the size of imageList.
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(map.values());
	}
}
