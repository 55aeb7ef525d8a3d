/*
 * Lets the user write a notice title (capped at 50 characters) and body (capped at 1000), hands
 * recipient selection to SendNoticeTypeActivity, and posts the notice over HTTP once that screen
 * returns. On creation it sends a socket packet built from the app's user fields. It also clears
 * the check flags on every class and classmate from app.getClasses(), which the selection screen
 * also reads, so that screen starts with nothing ticked. send opens the selection screen, and
 * onActivityResult shows the progress dialog and calls sendSingleNotice with the returned idList
 * and sendTime. The HTTP callback reports back through handler, which closes the dialog and sets
 * this activity's result.
 */
package com.Norvidor.Teach.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.Classmate;
import com.Norvidor.Teach.entrys.MultipleClassEntry;
import com.Norvidor.Teach.socket.SocketThreadManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class SendNoticeActivity extends BaseActivity{

	//发送失败 
	private static final int SendFail = 0 ;
	//发送成功
	private static final int SendSuccess = 1 ;
	//发送结果
	private static final int SendResult = 2 ;

	private EditText title ;
	private EditText content ;
	
	//协议包编号
	private String number;
	//弹出框
	private Dialog dialog ;
	private TextView text;
	private List<MultipleClassEntry> classes ;
	private LeBaoBeiApp app ;
	private SharedPreferences preferences;

	/**
	 * Message 0 shows a failure toast. Message 1 (server flag "1") finishes with result 2, and
	 * message 2 (server flag "0") finishes with result 1. Each case acts only while the dialog is
	 * showing, so a message that arrives after the user dismissed the dialog with Back does
	 * nothing.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
				case 0 :
					if(dialog.isShowing()){
						dialog.dismiss();
						// 通知发送失败 
						Toast.makeText(getApplicationContext(), "发送失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					if (dialog.isShowing()) {
						dialog.dismiss();
						setResult(2);
						finish();
					}
					break;
				case 2:
					if (dialog.isShowing()) {
						dialog.dismiss();
						setResult(1);
						finish();
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_notice_sendnotice);

		preferences = getSharedPreferences("Exit", Context.MODE_PRIVATE);
		number = LeBaoBeiApp.loginsign;

		// initView must run before the thread and the clearing loop below, because it sets app,
		// classes and dialog, which both of them read.
		initView();
		setTextWatcher();
		titleView.setText("发送通知");
		// 发送 exit 协议包
		new Thread(){
			public void run() {
				// The packet is each key label followed directly by its value, with no separators
				// between pairs; number comes from LeBaoBeiApp.loginsign.
				StringBuffer buffer = new StringBuffer();
				buffer.append("sid:");
				buffer.append(app.getUid());
				buffer.append("sn:");
				buffer.append(app.getUname());
				buffer.append("rid:");
				buffer.append("110");
				buffer.append("rn:");
				buffer.append("服务器");
				buffer.append("c:");
				buffer.append("ex^i");
				buffer.append("t");
				buffer.append("token:");
				buffer.append("type:");
				buffer.append("exit|");
				buffer.append(number);
				buffer.append("comid:");
				buffer.append(app.getComid());

				final String login = buffer.toString();
				SocketThreadManager.sharedInstance().sendMsg(login.getBytes(), handler);
			};
		}.start();

		/*******************
		 *清空数据
		 */
		for ( MultipleClassEntry item : classes) {
			// Resets every class flag and classmate flag to unchecked, because the selection
			// screen draws its ticks and collects recipients from these flags.
			item.setIsCheck(false);
			List<Classmate> newclassbaby = item.getClassbaby() ;
			for (Classmate item2 : newclassbaby) {
				item2.setIsCheck(false);
			}

		}

	}

	/**
	 * 设置长度监听
	 */
	private void setTextWatcher() {
		title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Trims anything past 50 characters: pasting 60 characters deletes positions 50 to
				// 60 and leaves 50. The delete re-enters this callback, but the length is then 50,
				// so it stops.
				if(title.getText().length()>50){
					title.getText().delete(50, title.getText().length());
					title.setTextKeepState(title.getText());
					// Toast "标题过长"
					Toast.makeText(getApplicationContext(), "标题过长", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The body is truncated the same way, at 1000 characters.
				if(content.getText().length()>1000){
					content.getText().delete(1000, content.getText().length());
					content.setTextKeepState(content.getText());
					// Toast "内容过多"
					Toast.makeText(getApplicationContext(), "内容过多", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}



	@Override
	protected void initView() {
		app = (LeBaoBeiApp) getApplication();
		classes = app.getClasses();
		title = (EditText) findViewById(R.id.sendnotice_title);
		content = (EditText) findViewById(R.id.sendnotice_content);
		initdialog();
		super.initView();
	}

	@Override
	public void send(View v) {
		// 判断非空
		if (TextUtils.isEmpty(content.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
		}
		if (!TextUtils.isEmpty(content.getText().toString().trim())) {
			Intent intent = new Intent(this,SendNoticeTypeActivity.class);
			startActivityForResult(intent, 1);
		}

	}

	//获取SEND返回结果
	/**
	 * resultcode 0:返回重选  2: 返回时间
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED triggers a send, whatever the requestCode. data
		// must then carry idList and sendTime, which the notice path of SendNoticeTypeActivity
		// supplies together with result 2.
		if(resultCode != RESULT_CANCELED){
			dialog.show();
			sendSingleNotice(data.getStringExtra("idList"), data.getStringExtra("sendTime"));
		}
	super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 弹出框
	 */
	private void initdialog(){
		dialog = new Dialog(this);
		//去除标题栏
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v=View.inflate(this,R.layout.customerdialog_progress,null);
		text = (TextView) v.findViewById(R.id.progressdialog_text);
		dialog.setContentView(v);
		// 设置可取消
		dialog.setCancelable(true);
		// 设置点击外部不可取消
		dialog.setCanceledOnTouchOutside(false);
		text.setText("通知发送中。。。");
	}

	/**
	 * 发送单个通知
	 */
	private void sendSingleNotice(String idList ,String sendTime){
		//idList  1,2,3
		StringBuilder sb = new StringBuilder(title.getText().toString().trim());
		// The body sent is title|[getComName()]content: title "Trip", getComName "A" and content
		// "Bring lunch" give "Trip|[A]Bring lunch".
		sb.append("|");
		sb.append("["+app.getComName()+"]");
		sb.append(content.getText().toString().trim());
		String newContent = sb.toString();

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", idList);
		params.addBodyParameter("sid", app.getUid());
		params.addBodyParameter("sname", app.getUname());
		params.addBodyParameter("scontent", newContent);
		params.addBodyParameter("sendtime", sendTime);
		params.addBodyParameter("type", "notice");
		// synnum is getComid() and getPassword() joined by '|'.
		StringBuilder synnum = new StringBuilder(app.getComid()+"").append("|").append(app.getPassword());
		params.addBodyParameter("synnum", synnum.toString());

		//通知APIURL
		String url ="http://app.service.example/LBBService.asmx/InsertLms_Notice";
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Toast 发送失败
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				/*
				 * 返回数据
				 * <int ...>1</int>
				 *  1 为  成功
				 */
				int index = result.indexOf(">");
				// The flag is read from after the second '>' up to the next '<', so the response
				// must have one tag before the value's opening tag. For example, <?xml
				// ...?><int>1</int> gives flag "1". A flag other than "1" or "0" sends no message,
				// which leaves the dialog open.
				result = result.substring(result.indexOf(">",index+1)+1);
				String flag = result.substring(0,result.indexOf("<"));
				if(flag.equals("1")){
					handler.sendEmptyMessage(1);
				}else if(flag.equals("0")){
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
