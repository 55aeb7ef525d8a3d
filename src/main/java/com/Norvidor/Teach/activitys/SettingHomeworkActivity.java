/*
 * Lets the user pick a course from a server-backed list, type homework text, and then pass both on
 * to SendNoticeTypeActivity. Tapping the course label opens a full-screen popup whose grid is
 * filled by getGroupMessage. The network callback refills studentTypes and posts a code to
 * mHandler, which attaches the adapter on the UI thread. The grid shows each course plus two fixed
 * cells: one toggles delete mode and one reveals an add box. addhomework and deletehomework send
 * changes and reload the list on success. The popup views and studentTypes are shared fields, so
 * the popup must be built before any reply arrives.
 */
package com.Norvidor.Teach.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.StudentType;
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

/**
 * 设置课程，班级
 */
public class SettingHomeworkActivity extends BaseActivity implements OnClickListener {
	/**
	 * Receives the codes posted by the network callbacks. It is built in onCreate, so messages are
	 * handled on the main thread, where the grid can be touched.
	 */
	private Handler mHandler;
	private LeBaoBeiApp app;
	private TextView course;
	private TextView homework_class;
	private LinearLayout homework_ll;
	private PopupWindow popupWindow;
	private RelativeLayout relative_publish;
	private GridView gv;
	private Button btn_send;// 发送按钮
	private EditText et_comment;// 课程名称输入框
	/**
	 * Course list from the server. The adapter reads it by position, so it is cleared and refilled
	 * in place rather than replaced.
	 */
	private List<StudentType> studentTypes = new ArrayList<StudentType>();
	private EditText course_et;
	private LinearLayout layout_edit;
	private MyGridAdapter adapter = new MyGridAdapter();
	/**
	 * Message codes for mHandler. getGroupMessage posts its own mode value when a list parses, so
	 * CMODE_FIRST also serves as the success code.
	 */
	protected static final int LOADFAILURE = 9;
	protected static final int CMODE_FIRST = 6;
	/**
	 * Delete mode flag. While true, every course cell shows its delete tag and a tap deletes the
	 * course instead of selecting it. It is cleared when the popup closes or a delete succeeds.
	 */
	private Boolean isvisibity = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_homework);
		app = (LeBaoBeiApp) getApplication();
		course = (TextView) findViewById(R.id.course);
		course_et = (EditText) findViewById(R.id.course_et);
		homework_class = (TextView) findViewById(R.id.homework_class);
		homework_ll = (LinearLayout) findViewById(R.id.homework_ll);
		course.setOnClickListener(this);
		homework_class.setOnClickListener(this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every reply, success or failure, closes the progress dialog that an add may have
				// shown.
				dismissProgressDialog();
				switch (msg.what) {
				case LOADFAILURE:
					// The adapter is still attached on failure, so the delete and add cells appear
					// even when there are no courses.
					gv.setAdapter(adapter);
					Toast.makeText(SettingHomeworkActivity.this, "无课程信息，请自行添加", Toast.LENGTH_SHORT).show();
					break;
				case CMODE_FIRST:
					gv.setAdapter(adapter);
					break;

				default:
					break;
				}
			}
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course:
			// The constructor loads the courses and shows the popup itself, so creating it is
			// enough.
			popupWindow = new PopupWindows(SettingHomeworkActivity.this, homework_ll);
			break;
		case R.id.homework_class:
			// A label that still holds only its prefix means no course has been chosen yet.
			if (course.getText().equals("课程:")) {
				Toast.makeText(this, "课程不能为空", Toast.LENGTH_SHORT).show();
			} else if (course_et.getText().toString().isEmpty()) {
				Toast.makeText(this, "作业不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(SettingHomeworkActivity.this, SendNoticeTypeActivity.class);
				intent.putExtra("activity", true);
				// Strips the label prefix so the next screen gets only the name; for example,
				// 课程:Math becomes Math.
				intent.putExtra("course", course.getText().toString().replaceAll("课程:", ""));
				intent.putExtra("homework", course_et.getText().toString());
				// If that screen returns result code 1, onActivityResult closes this one too.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
			break;
		}
	}

	// 回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is checked whatever the requestCode, so any child that returns 1 finishes
		// this activity.
		if (resultCode == 1) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Full-screen popup shown at the bottom, holding the course grid and the add box. Its
	 * constructor stores the views in the activity's fields, which the adapter and callbacks use
	 * later.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_homeworkpopupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			// Assigned before getGroupMessage below, because the handler calls setAdapter on gv
			// when the reply arrives.
			gv = (GridView) view.findViewById(R.id.gv);
			layout_edit = (LinearLayout) view.findViewById(R.id.layout_edit);// 编辑框
			// 点击空白取消弹出框
			relative_publish = (RelativeLayout) view.findViewById(R.id.relative_publish);
			et_comment = (EditText) view.findViewById(R.id.et_comment);// 课程名称输入框
			btn_send = (Button) view.findViewById(R.id.btn_send);// 添加课程按钮
			// Tapping the backdrop closes the popup and leaves delete mode.
			relative_publish.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (popupWindow.isShowing()) {
						isvisibity = false;
						popupWindow.dismiss();
					}
				}
			});

			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			// Starts loading the courses. The grid stays empty until mHandler sets the adapter.
			getGroupMessage(CMODE_FIRST);
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Grid adapter over studentTypes plus two trailing action cells. With three courses, positions
	 * 0–2 are courses, 3 toggles delete mode and 4 opens the add box.
	 */
	class MyGridAdapter extends BaseAdapter {

		public int getCount() {
			// The two extra cells make the count 2 even when the list is empty.
			return studentTypes.size() + 2;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SettingHomeworkActivity.this).inflate(R.layout.horizontalscroll, null);
				holder.class_zu = (TextView) convertView.findViewById(R.id.class_zu);
				holder.group_delete = (TextView) convertView.findViewById(R.id.group_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.class_zu.setTextColor(getResources().getColor(R.color.white));
			holder.class_zu.setBackgroundResource(R.drawable.homeworkbg);
			// Action cells are found by position relative to the list size, so they always follow
			// the last course.
			if (position == studentTypes.size()) {
				holder.class_zu.setText("删除课程");
			} else if (position == studentTypes.size() + 1) {
				holder.class_zu.setText("添加课程");
			} else {
				if (isvisibity) {
					holder.group_delete.setVisibility(View.VISIBLE);
				} else {
					holder.group_delete.setVisibility(View.GONE);
				}
				holder.class_zu.setText(studentTypes.get(position).getName());
			}
			// Final copy so the click listener can check this cell's delete tag.
			final ViewHolder clickHolder = holder;
			holder.class_zu.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Toggles delete mode and redraws the grid so every course cell shows or hides
					// its tag.
					if (position == studentTypes.size()) {
						if (isvisibity) {
							isvisibity = false;
						} else {
							isvisibity = true;
						}
						adapter.notifyDataSetChanged();
					} else if (position == studentTypes.size() + 1) {// 添加课程
						layout_edit.setVisibility(View.VISIBLE);
						// The send button gets a new listener each time the add cell is tapped,
						// replacing the previous one.
						btn_send.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if (!et_comment.getText().toString().isEmpty()) {
									showProgressDialog(R.string.loading);
									// Counts existing courses whose name exactly equals the typed
									// text. Any match blocks the add and closes the dialog shown
									// just above.
									int num = 0;
									for (int i = 0; i < studentTypes.size(); i++) {
										if (studentTypes.get(i).getName().equals(et_comment.getText().toString())) {
											num++;
										}
									}
									if (num == 0) {
										addhomework(et_comment.getText().toString());
									} else {
										dismissProgressDialog();
										Toast.makeText(SettingHomeworkActivity.this, "课程已存在", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(SettingHomeworkActivity.this, "课程名称不能为空", Toast.LENGTH_SHORT).show();
								}
							}
						});
					} else {
						// In delete mode, a tap removes this course on the server instead of
						// selecting it.
						if (clickHolder.group_delete.getVisibility() == View.VISIBLE) {
							deletehomework(studentTypes.get(position).getId());// 删除作业
						} else {
							clickHolder.class_zu.setTextColor(getResources().getColor(R.color.courice));
							// Selecting writes the name after the 课程: prefix, which the
							// homework_class check and the intent extra rely on.
							course.setText("课程:" + studentTypes.get(position).getName());
							popupWindow.dismiss();
							isvisibity = false;
						}
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView class_zu;
			TextView group_delete;// 作业标签删除
		}
	}

	// 获取GroupMessage
	public void getGroupMessage(final int mode) {
		// Posts the company id and a comid|password string, then parses the reply. mode decides
		// what is done with a parsed list and is posted back as the message code.
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		// This request gets a five-second timeout; the add and delete requests use the library
		// default.
		HttpUtils http = new HttpUtils(5000);
		http.send(HttpRequest.HttpMethod.POST, "http://api.service.example/LBBService.asmx/GetStudentWorkType", params, new RequestCallBack<String>() {
			public void onFailure(HttpException arg0, String arg1) {
				mHandler.sendEmptyMessage(LOADFAILURE);
			}

			public void onSuccess(ResponseInfo<String> res) {
				String result = res.result;
				// Keeps the text between the first { and the last }, then from the first [ onward.
				// For x{"d":[{...}]}y this leaves [{...}].
				int start = result.indexOf("{") + 1;
				int end = result.lastIndexOf("}");
				result = result.substring(start, end);
				start = result.indexOf("[");
				if (start != -1) {
					String json = result.substring(start);

					// Only array text longer than nine characters is parsed. Shorter text is
					// treated like no data.
					if (json.length() > 9) {
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<StudentType>>() {
						}.getType();
						ArrayList<StudentType> typelist = gson.fromJson(json, type);
						switch (mode) {
						case CMODE_FIRST:
							// Cleared and refilled in place so the adapter keeps reading the same
							// list.
							studentTypes.clear();
							studentTypes.addAll(typelist);
							break;
						}
						mHandler.sendEmptyMessage(mode);
					} else {
						// Emptying the list makes the grid show only the two action cells.
						studentTypes.clear();
						mHandler.sendEmptyMessage(LOADFAILURE);
					}
				} else {
					studentTypes.clear();
					mHandler.sendEmptyMessage(LOADFAILURE);
				}
			}
		});
	}

	// 添加作业
	public void addhomework(String name) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", name);
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/LBBService.asmx/InsertStudentWorkType", params, new RequestCallBack<String>() {
			public void onFailure(HttpException arg0, String arg1) {
				dismissProgressDialog();
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String result = responseInfo.result;
				// Takes the text between the second > and the next <; for <a><b>1</b> this yields
				// 1. A reply of 1 means added and 0 means failed; any other value shows nothing.
				int start = result.indexOf(">");
				start = result.indexOf(">", start + 1);
				result = result.substring(start + 1);
				start = result.indexOf("<");
				String stu = result.substring(0, start);
				if (stu.equals("1")) {
					Toast.makeText(SettingHomeworkActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					// Hides the add box and reloads the list so the new course appears.
					layout_edit.setVisibility(View.INVISIBLE);
					getGroupMessage(CMODE_FIRST);
				} else if (stu.equals("0")) {
					Toast.makeText(SettingHomeworkActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				}

			}

		});
	}

	// 删除作业
	public void deletehomework(String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/LBBService.asmx/DelStudentWorkType", params, new RequestCallBack<String>() {
			public void onFailure(HttpException arg0, String arg1) {
				dismissProgressDialog();
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String result = responseInfo.result;
				// Parses the reply the same way as addhomework.
				int start = result.indexOf(">");
				start = result.indexOf(">", start + 1);
				result = result.substring(start + 1);
				start = result.indexOf("<");
				String stu = result.substring(0, start);
				if (stu.equals("1")) {
					Toast.makeText(SettingHomeworkActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					// Leaves delete mode before reloading, so the refreshed grid shows no delete
					// tags.
					isvisibity = false;
					getGroupMessage(CMODE_FIRST);
				} else if (stu.equals("0")) {
					Toast.makeText(SettingHomeworkActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}

			}

		});
	}

}
