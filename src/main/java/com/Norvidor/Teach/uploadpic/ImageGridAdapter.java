/*
 * Adapts an album's pictures for a grid in which a tap toggles each picture's tick. selectTotal
 * counts the accepted selections, and map keeps the selected paths in the order they were
 * selected. A tap that would select past MAX sends empty message 0 to the handler and changes
 * nothing. setSelectTotal overwrites the count that the cap is checked against but does not touch
 * map, so the two can differ.
 */
package com.Norvidor.Teach.uploadpic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Norvidor.Teach.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册里的图片：点击勾选/取消，最多 MAX 张，超过时给 handler 发 what=0；
 * 每次变化通过 TextCallback 报告已选张数。map 的键和值都是图片路径
 */
public class ImageGridAdapter extends BaseAdapter {
	private static final int MAX = 9;
	private Activity act;
	public List<ImageItem> dataList;
	/**
	 * LinkedHashMap keeps insertion order: a path that is unticked and then ticked again moves to
	 * the end.
	 */
	public Map<String, String> map = new LinkedHashMap<String, String>();
	private Handler mHandler;
	private TextCallback textcallback;
	/**
	 * The count is raised and lowered on each tap and is not derived from map.
	 */
	private int selectTotal = 0;
	private DisplayImageOptions options;

	public static interface TextCallback {
		public void onListen(int count);
	}

	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) {
		this.act = act;
		dataList = list;
		this.mHandler = mHandler;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public void setSelectTotal(int selectTotal) {
		this.selectTotal = selectTotal;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.item_image_grid, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image_grid_image);
		// It is final so the click listener below can change the tick of this same view.
		final ImageView tick = (ImageView) convertView.findViewById(R.id.image_grid_tick);
		final ImageItem item = dataList.get(position);
		ImageLoader.getInstance().displayImage("file://" + item.imagePath, image, options);
		// The tick is set on every bind because a recycled view still shows the state of the item
		// it last held.
		tick.setImageResource(item.isSelected ? R.drawable.image_ticked : R.drawable.image_unticked);
		// Each bind replaces the listener left from the view's previous position, so a tap always
		// acts on the item now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only selecting is blocked at the cap. Example: with selectTotal at 9, tapping an
				// unticked picture sends message 0, while tapping a ticked one unticks it and the
				// count drops to 8.
				if (!item.isSelected && selectTotal >= MAX) {
					mHandler.sendEmptyMessage(0);
					return;
				}
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					map.put(item.imagePath, item.imagePath);
					selectTotal++;
				} else {
					map.remove(item.imagePath);
					selectTotal--;
				}
				tick.setImageResource(item.isSelected ? R.drawable.image_ticked : R.drawable.image_unticked);
				if (textcallback != null) {
					// The listener gets the new count after each accepted toggle, and is skipped
					// when none is set.
					textcallback.onListen(selectTotal);
				}
			}
		});
		return convertView;
	}
}
