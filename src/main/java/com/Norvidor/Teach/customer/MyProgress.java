/*
 * A horizontal progress bar that writes its percentage over the centre of the bar in 12 sp black
 * text.
 */
package com.Norvidor.Teach.customer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条，中间显示百分比
 */
public class MyProgress extends ProgressBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect bounds = new Rect();

	public MyProgress(Context context) {
		this(context, null);
	}

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setColor(Color.BLACK);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The percentage is an integer and truncates: progress 37 of max 200 gives "18%". Math.max
		// keeps a max of 0 from dividing by zero.
		String text = getProgress() * 100 / Math.max(getMax(), 1) + "%";
		paint.getTextBounds(text, 0, text.length(), bounds);
		// x centres the text's width, and a baseline at (height + text height) / 2 centres it
		// vertically.
		canvas.drawText(text, (getWidth() - bounds.width()) / 2f,
				(getHeight() + bounds.height()) / 2f, paint);
	}
}
