/*
 * Sets a new password for the account identified by the loginid and mobile extras of the starting
 * Intent. onClick checks that both fields are filled and equal, stores the trimmed value and calls
 * changepwd, which posts it with synnum. A reply flag of 1 restarts LoginActivity in a fresh task
 * with changeisShow set; any other flag keeps the user here with an error toast.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ToChangePwdActivity extends Activity {
	private EditText npwd;
	private EditText cpwd;
	private String newpassword;
	private String loginid;
	private String mobile;
	private final String changepw = "http://app.example/Service.asmx/UpdateUserByMobile";
	private LeBaoBeiApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fogetpwtochang);
		app=(LeBaoBeiApp) getApplication();
		npwd = (EditText) findViewById(R.id.npwd);
		cpwd = (EditText) findViewById(R.id.conpwd);
		// Identity values from the previous screen, which are sent unchanged along with the new
		// password.
		loginid=getIntent().getStringExtra("loginid");
		mobile=getIntent().getStringExtra("mobile");
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			stopActivity();
			break;
			/*点击保存修改密码*/
		case R.id.btn_saveChange:
			// The equality test compares the raw texts, so "abc " and "abc" differ, while only the
			// new password is trimmed before it is sent.
			if(TextUtils.isEmpty(npwd.getText())||TextUtils.isEmpty(cpwd.getText())){
				Toast.makeText(getApplicationContext(), "密码不能为空",  Toast.LENGTH_SHORT).show();
			}else if(TextUtils.equals(npwd.getText(),cpwd.getText())){
				newpassword=npwd.getText().toString().trim();
				changepwd();
				break;
			}else{
				Toast.makeText(getApplicationContext(), "两次输入不一样",  Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	/**
	 * 提交网络服务器修改密码
	 */
	private void changepwd() {
			RequestParams params=new RequestParams();
			params.addBodyParameter("loginid", loginid);
			params.addBodyParameter("mobile", mobile);
			params.addBodyParameter("newpassword", newpassword);
			params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
			HttpUtils utils=new HttpUtils();
			utils.send(HttpRequest.HttpMethod.POST, changepw, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "修改失败，请确认网络已连接",  Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// The flag is the text between the second ">" and the following "<" of
							// the reply; anything but "1" is reported as an account and mobile
							// mismatch.
							String result1 = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
							if (!result1.substring(0, result1.indexOf("<")).equals("1")) {
								Toast.makeText(getApplicationContext(), "修改失败，账号与手机号不符",  Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent = new Intent(
									ToChangePwdActivity.this,
									LoginActivity.class);
							intent.putExtra("changeisShow", true);
							// NEW_TASK combined with CLEAR_TASK removes this screen and the
							// earlier recovery screens from the back stack.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);// 下面的找回密码页一并关闭
							startActivity(intent);
							Toast.makeText(getApplicationContext(), "修改密码成功",  Toast.LENGTH_SHORT).show();
							finish();
						}
					});
	}
	/**
	 * 拦截back键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the reverse slide, and the default handling then runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void stopActivity() {
		this.finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}
}
