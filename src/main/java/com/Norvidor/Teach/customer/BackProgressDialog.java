/*
 * A progress dialog that, when back is pressed, closes itself and then finishes the activity
 * passed to setActivity, if one was set.
 */
package com.Norvidor.Teach.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框：显示时按返回键，关闭对话框并结束 setActivity 指定的界面
 */
public class BackProgressDialog extends ProgressDialog {
	private Activity activity;

	public BackProgressDialog(Context context) {
		super(context);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Without setActivity, only the dialog closes.
		if (activity != null) {
			activity.finish();
		}
	}
}
