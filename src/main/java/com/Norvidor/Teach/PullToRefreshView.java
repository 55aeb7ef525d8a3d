/*
 * Wraps one content view (the first inflated child) with a header bar above it and a footer bar
 * below it; the offset field shifts all three in onLayout. onInterceptTouchEvent takes over a
 * vertical drag past the touch slop when the list is at its top (pull down) or bottom (pull up)
 * and a matching listener is set. onTouchEvent turns finger movement into half as much offset.
 * Releasing past barHeight calls the listener and keeps the bar showing until
 * onHeaderRefreshComplete or onFooterRefreshComplete resets it. While refreshing, every touch is
 * passed on untouched.
 */
package com.Norvidor.Teach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * 包住一个列表/网格（AdapterView）的刷新布局：在顶部下拉松手后刷新（header），在底部上拉松手后加载更多（footer）
 */
public class PullToRefreshView extends ViewGroup {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;
	private TextView headerView, footerView;
	private View contentView;
	/**
	 * 50dp in pixels, e.g. 100 px at density 2; it is both the bar height and the pull distance
	 * needed to trigger a refresh.
	 */
	private int barHeight;
	private int touchSlop;
	/** 当前拉动的距离：正数为下拉，负数为上拉 */
	private int offset;
	private float downY, lastY;
	private int pullState = PULL_NONE;
	private boolean refreshing;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		barHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = createBar("下拉刷新");
		footerView = createBar("上拉加载更多");
	}

	private TextView createBar(String text) {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setText(text);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
		// The header is inserted at index 0 after contentView has been taken, so contentView keeps
		// the content even though it is now child 1.
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		headerView.setText("下拉刷新");
		reset();
	}

	public void onFooterRefreshComplete() {
		footerView.setText("上拉加载更多");
		reset();
	}

	private void reset() {
		refreshing = false;
		pullState = PULL_NONE;
		// An offset of 0 lays the header out just above the top edge and the footer just below the
		// bottom edge, both out of sight.
		setOffset(0);
	}

	private void setOffset(int value) {
		offset = value;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The bars are always exactly barHeight tall and full width; the content is exactly as
		// tall as this view.
		int barSpec = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		headerView.measure(widthSpec, barSpec);
		footerView.measure(widthSpec, barSpec);
		if (contentView != null) {
			contentView.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		// At offset 0 the header spans -barHeight..0 and is hidden; at offset barHeight it is
		// fully shown above the shifted content.
		headerView.layout(0, offset - barHeight, width, offset);
		if (contentView != null) {
			contentView.layout(0, offset, width, offset + height);
		}
		footerView.layout(0, offset + height, width, offset + height + barHeight);
	}

	private boolean isAtTop() {
		// Content that is not an AdapterView is treated as always at the top and at the bottom, so
		// any drag can start a pull.
		if (!(contentView instanceof AdapterView)) {
			return true;
		}
		AdapterView<?> list = (AdapterView<?>) contentView;
		if (list.getChildCount() == 0) {
			return true;
		}
		// At the top means position 0 is the first visible item and its top has not scrolled above
		// the list's top padding.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean isAtBottom() {
		if (!(contentView instanceof AdapterView)) {
			return true;
		}
		AdapterView<?> list = (AdapterView<?>) contentView;
		int count = list.getChildCount();
		if (count == 0) {
			return true;
		}
		// At the bottom means the last item is visible and its bottom edge lies within the list's
		// height minus bottom padding.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// dy is measured from the down point, e.g. with a slop of 16 px, a 20 px drag downward
			// at the top with a header listener set starts PULL_DOWN.
			if (dy > touchSlop && headerListener != null && isAtTop()) {
				pullState = PULL_DOWN;
			} else if (dy < -touchSlop && footerListener != null && isAtBottom()) {
				pullState = PULL_UP;
			}
			if (pullState != PULL_NONE) {
				// Returning true takes the rest of the gesture for onTouchEvent; lastY is reset
				// here so the slop distance is not added to the offset.
				lastY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming DOWN keeps later events coming here when no child consumed the press.
			return true;
		case MotionEvent.ACTION_MOVE:
			// 拉动距离减半，有阻尼感
			int value = offset + (int) ((event.getY() - lastY) / 2);
			lastY = event.getY();
			if (pullState == PULL_DOWN) {
				// A downward pull never goes negative. Example with barHeight 100: 200 px of
				// finger travel gives offset 100, and the text switches to the release prompt.
				value = Math.max(0, value);
				headerView.setText(value >= barHeight ? "松开刷新" : "下拉刷新");
			} else if (pullState == PULL_UP) {
				value = Math.min(0, value);
				footerView.setText(-value >= barHeight ? "松开加载" : "上拉加载更多");
			} else {
				// Without a pull state the move is declined, leaving the offset unchanged.
				return false;
			}
			setOffset(value);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Example: releasing at offset 120 with barHeight 100 starts a refresh and snaps the
			// header to exactly 100. The listener cannot be null here because PULL_DOWN is only
			// set when one exists; the same holds for PULL_UP.
			if (pullState == PULL_DOWN && offset >= barHeight) {
				refreshing = true;
				headerView.setText("加载中…");
				setOffset(barHeight);
				headerListener.onHeaderRefresh(this);
			} else if (pullState == PULL_UP && -offset >= barHeight) {
				refreshing = true;
				footerView.setText("加载中…");
				setOffset(-barHeight);
				footerListener.onFooterRefresh(this);
			} else {
				// A pull shorter than barHeight, or a release with no pull, snaps back to offset
				// 0.
				reset();
			}
			return true;
		}
		return false;
	}
}
