/*
 * Collects an account id and a mobile number and checks that neither is blank. It then hands both
 * to ToChangePwdActivity as the extras "loginid" and "mobile", and this screen stays underneath.
 * Leaving through stopActivity reopens LoginActivity before finishing.
 */
package com.Norvidor.Teach.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.R;

/**
 * 忘记密码：填账号和注册时的手机号，到 ToChangePwdActivity 设新密码（UpdateUserByMobile 核对两者）。
 * 本页留在设新密码页下面，核对不符时返回这里改填
 */
public class ForgetPwdActivity extends BaseActivity {
	private EditText loginidEt;
	private EditText mobileEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initView();
		titleView.setText("找回密码");
		doneBt.setText("下一步");
		loginidEt = (EditText) findViewById(R.id.forget_loginid);
		mobileEt = (EditText) findViewById(R.id.forget_mobile);
	}

	// 标题栏的「下一步」
	@Override
	public void send(View v) {
		// Both values are trimmed first, so input made only of spaces counts as empty and gets a
		// toast; the account is checked before the mobile.
		String loginid = loginidEt.getText().toString().trim();
		String mobile = mobileEt.getText().toString().trim();
		if (TextUtils.isEmpty(loginid)) {
			Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, ToChangePwdActivity.class);
			intent.putExtra("loginid", loginid);
			intent.putExtra("mobile", mobile);
			startActivity(intent);
		}
	}

	// 登录页离开时已关闭，返回时重新打开
	@Override
	public void stopActivity() {
		startActivity(new Intent(this, LoginActivity.class));
		super.stopActivity();
	}
}
