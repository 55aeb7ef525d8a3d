/*
 * A full-screen pager over the bitmaps in Bimp.bmp. It opens at the index passed as extra "ID" and
 * shows the position, such as 2/5. delete removes the current picture from Bimp.bmp, Bimp.drr and
 * the Bimp.max count, sets RESULT_OK, and closes the screen once no pictures are left. Every page
 * is rebuilt after each change.
 */
package com.Norvidor.Teach.sendspeech;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.uploadpic.Bimp;

/**
 * 发表前预览已选的图片（Bimp），可左右滑动，“删除”去掉当前这张
 */
public class PhotoActivity extends BaseActivity {

	private ViewPager pager;
	private TextView tvIndex;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);
		tvIndex = (TextView) findViewById(R.id.photo_index);
		pager = (ViewPager) findViewById(R.id.photo_pager);
		adapter = new PhotoAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		// ViewPager clamps an out-of-range index. The explicit showIndex covers index 0, where no
		// page change fires.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		showIndex();
	}

	private void showIndex() {
		// getCurrentItem is zero-based, so page 0 of 3 shows "1/3".
		tvIndex.setText(Bimp.bmp.size() == 0 ? "" : (pager.getCurrentItem() + 1) + "/" + Bimp.bmp.size());
	}

	/**
	 * 删除当前图片
	 */
	public void delete(View v) {
		int position = pager.getCurrentItem();
		// This guards against deleting from an empty list.
		if (position < Bimp.bmp.size()) {
			Bimp.bmp.remove(position);
			// bmp and drr are treated as parallel lists. A path is removed at the same index only
			// if drr is that long.
			if (position < Bimp.drr.size()) {
				Bimp.drr.remove(position);
			}
			Bimp.max = Math.max(0, Bimp.max - 1);
			adapter.notifyDataSetChanged();
		}
		// RESULT_OK is set even when nothing was removed.
		setResult(RESULT_OK);
		if (Bimp.bmp.size() == 0) {
			stopActivity();
		} else {
			showIndex();
		}
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.bmp.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后重建所有页
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PhotoActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(Bimp.bmp.get(position));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
