/*
 * Collects the settings for a new post before opening DetailPublishInfo: a category or a class,
 * whether comments are allowed, and who may read it. The integer "type" extra picks the mode.
 * Modes 1 and 4 load selectable categories from a server and hide the class row, while modes 2 and
 * 3 show a fixed category label and use the class list. Both loaders post the company id and a
 * "comid|password" token with xUtils, cut the JSON array out of the response for Gson, and fill
 * the lists, names and default ids that the selection dialogs and onClick read later. The start
 * button checks the id the mode needs, bundles everything and closes this screen.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.Classes;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.NewsType;
import com.Norvidor.Teach.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AttributeActivity2 extends Activity implements View.OnClickListener {

	/**
	 * Mode from the launching intent, 1 when the extra is absent; decides which loader runs and
	 * whether a category id or a class id is required.
	 */
	private int types;

	/**
	 * Comment switch: 1 means comments allowed and is sent as "1", 2 means off and is sent as "0";
	 * starts at 1.
	 */
	private int CANMOMENT = 1;
	/*
	 * 返回键（ img ）， 新闻类型选择按钮（ rlayout ）， 班级选择按钮（ rlayout ）， 可评论按钮（ img ），
	 * 弹出对话框（ popWindow ）， 对话框中的选择四个选项（ llayout ）， 开始编辑按钮（ txt ）, 新闻类型（ txt ）
	 * , 班级框（ txt ）, 评论类型(txt)
	 */
	private ImageView back, comment;
	private RelativeLayout layout_newsType, popWindow, layout_classes, commentLayout;
	private TextView startNews, newsType, classes, commentType;
	private LinearLayout ll1, ll2, ll3, ll4;
	private ImageView iv_no, iv_Teacher, iv_Parent, iv_Both;
	private TextView title, tv1;
	private LeBaoBeiApp app;
	private List<NewsType> typeList;
	private List<Classes> classList;
	/**
	 * Both stay null until a server response or a dialog choice sets them; onClick refuses to
	 * continue while the one needed for the current mode is null.
	 */
	private String classid, ID;
	/**
	 * Dialog labels, parallel to typeList and classList index for index; initDialog tells which
	 * list it got by comparing the array reference with typeNames.
	 */
	private String[] typeNames, classNames;
	/**
	 * Reading permission code "0" to "3", set by the four option rows; "0" unless changed.
	 */
	private String showflag = "0";
	private Display display;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attribute2);
		types = getIntent().getIntExtra("type", 1);
		initViews();
		// The class list is requested in every mode, even when the class row is hidden.
		getClasses();
	}

	private void initViews() {
		display = getWindowManager().getDefaultDisplay();
		app = (LeBaoBeiApp) getApplication();
		back = (ImageView) findViewById(R.id.bbback);
		layout_newsType = (RelativeLayout) findViewById(R.id.layout_newsType);
		popWindow = (RelativeLayout) findViewById(R.id.popWindow);
		layout_classes = (RelativeLayout) findViewById(R.id.layout_classes);
		commentLayout = (RelativeLayout) findViewById(R.id.commentLayout);
		newsType = (TextView) findViewById(R.id.newsType);
		comment = (ImageView) findViewById(R.id.comment);
		classes = (TextView) findViewById(R.id.classes);
		startNews = (TextView) findViewById(R.id.startNews);
		commentType = (TextView) findViewById(R.id.commentType);
		tv1 = (TextView) findViewById(R.id.textView1);
		title = (TextView) findViewById(R.id.title);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		ll4 = (LinearLayout) findViewById(R.id.ll4);
		iv_no = (ImageView) findViewById(R.id.iv_no);
		iv_Teacher = (ImageView) findViewById(R.id.iv_teacher);
		iv_Parent = (ImageView) findViewById(R.id.iv_parent);
		iv_Both = (ImageView) findViewById(R.id.iv_both);
		// 设置监听
		layout_newsType.setOnClickListener(this);
		popWindow.setOnClickListener(this);
		layout_classes.setOnClickListener(this);
		comment.setOnClickListener(this);
		startNews.setOnClickListener(this);
		newsType.setOnClickListener(this);
		classes.setOnClickListener(this);
		back.setOnClickListener(this);
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		ll4.setOnClickListener(this);
		typeList = new ArrayList<NewsType>();
		classList = new ArrayList<Classes>();

		// Modes 2 and 3 only relabel and lock the category row; a value outside 1 to 4 changes
		// nothing here.
		if (types == 1) {
			layout_classes.setVisibility(View.GONE);
			getNewsType("http://app2015.school-service.example/LBBService.asmx/GetConfig_New");
		} else if (types == 2) {
			newsType.setText("班级新闻");
			layout_newsType.setClickable(false);
		} else if (types == 3) {
			newsType.setText("教学内容");
			layout_newsType.setClickable(false);
		} else if (types == 4) {
			title.setText("食谱设置");
			tv1.setText("食谱类型");
			startNews.setText("开始编辑食谱");
			getNewsType("http://app2015.school-service.example/LBBService.asmx/GetConfig_Book");
			layout_classes.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows a single-choice list whose chosen index maps straight into typeList or classList,
	 * since the name arrays were built in the same order. Categories open with the first row
	 * checked, classes with defaultnum, the row matching the user's class.
	 */
	private void initDialog(final String[] s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AttributeActivity2.this);

		builder.setSingleChoiceItems(s, s == typeNames ? 0 : defaultnum, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (s == typeNames) {
					newsType.setText(typeList.get(which).getType());
					ID = typeList.get(which).getID();// 获取新闻类型id
				} else {
					classes.setText(classList.get(which).getClassname());
					classid = classList.get(which).getClassid();// 获取班级id
				}
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.show();
	}

	private void getNewsType(String url) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		// Same credentials as getClasses: company id plus a token joining company id and password
		// with '|'.
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String str = responseInfo.result;
				// A response without '[' holds no array and is ignored.
				if (str.indexOf("[") == -1)
					return;
				String json = "";
				try {
					// Keeps the text inside the outermost braces, then everything from its first
					// '['; for example {"d":[{"a":1}]} becomes "d":[{"a":1}] and then [{"a":1}].
					// If a substring call throws, json stays empty.
					str = str.substring(str.indexOf("{") + 1, str.lastIndexOf("}"));
					json = str.substring(str.indexOf("["));
				} catch (Exception e) {
				}
				Gson gson = new Gson();
				Type type = new TypeToken<List<NewsType>>() {
				}.getType();
				List<NewsType> n = null;
				// Any failure while parsing or adding the result ends the callback here, leaving
				// the labels and ID unchanged.
				try {
					n = gson.fromJson(json, type);
					typeList.addAll(n);
				} catch (Exception e) {
					return;
				}
				// typeNames is built from this response only, while typeList keeps accumulating,
				// so the two stay aligned only when the loader runs once.
				typeNames = new String[n.size()];
				for (int i = 0; i < n.size(); i++) {
					typeNames[i] = n.get(i).getType().toString();
				}
				if (typeList.isEmpty())
					return;
				// Preselects the first category so ID is already set if the user never opens the
				// dialog.
				newsType.setText(typeList.get(0).getType());
				ID = typeList.get(0).getID();

			}
		});
	}

	private void getClasses() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("tid", app.getUid());

		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, "http://app2015.school-service.example/LBBService.asmx/GetClassByTeacher",
				params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String str = responseInfo.result;
				// Also true when the response has no braces at all, since both indexes are then
				// -1, so such responses end the callback.
				if (str.lastIndexOf("}") <= str.indexOf("{"))
					return;
				str = str.substring(str.indexOf("{") + 1, str.lastIndexOf("}"));
				if (str.indexOf("[") == -1)
					return;
				String json = str.substring(str.indexOf("["));
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<ArrayList<Classes>>() {
				}.getType();
				List<Classes> n = null;
				try {
					n = gson.fromJson(json, type);
				} catch (Exception e) {
					return;
				}
				classList.addAll(n);
				// 数组
				classNames = new String[classList.size()];
				for (int i = 0; i < classList.size(); i++) {
					classList.get(i).setUid(app.getUid());
					classNames[i] = classList.get(i).getClassname();
				}

				// Looks for the class whose name equals the app's current class name; with
				// duplicate names the last match wins. With no match the label is left as it was
				// and defaultnum stays 0.
				for (int i = 0; i < classList.size(); i++) {
					if (app.getClassname().equals(classList.get(i).getClassname())) {
						classes.setText(classList.get(i).getClassname());
						defaultnum = i;
					}
				}
				// 默认班级id（与显示的默认班级一致）
				if (!classList.isEmpty()) {
					// classid follows defaultnum so the id sent matches the preselected dialog
					// row; with no match it is the first class's id.
					classid = classList.get(defaultnum).getClassid();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bbback:
			finish();
			// Called right after finish() so the slide replaces the default exit animation.
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.layout_newsType:
			initDialog(typeNames);
			break;
		case R.id.comment:
			if (CANMOMENT == 1) {
				comment.setImageResource(R.drawable.close3);
				CANMOMENT = 2;
			} else {
				comment.setImageResource(R.drawable.open3);
				CANMOMENT = 1;
			}
			break;
		case R.id.popWindow:
			// Toggles the panel holding the four reading-permission rows.
			if (commentLayout.getVisibility() == View.GONE)
				commentLayout.setVisibility(View.VISIBLE);
			else
				commentLayout.setVisibility(View.GONE);
			break;
		case R.id.ll1:
			// Each option row clears all four marks first so only one shows as selected.
			clearSelect();
			iv_no.setImageResource(R.drawable.selected);
			showflag = "0";
			commentType.setText("无限制");
			break;
		case R.id.ll2:
			clearSelect();
			iv_Teacher.setImageResource(R.drawable.selected);
			showflag = "1";
			commentType.setText("教师阅读");
			break;
		case R.id.ll3:
			clearSelect();
			iv_Parent.setImageResource(R.drawable.selected);
			showflag = "2";
			commentType.setText("家长阅读");
			break;
		case R.id.ll4:
			clearSelect();
			iv_Both.setImageResource(R.drawable.selected);
			showflag = "3";
			commentType.setText("家长教师阅读");
			break;
		case R.id.layout_classes:
			initDialog(classNames);
			break;
		case R.id.startNews:
			Intent i = new Intent(this, DetailPublishInfo.class);
			Bundle b = new Bundle();
			/*
			 * comment: 是否可评论(0为否 1为是) showflag: 权限设定(0无权限限制，1教师，2家长，3家长教师)
			 */
			b.putInt("types", types);
			b.putString("comment", CANMOMENT == 1 ? "1" : "0");// 评论开关
			b.putString("showflag", showflag);// 权限设定
			// Modes 1 and 4 need a category id; 2, 3 and any other value need a class id. A
			// missing id shows a toast and keeps this screen open.
			if (types == 1 || types == 4) {
				if (ID == null) {
					Toast.makeText(this, "请选择新闻类型", Toast.LENGTH_SHORT).show();
					return;
				}
				b.putString("typeID", ID);
			} else {
				// 班级新闻、教学内容(此时无新闻类型)
				if (classid == null) {
					Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
					return;
				}
				b.putString("classid", classid);
			}
			i.putExtras(b);
			startActivity(i);
			// This screen closes once the editor starts, so going back from the editor does not
			// return here.
			finish();
			break;
		default:
			break;
		}
	}

	private void clearSelect() {
		iv_no.setImageResource(R.drawable.unselected);
		iv_Teacher.setImageResource(R.drawable.unselected);
		iv_Parent.setImageResource(R.drawable.unselected);
		iv_Both.setImageResource(R.drawable.unselected);
	}

	/**
	 * Index of the preselected class, set by getClasses; 0 until then and whenever no class name
	 * matches.
	 */
	private int defaultnum = 0;
}
