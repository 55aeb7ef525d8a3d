/*
 * Runs the teacher login screen. It prefills the username and password saved under "LoginActivity"
 * preferences and may log in automatically. login() checks connectivity and the fields, then posts
 * the credentials and app version to a web service. It cuts the reply down to one JSON object,
 * parses it into LoginInfo, and for a user flag of "1" copies the fields into the application
 * object and local database before opening TableActivity. A progress dialog shown for auto-login
 * is dismissed on each failure path, and onPause saves the fields and finishes the activity.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.customer.CircleImageView;
import com.Norvidor.Teach.entrys.LoginInfo;
import com.Norvidor.Teach.utils.NetworkUtil;
import com.Norvidor.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LoginActivity extends Activity {
	/**
	 * Codes that openActivity switches on to choose the next screen.
	 */
	private static final int LOGIN = 0;
	private static final int FORGET = 1;
	private static final String checkLoginURL = "http://api.school.example/LBBService.asmx/CheckLoginTeacher0907";

	protected ProgressDialog mDialog;
	private EditText username, pwd;
	private SharedPreferences preferences;
	private Context mContext = this;
	private String loginuid = "";
	/**
	 * Filled from intent extras in onCreate; when either is true, onResume clears the password and
	 * skips the delayed auto-login.
	 */
	private Boolean isShow = false;
	private Boolean changeIsShow = false;
	/**
	 * Captured only on onResume's auto-login path; when both are non-empty the dialog was shown
	 * there, so every failure path repeats this test before dismissing it.
	 */
	private String nowUsername = "", nowPwd = "";
	/**
	 * Static, so it outlives one instance, but onResume reloads it from preferences each time.
	 */
	private static boolean autoLoginSuccess;
	private static final String LOGIN_TAG = "Login";
	/**
	 * Set in onDestroy so showProgressDialog never shows a dialog on a destroyed activity.
	 */
	private Boolean mIsDestroyed = false;
	/**
	 * Built during construction on the main thread, so message 0 from the background thread in
	 * onResume runs login() on the UI thread, where the EditText reads and toasts belong.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				login();
			}
		};
	};
	private CircleImageView profile_image;
	private SharedPreferences sp;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * initImageLoader must run before init, because init uses imageLoader and options.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initViews();
		Intent intent = getIntent();
		isShow = intent.getBooleanExtra("isShow", false);
		changeIsShow = intent.getBooleanExtra("changeisShow", false);
		initImageLoader();
		init();
	}

	@Override
	protected void onResume() {
		// Reopened on each resume, because writePreference replaces this field with its own
		// handle.
		preferences = getSharedPreferences("LoginActivity", MODE_PRIVATE);
		username.setText(preferences.getString("username", ""));
		if (isShow || changeIsShow) {
			pwd.setText("");
		} else {
			pwd.setText(preferences.getString("pwd", ""));
			nowUsername = username.getText().toString();
			nowPwd = pwd.getText().toString();
			// Example: stored "t01" and "123" with no extras, so the dialog shows, a thread sleeps
			// two seconds, then the handler calls login().
			if (!(nowUsername.equals("")) && !(nowPwd.equals(""))) {
				showProgressDialog(R.string.login);
				new Thread(){
					public void run() {
						Calculation.calculate(2);
						mHandler.sendEmptyMessage(0);
					};
				}.start();
			} 
		}
		// When the stored flag is true, login() also runs at once, alongside any delayed call
		// queued above.
		autoLoginSuccess = preferences.getBoolean("autoLoginSuccess", false);
		if (autoLoginSuccess) {
			login();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the fields before finish(), so the activity never stays behind other screens.
		writePreference();
		this.finish();
	}

	private void init() {
		username = (EditText) findViewById(R.id.username);
		pwd = (EditText) findViewById(R.id.pwd);
		profile_image = (CircleImageView) findViewById(R.id.profile_image);
		// The same "config" file receives the synnum entry in setApplication.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String headUrl = sp.getString("headUrl", "");
		sp.getString("headName", "");
		// An empty stored URL is still passed on; the options from initImageLoader supply the
		// fallback image for empty or failing URIs.
		if (headUrl != null) {
			imageLoader.displayImage(headUrl, profile_image, options);
		}
	}
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// RGB_565 uses two bytes per pixel instead of four, and images are cached in memory and on
		// disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.touxiang)
		.showImageOnFail(R.drawable.touxiang)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * Public with a View parameter, the signature an android:onClick layout attribute requires.
	 */
	public void doLogin(View v) {
		login();
	}
	
	public void doForget(View v) {
		forgetPwd();
	}
	
	/**
	 * A NameNotFoundException from getPackageInfo reaches login's outer catch, and no request is
	 * sent.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	private void login() {
		String un = username.getText().toString().trim();
		final String password = pwd.getText().toString().trim();
		// Offline, the dialog is dismissed only when the auto-login path showed it; the toast
		// appears in every offline case.
		if (!NetworkUtil.isConnect(LoginActivity.this)) {
			if (!isShow) {
				if (!nowUsername.equals("") && !nowPwd.equals("")) {
					dismissProgressDialog();
				}
			}
			ToastUtil.showText(mContext, R.string.network_disconnect);
			return;
		} else if ("".equals(un)) {
			Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if ("".equals(password)) {
			Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (un != null && password != null) {
				try {
					// The version name is posted with the credentials.
					String version = getVersionName();
					RequestParams params = new RequestParams();
					params.addBodyParameter("loginid", un);
					params.addBodyParameter("password", password);
					params.addBodyParameter("version", version);
					params.addBodyParameter("type", "Teacher");
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, checkLoginURL, params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									// Cleared on any HTTP success, including a reply later treated
									// as a wrong password.
									LeBaoBeiApp.isFirstLogin = false;
									String result = responseInfo.result;
									// A reply with no "[" at all is reported as a wrong password.
									if (result.indexOf("[") == -1) {
										if (!isShow) {
											if (!(nowUsername.equals(""))
													&& !(nowPwd.equals(""))) {
												dismissProgressDialog();
											}
										}
										Toast.makeText(getApplicationContext(),
												"密码错误,请重新输入",
												Toast.LENGTH_SHORT).show();
									} else {
										try {
											// For a reply like <?xml ...?><string
											// ...>{"x":[{...}]}</string>: s1 drops the
											// declaration, s2 keeps the text between tags, s3
											// strips the outer braces, and json is the text
											// between the first "[" and last "]", here {...}.
											String s1 = result.substring(result.indexOf(">") + 1);
											String s2 = s1.substring(s1.indexOf(">") + 1, s1.lastIndexOf("<"));
											String s3 = s2.substring(s2.indexOf("{") + 1, s2.lastIndexOf("}"));
											String json = s3.substring(s3.indexOf("[") + 1, s3.lastIndexOf("]"));
											Gson gson = new Gson();
											// Any exception from the substring or parsing steps
											// goes to the empty catch below, and nothing further
											// happens.
											LoginInfo loginInfo = gson.fromJson(json, LoginInfo.class);
										
										// An empty uid means the account was found but unusable,
										// so an account-error toast is shown.
										if (loginInfo.getUid().equals("") || loginInfo.getUid().isEmpty()) {
										if (!isShow) {
											if (!(nowUsername.equals(""))
													&& !(nowPwd.equals(""))) {
												dismissProgressDialog();
											}
										}
										Toast.makeText(getApplicationContext(),
												"账号信息错误！",
												Toast.LENGTH_SHORT).show();
										} else {
										// Only user flag "1" proceeds; any other value gets the
										// teachers-only toast.
										if (loginInfo.getUserflag().equals("1")) {
											if (!(username.getText()
													.equals(preferences
															.getString(
																	"username",
																	""))))
											{
												// loginuid feeds loginsign in openActivity, and
												// setApplication fills the application fields that
												// getAndroid posts.
												loginuid = loginInfo.getUid();
												setApplication(loginInfo);
											}
											openActivity(LOGIN);
										} else {
											if (!isShow) {
												if (!(nowUsername.equals(""))
														&& !(nowPwd.equals(""))) {
													dismissProgressDialog();
												}
											}
											Toast.makeText(getApplicationContext(),
													"只有老师可以登录该版本",
													Toast.LENGTH_SHORT)
													.show();
										}
										}
										} catch (Exception e) {
											
										}
										
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// Transport failures take this path; server-side rejections
									// arrive in onSuccess.
									if (!isShow) {
										if (!(nowUsername.equals(""))
												&& !(nowPwd.equals(""))) {
											dismissProgressDialog();
										}
									}
									Toast.makeText(getApplicationContext(),
											"登录失败,请检查网络设置", 
											Toast.LENGTH_SHORT).show();
								}
							});
				} catch (Exception e) {

				}
			}
		}
	}

	private void setApplication(LoginInfo loginInfo) {
		LeBaoBeiApp application = ((LeBaoBeiApp) getApplication());
		application.setClassid(loginInfo.getClassid());
		application.setComid(loginInfo.getComid());
		application.setImageUrl(loginInfo.getImageurl());
		application.setSex(loginInfo.getSex());
		application.setUid(loginInfo.getUid());
		application.setUname(loginInfo.getUname());
		application.setClassname(loginInfo.getClassname());
		application.setComName(loginInfo.getComName());
		// parseInt needs a numeric flag; the caller reaches here only with "1".
		application.setUserflag(Integer.parseInt(loginInfo.getUserflag()));
		application.setPopedom(loginInfo.getPopedom());
		application.setPassword(loginInfo.getPassword());
		// Example: comid "12" and password "abc" give "12,abc", kept on the application and in
		// "config" preferences.
		application.setSynnum(loginInfo.getComid() + "," + loginInfo.getPassword());
		//记录synnum到SharedPreferences
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("synnum", loginInfo.getComid() + "," + loginInfo.getPassword());
		editor.commit();
		//创建数据库工具类
				application.createDbUtil();
				//创建数据库
				try {
					application.db.createTableIfNotExist(LoginInfo.class);
					// A row is saved only when none exists for this uid, so an existing row keeps
					// its old values.
					if (application.db.findById(LoginInfo.class, loginInfo.getUid()) == null) {
						application.db.save(loginInfo);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
	}

	private void openActivity(int target) {
		Intent intent = new Intent();
		switch (target) {
		case LOGIN:
			// Current milliseconds joined with loginuid as text; for example 1000 and "42" give
			// "100042".
			LeBaoBeiApp.loginsign= System.currentTimeMillis() + loginuid;
			intent.setClass(getApplicationContext(), TableActivity.class);
			// Fires a second request in the background while TableActivity starts.
			getAndroid();
			break;
		case FORGET:
			intent.setClass(getApplicationContext(), ForgetPwdActivity.class);
			break;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	private void forgetPwd() {
		openActivity(FORGET);
	}

	private void writePreference() {
		preferences = getSharedPreferences("LoginActivity", Context.MODE_APPEND);
		LeBaoBeiApp application = ((LeBaoBeiApp) getApplication());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("username", username.getText().toString());
		// Stores the uid under a key equal to the typed username, so each username keeps its last
		// uid.
		editor.putString(username.getText().toString(), application.getUid());
		editor.putString("pwd", pwd.getText().toString());
		editor.putString("popedom", application.getPopedom());
		editor.commit();
	}
	
	@Override
	protected void onDestroy() {
		mIsDestroyed = true;
		dismissProgressDialog();
		super.onDestroy();
	}
	
	private void getAndroid(){
        LeBaoBeiApp application = ((LeBaoBeiApp) getApplication());
        RequestParams params = new RequestParams();
        params.addBodyParameter("comid", application.getComid());
        params.addBodyParameter("uid", application.getUid());
        params.addBodyParameter("uname", application.getUname());
        params.addBodyParameter("type", "Teacher");
        // Joined with "|" here, whereas setApplication joins the same two values with ","; for
        // example "12|abc".
        params.addBodyParameter("synnum", application.getComid() + "|" + application.getPassword());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://api.school.example/LBBService.asmx/GetAndroid", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	
                    }
                });
    }
	
	private void initViews() {
		// Cancelable by back press or an outside touch, which hides the spinner without stopping a
		// login request already sent.
		mDialog = new ProgressDialog(this, R.style.Dialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void showProgressDialog(int startTextResId) {
		if (!mIsDestroyed) {
			// show() comes first, then setContentView, so tv_loading exists when findViewById
			// runs.
			mDialog.show();
			mDialog.setContentView(R.layout.progress_bar_dialog);
			TextView tvLoading = (TextView) mDialog
					.findViewById(R.id.tv_loading);
			tvLoading.setText(startTextResId);
		}
	}
	
	public void setProgressDialogSuccess(int successTextResId) {
		// Affects only a dialog already showing: it hides the spinner and shows the checkmark.
		if (mDialog.isShowing()) {
			mDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			mDialog.findViewById(R.id.iv_checkmark).setVisibility(
					View.VISIBLE);

			TextView tvLoading = (TextView) mDialog
					.findViewById(R.id.tv_loading);
			tvLoading.setText(successTextResId);
		}
	}

	public void dismissProgressDialog() {
		// Safe to call repeatedly; it acts only while the dialog is visible.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	public static class Calculation {
		/**
		 * Sleeps for sleepSeconds times 1000 milliseconds, so 2 gives 2000; an interruption is
		 * swallowed and ends the wait early.
		 */
		public static void calculate(int sleepSeconds) {
			try {
				Thread.sleep(sleepSeconds * 1000);
			} catch (Exception e) {
			}
		}
	}
	
}
