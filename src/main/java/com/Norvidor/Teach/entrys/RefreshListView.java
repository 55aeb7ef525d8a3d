/*
 * Extends ListView with pull-to-refresh through a text header and with load-more when scrolling
 * stops on the last row, reporting both to one OnRefreshListener. onTouchEvent moves through the
 * states DONE, PULL, RELEASE and REFRESHING, and shows the header by changing its top padding. The
 * caller must call onRefreshFinish after either job; until then the header stays open and further
 * pulls and loads are ignored.
 */
package com.Norvidor.Teach.entrys;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。
 * 只加一个头布局（下拉提示），所以条目点击的 position 要减 1。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener
{
	private static final int STATE_DONE = 0; // 头布局隐藏
	private static final int STATE_PULL = 1; // 下拉刷新
	private static final int STATE_RELEASE = 2; // 松开刷新
	private static final int STATE_REFRESHING = 3; // 正在刷新

	private TextView headerView;
	private int headerHeight;
	private int state = STATE_DONE;
	private boolean isLoadingMore = false;
	private float downY = -1;
	private OnRefreshListener onRefreshListener;

	public RefreshListView(Context context)
	{
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(Color.GRAY);
		headerView.setTextSize(15);
		headerView.setText("下拉刷新");
		int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
		headerView.setPadding(0, pad, 0, pad);
		// The header is measured with no constraints to get its full height, paddings included.
		// That height is both how far it is hidden and the pull distance that arms a refresh.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		setHeaderOffset(0);
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		onRefreshListener = listener;
	}

	/**
	 * 刷新或加载完成后调用：收起头布局，恢复状态
	 */
	public void onRefreshFinish()
	{
		state = STATE_DONE;
		isLoadingMore = false;
		setHeaderOffset(0);
	}

	// 头布局露出 offset 像素
	private void setHeaderOffset(int offset)
	{
		int pad = headerView.getPaddingBottom();
		// The header's height comes out to the offset. With a bottom padding of 45, text of 20 and
		// headerHeight 110, offset 0 gives a top padding of -65 and a visible height of 0, and
		// offset 110 shows all 110 px.
		headerView.setPadding(0, pad - headerHeight + offset, 0, pad);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (state == STATE_REFRESHING)
				{
					break;
				}
				// If the touch began lower in the list, tracking starts once the first row scrolls
				// into view.
				if (downY < 0 && getFirstVisiblePosition() == 0)
				{
					downY = ev.getY();
				}
				// The header follows the finger at half speed, so a 300 px drag opens it by 150
				// px.
				float dy = (ev.getY() - downY) / 2;
				if (downY >= 0 && dy > 0 && getFirstVisiblePosition() == 0)
				{
					setHeaderOffset((int) dy);
					state = dy > headerHeight ? STATE_RELEASE : STATE_PULL;
					headerView.setText(state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
					// Consuming the move stops the list from scrolling while the header is pulled.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				if (state == STATE_RELEASE)
				{
					state = STATE_REFRESHING;
					setHeaderOffset(headerHeight);
					headerView.setText("正在刷新...");
					if (onRefreshListener != null)
					{
						onRefreshListener.onRefresh();
					}
				}
				else if (state == STATE_PULL)
				{
					state = STATE_DONE;
					setHeaderOffset(0);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// getCount includes the header, so load-more needs at least one data row. It is not
		// started during a refresh or while a load is still pending.
		if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore && state != STATE_REFRESHING && getCount() > getHeaderViewsCount()
				&& getLastVisiblePosition() == getCount() - 1)
		{
			isLoadingMore = true;
			if (onRefreshListener != null)
			{
				onRefreshListener.onLoadMoring();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
}
