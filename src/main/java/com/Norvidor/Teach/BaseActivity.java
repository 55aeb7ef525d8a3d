/*
 * Serves as the base Activity that gives subclasses shared back navigation, slide transitions, a
 * list footer and a progress dialog. onCreate builds mDialog, so the three progress-dialog methods
 * work only after super.onCreate has run. Forward starts slide right-in/left-out, and back(View),
 * the BACK key and stopActivity finish with the reverse slide. The constants give subclasses
 * shared request codes for the photo flows and three network load modes.
 */
package com.Norvidor.Teach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseActivity extends Activity {

	protected Activity mContext = this;
	protected TextView titleView;
	protected Button doneBt;
	public static final int TAKE_PICTURE = 1;
	public static final int SELECTPHOTOFROMABLUM = 2;
	public static final int SELECTPHOTOFROMABLUM_RESULTCODE = 3;
	public static final int UPLOADPHOTOFROMABLUM = 4;
	public static final int UPLOADPHOTOFROMABLUM_RESULTCODE = 5;
	public static final int SCANPHOTO = 9;// 查看照片
	public static final int CMODE_FIRST = 6;
	/**
	 * CMODE_REFRESH and CMODE_LOADMORE work out to 7 and 8, so the three load modes stay distinct
	 * from CMODE_FIRST (6).
	 */
	public static final int CMODE_REFRESH = CMODE_FIRST + 1;
	public static final int CMODE_LOADMORE = CMODE_FIRST + 2;
	public static final String PUBLISHSPEECH = "publishspeech";
	public static final String UPLOADPFOTO = "uploadphoto";
	protected TextView footerTextView;

	protected ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * Looks up the shared title view and done button by id. findViewById returns null for ids
	 * missing from the current layout, so call this after setContentView.
	 */
	protected void initView() {
		titleView = (TextView) findViewById(R.id.toptitle);
		doneBt = (Button) findViewById(R.id.done);

	}



	public void back(View v) {
		stopActivity();
	}

	/**
	 * BACK leads to stopActivity and is consumed; every other key goes on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			stopActivity();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void stopActivity() {
		finish();
		this.overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);

	}

	public void send(View v) {

	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	/**
	 * Builds a centered, full-width AbsListView footer around footerTextView, which starts GONE
	 * with a loading text; callers must make it visible to show it.
	 */
	public LinearLayout setfooterView() {

		LinearLayout layout = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		footerTextView = new TextView(this);
		footerTextView.setText("加载中。。。");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		layout.addView(footerTextView);
		return layout;
	}

	/**
	 * 测试用
	 * 
	 * @param tag
	 * @param s
	 */
	protected void print(String tag, String s) {
	}

	/**
	 * 获得网络数据
	 * 
	 * @param cmode
	 *            哪种方式，首次刷新，上拉刷新，下拉加载
	 */
	protected void getDateFromNet(int cmode) {

	}

	@Override
	protected void onDestroy() {
		// Dismissing in onDestroy keeps a dialog that is still showing from outliving its
		// Activity.
		super.onDestroy();
		dismissProgressDialog();
	}

	/**
	 * 初始化views
	 */
	@SuppressLint("NewApi")
	private void initViews() {
		mDialog = new ProgressDialog(this, R.style.Dialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 展示等待窗
	 */
	public void showProgressDialog(int startTextResId) {
		try {
			// The custom layout is set after show() so that it replaces the dialog's own content.
			// Any exception, such as a missing tv_loading, is swallowed.
			mDialog.show();
			mDialog.setContentView(R.layout.progress_bar_dialog);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(startTextResId);
			
		} catch (Exception e) {
		}
	}

	/**
	 * 设置等待窗展示成功
	 */
	public void setProgressDialogSuccess(int successTextResId) {
		// Acts only on a showing dialog: it hides the spinner, shows the checkmark and swaps the
		// text, and leaves dismissal to the caller.
		if (mDialog.isShowing()) {
			mDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			mDialog.findViewById(R.id.iv_checkmark).setVisibility(View.VISIBLE);
			TextView tvLoading = (TextView) mDialog
					.findViewById(R.id.tv_loading);
			tvLoading.setText(successTextResId);
		}
	}

	/**
	 * 关闭等待窗
	 */
	public void dismissProgressDialog() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

}
