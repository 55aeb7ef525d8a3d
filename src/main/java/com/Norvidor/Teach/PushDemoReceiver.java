/*
 * Handles push broadcasts whose extras carry an int action code. For code 10001, the payload bytes
 * become a string that is appended to payloadData. A payload that starts with '[' goes to
 * parseJson, which turns each array element into an OutlineRecord. The record is saved to the app
 * database when the app's task is on top; otherwise a notification is posted and text is appended
 * to outline.txt. A refresh intent is then broadcast. Any other payload only raises a
 * notification, and only when the app is not on top.
 */
package com.Norvidor.Teach;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.Norvidor.Teach.activitys.WelcomeActivity;
import com.Norvidor.Teach.entrys.OutlineRecord;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {

	/**
	 * payloadData is static, so every receiver instance shares it. Each payload is appended with a
	 * newline, and nothing here clears it.
	 */
	public static StringBuilder payloadData = new StringBuilder();

	private NotificationManager mNotificationManager;// 通知栏（状态栏）

	private DbUtils db;
	private LeBaoBeiApp app;

	private Context mContext;

	private ActivityManager manager;

	/**
	 * file and fos are opened once per receiver instance, with fos in append mode. If opening
	 * fails, fos stays null.
	 */
	File file;

	FileOutputStream fos;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		app = (LeBaoBeiApp) context.getApplicationContext();
		// Creates the database helper on demand, so db is set before parseJson saves records.
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
		if (file == null) {
			file = new File(context.getFilesDir(), "outline.txt");
			try {
				fos = new FileOutputStream(file, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		manager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		Bundle bundle = intent.getExtras();
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				String data = new String(payload);
				Log.d("GetuiSdkDemo", "receiver payload : " + data);
				payloadData.append(data);
				payloadData.append("\n");
				// A leading [ marks a JSON array of messages. The array is parsed, and the case
				// ends without the notification below.
				if (data.substring(0, 1).equals("[")) {
					parseJson(data);
					break;
				}
				if (!isTopActivity()) {
					setMood(context, data);
				}
			}
			break;
		case 10002:
			String cid = bundle.getString("clientid");
			break;
		}
	}

	private void setMood(Context context, String body) {
		Intent intent = new Intent();
		intent.setClass(context, WelcomeActivity.class);
		intent.putExtra("touchuan", 1);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 4);
		Notification notification = new Notification();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.icon = R.drawable.push;
		notification.tickerText = "新消息";
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = pi;
		notification.extras.putString(Notification.EXTRA_TITLE, "新消息");
		notification.extras.putString(Notification.EXTRA_TEXT, body);
		// The notification id is the current time cast to int, so each notification gets its own
		// id and does not replace earlier ones.
		mNotificationManager.notify((int) System.currentTimeMillis(),
				notification);

	}

	// 判断应用程序是否处在顶端
	private boolean isTopActivity() {
		// Checks only the top task, and returns true when that task's top activity belongs to
		// package com.Norvidor.Teach.
		List<ActivityManager.RunningTaskInfo> tasksInfo = manager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			// 应用程序位于堆栈的顶层
			if ("com.Norvidor.Teach".equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	private void parseJson(String data) {
		try {
			JSONArray result = new JSONArray(data);
			for (int i = 0; i < result.length(); i++) {
				JSONObject jso = result.getJSONObject(i);
				OutlineRecord or = new OutlineRecord();
				// The record id is the current millis followed by the index; for example, millis
				// 1000 and i 2 give 10002.
				or.set_id(System.currentTimeMillis() + "" + i);
				or.setFlag(0);
				// getString throws JSONException for a missing key. The outer catch then ends the
				// loop, and records handled before that point are kept.
				or.setContent(jso.getString("sc"));
				or.setImgurl(jso.getString("imgurl"));
				or.setQ_id(jso.getString("group"));
				// The type field maps text to 0, image to 1 and record to 2; any other value
				// leaves the default type.
				if (jso.getString("type").equals("text")) {
					or.setType(0);
				}

				if (jso.getString("type").equals("record")) {
					or.setType(2);
				}

				if (jso.getString("type").equals("image")) {
					or.setType(1);
				}

				or.setSendOrRecieve(1);
				or.setSId(jso.getString("sid"));
				or.setRId(null);
				or.setTime(jso.getString("st"));
				or.setRName(jso.getString("sn"));
				or.setUid(app.getUid());
				// 前台时存入数据库，否则通知并写入离线文件
				try {
					if (isTopActivity()) {
						db.save(or);
					} else {
						setMood(mContext, or.getContent());
						// Strips the outer brackets from the whole payload and adds a comma, so
						// [{a},{b}] becomes {a},{b}, and that text is written for each record
						// handled in the background.
						String record = data.substring(1, data.length() - 1);
						record += ",";
						saveToRom(mContext, record);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This broadcast is sent after each record, whichever path stored it.
				Intent intent = new Intent("com.example.lebaobeiapp.services.AC");
				mContext.sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the string in the platform default charset, flushes it, then closes fos.
	 */
	private void saveToRom(Context context, String data) {
		try {
			fos.write(data.getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
