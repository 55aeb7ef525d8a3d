package com.Norvidor.Teach.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 忘记密码：按手机号找到老师的账号，再到 ToChangePwdActivity 设新密码
 */
public class ForgetPwdActivity extends BaseActivity {
	private static final String GetUserByMobile = "http://api.school.example/LBBService.asmx/GetUserByMobile";
	private EditText mobileEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initView();
		titleView.setText("找回密码");
		doneBt.setText("下一步");
		mobileEt = (EditText) findViewById(R.id.forget_mobile);
	}

	// 标题栏的「下一步」
	@Override
	public void send(View v) {
		final String mobile = mobileEt.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		showProgressDialog(R.string.loading);
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, GetUserByMobile, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String result = responseInfo.result;
				List<Account> list = new ArrayList<Account>();
				if (result.indexOf("[") != -1) {
					String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
					list = new Gson().fromJson(json, new TypeToken<ArrayList<Account>>() {
					}.getType());
				}
				if (list.size() == 0) {
					Toast.makeText(ForgetPwdActivity.this, "该手机号没有对应的老师账号", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(ForgetPwdActivity.this, ToChangePwdActivity.class);
				intent.putExtra("loginid", list.get(0).loginid);
				intent.putExtra("mobile", mobile);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// GetUserByMobile 的一行
	static class Account {
		String uid;
		String loginid;
		String truename;
	}
}
