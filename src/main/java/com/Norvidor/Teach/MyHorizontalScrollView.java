/*
 * Shows a horizontally scrolling row of class buttons built from a LeaveActivity adapter.
 * initDatas clears the row and adds one view per adapter position, wiring each click to the
 * listener with that position. The listener is read at click time, so it may be set before or
 * after initDatas.
 */
package com.Norvidor.Teach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.Norvidor.Teach.activitys.LeaveActivity;

/**
 * 横向滚动的班级条：每个班级一个按钮（由 LeaveActivity.HorizontalScrollViewAdapter 提供），点击时按位置回调
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface MyOnItemClickListener {
		void onClick(View view, int pos);
	}

	private LinearLayout mContainer;
	private MyOnItemClickListener mOnItemClickListener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// HorizontalScrollView takes only one direct child, so every button goes into this
		// LinearLayout.
		addView(mContainer);
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * 按适配器重建全部按钮
	 */
	public void initDatas(LeaveActivity.HorizontalScrollViewAdapter adapter) {
		mContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each click handler captures its own final copy, e.g. the third button always reports
			// 2.
			final int pos = i;
			// No convertView is passed, so the adapter creates a fresh view for every position.
			View view = adapter.getView(i, null, mContainer);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(v, pos);
					}
				}
			});
			mContainer.addView(view);
		}
	}
}
