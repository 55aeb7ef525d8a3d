/*
 * Loads the groups the user belongs to from GetMyGroup into a list. For each row it reads that
 * group's messages from the local OutlineRecord table to show a count and the newest entry, and
 * tapping a row gathers the same stored messages into a dialog. The groups list is shared by the
 * adapter and the click handler. It changes only in the request callback, which clears it, refills
 * it and then calls notifyDataSetChanged.
 */
package com.Norvidor.Teach.activitys;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MyConstant;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.chatface.FaceConversionUtil;
import com.Norvidor.Teach.entrys.OutlineRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 群助手：我所在的群（GetMyGroup），每个群显示推送来的群消息条数和最后一条，点开看该群的消息
 */
public class GroupNoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private LeBaoBeiApp app;
	private DbUtils db;
	private ListView listView;
	private TextView emptyView;
	/**
	 * Positions in this list match ListView rows one to one, since no header or footer is added.
	 */
	private List<Group> groups = new ArrayList<Group>();
	private GroupAdapter adapter = new GroupAdapter();

	/** GetMyGroup 返回的一个群 */
	public static class Group {
		private String groupid;
		private String groupname;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_group_notice);
		initView();
		titleView.setText("群助手");
		doneBt.setVisibility(View.GONE);
		app = (LeBaoBeiApp) getApplication();
		// Reuses the app-wide DbUtils when one exists. The table is created up front so the
		// per-row queries find it before any group message has been stored; a failure here is only
		// logged.
		db = app.db == null ? app.createDbUtil() : app.db;
		try {
			db.createTableIfNotExist(OutlineRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		FaceConversionUtil.getInstace().getFileText(this);
		emptyView = (TextView) findViewById(R.id.group_empty);
		listView = (ListView) findViewById(R.id.group_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		getGroups();
	}

	private void getGroups() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		// synnum is the company id and password joined by "|", built the same way in every request
		// on these screens.
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.GetMyGroup, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						groups.clear();
						// Only the slice from the first '[' to the last ']' is parsed, so text
						// around the JSON array is ignored; a response with no '[' leaves the list
						// empty and shows the empty hint.
						if (result.indexOf("[") != -1) {
							String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
							List<Group> list = new Gson().fromJson(json, new TypeToken<List<Group>>() {
							}.getType());
							if (list != null) {
								groups.addAll(list);
							}
						}
						emptyView.setText("你还没有加入任何群");
						emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						emptyView.setText("加载失败，请检查网络");
						Toast.makeText(GroupNoticeActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/** 该群推送来的消息，按收到的先后 */
	private List<OutlineRecord> getMessages(String groupid) {
		List<OutlineRecord> list = null;
		try {
			// orderBy with false sorts ascending by time, so the last element is the newest
			// message. A query error yields an empty list rather than null.
			list = db.findAll(Selector.from(OutlineRecord.class).where("uid", "=", app.getUid())
					.and("q_id", "=", groupid).orderBy("time", false));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list == null ? new ArrayList<OutlineRecord>() : list;
	}

	/**
	 * Types 1 and 2 get a fixed label; any other type is treated as text and run through the face
	 * converter, whose data was loaded in onCreate.
	 */
	private CharSequence describe(OutlineRecord record) {
		if (record.getType() == 1) {
			return "图片";
		}
		if (record.getType() == 2) {
			return "语音";
		}
		return FaceConversionUtil.getInstace().getExpressionString(this, record.getContent());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Group group = groups.get(position);
		List<OutlineRecord> list = getMessages(group.groupid);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// Each message becomes "name（time）：" on its own line, followed by its description and a
		// blank line; a null name or time prints as empty.
		for (OutlineRecord record : list) {
			sb.append(record.getRName() == null ? "" : record.getRName()).append("（")
					.append(record.getTime() == null ? "" : record.getTime()).append("）：\n")
					.append(describe(record)).append("\n\n");
		}
		if (list.isEmpty()) {
			sb.append("该群还没有消息");
		}
		new AlertDialog.Builder(this).setTitle(group.groupname).setMessage(sb).setPositiveButton("关闭", null).show();
	}

	private class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(GroupNoticeActivity.this, R.layout.layout_group_item, null);
			}
			Group group = groups.get(position);
			// The local table is queried on every bind, so a redrawn row picks up messages stored
			// after the group list was loaded.
			List<OutlineRecord> list = getMessages(group.groupid);
			((TextView) convertView.findViewById(R.id.group_name)).setText(group.groupname);
			TextView last = (TextView) convertView.findViewById(R.id.group_last);
			TextView count = (TextView) convertView.findViewById(R.id.group_count);
			if (list.isEmpty()) {
				last.setText("暂无群消息");
				count.setVisibility(View.GONE);
			} else {
				last.setText(describe(list.get(list.size() - 1)));
				count.setText(list.size() + "");
				count.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
