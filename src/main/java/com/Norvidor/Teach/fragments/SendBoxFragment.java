/*
 * Lists the notices the logged-in user has sent. They are fetched from the server on open and on
 * every pull-down, and never stored locally. Replies reach the handler: LOADED replaces the list
 * with the parsed notices, sorted newest first; NODATA empties the list; FAIL keeps it and shows a
 * toast. Tapping a row chains two requests, readers first and then non-readers, and shows both in
 * one dialog. Rows are drawn with ReceiveBoxFragment's adapter, with a fixed hint in place of the
 * sender.
 */
package com.Norvidor.Teach.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MyConstant;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.ChatKeng;
import com.Norvidor.Teach.entrys.Classmate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知箱：我发出的通知（GetNoticeBySid），点一条看已读、未读的人（GetReadNotice / GetNotReadNotice）
 */
public class SendBoxFragment extends Fragment {
	public static final int LOADED = 6;
	public static final int NODATA = 8;
	public static final int FAIL = 9;

	private View v;
	private LeBaoBeiApp app;
	private PtrClassicFrameLayout ptrFrame;
	private ListView listView;
	private ImageView empty;
	private List<ChatKeng> notices = new ArrayList<ChatKeng>();
	private ReceiveBoxFragment.NoticeAdapter adapter;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			ptrFrame.refreshComplete();
			if (msg.what == LOADED) {
				notices.clear();
				// Only LOADED messages carry a list in obj, put there by getSendNotices.
				notices.addAll((List<ChatKeng>) msg.obj);
				ReceiveBoxFragment.sortNewestFirst(notices);
			} else if (msg.what == NODATA) {
				notices.clear();
			} else if (msg.what == FAIL) {
				Toast.makeText(getActivity(), "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			empty.setVisibility(notices.size() == 0 ? View.VISIBLE : View.GONE);
			if (notices.size() == 0) {
				empty.setImageResource(R.drawable.nomessage);
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.layout_noticebox_list, container, false);
		app = (LeBaoBeiApp) getActivity().getApplication();
		ptrFrame = (PtrClassicFrameLayout) v.findViewById(R.id.noticebox_ptrlayout);
		listView = (ListView) v.findViewById(R.id.noticebox_listview);
		empty = (ImageView) v.findViewById(R.id.noticebox_empty);
		// This hint replaces the sender line on every row.
		adapter = new ReceiveBoxFragment.NoticeAdapter(notices, "点击查看阅读情况");
		listView.setAdapter(adapter);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getSendNotices();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The server id of the tapped notice selects whose reading status is asked for.
				getReaders(notices.get(position).getId());
			}
		});
		getSendNotices();
		return v;
	}

	private String synnum() {
		return app.getComid() + "|" + app.getPassword();
	}

	/**
	 * 本人发出的通知
	 */
	private void getSendNotices() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", synnum());
		// The timeout is 30000 ms.
		new HttpUtils(30000).send(HttpRequest.HttpMethod.POST, MyConstant.GetNoticeBySid, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(FAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						List<ChatKeng> list = parseList(responseInfo.result,
								new TypeToken<List<ChatKeng>>() {
								}.getType());
						// A missing array, a parse error and an empty array all end as NODATA,
						// which clears the list.
						if (list == null || list.size() == 0) {
							handler.sendEmptyMessage(NODATA);
						} else {
							// The list travels inside the message, so notices changes only in
							// handleMessage.
							handler.obtainMessage(LOADED, list).sendToTarget();
						}
					}
				});
	}

	/**
	 * 先取已读的人，再取未读的人，然后一起显示
	 */
	private void getReaders(final String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum", synnum());
		// The second request starts only from this success callback, so the two run in order. A
		// failure in either shows the FAIL toast, and no dialog opens.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.GetReadNotice, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(FAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// read is null when the reply had no array or failed to parse. size and
						// names count null as empty.
						final List<Classmate> read = parseList(responseInfo.result,
								new TypeToken<List<Classmate>>() {
								}.getType());
						RequestParams params = new RequestParams();
						params.addBodyParameter("id", id);
						params.addBodyParameter("synnum", synnum());
						new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.GetNotReadNotice,
								params, new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException error, String msg) {
										handler.sendEmptyMessage(FAIL);
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										List<Classmate> notRead = parseList(responseInfo.result,
												new TypeToken<List<Classmate>>() {
												}.getType());
										showReaders(read, notRead);
									}
								});
					}
				});
	}

	private void showReaders(List<Classmate> read, List<Classmate> notRead) {
		// The dialog needs the activity, which is gone if the fragment was detached before both
		// replies came.
		if (getActivity() == null) {
			return;
		}
		new AlertDialog.Builder(getActivity()).setTitle("阅读情况")
				.setMessage("已读（" + size(read) + "）：" + names(read) + "\n\n未读（"
						+ size(notRead) + "）：" + names(notRead))
				.setPositiveButton("确定", null).show();
	}

	private static int size(List<Classmate> list) {
		return list == null ? 0 : list.size();
	}

	private static String names(List<Classmate> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (Classmate item : list) {
				// The separator goes before every name except the first.
				if (sb.length() > 0) {
					sb.append("、");
				}
				sb.append(item.getBabyname());
			}
		}
		return sb.toString();
	}

	/**
	 * ASMX 回复中 [ 到最后一个 ] 之间的 JSON 数组；没有数组时返回 null
	 */
	private static <T> List<T> parseList(String result, Type type) {
		// A null reply or one without '[' means no array.
		if (result == null || result.indexOf("[") == -1) {
			return null;
		}
		try {
			// The text is cut from the first '[' to the last ']' inclusive. Unlike
			// ReceiveBoxFragment, backslashes are kept. A Gson error returns null, which callers
			// treat the same as no data.
			return new Gson().fromJson(result.substring(result.indexOf("["),
					result.lastIndexOf("]") + 1), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
