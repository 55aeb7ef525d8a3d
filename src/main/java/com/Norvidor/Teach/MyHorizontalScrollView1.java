/*
 * Shows a horizontally scrolling row of options built from a CreateAlbumActivity adapter.
 * initDatas rebuilds the whole row, and each view reports its position to the listener when
 * clicked. Clicks are ignored while no listener is set.
 */
package com.Norvidor.Teach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.Norvidor.Teach.activitys.CreateAlbumActivity;

/**
 * 横向滚动的一排选项（创建相册时选班级），每项由适配器生成，点击时回调所点的位置
 */
public class MyHorizontalScrollView1 extends HorizontalScrollView {

	public interface MyOnItemClickListener1 {
		void onClick(View view, int pos);
	}

	private LinearLayout mContainer;
	private MyOnItemClickListener1 mOnClickListener;

	public MyHorizontalScrollView1(Context context) {
		this(context, null);
	}

	public MyHorizontalScrollView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// Wrapping content in both directions makes the row as wide as its items, which is what
		// lets it scroll past the screen width.
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnItemClickListener(MyOnItemClickListener1 listener) {
		mOnClickListener = listener;
	}

	/**
	 * 按适配器重新生成全部选项
	 */
	public void initDatas(CreateAlbumActivity.HorizontalScrollViewAdapter adapter) {
		// Clearing first means that calling initDatas again replaces the row instead of appending
		// duplicates.
		mContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, mContainer);
			// Fixed per view, so each option reports its own index, e.g. the first reports 0.
			final int pos = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickListener != null) {
						mOnClickListener.onClick(v, pos);
					}
				}
			});
			mContainer.addView(view);
		}
	}
}
