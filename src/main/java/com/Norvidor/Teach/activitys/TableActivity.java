/*
 * Main tabbed screen for a logged-in teacher. It hosts four fragments in a ViewPager and keeps the
 * bottom icon bar, the title and the "post" popup button in step with the current page, whether
 * the page changes by tap or by swipe. On creation it does several things: records the login time
 * and fetches the new like count; copies profile values into preferences; loads teacher, class and
 * attendance lists into the application object, either from the local database or from the server;
 * registers three broadcast receivers; starts the background service; may check for a new version;
 * and sends a socket login message. The current page index lives in mOldSelect, which is persisted
 * both to preferences and to the saved-state bundle. mHandler, bound to the main thread, shows the
 * update dialog, hides the like banner and ends the double-back exit window.
 */
package com.Norvidor.Teach.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.Bean;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.adapter.MAdapter;
import com.Norvidor.Teach.entrys.ChatKeng;
import com.Norvidor.Teach.entrys.Classmate;
import com.Norvidor.Teach.entrys.ClassmateKaoqin;
import com.Norvidor.Teach.entrys.MultipleClassEntry;
import com.Norvidor.Teach.entrys.MultipleClassEntryCheck;
import com.Norvidor.Teach.entrys.OutlineRecord;
import com.Norvidor.Teach.entrys.Teacher;
import com.Norvidor.Teach.fragments.ChatContactFragment;
import com.Norvidor.Teach.fragments.DynamicFragment;
import com.Norvidor.Teach.fragments.IndexFragment;
import com.Norvidor.Teach.fragments.Indext2Fragment;
import com.Norvidor.Teach.fragments.MeFragment;
import com.Norvidor.Teach.sendspeech.PublishedActivity;
import com.Norvidor.Teach.services.BackgroundServices;
import com.Norvidor.Teach.services.DownloadService;
import com.Norvidor.Teach.socket.SocketThreadManager;
import com.Norvidor.Teach.utils.NetworkUtil;
import com.Norvidor.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks on the four tab icons, the popup toggle button, the popup's three items and the
 * chat/contact view. As page-change listener it mirrors swipes onto the tab bar.
 */
public class TableActivity extends FragmentActivity implements OnClickListener,
		OnPageChangeListener {
	/**
	 * Index of the current page, 0 to 3, or -1 before any tab is chosen. It is written to the
	 * saved-state bundle and to preferences, and read by onActivityResult and onKeyDown.
	 */
	private int mOldSelect = -1;
	/**
	 * Message code that mHandler turns into the update dialog; the checkVersion callback posts it.
	 */
	public static final int HaveNewVersion = 1;
	private List<Fragment> list;
	private ImageView tabChat, tabDynamic, tabMe, tabIndex;
	public LinearLayout mLayoutTab;
	private Button popButton;
	private TextView uploadPhoto, sendSpeech, titleView;
	private TextView chatwhite, contactwhite, litleCurcle;
	private RelativeLayout tabtop;
	private TextView dynamic_littlecurcle,dynamic_uploadvideo;
	private PopupWindow popupWindow;
	private View popView;
	public LinearLayout chat_contact;
	private Intent serviceIntent;
	private Bundle state;
	private LeBaoBeiApp app;
	private int outcount;

	public ViewPager vp;// 可滑动的总布局
	private boolean isSearchShow;
	private SharedPreferences preferences;
	/**
	 * These start as plain Handlers with no handleMessage override, so codes 103, 100 and 200 sent
	 * to them do nothing until a fragment registers its own handler through gethandler, dhandler
	 * or chandler.
	 */
	private Handler newpophandler = new Handler();
	private Handler newhHandler = new Handler();
	private Handler newcHandler = new Handler();
	/**
	 * Fixed release notes, listed by MyAdapter inside the update dialog.
	 */
	private List<String> versonlist;
	private MyAdapter adapter;
	private SharedPreferences sp;
	private String downloadUrl = "http://www.teach-app.example/sjsb.apk";
	private Boolean chatconctBoolean = true;
	private TextView renqi;
	private int zancount;
	private String cid;
	private SharedPreferences spmode;
	/**
	 * Previous login time, loaded by saveTime and sent by getDou as "lasttime"; it is empty when
	 * no earlier time was stored.
	 */
	private String logotime;
	/**
	 * Filled in onCreate only when the version check is enabled. checkVersion stores them as
	 * "year-month-day", where month is taken from Time and counts from 0.
	 */
	private int year, month, day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tableview);

		this.state = savedInstanceState;
		this.app = (LeBaoBeiApp) this.getApplication();
		this.sp = this.getSharedPreferences("config", MODE_PRIVATE);
		spmode = getSharedPreferences("settingsmode", MODE_PRIVATE);
		// A stored value of 10 or 20 picks which first-page fragment initfragment builds; any
		// other value leaves the app flag unchanged. This must run before initViews, which reads
		// the flag.
		if (spmode.getInt("issound", 0) == 10) {
			app.changeindext = false;
		} else if (spmode.getInt("issound", 0) == 20) {
			app.changeindext = true;
		}

		renqi = (TextView) findViewById(R.id.renqi);

		versonlist = new ArrayList<String>();
		versonlist.add(new String("更新了个人主页功能"));
		versonlist.add(new String("调整了聊天通知页面"));
		versonlist.add(new String("修改了app首页"));
		versonlist.add(new String("修改了app整体样式"));
		versonlist.add(new String("修改了app部分问题"));

		adapter = new MyAdapter();

		// saveTime has to run before getDou. It loads the previous login time into logotime before
		// overwriting the stored value with now, and getDou then sends that earlier time.
		saveTime();
		getDou();

		// The image address and name are copied only when non-empty. Any exception thrown while
		// reading them is swallowed, so commit still runs and nothing is stored for that key.
		Editor editor = sp.edit();
		try {
			if (app != null) {
				if (!app.getImageUrl().isEmpty()) {
					editor.putString("headUrl", app.getImageUrl());
				}
			}
		} catch (Exception e) {

		}
		editor.commit();

		Editor editor1 = sp.edit();
		try {
			if (app != null) {
				if (!app.getUname().isEmpty()) {
					editor1.putString("headName", app.getUname());
				}
			}
		} catch (Exception e) {
		}
		editor1.commit();

		// Builds the fragments, pager and tab bar; it depends on app.changeindext having been set
		// above.
		this.initViews();

		loadThreeList();

		// All three receivers registered here are unregistered in onDestroy, so any new receiver
		// needs both a register and an unregister call.
		IntentFilter filter = new IntentFilter();
		filter.addAction("youhavenewmessage");
		filter.addAction("unlogin");
		registerReceiver(receiver, filter);

		IntentFilter filtersearch = new IntentFilter();
		filtersearch.addAction("hidetopandbottom");
		filtersearch.addAction("showtopandbottom");
		registerReceiver(receiver2, filtersearch);

		IntentFilter filterdynamic = new IntentFilter();
		filterdynamic.addAction("youhavenewdynamic");
		registerReceiver(receiver3, filterdynamic);

		// Restores the tab from the bundle once the views exist; onResume then applies the tab
		// stored in preferences.
		if (savedInstanceState != null) {
			setTabSelection(savedInstanceState.getInt("tabselect"));
		}

		// The "unlogin" broadcast stops the service using this same intent object.
		serviceIntent = new Intent(this, BackgroundServices.class);
		serviceIntent.setPackage("com.Lebaobei.Teach");
		this.startService(serviceIntent);
		app.isFirstLogin = false;

		// A stored value of "checktrue" (the default) means no prompt date is recorded, so the
		// check runs now. Otherwise the whole-day difference decides: a stored day one day before
		// today gives -86400000 / 86400000 = -1, which is below 0, so the check runs; a stored day
		// equal to today gives 0, so it is skipped. The date is written only after a differing
		// version is reported.
		if (app.ischeckverson) {
			String popnum = sp.getString("checkverson","checktrue");
			Time time = new Time("GMT+8");
			time.setToNow();
			year = time.year;
			month = time.month;
			day = time.monthDay;

			if (popnum.equals("checktrue")) {
				checkVersion(getApplicationContext());
			} else {
				// 比较上次记录的日期与当前日期
				if (((dateParseToSeconds(popnum) - dateParseToSeconds(year + "-" + month + "-" + day)) / 86400000L) < 0L) {
					checkVersion(getApplicationContext());
				}
			}
		}

		// 注册个推SDK
		PushManager.getInstance().initialize(this.getApplicationContext());
		// The push client id is kept in cid and embedded in the socket login message sent just
		// below.
		cid = PushManager.getInstance().getClientid(this);

		// 建立连接
		sendNH();
	}

	/**
	 * Created on the main thread along with the activity. Every message first clears isExit, so
	 * the delayed message 0 from exit() ends the double-press window; message 3 hides the like
	 * banner.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
			switch (msg.what) {
			case HaveNewVersion:
				final AlertDialog myDialog = new AlertDialog.Builder(
						TableActivity.this).create();
				// The custom layout is set after show(), because showing the dialog installs its
				// default content, which would otherwise replace the custom layout.
				myDialog.show();
				myDialog.getWindow().setContentView(R.layout.versonupdate);
				TextView view = (TextView) myDialog.getWindow().findViewById(
						R.id.versoncode); // 使用window类中的findViewById方法找到TextView对象
				ListView versonupdate_lv = (ListView) myDialog.getWindow()
						.findViewById(R.id.versonupdate_lv);

				TextView cancle = (TextView) myDialog.getWindow().findViewById(
						R.id.cancle);
				TextView ok = (TextView) myDialog.getWindow().findViewById(
						R.id.ok);
				versonupdate_lv.setAdapter(adapter);

				// The view with id ok only closes the dialog. The view with id cancle starts the
				// download of downloadUrl through DownloadService and then closes it.
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						myDialog.dismiss();
					}
				});
				cancle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DownloadService.DownloadDialog(TableActivity.this,
								downloadUrl, "乐宝贝教师版", "", true);
						myDialog.dismiss();
					}
				});

				break;
			case 3:
				renqi.setVisibility(View.GONE);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Parses "yyyy-MM-dd" text into epoch milliseconds with the default time zone. It returns null
	 * when the text does not parse.
	 */
	public Long dateParseToSeconds(String date) {
		Long l = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			l = format.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * 检测新版本
	 */
	private void checkVersion(Context mContext) {
		// When offline, only a toast is shown and no date is stored, so the next launch checks
		// again.
		if (!NetworkUtil.isConnect(mContext)) {
			ToastUtil.showText(mContext, R.string.network_disconnect);
		} else {
			RequestParams params = new RequestParams();
			// Every request in this class authenticates with synnum built as "comid|password".
			params.addBodyParameter("type", "5");
			params.addBodyParameter("synnum", app.getComid() + "|"
					+ app.getPassword());
			// HttpUtils created with a 5000 ms timeout; the callbacks run when the reply or the
			// error arrives.
			HttpUtils utils = new HttpUtils(5000);
			utils.send(HttpMethod.POST,
					"http://api.teach-app.example/LBBService.asmx/GetVersion",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "网络异常，请检查网络",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// 得到网络版本号
							String versionName = null;
							// The version is the text after the second '>' up to the next '<'; for
							// example, `<a><b>2.0</b>` yields "2.0". A reply without that shape
							// leaves versionName null, which never equals the installed name, so
							// it counts as different.
							if (result.contains(">")) {
								String s1 = result.substring(result.indexOf(
										">", result.indexOf(">") + 1) + 1);
								if (s1.contains("<")) {
									versionName = s1.substring(0,
											s1.indexOf("<"));
								}
							}
							try {
								PackageInfo info = getPackageManager()
										.getPackageInfo(getPackageName(), 0);
								String curVer = info.versionName;
								// Any mismatch, not only a newer version, posts the dialog and
								// records today's date, which suppresses further checks until the
								// next day.
								if (!curVer.equals(versionName)) {
									mHandler.sendEmptyMessage(HaveNewVersion);

									Editor popeditor = sp.edit();
									popeditor.putString(
											"checkverson",
											year + "-" + month + "-"
													+ day);
									popeditor.commit();
								}
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/** 分别加载三份数据 */
	private void loadThreeList() {
		// Loads cached classes with their classmates, and teachers, for the current uid into the
		// app object. Each list that comes back empty, and the attendance lists when the app holds
		// none, is then requested from the server instead.
		List<Classmate> class1bb = new ArrayList<Classmate>();
		List<Teacher> teacher = new ArrayList<Teacher>();
		boolean classhas0 = false;
		boolean teacherhas0 = false;

		LeBaoBeiApp app = (LeBaoBeiApp) this.getApplication();
		// The database helper may not exist yet and must be created before any table access.
		if (app.db == null) {
			app.createDbUtil();
		}
		try {
			app.db.createTableIfNotExist(Classmate.class);
			app.db.createTableIfNotExist(Teacher.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		try {
			List<MultipleClassEntry> classes2 = app.db.findAll(Selector.from(
					MultipleClassEntry.class).where("uid", "=", app.getUid()));
			if (classes2 != null) {
				// Each class gets its cached classmates for this uid. A class with none is removed
				// and i is stepped back, so the element shifted into slot i is not skipped. For
				// example, with [A(empty), B], A is removed, i goes from 0 to -1 and back to 0,
				// and B is checked.
				for (int i = 0; i < classes2.size(); i++) {
					MultipleClassEntry cc = classes2.get(i);
					class1bb = app.db.findAll(Selector.from(Classmate.class)
							.where("classId", "=", cc.getClassid())
							.and("curruid", "=", app.getUid()));
					if (class1bb == null || class1bb.size() == 0) {
						classes2.remove(i);
						i--;
					} else {
						cc.setClassbaby(class1bb);
					}
				}
			} else {
				// A null result becomes an empty list, so the app always holds a list and
				// classhas0 triggers the fetch.
				classes2 = new ArrayList<MultipleClassEntry>();
			}

			app.setClasses((ArrayList) classes2);

		} catch (DbException e1) {
			e1.printStackTrace();
		}

		// Teachers are read only when the uid is known; otherwise the app's list stays as it was,
		// and null or empty triggers the fetch.
		if (app.getUid() != null) {
			try {
				app.db.createTableIfNotExist(Teacher.class);
				teacher = app.db.findAll(Selector.from(Teacher.class).where(
						"curruid", "=", app.getUid()));
				app.setTeachers((ArrayList) teacher);
			} catch (DbException e1) {
				e1.printStackTrace();
			}
		}

		if (app.getTeachers() == null || app.getTeachers().size() == 0) {
			teacherhas0 = true;
		}

		if (app.getClasses() == null || app.getClasses().size() == 0) {
			classhas0 = true;
		}

		// Each empty list triggers its own request. The results arrive asynchronously through
		// loadfromnet, so the app lists are still empty when this method returns.
		if (teacherhas0) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("comid", app.getComid());
			params.addBodyParameter("synnum", app.getComid() + "|"
					+ app.getPassword());

			final String postUrl = "http://api.teach-app.example/LBBService.asmx/GetTeacherByT";
			loadfromnet(app, params, postUrl, "");
		}

		if (classhas0) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("comid", app.getComid());
			params.addBodyParameter("uid", app.getUid());
			params.addBodyParameter("synnum", app.getComid() + "|"
					+ app.getPassword());
			final String postUrl = "http://api.teach-app.example/LBBService.asmx/GetClassBabyByTeacher";
			loadfromnet(app, params, postUrl, "");
		}
		
		// Attendance lists are never read from the database. They are fetched whenever the app's
		// morning list is empty, as two requests to one endpoint that differ only in type "am" or
		// "pm"; the same type value later picks which app list receives the reply.
		if(app.getCheckClasses() == null || app.getCheckClasses().size()==0){
			RequestParams paramsR = new RequestParams();
			paramsR.addBodyParameter("comid", app.getComid());
			paramsR.addBodyParameter("uid", app.getUid());
			paramsR.addBodyParameter("type", "am");
			paramsR.addBodyParameter("synnum", app.getComid() + "|"
					+ app.getPassword());

			RequestParams paramsL = new RequestParams();
			paramsL.addBodyParameter("comid", app.getComid());
			paramsL.addBodyParameter("uid", app.getUid());
			paramsL.addBodyParameter("type", "pm");
			paramsL.addBodyParameter("synnum", app.getComid() + "|"
					+ app.getPassword());

			final String postUrl = "http://api.teach-app.example/LBBService.asmx/GetBabyKaoQinByDay0917";
			final String postUrl2 = "http://api.teach-app.example/LBBService.asmx/GetBabyKaoQinByDay0917";
			loadfromnet(app, paramsR, postUrl, "am");
			loadfromnet(app, paramsL, postUrl2, "pm");
		}
	}

	/**
	 * Same request, without a completion handler.
	 */
	public void loadfromnet(final LeBaoBeiApp app, RequestParams params,
			final String url, final String type) {
		loadfromnet(app, params, url, type, null);
	}

	/**
	 * Posts params with a 10000 ms timeout and routes the reply by comparing url to the three
	 * endpoint strings used in loadThreeList. Any other url parses nothing and only signals the
	 * handler.
	 */
	public void loadfromnet(final LeBaoBeiApp app, RequestParams params,
			final String url, final String type, final Handler handler) {
		// This try only covers building and sending the request; exceptions inside the callbacks
		// happen later and are not caught here.
		try {
			HttpUtils utils = new HttpUtils(10000);
			utils.send(HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// A failure sends code 1, the same code as a success, so a caller's
							// handler cannot tell the two apart.
							if (handler != null) {
								handler.sendEmptyMessage(1);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// The JSON array is cut from the first '[' to the last ']' of the
							// reply. A reply with no '[' skips parsing but still signals the
							// handler.
							if (result.indexOf("[") != -1) {
								String json = result
										.substring(result.indexOf("["),
												result.lastIndexOf("]") + 1);
								Gson gson = new Gson();
								Type mType;
								// Arrays shorter than 9 characters, such as "[]", are ignored,
								// which leaves the app lists unchanged.
								if (json.length() >= 9) {
									if (url.equals("http://api.teach-app.example/LBBService.asmx/GetTeacherByT")) {
										mType = new TypeToken<List<Teacher>>() {
										}.getType();
										app.setTeachers((ArrayList<Teacher>) gson
												.fromJson(json, mType));
										// Each teacher is tagged with group 1 and with this uid as
										// sid and curruid; the curruid value is what loadThreeList
										// and the delete below select on.
										for (Teacher teacher : app
												.getTeachers()) {
											teacher.setGroup(1);
											teacher.setSid(app.getUid());
											teacher.setCurruid(app.getUid());
										}
										// Runs on a background thread. It deletes this user's
										// teacher rows before saving, so the table mirrors the
										// latest reply instead of piling up. A DbException is
										// ignored.
										new Thread() {
											public void run() {
												try {
													app.db.createTableIfNotExist(Teacher.class);
													app.db.delete(
															Teacher.class,
															WhereBuilder.b(
																	"curruid",
																	"=", app.getUid()));
													app.db.saveOrUpdateAll(app
															.getTeachers());
												} catch (DbException e) {
												}
											};
										}.start();
									}
									if (url.equals("http://api.teach-app.example/LBBService.asmx/GetClassBabyByTeacher")) {
										mType = new TypeToken<List<MultipleClassEntry>>() {
										}.getType();
										ArrayList<MultipleClassEntry> classes = (ArrayList<MultipleClassEntry>) gson
												.fromJson(json, mType);
										for (MultipleClassEntry multipleClassEntry : classes) {
											multipleClassEntry.setUid(app
													.getUid());
										}
										app.setClasses(classes);
										// Classmates take the class id, class name and curruid
										// from their parent entry; loadThreeList later finds them
										// by classId and curruid.
										for (MultipleClassEntry classEntry : app
												.getClasses()) {
											for (Classmate classmate : classEntry
													.getClassbaby()) {
												classmate.setClassId(classEntry
														.getClassid());
												classmate
														.setClassname(classEntry
																.getClassname());
												classmate.setCurruid(app
														.getUid());
											}
										}
										// Both tables are cleared for this user before the entries
										// and each class's classmates are saved, so classmates no
										// longer in the reply do not remain in the table.
										new Thread() {
											public void run() {
												try {
													app.db.delete(
															Classmate.class,
															WhereBuilder.b(
																	"curruid",
																	"=",
																	app.getUid()));
													app.db.delete(
															MultipleClassEntry.class,
															WhereBuilder.b(
																	"uid", "=",
																	app.getUid()));
													app.db.saveOrUpdateAll(app
															.getClasses());
													for (MultipleClassEntry classEntry : app
															.getClasses()) {
														app.db.saveOrUpdateAll(classEntry
																.getClassbaby());
													}
												} catch (DbException e) {
													e.printStackTrace();
												}
											};
										}.start();
									}
									if (url.equals("http://api.teach-app.example/LBBService.asmx/GetBabyKaoQinByDay0917")) {
										// "am" fills setCheckClasses and "pm" fills
										// setCheckClasses2. These lists are kept in memory only,
										// and any other type value parses nothing here.
										if(type.equals("am")){
											mType = new TypeToken<List<MultipleClassEntryCheck>>() {
											}.getType();
											ArrayList<MultipleClassEntryCheck> classes = (ArrayList<MultipleClassEntryCheck>) gson
													.fromJson(json, mType);
											for (MultipleClassEntryCheck multipleClassEntry : classes) {
												multipleClassEntry.setUid(app
														.getUid());
											}
											app.setCheckClasses(classes);
											for (MultipleClassEntryCheck classEntry : app
													.getCheckClasses()) {
												for (ClassmateKaoqin classmate : classEntry
														.getBaby()) {
													classmate.setClassId(classEntry
															.getClassid());
													classmate
															.setClassname(classEntry
																	.getClassname());
													classmate.setCurruid(app
															.getUid());
												}
											}
										}
										if(type.equals("pm")){
											mType = new TypeToken<List<MultipleClassEntryCheck>>() {
											}.getType();
											ArrayList<MultipleClassEntryCheck> classes = (ArrayList<MultipleClassEntryCheck>) gson
													.fromJson(json, mType);
											for (MultipleClassEntryCheck multipleClassEntry : classes) {
												multipleClassEntry.setUid(app
														.getUid());
											}
											app.setCheckClasses2(classes);
											for (MultipleClassEntryCheck classEntry : app
													.getCheckClasses2()) {
												for (ClassmateKaoqin classmate : classEntry
														.getBaby()) {
													classmate.setClassId(classEntry
															.getClassid());
													classmate
															.setClassname(classEntry
																	.getClassname());
													classmate.setCurruid(app
															.getUid());
												}
											}
										}
										
									}
								}
							}
							// Signals completion with code 1 after processing, including when
							// nothing was parsed.
							if (handler != null) {
								handler.sendEmptyMessage(1);

							}
						}
					});
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		// The unread count is recomputed on every resume, while the badge is hidden whatever the
		// count is.
		outcount = getUnReadMsg();
		litleCurcle.setVisibility(View.GONE);

		// getPreferences uses a file private to this activity, and writePreference writes the same
		// "tabSelected" key to it; the default 0 opens the first page.
		preferences = getPreferences(Context.MODE_PRIVATE);
		setTabSelection(preferences.getInt("tabSelected", 0));

		super.onResume();
	}

	/**
	 * Looks up the views, then builds the fragment list before MAdapter receives it. The popup
	 * view is inflated before its three items are looked up inside it.
	 */
	private void initViews() {

		// 获取控件
		tabChat = (ImageView) findViewById(R.id.chat_image);
		tabDynamic = (ImageView) findViewById(R.id.dynamic_image);
		tabMe = (ImageView) findViewById(R.id.me_image);
		tabIndex = (ImageView) findViewById(R.id.index_image);
		titleView = (TextView) findViewById(R.id.title);
		chat_contact = (LinearLayout) findViewById(R.id.chat_contact);
		chatwhite = (TextView) findViewById(R.id.chatwhite);
		contactwhite = (TextView) findViewById(R.id.contactwhite);
		litleCurcle = (TextView) findViewById(R.id.chat_littlecurcle);
		tabtop = (RelativeLayout) findViewById(R.id.tabtop);
		dynamic_littlecurcle = (TextView) findViewById(R.id.dynamic_littlecurcle);
		mLayoutTab = (LinearLayout) findViewById(R.id.tabbottom);
		vp = (ViewPager) findViewById(R.id.vp);
		popButton = (Button) findViewById(R.id.topmenubt);

		initfragment();

		MAdapter adapter = new MAdapter(getSupportFragmentManager(), list);
		vp.setAdapter(adapter);
		// Registering the listener makes swipes update the tab bar through onPageSelected.
		vp.setOnPageChangeListener(this);

		initPopView();
		uploadPhoto = (TextView) popView.findViewById(R.id.dynamic_uploadphoto);
		dynamic_uploadvideo = (TextView) popView.findViewById(R.id.dynamic_uploadvideo);
		sendSpeech = (TextView) popView.findViewById(R.id.dynamic_sendspeech);

		// 注册监听
		tabChat.setOnClickListener(this);
		tabDynamic.setOnClickListener(this);
		tabMe.setOnClickListener(this);
		tabIndex.setOnClickListener(this);
		popButton.setOnClickListener(this);
		uploadPhoto.setOnClickListener(this);
		dynamic_uploadvideo.setOnClickListener(this);
		sendSpeech.setOnClickListener(this);
		chat_contact.setOnClickListener(this);
	}

	/**
	 * List order defines the page indexes used by setTabSelection, onClick and onPageSelected: 0
	 * is the first page, 1 chat, 2 dynamic, 3 me. Which fragment fills page 0 depends on
	 * app.changeindext.
	 */
	public void initfragment() {
		list = new ArrayList<Fragment>();
		if (app.changeindext) {
			list.add(new IndexFragment());
		} else {
			list.add(new Indext2Fragment());
		}
		list.add(new ChatContactFragment());
		list.add(new DynamicFragment());
		list.add(new MeFragment());
	}

	/**
	 * Saves the current index so onCreate can restore it after the activity is recreated.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("tabselect", mOldSelect);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Persisting the tab here lets onResume return to the same tab later.
	 */
	protected void onPause() {
		writePreference();
		super.onPause();
	}

	/**
	 * A fragment registers the handler that receives code 100 from onActivityResult.
	 */
	public void dhandler(Handler handler) {// 编辑动态删除动态时回调数据
		this.newhHandler = handler;
	}

	public void chandler(Handler handler) {// 编辑朋友圈删除动态时回调数据
		this.newcHandler = handler;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_image:
			setTabSelection(0);
			break;
		case R.id.chat_image:
			setTabSelection(1);
			break;

		case R.id.dynamic_image:
			setTabSelection(2);
			break;

		case R.id.me_image:
			setTabSelection(3);
			break;
		case R.id.topmenubt:
			// Toggles the popup below popButton, shifted by -185 and 35 pixels from the button's
			// lower-left corner.
			if (!popupWindow.isShowing()) {
				popupWindow.setAnimationStyle(R.style.popupWindow_dynamic);
				popupWindow.showAsDropDown(popButton, -185, 35);
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.dynamic_uploadphoto:
			// The tab is saved before leaving so onResume restores it. Request codes 0, 3 and 1
			// tell the three launches apart, though onActivityResult reacts only to resultCode.
			writePreference();

			Toast.makeText(this, "点击上传图片", Toast.LENGTH_SHORT).show();
			Intent uintent = new Intent(this, PublishedActivity.class);
			uintent.putExtra("where", "uploadpic");
			startActivityForResult(uintent, 0);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			popupWindow.dismiss();
			break;
		case R.id.dynamic_uploadvideo:
			writePreference();

			Toast.makeText(this, "点击发表视频", Toast.LENGTH_SHORT).show();
			Intent mintent = new Intent(this, NewMovieActivity.class);
			mintent.putExtra("where", "uploadvideo");
			startActivityForResult(mintent, 3);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			popupWindow.dismiss();
			break;
		case R.id.dynamic_sendspeech:
			writePreference();

			Toast.makeText(this, "点击发表说说", Toast.LENGTH_SHORT).show();
			Intent sintent = new Intent(this, PublishedActivity.class);
			sintent.putExtra("where", "sendspech");
			startActivityForResult(sintent, 1);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			popupWindow.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the pager to mOldSelect. On resultCode 5, tab 2 sends 100 to the handler registered
	 * through dhandler, and any other tab sends 200 to the one registered through chandler.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		vp.setCurrentItem(mOldSelect);

		if (resultCode == 5) {
			if (mOldSelect == 2) {
				if (newhHandler != null) {
					newhHandler.sendEmptyMessage(100);
				}
			} else {
				if (newcHandler != null) {
					newcHandler.sendEmptyMessage(200);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initPopView() {
		// The popup is created non-focusable, so it closes only through the button toggle, a tab
		// change or a menu click.
		popView = View.inflate(getApplication(), R.layout.poplayout, null);
		popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
	}

	/**
	 * Updates mOldSelect, resets all icons, highlights the chosen one and shows popButton only on
	 * tab 2. The popup is dismissed unless the new tab is 2. Moving the pager to a different page
	 * also fires onPageSelected, which repeats the same bar update.
	 */
	private void setTabSelection(int index) {

		if (index != 2 && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		mOldSelect = index;
		clearSelection();
		popButton.setVisibility(View.GONE);

		switch (index) {
		case 0:
			vp.setCurrentItem(0);
			tabIndex.setImageResource(R.drawable.sy1);
			titleView.setText("首页");
			break;

		case 1:
			vp.setCurrentItem(1);
			tabChat.setImageResource(R.drawable.ic_chat_blue);
			titleView.setText("聊天");
			break;
		case 2:
			vp.setCurrentItem(2);
			titleView.setText("动态");
			popButton.setVisibility(View.VISIBLE);

			tabDynamic.setImageResource(R.drawable.dt1);
			// Entering the dynamic tab while its badge is visible broadcasts "dynamicneedpublish".
			if (dynamic_littlecurcle.getVisibility() == View.VISIBLE) {
				Intent intent = new Intent();
				intent.setAction("dynamicneedpublish");
				sendBroadcast(intent);
			}
			break;
		case 3:
			vp.setCurrentItem(3);
			titleView.setText("我");
			tabMe.setImageResource(R.drawable.wo1);
			break;
		default:
			break;
		}
	}

	/**
	 * Finishes directly; onKeyDown handles the back key before this point.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Resets all four icons to their plain images before setTabSelection or onPageSelected
	 * highlights one.
	 */
	private void clearSelection() {
		tabIndex.setImageResource(R.drawable.sy);
		tabChat.setImageResource(R.drawable.ic_chat_black);
		tabDynamic.setImageResource(R.drawable.dt);
		tabMe.setImageResource(R.drawable.wo);
	}

	/**
	 * A new-message broadcast recounts unread records. "unlogin" stops the background service and
	 * closes this screen with a slide animation.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"youhavenewmessage")) {
				changeCount();
			}
			if (intent.getAction().equals("unlogin")) {
				Intent in = new Intent();
				in.setAction("com.Lebaobei.Teach.services.BackgroundServices");
				intent.setPackage("com.Lebaobei.Teach");
				stopService(serviceIntent);
				finish();
				overridePendingTransition(R.animator.slide_in_left,
						R.animator.slide_out_right);
			}
		}
	};

	/**
	 * "hidetopandbottom" hides the bottom tab bar and "showtopandbottom" shows it again;
	 * isSearchShow follows that state. onKeyDown also reveals the bar on tab 2.
	 */
	BroadcastReceiver receiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("hidetopandbottom")) {
				isSearchShow = true;
				mLayoutTab.setVisibility(View.GONE);
			}
			if (intent.getAction().equals("showtopandbottom")) {
				isSearchShow = false;
				mLayoutTab.setVisibility(View.VISIBLE);
			}
			if (intent.getAction().equals("unlogin")) {
				if(serviceIntent !=null){
					stopService(serviceIntent);
				}
				finish();
				overridePendingTransition(R.animator.slide_in_left,
						R.animator.slide_out_right);
			}
		}
	};

	/**
	 * Shows the dynamic tab's badge; setvisibility hides it again.
	 */
	BroadcastReceiver receiver3 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("youhavenewdynamic")) {
				dynamic_littlecurcle.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Returns the number of OutlineRecord rows, or 0 on a DbException. The tables are created
	 * first so counting works on a fresh database.
	 */
	public int getUnReadMsg() {
		LeBaoBeiApp app = (LeBaoBeiApp) this.getApplication();
		if (app.db == null) {
			app.createDbUtil();
		}
		DbUtils dbUtils = app.db;

		int i = 0;
		try {
			dbUtils.createTableIfNotExist(OutlineRecord.class);
			dbUtils.createTableIfNotExist(ChatKeng.class);
			app.db.createTableIfNotExist(OutlineRecord.class);
			i = (int) app.db.count(OutlineRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Recounts unread records into outcount and sets the chat badge's visibility.
	 */
	public void changeCount() {
		outcount = getUnReadMsg();
		if (outcount > 0) {
			litleCurcle.setVisibility(View.INVISIBLE);
		} else {
			litleCurcle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Stores mOldSelect under "tabSelected" in this activity's preferences file, which onResume
	 * reads.
	 */
	private void writePreference() {
		preferences = getPreferences(Context.MODE_APPEND);
		Editor editor = preferences.edit();
		editor.putInt("tabSelected", mOldSelect);
		editor.commit();
	}

	/**
	 * Unregisters exactly the three receivers registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		unregisterReceiver(receiver2);
		unregisterReceiver(receiver3);
		super.onDestroy();
	}

	// 隐藏动态的小红点
	public void setvisibility() {
		dynamic_littlecurcle.setVisibility(View.GONE);
	}

	/**
	 * Deletes depth-first, children before their directory, since File.delete fails on a non-empty
	 * directory. A path that does not exist is left alone, and a directory whose listing is null
	 * or empty is deleted directly. The results of delete are not checked.
	 */
	public void DeleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files == null || files.length == 0) {
					file.delete();
				} else {
					for (int i = 0; i < files.length; i++) {
						DeleteFile(files[i]);
					}

					file.delete();
				}
			}
		}
	}

	/**
	 * Static, so it is shared by every instance. exit() sets it and any mHandler message clears
	 * it.
	 */
	private static boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With tab 2 showing and the bottom bar hidden, back only reveals the bar. Otherwise, if
		// LeBaoBeiApp.ispop is set, code 103 goes to the registered popup handler and the key is
		// consumed. Failing both, exit() runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mOldSelect == 2 && mLayoutTab != null
					&& mLayoutTab.getVisibility() == View.GONE) {
				mLayoutTab.setVisibility(View.VISIBLE);
				return true;
			} else {
				if (newpophandler != null) {

					if (LeBaoBeiApp.ispop) {
						newpophandler.sendEmptyMessage(103);
					} else {
						exit();
						return false;
					}
				} else {

					return false;
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A fragment registers the handler that receives code 103 from onKeyDown.
	 */
	public void gethandler(Handler pophandler) {
		newpophandler = pophandler;
	}

	// 进入系统获取点赞数
	public void getDou() {
		// Asks the server for likes received since the previous login time and shows the count in
		// an animated banner when it is positive.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// On a first launch no earlier time is stored, so the current time is sent instead.
		if (logotime.equals("")) {
			logotime = str;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("zid", app.getUid());
		params.addBodyParameter("lasttime", logotime);
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils
				.send(HttpRequest.HttpMethod.POST,
						"http://api.teach-app.example/LBBService.asmx/GetZanCountById150810",
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								// Takes the text inside the outermost braces, then everything from
								// its first '['. For example, {"d":[...]} gives s as "d":[...] and
								// json as [...].
								String s = result.substring(
										result.indexOf("{") + 1,
										result.lastIndexOf("}"));
								if (s.indexOf("[") != -1) {
									String json = s
											.substring(s.indexOf("["));
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<Bean>>() {
									}.getType();
									ArrayList<Bean> list = gson.fromJson(json,
											type);
									for (Bean bean : list) {
										bean.setUid(app.getUid());
									}
									// Only the first bean's count is used, trimmed before parsing;
									// an empty list gives 0.
									zancount = list.isEmpty() ? 0 : Integer.parseInt(list.get(0)
											.getZancount().trim());
									if (zancount > 0) {
										renqi.setVisibility(View.VISIBLE);
										doAnim(zancount);
									}
								}

							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {

							}
						});
	}

	/**
	 * Builds "您又增加了 N 个赞", colours characters 5 to 7 red and slides the banner in. For N = 12
	 * those characters are " 12"; for N = 3 they are " 3 ".
	 */
	public void doAnim(int zanbean) {
		String strs = "您又增加了 " + zanbean + " 个赞";
		SpannableStringBuilder style = new SpannableStringBuilder(strs);
		style.setSpan(new ForegroundColorSpan(Color.RED), 5, 8,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		renqi.setText(style);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.in_translate_top);
		renqi.startAnimation(animation); // 给对象加载动画
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The banner is hidden 2000 ms after the animation ends, through message 3.
				mHandler.sendEmptyMessageDelayed(3, 2000);
			}
		});

	}

	/**
	 * Feeds versonlist to the update dialog's list, reusing row views through a ViewHolder kept in
	 * each view's tag.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return versonlist != null ? versonlist.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			return versonlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView verson_tv;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(TableActivity.this).inflate(
						R.layout.versonitem, null);
				holder.verson_tv = (TextView) convertView
						.findViewById(R.id.verson_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are numbered from 1: position 0 with text "x" shows "1.x;".
			holder.verson_tv.setText((position + 1) + "." + versonlist.get(position)
					+ ";");
			return convertView;
		}
	}

	// 判断是否退出
	private void exit() {
		// The first back press sets isExit, shows a toast and schedules message 0 after 2000 ms,
		// which clears the flag. A second press inside that window closes the database, finishes
		// and ends the process.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
			app.closeDbUtil();
			finish();
			System.exit(0);
		}
	}

	// 保存时间
	public void saveTime() {
		// Reads the previous login time, empty when none is stored, into logotime, then stores the
		// current time in "yyyy-MM-dd HH:mm:ss" form for the next launch.
		logotime = sp.getString("logotime", "");
		// 随便进入就保存时间、
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);

		Editor editor = sp.edit();
		editor.putString("logotime", str);
		editor.commit();
	}

	// 通过socket发送消息
	Runnable networkTask = new Runnable() {
		@Override
		public void run() {
			// The login message is one concatenated string of uid, name, push client id, login
			// sign and comid. getBytes encodes it with the platform's default charset.
			String login = "sid:"
					+ app.getUid()
					+ "sn:"
					+ app.getUname()
					+ "rid:110rn:服务器c:login_androidtoken:"
					+ cid
					+ "Teachertype:exit|"
					+ LeBaoBeiApp.loginsign
					+ "comid:" + app.getComid();
			SocketThreadManager.sharedInstance().sendMsg(login.getBytes(),null);
		}
	};

	// 在子线程中发送
	private void sendNH() {
		// Each call starts a new thread, which keeps the socket send off the main thread.
		new Thread(networkTask).start();

	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mOldSelect = position;
		clearSelection();
		if (position != 2 && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popButton.setVisibility(View.GONE);
		switch (position) {
		case 0:
			tabIndex.setImageResource(R.drawable.sy1);
			titleView.setText("首页");
			break;
		case 1:
			tabChat.setImageResource(R.drawable.ic_chat_blue);
			titleView.setText("聊天");
			break;
		case 2:
			tabDynamic.setImageResource(R.drawable.dt1);
			titleView.setText("动态");
			popButton.setVisibility(View.VISIBLE);
			break;
		case 3:
			tabMe.setImageResource(R.drawable.wo1);
			titleView.setText("我");
			break;
		default:
			break;
		}
	}

}
