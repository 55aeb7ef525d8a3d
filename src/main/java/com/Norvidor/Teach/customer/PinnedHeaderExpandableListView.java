/*
 * An ExpandableListView that keeps a group header pinned at its top. The client's
 * OnHeaderUpdateListener supplies the header view and fills it in for a given group. refreshHeader
 * runs when the listener is set and on each scroll: it finds the group of the first visible row,
 * measures and places the header, and pushes it up as the next group's row arrives. dispatchDraw
 * paints the header over the list, and dispatchTouchEvent takes taps on it to expand or collapse
 * that group. The view is its own scroll listener and forwards events to any outside listener.
 */
package com.Norvidor.Teach.customer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 组头悬浮的ExpandableListView：列表顶部一直画着第一个可见组的组头，
 * 下一个组头顶上来时把它推上去；点悬浮组头可展开/收起该组。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		/** 返回悬浮用的组头View（只调一次） */
		View getPinnedHeader();

		/** 把组头View的内容设成第 firstVisibleGroupPos 组的 */
		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private OnHeaderUpdateListener mHeaderUpdateListener;
	/**
	 * Outside scroll listener. The list's real scroll listener stays this view, so
	 * setOnScrollListener only stores the listener here, and onScroll and onScrollStateChanged
	 * forward to it.
	 */
	private OnScrollListener mScrollListener;
	private View mHeaderView;
	private int mHeaderWidth;
	private int mHeaderHeight;
	/**
	 * Group shown in the pinned header, or -1 when no header is drawn or touchable.
	 */
	private int mHeaderGroup = -1;
	/**
	 * Set when a gesture starts on the header, so the later moves and the release are handled by
	 * the header as well.
	 */
	private boolean mHeaderTouched;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		// Calling super bypasses the override below, so this view keeps receiving scroll events
		// itself.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		// Clearing the listener also drops the header view, so a later listener has
		// getPinnedHeader called again; otherwise an existing header view is kept.
		if (listener == null) {
			mHeaderView = null;
			mHeaderWidth = mHeaderHeight = 0;
			return;
		}
		if (mHeaderView == null) {
			mHeaderView = listener.getPinnedHeader();
			// measureChild in onMeasure reads the header's layout params, so full width and
			// wrapped height are supplied when none are set.
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		requestLayout();
		refreshHeader();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// Keeps the top set by refreshHeader, so a layout pass does not move a pushed-up
			// header back down.
			int top = mHeaderView.getTop();
			mHeaderView.layout(0, top, mHeaderWidth, top + mHeaderHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderGroup >= 0) {
			// Drawn after the rows so that it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/**
	 * 按第一个可见条目所在的组更新悬浮组头，并在下一组的组头到来时把它往上推
	 */
	protected void refreshHeader() {
		if (mHeaderView == null || mHeaderUpdateListener == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			mHeaderGroup = -1;
			return;
		}
		int firstPos = getFirstVisiblePosition();
		int group = getPackedPositionGroup(getExpandableListPosition(firstPos));
		// A first row that maps to no valid group gives a negative or out-of-range group, which
		// hides the header.
		if (group < 0 || group >= getExpandableListAdapter().getGroupCount()) {
			mHeaderGroup = -1;
			invalidate();
			return;
		}
		mHeaderUpdateListener.updatePinnedHeader(mHeaderView, group);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderWidth = mHeaderView.getMeasuredWidth();
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		mHeaderGroup = group;
		int top = 0;
		// Push-up example: with a header 60 px high and the next group's row at top 40, top
		// becomes -20 and the header slides up 20 px; once that row is at 60 or lower, the header
		// rests at 0. If that row is off screen, getChildAt returns null and the header also stays
		// at 0.
		if (group + 1 < getExpandableListAdapter().getGroupCount()) {
			View next = getChildAt(getFlatListPosition(getPackedPositionForGroup(group + 1)) - firstPos);
			if (next != null && next.getTop() < mHeaderHeight) {
				top = next.getTop() - mHeaderHeight;
			}
		}
		mHeaderView.layout(0, top, mHeaderWidth, top + mHeaderHeight);
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderView != null && mHeaderGroup >= 0) {
			// The hit test uses only y, against the header's current bounds, which may be pushed
			// up.
			boolean inHeader = ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mHeaderTouched = inHeader;
				if (inHeader) {
					// Consuming DOWN keeps the list from treating the tap as a press on the row
					// under the header.
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mHeaderTouched) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mHeaderTouched) {
					mHeaderTouched = false;
					if (inHeader) {
						if (isGroupExpanded(mHeaderGroup)) {
							collapseGroup(mHeaderGroup);
							// After collapsing, the group is selected so the list scrolls to show
							// its row.
							setSelectedGroup(mHeaderGroup);
						} else {
							expandGroup(mHeaderGroup);
						}
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mHeaderTouched = false;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Skipped for an empty list; refreshHeader also hides the header when there are no groups.
		if (totalItemCount > 0) {
			refreshHeader();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
