/*
 * Pages through a list of photo details passed in the intent, one photo per page, with a counter
 * such as "3/10" and the album name as title. A missing list becomes an empty one, and the total
 * shown comes from the "photosize" extra or else from the list size. GalleryAdapter builds one
 * ImageView per page and loads it through ImageLoader, and comment opens the comment and like
 * screen for the photo under the pager.
 */
package com.Norvidor.Teach.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.PhotoDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册照片大图浏览：左右滑动翻页，“评论”打开当前照片的评论与点赞页
 */
public class ClassPhotogalleryActivity1 extends BaseActivity {

	private List<PhotoDetail> photos;
	private ViewPager pager;
	private TextView tvIndex;
	private String photoname;
	private String photosize;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_classphoto_gallery);
		// A missing extra becomes an empty list, so the pager has zero pages and comment does
		// nothing.
		photos = (List<PhotoDetail>) getIntent().getSerializableExtra("photos");
		if (photos == null) {
			photos = new ArrayList<PhotoDetail>();
		}
		photoname = getIntent().getStringExtra("photoname");
		photosize = getIntent().getStringExtra("photosize");
		// photosize is only the denominator of the counter, so it can differ from the number of
		// pages.
		if (photosize == null) {
			photosize = photos.size() + "";
		}
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		((TextView) findViewById(R.id.gallery_title)).setText(photoname);
		tvIndex = (TextView) findViewById(R.id.gallery_index);
		pager = (ViewPager) findViewById(R.id.gallery_pager);
		pager.setAdapter(new GalleryAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// ViewPager calls onPageSelected only when the page changes, so for position 0 the counter
		// would stay blank without the explicit showIndex.
		int position = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(position);
		showIndex(position);
	}

	private void showIndex(int position) {
		// Position is 0-based; for example position 2 with photosize "10" shows "3/10".
		tvIndex.setText((position + 1) + "/" + photosize);
	}

	/**
	 * 评论当前照片
	 */
	public void comment(View v) {
		if (photos.size() == 0) {
			return;
		}
		PhotoDetail photo = photos.get(pager.getCurrentItem());
		// The photo's own teaid is preferred, and the "zid" extra is used only when teaid is null.
		String zid = photo.getTeaid() != null ? photo.getTeaid() : getIntent().getStringExtra("zid");
		Intent intent = new Intent(this, ClassPhotoCommentActivity.class);
		intent.putExtra("photoNid", photo.getNid());
		intent.putExtra("photoUrl", photo.getPhotourl());
		intent.putExtra("zid", zid);
		startActivity(intent);
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its ImageView, so identity comparison matches a page to its
			// view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ClassPhotogalleryActivity1.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Pages are built only as the pager asks for them, so each image loads when its page
			// or a neighbour comes into range.
			imageLoader.displayImage(photos.get(position).getPhotourl(), imageView, options);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view added in instantiateItem is removed when the pager drops the page.
			container.removeView((View) object);
		}
	}
}
