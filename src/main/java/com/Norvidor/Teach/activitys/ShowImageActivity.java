/*
 * Full-screen image viewer. It reads an array of image URLs and a start index from the intent,
 * pages through them with a ViewPager and shows a "current/total" counter. Each page is a plain
 * ImageView filled by the image loader, and tapping any page closes the screen.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Norvidor.Teach.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图：extras photoUrl (图片地址数组) 与 index (起始位置)，左右滑动翻页，点击图片返回
 */
public class ShowImageActivity extends Activity {
	private String[] photoUrls;
	private TextView indexText;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_show_image);
		photoUrls = getIntent().getStringArrayExtra("photoUrl");
		// A missing extra becomes an empty array, so getCount and showIndex never read null.
		if (photoUrls == null) {
			photoUrls = new String[0];
		}
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true).cacheOnDisk(true).build();
		indexText = (TextView) findViewById(R.id.showimage_index);
		ViewPager pager = (ViewPager) findViewById(R.id.showimage_pager);
		pager.setAdapter(new ImagePagerAdapter());
		// Keeps the counter in step as the user swipes.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Example: index 2 with five URLs opens the third page and shows "3/5". showIndex is
		// called directly so the counter is right for the start page, including index 0, where no
		// page change happens.
		int index = getIntent().getIntExtra("index", 0);
		pager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		indexText.setText((position + 1) + "/" + photoUrls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return photoUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The key returned for each page is the view itself, which is why isViewFromObject
			// compares by identity and destroyItem removes the object as a view.
			ImageView imageView = new ImageView(ShowImageActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			imageLoader.displayImage(photoUrls[position], imageView, options);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
