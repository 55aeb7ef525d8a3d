/*
 * Shows whether the user's kindergarten is currently enrolling students. onCreate binds the status
 * view and then calls checkEnroll, which posts the company id and a "comid|password" value. On
 * success it writes either the enrolling or the not-open message, prefixed with the school name
 * from the application object; on failure it only shows a toast.
 */
package com.Norvidor.Teach.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MyConstant;
import com.Norvidor.Teach.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 园所招生：本园是否在招生
 */
public class ZhaoStudentActivity extends BaseActivity {
	private LeBaoBeiApp app;
	private TextView stateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhao_student);
		app = (LeBaoBeiApp) getApplication();
		initView();
		titleView.setText("园所招生");
		doneBt.setVisibility(View.GONE);
		stateView = (TextView) findViewById(R.id.zhao_state);
		checkEnroll();
	}

	// 是否在招生：1 招生中，0 未开放
	private void checkEnroll() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, MyConstant.CheckEnroll, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// The flag is the text after the second ">" up to the next "<"; for a body like
				// "<?xml?><string>1</string>" that is "1". Any value other than "1" counts as not
				// enrolling.
				String result1 = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
				String flag = result1.substring(0, result1.indexOf("<"));
				stateView.setText(flag.equals("1") ? app.getComName() + "正在招生" : app.getComName() + "暂未开放招生");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
