/*
 * Shows each of the teacher's classes with the children's arrival (am) or departure (pm) check-in
 * for today, and lets the teacher tick children and submit them. onCreate clears the pending list
 * held in the app object, draws an empty list, then requests the am and pm class lists in parallel
 * and stores them in app via setCheckClasses and setCheckClasses2. mHandler redraws through
 * showList when a reply arrives, but only while no ticks are pending. On the am tab the inner
 * CheckInAdapter writes ticked children into app's student list, and send posts that list. On
 * success send clears the list and reloads both days, and switching tabs is refused while ticks
 * are pending.
 */
package com.Norvidor.Teach.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MyConstant;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.Student;
import com.Norvidor.Teach.adapter.NewCheckOutAdapter;
import com.Norvidor.Teach.customer.CircleImageView;
import com.Norvidor.Teach.entrys.ClassmateKaoqin;
import com.Norvidor.Teach.entrys.MultipleClassEntryCheck;
import com.Norvidor.Teach.utils.ToastUtil;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 学生考勤：老师各班孩子当天的入园（am）、离园（pm）签到，勾选后提交；底部可切到请假表
 */
public class CheckRollActivity1 extends BaseActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener {
	/**
	 * Endpoint that send posts the ticked children to; the class-list endpoint comes from
	 * MyConstant instead.
	 */
	private static final String SaveBabyKaoQin = "http://api.school.example/LBBService.asmx/SaveBabyKaoQin";
	/**
	 * Message codes that getKaoQin's callbacks post to mHandler; two requests run at once, so up
	 * to two messages arrive per load.
	 */
	public static final int LOADED = 1;
	public static final int LOADFAILURE = 2;
	private LeBaoBeiApp app;
	private ExpandableListView listView;
	private TextView amTab;
	private TextView pmTab;
	/**
	 * Chooses which stored list and which adapter showList uses; only onClick changes it.
	 */
	private boolean isAm = true;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each reply hides the dialog, so it closes on the first of the two replies even if
			// the other is still pending.
			dismissProgressDialog();
			switch (msg.what) {
			case LOADED:
				// 已勾选未提交时不重建列表，免得丢掉勾选
				if (app.getStudentList() == null || app.getStudentList().size() == 0) {
					// showList draws only the current tab's list, so if the other day's reply
					// comes later the second LOADED message covers it.
					showList();
				}
				break;
			case LOADFAILURE:
				Toast.makeText(CheckRollActivity1.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkroll);
		// app holds the class lists and the pending students, shared with the adapter and with
		// send.
		app = (LeBaoBeiApp) getApplication();
		initView();
		titleView.setText("学生考勤");
		doneBt.setText("提交");
		amTab = (TextView) findViewById(R.id.checkroll_am);
		pmTab = (TextView) findViewById(R.id.checkroll_pm);
		amTab.setOnClickListener(this);
		pmTab.setOnClickListener(this);
		listView = (ExpandableListView) findViewById(R.id.checkroll_list);
		listView.setOnChildClickListener(this);
		((ImageView) findViewById(R.id.roll_call)).setBackgroundResource(R.drawable.roll_callpress);
		((ImageView) findViewById(R.id.leave)).setBackgroundResource(R.drawable.leave);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.consthead)
				.showImageForEmptyUri(R.drawable.consthead).showImageOnFail(R.drawable.consthead).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Dropping picks left from an earlier visit lets the handler rebuild the list when data
		// arrives.
		app.setStudentList(null);
		// Both class lists may still be null here, so this draws an empty list and sets the tab
		// colours before loading.
		showList();
		showProgressDialog(R.string.loading);
		getKaoQin("am");
		getKaoQin("pm");
	}

	/**
	 * 当天各班孩子的签到情况，am 入园，pm 离园
	 */
	private void getKaoQin(final String type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("type", type);
		// synnum is comid and password joined by '|', for example comid 12 with password abc gives
		// "12|abc".
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		// 10000 ms connection timeout for this request.
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, MyConstant.GetBabyKaoQinByDay0917, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						ArrayList<MultipleClassEntryCheck> classes = new ArrayList<MultipleClassEntryCheck>();
						// The reply wraps a JSON array in other text, so the array is cut from the
						// first '[' to the last ']'. Without any '[' the stored list becomes empty
						// rather than null.
						if (result.indexOf("[") != -1) {
							String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
							classes = new Gson().fromJson(json, new TypeToken<ArrayList<MultipleClassEntryCheck>>() {
							}.getType());
						}
						// Any type other than "am" is stored as the departure list.
						if (type.equals("am")) {
							app.setCheckClasses(classes);
						} else {
							app.setCheckClasses2(classes);
						}
						mHandler.sendEmptyMessage(LOADED);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mHandler.sendEmptyMessage(LOADFAILURE);
					}
				});
	}

	/**
	 * 按当前的入园/离园页显示各班孩子
	 */
	private void showList() {
		// A list that has not loaded yet is treated as empty, so the adapters and the expand loop
		// see zero groups.
		List<MultipleClassEntryCheck> classes = isAm ? app.getCheckClasses() : app.getCheckClasses2();
		if (classes == null) {
			classes = new ArrayList<MultipleClassEntryCheck>();
		}
		// Class names in group order; only the departure adapter takes them.
		ArrayList<String> names = new ArrayList<String>();
		for (MultipleClassEntryCheck entry : classes) {
			names.add(entry.getClassname());
		}
		if (isAm) {
			// A new CheckInAdapter starts with an empty picked map. This is why both onClick and
			// the handler avoid rebuilding while picks are pending, since rebuilding would lose
			// them.
			listView.setAdapter(new CheckInAdapter(classes));
		} else {
			listView.setAdapter(new NewCheckOutAdapter(this, classes, names));
		}
		// Every group is expanded, so all children show without tapping the class headers.
		for (int i = 0; i < classes.size(); i++) {
			listView.expandGroup(i);
		}
		// The selected tab gets the blue background with white text, and the other gets grey with
		// dark text.
		amTab.setBackgroundColor(isAm ? Color.parseColor("#2E9BE6") : Color.parseColor("#EEEEEE"));
		amTab.setTextColor(isAm ? Color.WHITE : Color.parseColor("#666666"));
		pmTab.setBackgroundColor(isAm ? Color.parseColor("#EEEEEE") : Color.parseColor("#2E9BE6"));
		pmTab.setTextColor(isAm ? Color.parseColor("#666666") : Color.WHITE);
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than the am tab counts as the pm tab.
		boolean am = v.getId() == R.id.checkroll_am;
		if (am == isAm) {
			return;
		}
		// Leaving the tab would replace the adapter and lose the picks, so the switch waits until
		// they are submitted.
		if (app.getStudentList() != null && app.getStudentList().size() > 0) {
			Toast.makeText(this, "请先提交已勾选的孩子", Toast.LENGTH_SHORT).show();
			return;
		}
		isAm = am;
		showList();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The positions index the same list the current adapter was built from, so the tapped row
		// maps to the right child.
		List<MultipleClassEntryCheck> classes = isAm ? app.getCheckClasses() : app.getCheckClasses2();
		ClassmateKaoqin baby = classes.get(groupPosition).getBaby().get(childPosition);
		Intent intent = new Intent(this, AttendanceActivity.class);
		intent.putExtra("id", baby.getUid());
		intent.putExtra("name", baby.getBabyname());
		intent.putExtra("url", baby.getImageurl());
		startActivity(intent);
		return true;
	}

	/**
	 * 提交已勾选的孩子（标题栏的「提交」）
	 */
	@Override
	public void send(View v) {
		// app's student list is filled only by CheckInAdapter's checkbox clicks.
		List<Student> students = app.getStudentList();
		if (students == null || students.size() == 0) {
			Toast.makeText(this, "请先勾选孩子", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", app.getUname());
		// The whole pending list goes as one JSON array field built by Gson.
		params.addBodyParameter("students", new Gson().toJson(students));
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		showProgressDialog(R.string.loading);
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, SaveBabyKaoQin, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String result = responseInfo.result;
				// The flag is the text between the second '>' and the next '<'. For example,
				// "<?xml ...?><int>1</int>" gives "1", and only "1" counts as success.
				String result1 = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
				String flag = result1.substring(0, result1.indexOf("<"));
				if (flag.equals("1")) {
					ToastUtil.showText(CheckRollActivity1.this, "提交成功！");
					// The list is cleared before reloading so that the handler's empty check lets
					// the fresh replies redraw the list.
					app.setStudentList(null);
					showProgressDialog(R.string.loading);
					getKaoQin("am");
					getKaoQin("pm");
				} else {
					ToastUtil.showText(CheckRollActivity1.this, "提交失败！");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 底部「请假」：换到请假表
	 */
	public void leave(View v) {
		startActivity(new Intent(this, LeaveActivity.class));
		// Finishing means Back from the leave screen does not return to this one.
		finish();
	}

	/**
	 * 入园签到：已签到的不能再改，新勾选的记入 app 的待提交名单
	 */
	class CheckInAdapter extends BaseExpandableListAdapter {
		private List<MultipleClassEntryCheck> classes;
		/**
		 * Keyed by child uid, so ticking the same child twice keeps one entry. LinkedHashMap keeps
		 * the students in tick order.
		 */
		private Map<String, Student> picked = new LinkedHashMap<String, Student>();

		CheckInAdapter(List<MultipleClassEntryCheck> classes) {
			this.classes = classes;
		}

		@Override
		public int getGroupCount() {
			return classes.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<ClassmateKaoqin> babies = classes.get(groupPosition).getBaby();
			// A class with no baby list shows zero children instead of failing.
			return babies == null ? 0 : babies.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return classes.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return classes.get(groupPosition).getBaby().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions and hasStableIds is false, so rows are matched by position
			// only.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(CheckRollActivity1.this, R.layout.layout_me_contacts_group, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.group_text);
			// Header reads as class name with the child count, for example "ClassA(25)".
			tv.setText(classes.get(groupPosition).getClassname() + "(" + getChildrenCount(groupPosition) + ")");
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(CheckRollActivity1.this, R.layout.item_check_out, null);
			}
			final ClassmateKaoqin baby = classes.get(groupPosition).getBaby().get(childPosition);
			CircleImageView header = (CircleImageView) convertView.findViewById(R.id.checkroll_headPortrait);
			imageLoader.displayImage(baby.getImageurl(), header, options);
			((TextView) convertView.findViewById(R.id.checkroll_name)).setText(baby.getBabyname());
			// Day is non-empty both for a server-recorded arrival and for a local tick, because
			// the click handler writes the current time into it.
			boolean marked = !TextUtils.isEmpty(baby.getDay());
			((TextView) convertView.findViewById(R.id.checkroll_time)).setText(marked ? "入园时间:" + baby.getDay()
					: "入园时间  未入园");
			final CheckBox box = (CheckBox) convertView.findViewById(R.id.checkroll_qiandao);
			box.setChecked(marked);
			// A marked row stays enabled only if the tick was made here, so server check-ins are
			// locked while new ticks can be undone.
			box.setEnabled(!marked || picked.containsKey(baby.getUid()));
			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On a click the checkbox has already toggled, so isChecked gives the new
					// state.
					if (box.isChecked()) {
						// Shows the tick time in the row until submission; the Student sent to the
						// server does not carry it.
						baby.setDay(new SimpleDateFormat("HH:mm:ss").format(new Date()));
						Student student = new Student();
						student.setBid(baby.getUid());
						student.setBname(baby.getBabyname());
						student.setClassid(classes.get(groupPosition).getClassid());
						student.setClassname(classes.get(groupPosition).getClassname());
						student.setType("am");
						picked.put(baby.getUid(), student);
					} else {
						// Clearing day makes the row unmarked and enabled again on the redraw.
						baby.setDay("");
						picked.remove(baby.getUid());
					}
					// A fresh copy each time, so send gets the picks as of the last click.
					app.setStudentList(new ArrayList<Student>(picked.values()));
					// Redraws so the time text and enabled state follow the changed day.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
