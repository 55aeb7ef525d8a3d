/*
 * Sends user feedback: once the text is non-empty, sendMyOption shows a progress dialog and send
 * posts the text with the device's Android release and model, the user id and name, and synnum.
 * Each callback shows a toast and then sends a message to the handler, which closes the dialog;
 * success also clears the input.
 */
package com.Norvidor.Teach.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class FeedBackActivity extends BaseActivity {
	private EditText mEditText;
	private ProgressDialog pd;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message closes the dialog; the success (1) and failure (2) codes are not told
			// apart.
			pd.dismiss();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_me_feedback);
		initView();
		titleView.setText("意见反馈");
		doneBt.setVisibility(View.GONE);
	}

	@Override
	protected void initView() {
		mEditText = (EditText) findViewById(R.id.feedback_content);
		// The dialog is built here, before any send, because sendMyOption shows it and the handler
		// closes it.
		pd = new ProgressDialog(this);
		pd.setMessage("请稍等。。。");
		super.initView();

	}

	public void sendMyOption(View v) {
		if (!TextUtils.isEmpty(mEditText.getText())) {
			pd.show();
			send();
		} else {
			Toast.makeText(getApplicationContext(), "还什么都没说呢！", Toast.LENGTH_SHORT).show();
		}
	}

	public void send() {

		LeBaoBeiApp app = (LeBaoBeiApp) this.getApplication();

		RequestParams params = new RequestParams();

		params.addBodyParameter("uid", app.getUid());

		params.addBodyParameter("uname", app.getUname());
		// For "hi" on release 10 with model X the content is "hi,手机版本号:10手机型号:X".
		params.addBodyParameter("content", mEditText.getText() + ",手机版本号:"
				+ Build.VERSION.RELEASE + "手机型号:"
				+ Build.MODEL);

		// comid and password joined with "|".
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());

		HttpUtils utils = new HttpUtils();

		utils.send(HttpRequest.HttpMethod.POST, "http://service.example/LBBService.asmx/InsertOpinion",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "数据提交失败", Toast.LENGTH_SHORT)
								.show();

						handler.sendEmptyMessage(2);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Toast.makeText(getApplicationContext(), "您的意见我们已经收到，感谢您的合作！", Toast.LENGTH_SHORT)
								.show();
						mEditText.setText("");
						handler.sendEmptyMessage(1);

					}
				});

	}

}
