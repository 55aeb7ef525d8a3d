/*
 * Lists the children in the current class who have allergies. onCreate sets up the title bar and
 * the list, then getAllergy POSTs the class id to GetAllergyByClassid. On success, the JSON array
 * cut out of the response is parsed by Gson into Allergy objects that replace the list, and an
 * empty label is shown when nothing came back. The adapter reads allergys directly, so every
 * change to it is followed by notifyDataSetChanged.
 */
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
 * 过敏反应：本班有过敏的孩子及过敏内容
 */
public class AllergyActivity extends BaseActivity {
	private LeBaoBeiApp app;
	private ListView listView;
	private TextView emptyView;
	private List<Allergy> allergys = new ArrayList<Allergy>();
	private AllergyAdapter adapter = new AllergyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allergy);
		app = (LeBaoBeiApp) getApplication();
		initView();
		titleView.setText("过敏反应");
		doneBt.setVisibility(View.GONE);
		((TextView) findViewById(R.id.allergy_class)).setText(app.getClassname() + "过敏名单");
		emptyView = (TextView) findViewById(R.id.allergy_empty);
		listView = (ListView) findViewById(R.id.allergy_list);
		listView.setAdapter(adapter);
		getAllergy();
	}

	private void getAllergy() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("classid", app.getClassid());
		// synnum is the company id and the password joined by "|".
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		showProgressDialog(R.string.loading);
		// The constructor argument is a 10000 ms timeout.
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, MyConstant.GetAllergyByClassid, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgressDialog();
						String result = responseInfo.result;
						// Cleared before parsing, so a response without an array shows an empty
						// list with the empty label.
						allergys.clear();
						if (result.indexOf("[") != -1) {
							// The array may sit inside other text; slicing from the first "[" to
							// the last "]" keeps any nested arrays whole.
							String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
							List<Allergy> list = new Gson().fromJson(json, new TypeToken<ArrayList<Allergy>>() {
							}.getType());
							allergys.addAll(list);
						}
						emptyView.setVisibility(allergys.size() == 0 ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	class AllergyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return allergys.size();
		}

		@Override
		public Object getItem(int position) {
			return allergys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and both text fields are set on every call so no stale values
			// remain.
			if (convertView == null) {
				convertView = View.inflate(AllergyActivity.this, R.layout.item_allergy, null);
			}
			((TextView) convertView.findViewById(R.id.allergy_name)).setText(allergys.get(position).babyname);
			((TextView) convertView.findViewById(R.id.allergy_content)).setText(allergys.get(position).allergy);
			return convertView;
		}
	}

	// 过敏信息：孩子姓名和过敏内容
	static class Allergy {
		/**
		 * Gson fills these fields by matching JSON keys to the field names; only babyname and
		 * allergy are shown.
		 */
		String uid;
		String babyname;
		String allergy;
	}
}
