/*
 * Shows the settings screen: chat text size, cache and chat-record sizes with clear actions,
 * sound/vibration and mode toggles, and an online version check. onCreate builds the views and
 * both toggle dialogs, then measures storage; onResume and each clear action measure it again so
 * the labels stay current. Toggle choices go to SharedPreferences and the static
 * LeBaoBeiApp.changeindext flag. The version check posts to a web service, pulls the version text
 * out of the reply, and on a mismatch sends a message to the handler, which offers the download.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.customer.CustomDialog;
import com.Norvidor.Teach.entrys.Chat;
import com.Norvidor.Teach.entrys.ChatHistory;
import com.Norvidor.Teach.entrys.OutlineRecord;
import com.Norvidor.Teach.services.DownloadService;
import com.Norvidor.Teach.utils.DataCleanManager;
import com.Norvidor.Teach.utils.NetworkUtil;
import com.Norvidor.Teach.utils.ToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class MySettings extends Activity implements View.OnClickListener {

	private RelativeLayout settingTextSize;

	private TextView mTvSize;
	private TextView mTvDataCache, mTvChatCache;
	private ImageView back;
	private String chatCache, dataCache;
	/**
	 * Kept so the anonymous callbacks and the handler can build dialogs and toasts on this
	 * activity.
	 */
	private Context mContext = this;
	private TextView settingWarningtone;
	private TextView changeindext;
	private LeBaoBeiApp app;
	private DbUtils db;
	private File filePhoto;
	private File fileIcon;
	private File fileData;
	private Dialog dialog;
	private TextView checkVersion, checkversionnow;
	private String downloadUrl = "http://app.example/sjsb.apk";

	/**
	 * Message code that the version callback sends and the handler checks before it shows the
	 * update dialog.
	 */
	public static final int HaveNewVersion = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_me_setings);
		
		// Resets a shared static flag on the application class each time this screen is created.
		LeBaoBeiApp.ischeckverson = false;
		
		initViews();
		initShow();
		calculationSize();
	}

	// 初始化界面
	public void initViews() {
		mTvSize = (TextView) findViewById(R.id.tv_size);
		back = (ImageView) findViewById(R.id.back);
		settingTextSize = (RelativeLayout) findViewById(R.id.setting_textsize);
		mTvDataCache = (TextView) findViewById(R.id.setting_clearcache);
		mTvChatCache = (TextView) findViewById(R.id.setting_clearchatrecord);

		settingWarningtone = (TextView) findViewById(R.id.warningtone);

		changeindext = (TextView) findViewById(R.id.changeindext);
		checkVersion = (TextView) findViewById(R.id.checkversion);

		checkversionnow = (TextView) findViewById(R.id.checkversionnow);
		checkversionnow.setText("当前版本号              " + getAppVersionName(this));
		checkVersion.setOnClickListener(this);

		back.setOnClickListener(this);
		checkversionnow.setOnClickListener(this);
		settingWarningtone.setOnClickListener(this);

		changeindext.setOnClickListener(this);

		// Dialog 0 must be built before dialog 1. Each call to setDialogView replaces the sound
		// and shake fields, and dialog 1's confirm handler reads those fields, so after this pair
		// they hold dialog 1's checkboxes.
		warningtonedialog = onCreateDialog(0);
		warningtonedialog2 = onCreateDialog(1);

		mTvChatCache.setOnClickListener(this);
		mTvDataCache.setOnClickListener(this);
		settingTextSize.setOnClickListener(this);
		app = (LeBaoBeiApp) getApplication();
		// The database helper is created on demand, so db is non-null for the size and delete
		// calls below.
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;

		filePhoto = new File("mnt/sdcard/lebaobei/img/photo");
		fileIcon = new File("mnt/sdcard/lebaobei/img/portrait");
		// Folder in internal storage named by the user id; its size is reported as the chat-record
		// size.
		fileData = new File(getFilesDir() + "/" + app.getUid());

	}

	/**
	 * Returns the installed versionName, or "" when it is null, empty, or the package lookup
	 * throws.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {

		}
		return versionName;
	}

	private void initShow() {
		SharedPreferences sharedPre = getSharedPreferences("chatSetting",
				MODE_PRIVATE);
		// Default 16 maps to "中". Only 12, 16 and 20 have labels; any other stored value leaves
		// the view's layout text unchanged.
		int textSize = sharedPre.getInt("textsize", 16);
		switch (textSize) {
		case 12:
			mTvSize.setText("小");
			break;
		case 16:
			mTvSize.setText("中");
			break;
		case 20:
			mTvSize.setText("大");
			break;
		}
	}

	@Override
	protected void onResume() {
		// Runs each time the screen comes back, so sizes changed elsewhere are shown again.
		calculationSize();
		super.onResume();
	}

	public void calculationSize() {
		// 计算缓存大小
		try {
			long fileCache = DataCleanManager.getFolderSize(filePhoto);
			long filepCache = DataCleanManager.getFolderSize(fileIcon);
			long totalFileCache = fileCache + filepCache;
			dataCache = DataCleanManager.getFormatSize(totalFileCache);
			mTvDataCache.setText(String.format(getText(R.string.cleardate)
					.toString(), dataCache));
			// 计算聊天记录大小
			long chatsCache = 0;
			// Chat size is the fileData folder size only if at least one row exists in the three
			// record tables; with no rows it shows 0 whatever is on disk.
			long count = db.count(Chat.class) + db.count(ChatHistory.class)+ db.count(OutlineRecord.class);
			if (count != 0) {
				chatsCache = DataCleanManager.getFolderSize(fileData);
			}
			chatCache = DataCleanManager.getFormatSize(chatsCache);
			mTvChatCache.setText(String.format(getText(R.string.clearrecord)
					.toString(), chatCache));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 声音震动选择的对话框实现
	private Dialog warningtonedialog;
	private CheckBox sound;
	private CheckBox shake;
	private SharedPreferences preferences;
	private Dialog warningtonedialog2;

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		if (id == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = setDialogView(0);
			// setDialogView(0) has just replaced the fields, so these locals hold dialog 0's own
			// checkboxes, whatever later calls do to the fields.
			final CheckBox sound = this.sound, shake = this.shake;
			builder.setTitle("消息提示音").setView(view).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							preferences = getSharedPreferences("settings",
									MODE_APPEND);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("issound", sound.isChecked());
							editor.putBoolean("isshake", shake.isChecked());
							editor.commit();
						}
					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					warningtonedialog.dismiss();

				}
			});
			dialog = builder.create();
		} else if (id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("模式切换").setView(setDialogView(1)).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							preferences = getSharedPreferences("settingsmode",
									MODE_APPEND);
							SharedPreferences.Editor editor = preferences.edit();
							// Mode 1 (sound box) stores 10 and clears the flag; mode 2 (shake box)
							// stores 20 and sets it. If neither box is checked, nothing is written
							// and the flag keeps its value.
							if (sound.isChecked()) {

								LeBaoBeiApp.changeindext = false;
								// The fields here are dialog 1's checkboxes, because that dialog
								// was built last in initViews.
								MySettings.this.shake.setChecked(false);
								editor.putInt("issound", 10);
							}

							if (shake.isChecked()) {

								LeBaoBeiApp.changeindext = true;
								editor.putInt("issound", 20);

							}

							editor.commit();

						}
					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					warningtonedialog2.dismiss();

				}
			});
			dialog = builder.create();
		}

		return dialog;
	}

	// 获取对话框的控件
	private View setDialogView(int popBoolean) {
		SharedPreferences getpreferences = getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		// 声音选项
		sound = new CheckBox(this);
		sound.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (popBoolean == 1) {
			sound.setText("模式1");
		} else {
			sound.setText("声音");
		}
		sound.setTextColor(Color.WHITE);
		Log.i("TAG", "大师傅" + getpreferences.getBoolean("issound", false));
		// The mode dialog mirrors the static flag: sound is checked when it is false, shake when
		// it is true. The sound dialog reads stored prefs and defaults to checked.
		sound.setChecked(popBoolean == 1 ? !LeBaoBeiApp.changeindext : getpreferences.getBoolean("issound", true));
		layout.addView(sound);
		// 震动选项
		shake = new CheckBox(this);
		shake.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (popBoolean == 1) {
			shake.setText("模式2");
		} else {
			shake.setText("振动");
		}
		shake.setTextColor(Color.WHITE);
		Log.i("TAG", "大师e傅" + getpreferences.getBoolean("isshake", false));
		shake.setChecked(popBoolean == 1 ? LeBaoBeiApp.changeindext : getpreferences.getBoolean("isshake", true));
		layout.addView(shake);

		if (popBoolean == 1) {
			// Only the mode dialog makes the two boxes exclusive. Checking one clears the other,
			// but unchecking is still allowed, so both can end up unchecked.
			sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (sound.isChecked()) {
						shake.setChecked(false);
					}

				}
			});

			shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (shake.isChecked()) {
						sound.setChecked(false);
					}

				}
			});
		}

		return layout;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to TableActivity with the slide-back animation, as the back arrow does, and
		// this screen is finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, TableActivity.class));
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			startActivity(new Intent(this, TableActivity.class));
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			finish();
			break;
		case R.id.setting_clearcache:
			// Flag 0 clears downloaded images, and flag 1 clears chat tables; see showDialog.
			showDialog("清除缓存记录", "将清除已下载的照片和动态数据，请确认", 0);
			break;
		case R.id.setting_clearchatrecord:
			showDialog("清空聊天记录", "将清空您的聊天记录，请确认", 1);
			break;
		case R.id.setting_textsize:
			Intent intent = new Intent(this, SettingTextSizeActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;

		// 消息提示音
		case R.id.warningtone:
			warningtonedialog.show();
			break;
		case R.id.changeindext:
			warningtonedialog2.show();
			break;
		case R.id.checkversion:
			checkVersion(mContext);
			break;
		case R.id.checkversionnow:
			Toast.makeText(this, "当前版本号:" + getAppVersionName(this),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the text-size screen; on OK it returns the new label in the "size" extra.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				mTvSize.setText(data.getStringExtra("size"));
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void checkVersion(final Context mContext) {
		if (!NetworkUtil.isConnect(mContext)) {
			ToastUtil.showText(mContext, R.string.network_disconnect);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("type", "5");
			// The request identifies the caller by company id and password joined with "|".
			params.addBodyParameter("synnum", app.getComid() + "|"
					+ app.getPassword());
			// Requests time out after 5000 ms.
			HttpUtils http = new HttpUtils(5000);
			http.send(HttpRequest.HttpMethod.POST,
					"http://app.example/AppService.asmx/GetVersion",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getApplicationContext(),
									"网络异常，请检查网络", Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// Keeps the text after the second '>' up to the next '<'. For example,
							// "<?xml ...?><string>1.2</string>" gives "1.2". A reply with no '<'
							// after that point is handled as a failure.
							String s1 = result.substring(result.indexOf(">",
									result.indexOf(">") + 1) + 1);
							if (!s1.contains("<")) {
								onFailure(null, result);
								return;
							}
							String s = s1.substring(0, s1.indexOf("<"));
							try {
								PackageInfo info = getPackageManager()
										.getPackageInfo(getPackageName(), 0);
								String curVer = info.versionName;
								// Any version text that differs from the installed name counts as
								// new; it is not an ordered comparison.
								if (curVer.equals(s)) {
									Toast.makeText(getApplicationContext(), "当前版本为最新版本",
											Toast.LENGTH_SHORT).show();
								} else {
									// The update prompt is built in the handler, not here.
									handler.sendEmptyMessage(HaveNewVersion);

								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						}

					});

		}

	}

	// 清除聊天记录
	private void clearChatRecord() {
		try {
			db.deleteAll(Chat.class);
			db.deleteAll(ChatHistory.class);
			db.deleteAll(OutlineRecord.class);
			// Shows the size measured before the delete; showDialog then calls calculationSize,
			// which replaces it.
			mTvChatCache.setText(String.format(getApplicationContext()
					.getText(R.string.clearrecord).toString(), chatCache));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 清除缓存
	private void clearCache() {
		// Only the two image folders are removed; fileData is left in place.
		DeleteFile(filePhoto);
		DeleteFile(fileIcon);
		mTvDataCache.setText(String.format(getApplicationContext()
				.getText(R.string.cleardate).toString(), dataCache));
	}

	/**
	 * 删除文件
	 */
	public void DeleteFile(File file) {
		// Deletes depth-first: each child is deleted (recursing into folders) before its parent
		// folder, and a folder with no listable children is deleted at once. A missing path does
		// nothing.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files != null && files.length != 0) {
					for (File f : files) {
						DeleteFile(f);
					}
					file.delete();
				} else {
					file.delete();
				}

			}
		}
	}

	/**
	 * flag picks the action on confirm: 0 clears the image cache, 1 clears chat records. Either
	 * way the sizes are recalculated afterwards.
	 */
	private void showDialog(String title, String message, final int flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("清除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (flag == 0) {
					clearCache();
					Toast.makeText(getApplicationContext(), "缓存已清空",
							Toast.LENGTH_SHORT).show();
				}
				if (flag == 1) {
					clearChatRecord();
					Toast.makeText(getApplicationContext(), "记录已删除",
							Toast.LENGTH_SHORT).show();
				}
				calculationSize();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Runs on the thread that created the activity and shows the update prompt when the version
	 * callback reports a mismatch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == HaveNewVersion) {
				new CustomDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("检测到新版本，您需要更新吗？")
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									} 
								})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming passes downloadUrl to DownloadService to
										// start the package download.
										DownloadService.DownloadDialog(mContext,
												downloadUrl, "成长树教师版", "",
												true);
										dialog.dismiss();
									}
								}).create().show();
			}
		}
	};

}
