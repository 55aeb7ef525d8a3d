/*
 * Lays out a circular menu: child 0 is centred as the toggle button, and every later child is
 * placed on a circle around it, starting straight up and going clockwise. onFinishInflate makes
 * this view the click listener of each child and hides the items. onLayout fixes the positions,
 * and toggleMenu flips isOpen and animates each item between the button's centre and its own spot.
 * A broadcast with action "arcmenu" closes an open menu at once; the receiver is registered only
 * while the view is attached.
 */
package com.Norvidor.Teach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * 环形菜单：第一个子控件是菜单按钮，放在中间；其余子控件是菜单项，
 * 展开时从正上方起顺时针沿圆周排开，点菜单项回调 onClick(view, 菜单项序号 0..n-1) 并收起。
 * 收到 "arcmenu" 广播（首页 onResume 发出）时收起。
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener {

	public interface OnMenuItemClickListener {
		void onClick(View view, int pos);
	}

	/**
	 * Animation length in milliseconds for clicks; the broadcast path passes 0 instead, so items
	 * disappear without a visible animation.
	 */
	private static final int DURATION = 300;
	private OnMenuItemClickListener mListener;
	/**
	 * Changed only by toggleMenu; it tracks whether the items (children 1..n) are VISIBLE.
	 */
	private boolean isOpen = false;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The guard matters because toggleMenu flips the state, so without it a broadcast
			// would open a closed menu.
			if (isOpen) {
				toggleMenu(0);
			}
		}
	};

	public ArcMenu(Context context) {
		super(context);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArcMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.mListener = listener;
	}

	public boolean isOpen() {
		return isOpen;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setOnClickListener(this);
			// Items start INVISIBLE so the view begins closed, matching isOpen = false; the button
			// at index 0 stays visible.
			if (i > 0) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with unregisterReceiver in onDetachedFromWindow, so the receiver lives exactly as
		// long as the view is attached.
		getContext().registerReceiver(receiver, new IntentFilter("arcmenu"));
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		// getDefaultSize takes the spec's size under AT_MOST or EXACTLY, so the children's sizes
		// never change this view's own size.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0) {
			return;
		}
		View main = getChildAt(0);
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		main.layout(cx - main.getMeasuredWidth() / 2, cy - main.getMeasuredHeight() / 2,
				cx + main.getMeasuredWidth() / 2, cy + main.getMeasuredHeight() / 2);
		// Number of items, not counting the button; with only the button both loops below do
		// nothing.
		int count = getChildCount() - 1;
		int itemW = 0, itemH = 0;
		for (int i = 1; i <= count; i++) {
			itemW = Math.max(itemW, getChildAt(i).getMeasuredWidth());
			itemH = Math.max(itemH, getChildAt(i).getMeasuredHeight());
		}
		// 半径：菜单项要完整留在控件里
		int radius = Math.min(cx - itemW / 2 - getPaddingLeft(), cy - itemH / 2 - getPaddingTop());
		for (int i = 1; i <= count; i++) {
			View child = getChildAt(i);
			// Angle from straight up: with 4 items, i=1..4 gives 0, π/2, π, 3π/2, i.e. top, right,
			// bottom, left, because x adds sin and y subtracts cos (screen y grows downward).
			double angle = 2 * Math.PI * (i - 1) / count;
			int x = (int) (cx + radius * Math.sin(angle));
			int y = (int) (cy - radius * Math.cos(angle));
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
		}
	}

	@Override
	public void onClick(View v) {
		// indexOfChild returns -1 for a view that is not a child, and the else-if then ignores it.
		int index = indexOfChild(v);
		if (index == 0) {
			toggleMenu(DURATION);
		} else if (index > 0) {
			// An item click closes the menu and reports index-1, so the first item is position 0.
			toggleMenu(DURATION);
			if (mListener != null) {
				mListener.onClick(v, index - 1);
			}
		}
	}

	/**
	 * 展开或收起：菜单项从菜单按钮的位置移出（或移回）
	 */
	public void toggleMenu(int duration) {
		isOpen = !isOpen;
		View main = getChildAt(0);
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Offset from the item's centre to the button's centre in layout coordinates, so it is
			// only meaningful after onLayout has run.
			float dx = main.getLeft() + main.getWidth() / 2f - (child.getLeft() + child.getWidth() / 2f);
			float dy = main.getTop() + main.getHeight() / 2f - (child.getTop() + child.getHeight() / 2f);
			AnimationSet set = new AnimationSet(true);
			if (isOpen) {
				// Opening: the item starts at the button's centre (dx, dy), moves to its own spot
				// (0, 0) and fades in; setting VISIBLE keeps it drawn once the animation ends.
				set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
				set.addAnimation(new AlphaAnimation(0f, 1f));
				child.setVisibility(View.VISIBLE);
			} else {
				// Closing animates back to the button and fades out; a parent still draws an
				// INVISIBLE child while it has an animation, so the fade can be seen before the
				// item disappears.
				set.addAnimation(new TranslateAnimation(0, dx, 0, dy));
				set.addAnimation(new AlphaAnimation(1f, 0f));
				child.setVisibility(View.INVISIBLE);
			}
			// With a duration of 0 the change is immediate.
			set.setDuration(duration);
			child.startAnimation(set);
		}
	}
}
