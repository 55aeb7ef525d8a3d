// Replacement for the SwipeMenuListView library: a ListView whose rows reveal a button menu on a left swipe.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener listener;
	private final int slop;
	private Row openRow;
	// state of the current gesture
	private Row touchRow;
	private float downX, downY, startOffset;
	private long downTime = -1;
	private boolean decided, swiping, swallow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		closeOpenRow();
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			down(ev);
		}
		if (swallow) {
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		if (action == MotionEvent.ACTION_DOWN) {
			down(ev);
		}
		if (swallow) {
			swallow = !end;
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && !swiping) {
			startSwipe(ev);
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		float dx = ev.getX() - downX;
		if (action == MotionEvent.ACTION_MOVE) {
			touchRow.setOffset(Math.max(-touchRow.menuWidth, Math.min(0, startOffset + dx)));
		} else if (end) {
			swiping = false;
			if (action == MotionEvent.ACTION_UP && dx < 0) {
				touchRow.setOffset(-touchRow.menuWidth);
				openRow = touchRow;
			} else {
				touchRow.setOffset(0);
				if (openRow == touchRow) {
					openRow = null;
				}
			}
		}
		return true;
	}

	// Called for ACTION_DOWN from both handlers; runs once per gesture.
	private void down(MotionEvent ev) {
		if (ev.getDownTime() == downTime) {
			return;
		}
		downTime = ev.getDownTime();
		downX = ev.getX();
		downY = ev.getY();
		decided = false;
		swiping = false;
		swallow = false;
		touchRow = rowAt((int) downX, (int) downY);
		if (openRow != null && !(touchRow == openRow && openRow.inMenu(downX))) {
			closeOpenRow();
			swallow = true;
		}
	}

	// Starts a swipe once the finger has moved past the slop, mostly sideways.
	private boolean startSwipe(MotionEvent ev) {
		if (swiping) {
			return true;
		}
		if (decided || touchRow == null || touchRow.menuWidth <= 0) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) < slop && Math.abs(dy) < slop) {
			return false;
		}
		decided = true;
		if (Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		swiping = true;
		startOffset = touchRow == openRow ? -touchRow.menuWidth : 0;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	private Row rowAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof Row ? (Row) child : null;
	}

	private void closeOpenRow() {
		if (openRow != null) {
			openRow.setOffset(0);
			openRow = null;
		}
	}

	private void menuItemClicked(Row row, int index) {
		if (listener == null || !listener.onMenuItemClick(row.position, row.menu, index)) {
			row.setOffset(0);
			if (openRow == row) {
				openRow = null;
			}
		}
	}

	/** A row: the caller's view with the menu laid over its right end, hidden until swiped. */
	private class Row extends FrameLayout {

		View content;
		LinearLayout menuView;
		SwipeMenu menu;
		SwipeMenuCreator builtFor;
		int position;
		int menuWidth;

		Row(Context context) {
			super(context);
		}

		void bind(View view, int position) {
			this.position = position;
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				int height = lp == null ? FrameLayout.LayoutParams.WRAP_CONTENT : lp.height;
				addView(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
				content = view;
			}
			if (builtFor != creator) {
				buildMenu();
			}
			if (openRow == this) {
				openRow = null;
			}
			setOffset(0);
		}

		private void buildMenu() {
			if (menuView != null) {
				removeView(menuView);
			}
			menuView = null;
			menu = null;
			menuWidth = 0;
			builtFor = creator;
			if (creator == null) {
				return;
			}
			menu = new SwipeMenu();
			creator.create(menu);
			menuView = new LinearLayout(getContext());
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				ImageView button = new ImageView(getContext());
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setBackground(item.background);
				if (item.iconRes != 0) {
					button.setImageResource(item.iconRes);
				}
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						menuItemClicked(Row.this, index);
					}
				});
				int width = item.width;
				if (width <= 0) {
					button.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
					width = button.getMeasuredWidth();
				}
				menuWidth += width;
				menuView.addView(button, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			menuView.setVisibility(GONE);
			addView(menuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		}

		// offset 0 is closed, -menuWidth is fully open
		void setOffset(float offset) {
			if (menuView == null) {
				return;
			}
			menuView.setVisibility(offset < 0 ? VISIBLE : GONE);
			// The menu and content jump straight to the new offset; the library's rows slide open
			// and shut with a scroller animation instead.
			menuView.setTranslationX(menuWidth + offset);
			if (content != null) {
				content.setTranslationX(offset);
			}
		}

		boolean inMenu(float x) {
			return menuView != null && menuView.getVisibility() == VISIBLE
					&& x - getLeft() >= getWidth() - menuWidth;
		}
	}

	/** Wraps the caller's adapter so that each row view is put into a Row. */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
			row.bind(adapter.getView(position, row.content, parent), position);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
