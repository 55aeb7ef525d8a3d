/*
 * Lets the user change their password. send(), triggered by the title bar's save button, checks
 * that the old and new passwords are not empty and that both new entries match, then updatePwd
 * POSTs uid, old and new password to UPDATEPWD. A "1" in the response counts as success: the saved
 * login password is replaced and the screen closes. Any other value is reported as a wrong old
 * password.
 */
package com.Norvidor.Teach.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MyConstant;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 修改密码：原密码 + 两次新密码
 */
public class ChangePwdActivity extends BaseActivity {
	private LeBaoBeiApp app;
	private EditText oldPwd;
	private EditText newPwd;
	private EditText newPwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		app = (LeBaoBeiApp) getApplication();
		initView();
		titleView.setText("修改密码");
		doneBt.setText("保存");
		oldPwd = (EditText) findViewById(R.id.oldpwd);
		newPwd = (EditText) findViewById(R.id.newpwd);
		newPwd2 = (EditText) findViewById(R.id.newpwd2);
	}

	// 标题栏的「保存」
	@Override
	public void send(View v) {
		// The raw text is checked here, so input made only of spaces passes this test even though
		// it is trimmed before being sent.
		if (TextUtils.isEmpty(oldPwd.getText()) || TextUtils.isEmpty(newPwd.getText())) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.equals(newPwd.getText(), newPwd2.getText())) {
			Toast.makeText(this, "两次输入不一样", Toast.LENGTH_SHORT).show();
		} else {
			updatePwd();
		}
	}

	private void updatePwd() {
		// Declared final so the callback can store the same trimmed value that was sent.
		final String newpassword = newPwd.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("oldpassword", oldPwd.getText().toString().trim());
		params.addBodyParameter("newpassword", newpassword);
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		showProgressDialog(R.string.loading);
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, MyConstant.UPDATEPWD, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String result = responseInfo.result;
				// Takes the text between the second ">" and the next "<", e.g. "<a><b>1</b></a>"
				// gives "1".
				String result1 = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
				String flag = result1.substring(0, result1.indexOf("<"));
				// Any other value, including an empty one, is shown as a wrong old password.
				if (flag.equals("1")) {
					// 自动登录用的是保存的密码，一并换成新密码
					getSharedPreferences("LoginActivity", MODE_PRIVATE).edit().putString("pwd", newpassword).commit();
					ToastUtil.showText(ChangePwdActivity.this, "修改密码成功");
					stopActivity();
				} else {
					ToastUtil.showText(ChangePwdActivity.this, "原密码错误");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "修改失败，请确认网络已连接", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
