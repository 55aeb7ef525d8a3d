/*
 * Fills a grid with the images of one post. In showBig mode each cell derives a thumbnail URL and
 * hands both URLs to a MyTask, with this adapter as its OnGetUrlResultListener; a tap then starts
 * ShowImageActivity with the whole URL array and the cell's position. Otherwise each cell loads
 * its URL straight through the shared image loader, using the options built in the constructor.
 */
package com.Norvidor.Teach.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Norvidor.Teach.OnGetUrlResultListener;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.activitys.ShowImageActivity;
import com.Norvidor.Teach.entrys.MyTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 动态里的多图九宫格。
 * showBig 为 true 时传入的是原图地址：格子先试缩略图（文件名前加 "sl"），没有就显示原图，
 * 点击打开 ShowImageActivity 看大图；为 false 时传入的已是缩略图，直接显示，不能点开。
 */
public class GridImageAdapter extends BaseAdapter implements OnGetUrlResultListener {
	private Context context;
	private String[] imageUrls;
	private ImageLoader imageLoader;
	private Activity activity;
	private boolean showBig;
	private DisplayImageOptions options;

	public GridImageAdapter(Context context, String[] imageUrls, ImageLoader imageLoader,
			Activity activity, boolean showBig) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.imageLoader = imageLoader;
		this.activity = activity;
		this.showBig = showBig;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// imageUrls must not be null; its length is the cell count.
		return imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return imageUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_image, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_image);
		String url = imageUrls[position];
		if (showBig) {
			// A new task starts on every bind, including when a recycled cell is bound again.
			String slurl = doslurl(url);
			new MyTask(this, imageView, url, slurl).execute(slurl);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The full array is passed so the viewer can page through every image of the
					// post, starting at the tapped one.
					activity.startActivity(new Intent(activity, ShowImageActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra("photoUrl", imageUrls).putExtra("index", position));
				}
			});
		} else {
			imageLoader.displayImage(url, imageView, options);
		}
		return convertView;
	}

	// 缩略图地址：文件名前加 "sl"
	private String doslurl(String url) {
		// Inserts "sl" after the last slash, so "dir/pic.jpg" becomes "dir/slpic.jpg"; with no
		// slash the index is -1 and the result is "sl" followed by the whole string.
		int index = url.lastIndexOf("/");
		return url.substring(0, index + 1) + "sl" + url.substring(index + 1);
	}

	@Override
	public void onGetListener(Boolean isbit, ImageView iv, String url) {
		imageLoader.displayImage(url, iv, options);
	}
}
