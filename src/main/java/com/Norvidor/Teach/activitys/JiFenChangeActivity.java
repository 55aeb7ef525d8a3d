/*
 * Lets the user exchange points for a product: init reads the product's id, name, point cost,
 * money and image URL from the launching intent, and getDou asynchronously fetches the user's
 * current bean balance into mBeanCount. Tapping submit checks network, balance against cost, then
 * name, address and phone. Only when all pass does it send the order to the server. A reply whose
 * element text is "1" counts as success and closes the screen with a slide animation. Any other
 * reply, or a failed request, only shows a failure toast.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.Bean;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JiFenChangeActivity extends Activity {
	private EditText change_name,change_adress,change_call;
	private ImageView change_submit;
	private String name="";
	private String address="";
	private String phone="";
	private String cid="";
	private String cname="";
	private String count="";
	private String money="";
	private LeBaoBeiApp app;
	/**
	 * Bean balance from getDou. It stays 0 until that asynchronous reply arrives, so a tap before
	 * then fails the balance check unless the cost is 0 or less.
	 */
	private int mBeanCount;
	/**
	 * Point cost of the product, parsed from the "n_Integral" extra in init.
	 */
	private int sBeanCount;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String shopurl="";
	private ImageView shopimage;
	private TextView shoptext; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ji_fen_change);
		change_name=(EditText) findViewById(R.id.change_name);
		change_adress=(EditText) findViewById(R.id.change_adress);
		change_call=(EditText) findViewById(R.id.change_call);
		change_submit=(ImageView) findViewById(R.id.change_submit);
		shopimage=(ImageView) findViewById(R.id.shopimage);
		shoptext=(TextView) findViewById(R.id.shoptext);
		app=(LeBaoBeiApp) getApplication();
		init();
		getDou();
		// Must run after init, which creates imageLoader and options and reads shopurl.
		imageLoader.displayImage(shopurl,shopimage,options);
		shoptext.setText("产品简介："+cname);
		change_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetworkAvailable(JiFenChangeActivity.this)) {
					// The checks run in this order and stop at the first failure, so a low balance
					// is reported before any empty field.
					if (mBeanCount<sBeanCount) {
						Toast.makeText(JiFenChangeActivity.this, "您的爱心豆不足，请充值！",Toast.LENGTH_SHORT).show();
					}else if (TextUtils.isEmpty(change_name.getText())) {
						Toast.makeText(JiFenChangeActivity.this, "用户名不能为空！",Toast.LENGTH_SHORT).show();
					}else if (TextUtils.isEmpty(change_adress.getText())) {
						Toast.makeText(JiFenChangeActivity.this, "地址不能为空！",Toast.LENGTH_SHORT).show();
					}else if (!isMobileNO(change_call.getText().toString())) {
						Toast.makeText(JiFenChangeActivity.this, "号码格式不正确！",Toast.LENGTH_SHORT).show();
					}else {
						name=change_name.getText().toString();
						address=change_adress.getText().toString();
						phone=change_call.getText().toString();
						submitMessage();
					}
				}else {
					Toast.makeText(JiFenChangeActivity.this, "网络连接失败，请检查网络！",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public void back(View v){
		stopActivity();
	}
	public void stopActivity(){
		// overridePendingTransition is called right after finish so the closing uses the slide-out
		// animation instead of the default one.
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
	}
	/*
	 * 验证手机格式
	 */
	public boolean isMobileNO(String mobiles) {
		// The whole string must match: 11 digits, starting with 1 and then a digit from 3 to 9.
		// For example "13812345678" passes, while "12812345678" and any 10-digit input fail.
		String telRegex = "[1][3-9]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	
	/*
	 * 递交信息
	 */
	public void submitMessage(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid",app.getUid());
		params.addBodyParameter("uname",name);
		params.addBodyParameter("mobile",phone);
		params.addBodyParameter("address",address);
		params.addBodyParameter("cid",cid);
		params.addBodyParameter("cname",cname);
		params.addBodyParameter("count",count);
		params.addBodyParameter("money",money);
		// Credentials go as the company id and password joined by "|", the same form getDou uses.
		params.addBodyParameter("synnum",app.getComid() +"|"+app.getPassword());

		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/LBBService.asmx/SaveIntegrall", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(JiFenChangeActivity.this,"兑换失败！",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				result=result.substring(result.indexOf(">",result.indexOf(">")+1)+1);
				if (!result.substring(0, result.indexOf("<")).equals("1")) {
					Toast.makeText(JiFenChangeActivity.this,"兑换失败！",Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(JiFenChangeActivity.this,"兑换成功！",Toast.LENGTH_SHORT).show();
				stopActivity();
			}
		});
	}
	
	public void init(){
		imageLoader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true)// 启用内存缓存
				.cacheOnDisk(true)// 启用外存缓存
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置最低配置
				.build();
		Intent intent=getIntent();
		cid=intent.getStringExtra("n_id");
		cname=intent.getStringExtra("s_Name");
		count=intent.getStringExtra("n_Integral");
		money=intent.getStringExtra("n_Money");
		shopurl=intent.getStringExtra("s_imageurl");
		// Throws NumberFormatException if the "n_Integral" extra is missing or not an integer, so
		// the launching screen must always supply it.
		sBeanCount=Integer.parseInt(count);
	}
	
	public void getDou(){
		// The current time is sent as "lasttime" in the form yyyy-MM-dd HH:mm:ss.
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date    curDate  =   new  Date(System.currentTimeMillis());
		String str  =  formatter.format(curDate);
		RequestParams params = new RequestParams();
		params.addBodyParameter("zid", app.getUid());
		params.addBodyParameter("lasttime",str);
		params.addBodyParameter("synnum",app.getComid() +"|"+app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/LBBService.asmx/GetZanCountById150810",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Keeps the text between the first '{' and the last '}', then from the
						// first '[' on, so only the JSON array reaches Gson.
						result = result.substring(result.indexOf("{") + 1,
								result.lastIndexOf("}"));
						if (result.indexOf("[") != -1) {
							result = result.substring(result.indexOf("["));
							// An array string of 9 characters or fewer is ignored, which leaves
							// mBeanCount unchanged.
							if (result.length() > 9) {
								Gson gson = new Gson();
								ArrayList<Bean> listbean = gson.fromJson(
										result,
										new TypeToken<ArrayList<Bean>>() {
										}.getType());
								for (Bean bean : listbean) {
									bean.setUid(app.getUid());
								}
								// Only the first bean's count is used. An empty count sets the
								// balance to 0. Otherwise the count is trimmed and parsed.
								if (listbean.get(0).getBeancount().isEmpty()) {
									mBeanCount=0;
									return;
								}
								mBeanCount = Integer.parseInt(listbean.get(0).getBeancount().trim());
								}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	
	//判断网络
			public static boolean isNetworkAvailable(Context context) {
				// Returns true as soon as any network reports CONNECTED. A missing service or an
				// empty list yields false.
				ConnectivityManager mgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mgr != null) {
					NetworkInfo[] info = mgr.getAllNetworkInfo();
					if (info != null) {
						for (int i = 0; i < info.length; i++) {
							if (info[i].getState() == NetworkInfo.State.CONNECTED) {
								return true;
							}
						}
					}
				}
				return false;
			}
}
