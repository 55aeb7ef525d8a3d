/*
 * Shows a splash image and then moves the user on to the next screen. onCreate decodes the splash
 * bitmap, starts an asynchronous lookup of the socket server address, and calls init. init starts
 * crash reporting and stores one seventh of the screen width in the application object. When a
 * user name is present, it looks up that user's cached LoginInfo by the uid saved in the
 * "LoginActivity" preferences; a found record is copied into the application before TableActivity
 * opens, and otherwise a runnable posted on the handler opens LoginActivity after 2000 ms. The
 * server lookup writes Const.SOCKET_SERVER and Const.SOCKET_PORT whenever its reply arrives,
 * whichever screen has been opened by then.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;

import com.Norvidor.Teach.GetIP;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.LoginInfo;
import com.Norvidor.Teach.socket.Const;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * 欢迎界面,采用handler方式控制两秒显示后跳转
 */
public class WelcomeActivity extends Activity
{
	
	/**
	 * Value stored in the preferences under the user name, used as the key for the LoginInfo row
	 * lookup.
	 */
	private String uid;
	private SharedPreferences preferences;
	/**
	 * Stays null when decoding throws OutOfMemoryError, so setImageBitmap then receives null.
	 */
	private Bitmap bm = null;
	private ImageView welcomeback;
	private Handler handler = new Handler();
	private String username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_welcome);
		welcomeback = (ImageView) findViewById(R.id.welcomeback);
		try {
			// Catching OutOfMemoryError lets the screen still go on to getIp and init after a
			// failed decode.
			bm = readBitMap(this, R.drawable.welcome);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		welcomeback.setImageBitmap(bm);
		// Only starts the request; the reply is handled later in the callback and does not hold
		// back navigation.
		getIp();
		getDefaultDisplayScreenSize();
		init();
	}


	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId)
			throws OutOfMemoryError
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 keeps two bytes per pixel instead of the four of ARGB_8888, so a 1080×1920 image
		// needs about 4 MB rather than 8 MB.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	private void init()
	{
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		setHeaderWidth();
		// Private preferences file named "LoginActivity", read here as a map from user name to
		// uid.
		preferences = getSharedPreferences("LoginActivity", MODE_PRIVATE);
		username = "";
		// An empty user name skips the database lookup and takes the delayed route to
		// LoginActivity.
		if(!TextUtils.isEmpty(username))
		{
			uid = preferences.getString(username,"");
			try {
				LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
				// app.db is used right after createDbUtil, and the table is created if missing so
				// findFirst has a table to query on a first run.
				app.createDbUtil();
				app.db.createTableIfNotExist(LoginInfo.class);
				LoginInfo info = (LoginInfo) app.db.findFirst(Selector.from(LoginInfo.class).where("uid", "=", uid));
				if(info != null)
				{
					// A cached login goes straight to TableActivity with no two-second wait.
					setApplication(info);
				}else
				{
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							Intent intent = new Intent(WelcomeActivity.this,
									LoginActivity.class);
							startActivity(intent);
							// finish removes the splash from the back stack, so Back on the next
							// screen does not return here.
							finish();
							overridePendingTransition(R.anim.base_slide_right_in,
									R.anim.base_slide_left_out);
						}
					}, 2000);
				}
			} catch (DbException e) {
				// On a database error nothing is posted, so this branch starts no navigation.
				e.printStackTrace();
			}
		}else
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Intent intent = new Intent(WelcomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.base_slide_right_in,
							R.anim.base_slide_left_out);
				}
			}, 2000);
		}
	}
	
	private void setApplication(LoginInfo loginInfo)
	{
		LeBaoBeiApp application = (LeBaoBeiApp) getApplication();
		application.setClassid(loginInfo.getClassid());
		application.setComid(loginInfo.getComid());
		application.setImageUrl(loginInfo.getImageurl());
		application.setSex(loginInfo.getSex());
		application.setUid(loginInfo.getUid());
		application.setUname(loginInfo.getUname());
		application.setClassname(loginInfo.getClassname());
		application.setComName(loginInfo.getComName());
		application.setPopedom(loginInfo.getPopedom());
		// The stored flag is text; Integer.parseInt turns "2" into 2 and throws
		// NumberFormatException on non-numeric text.
		application.setUserflag(Integer.parseInt(loginInfo.getUserflag()));
		Intent intent = new Intent(this,TableActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}
	
	void getDefaultDisplayScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public void setHeaderWidth() {
		LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
		Display display = getWindowManager().getDefaultDisplay();
		// Integer division: a 1080 px wide display gives 154, dropping the remainder.
		app.sethWidth(display.getWidth()/7);
	}
	
	public void getIp() {
		RequestParams params = new RequestParams();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,"http://service.example/LBBService.asmx/GetIP1021",params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = "";
				String result = responseInfo.result;
				// The reply wraps one JSON object in square brackets; only the text between the
				// first "[" and the last "]" is parsed.
				int index = result.indexOf("[");
				try {
					if(index!=-1){
						json = result.substring(result.indexOf("[") + 1, result.lastIndexOf("]"));
						GetIP  getIP=null;
						try {
							JSONObject jsonObject = new JSONObject(json);
							 getIP = new GetIP();
							getIP.setIP(jsonObject.optString("IP"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// An "IP" value such as "host:9000" splits into server "host" and port
						// 9000; trim removes spaces before parsing the port.
						String newIP[] = getIP.getIP().split(":");
						Const.SOCKET_SERVER = newIP[0];
						Const.SOCKET_PORT = Integer.parseInt(newIP[1].trim());
					}
				}catch(Exception e){

				}
			}

			// On failure the Const server and port keep their earlier values.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}
