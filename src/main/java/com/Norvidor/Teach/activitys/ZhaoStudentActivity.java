package com.Norvidor.Teach.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MyConstant;
import com.Norvidor.Teach.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 园所招生：本园是否在招生，以及已报名的孩子
 */
public class ZhaoStudentActivity extends BaseActivity {
	private static final String GetEnroll = "http://api.school.example/LBBService.asmx/GetEnroll";
	private LeBaoBeiApp app;
	private TextView stateView;
	private List<Enroll> enrolls = new ArrayList<Enroll>();
	private EnrollAdapter adapter = new EnrollAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhao_student);
		app = (LeBaoBeiApp) getApplication();
		initView();
		titleView.setText("园所招生");
		doneBt.setVisibility(View.GONE);
		stateView = (TextView) findViewById(R.id.zhao_state);
		((ListView) findViewById(R.id.zhao_list)).setAdapter(adapter);
		checkEnroll();
		getEnroll();
	}

	// 是否在招生：1 招生中，0 未开放
	private void checkEnroll() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, MyConstant.CheckEnroll, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				String result1 = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
				String flag = result1.substring(0, result1.indexOf("<"));
				stateView.setText(flag.equals("1") ? app.getComName() + "正在招生" : app.getComName() + "暂未开放招生");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 报名名单
	private void getEnroll() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		showProgressDialog(R.string.loading);
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, GetEnroll, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String result = responseInfo.result;
				enrolls.clear();
				if (result.indexOf("[") != -1) {
					String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
					List<Enroll> list = new Gson().fromJson(json, new TypeToken<ArrayList<Enroll>>() {
					}.getType());
					enrolls.addAll(list);
				}
				if (enrolls.size() == 0) {
					Toast.makeText(ZhaoStudentActivity.this, "暂无报名", Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	class EnrollAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return enrolls.size();
		}

		@Override
		public Object getItem(int position) {
			return enrolls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ZhaoStudentActivity.this, R.layout.item_zhao_student, null);
			}
			Enroll e = enrolls.get(position);
			((TextView) convertView.findViewById(R.id.zhao_baby)).setText(e.babyname + "  " + e.sex + "  " + e.birthday);
			((TextView) convertView.findViewById(R.id.zhao_parent)).setText("家长：" + e.parentname + "  " + e.mobile);
			((TextView) convertView.findViewById(R.id.zhao_time)).setText("报名时间：" + e.addtime);
			return convertView;
		}
	}

	// 一条报名
	static class Enroll {
		String id;
		String babyname;
		String sex;
		String birthday;
		String parentname;
		String mobile;
		String addtime;
	}
}
