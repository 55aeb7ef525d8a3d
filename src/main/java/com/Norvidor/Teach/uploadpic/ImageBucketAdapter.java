/*
 * Adapts a list of albums for a list view. Each row shows the album name, its picture count
 * followed by "张", and a cover that Universal Image Loader loads from the local path of the
 * album's first picture. The list is kept as passed, and rows reuse recycled views.
 */
package com.Norvidor.Teach.uploadpic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Norvidor.Teach.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册列表：封面、相册名、张数
 */
public class ImageBucketAdapter extends BaseAdapter {
	private Activity act;
	private List<ImageBucket> dataList;
	private DisplayImageOptions options;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		dataList = list;
		// ic_default shows while a cover loads, and ic_empty shows for a null URI or a failed
		// load. RGB_565 uses 2 bytes per pixel, where ARGB_8888 uses 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of an exception.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view. The lookups below run on
		// every bind.
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
		}
		ImageView cover = (ImageView) convertView.findViewById(R.id.bucket_image);
		TextView name = (TextView) convertView.findViewById(R.id.bucket_name);
		TextView count = (TextView) convertView.findViewById(R.id.bucket_count);
		ImageBucket bucket = dataList.get(position);
		name.setText(bucket.bucketName);
		count.setText(bucket.count + "张");
		String path = bucket.imageList.isEmpty() ? null : "file://" + bucket.imageList.get(0).imagePath;
		ImageLoader.getInstance().displayImage(path, cover, options);
		return convertView;
	}
}
