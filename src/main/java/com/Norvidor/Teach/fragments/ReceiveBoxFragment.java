/*
 * Shows the notices the logged-in user has received. It reads them from the local ChatKeng table,
 * filtered by the user's uid and sorted newest first. On first display, if the table has none for
 * this user, and on every pull-down, getNotices posts to the server, replaces the user's rows with
 * the downloaded list and signals the handler. The handler ends the refresh, shows a toast for no
 * data or failure, and reloads from the database. A long press deletes one row, and onPause marks
 * the shown notices read. sortNewestFirst, NoticeAdapter and bindNotice are also used by
 * SendBoxFragment.
 */
package com.Norvidor.Teach.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.activitys.ShowImageActivity;
import com.Norvidor.Teach.entrys.ChatKeng;
import com.Norvidor.Teach.utils.VeDate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 通知箱：收到的通知。先读本地 notice 表，表空或下拉时从服务器拉取
 */
public class ReceiveBoxFragment extends Fragment {
	private static final String GetNoticeByRid = "http://api.school.example/LBBService.asmx/GetAllNoticeByRid0129";
	/**
	 * CMODE_FIRST and CMODE_REFRESH are passed through getNotices and sent back unchanged after
	 * the save. The handler reloads for any code and only treats NODATA and FAIL specially.
	 */
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_NODATA = 8;
	public static final int CMODE_FAIL = 9;

	private View v;
	private LeBaoBeiApp app;
	private DbUtils db;
	private PtrClassicFrameLayout ptrFrame;
	private ListView listView;
	private ImageView empty;
	private List<ChatKeng> notices = new ArrayList<ChatKeng>();
	private NoticeAdapter adapter;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The reply can arrive after the fragment has left its activity. The toasts need the
			// activity, so the message is dropped then.
			if (getActivity() == null) {
				return;
			}
			// This is called for every code, including the first load, which no pull started.
			ptrFrame.refreshComplete();
			if (msg.what == CMODE_NODATA) {
				Toast.makeText(getActivity(), "没有新的通知", Toast.LENGTH_SHORT).show();
			} else if (msg.what == CMODE_FAIL) {
				Toast.makeText(getActivity(), "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// The list is reloaded even after a failure, so it shows whatever the table still
			// holds.
			getdateFromDB();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.layout_noticebox_list, container, false);
		app = (LeBaoBeiApp) getActivity().getApplication();
		// The shared DbUtils on the application is created lazily by whichever screen needs it
		// first.
		if (app.db == null)
			app.createDbUtil();
		db = app.db;
		try {
			// The table must exist before the first findAll. A failure here is only logged.
			db.createTableIfNotExist(ChatKeng.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		ptrFrame = (PtrClassicFrameLayout) v.findViewById(R.id.noticebox_ptrlayout);
		listView = (ListView) v.findViewById(R.id.noticebox_listview);
		empty = (ImageView) v.findViewById(R.id.noticebox_empty);
		// A null author makes each row show its sender's name.
		adapter = new NoticeAdapter(notices, null);
		listView.setAdapter(adapter);
		setptr();
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("是否删除通知")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// position indexes notices, which getdateFromDB keeps in the
									// same order as the rows on screen.
									db.delete(notices.get(position));
								} catch (DbException e) {
									e.printStackTrace();
								}
								getdateFromDB();
							}
						}).setNegativeButton("取消", null).show();
				return true;
			}
		});
		getdateFromDB();
		// The server is asked on open only when nothing is stored for this user. Otherwise only a
		// pull fetches.
		if (notices.size() == 0) {
			getNotices(CMODE_FIRST);
		}
		return v;
	}

	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getNotices(CMODE_REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	/**
	 * 从服务器拉取收到的通知（type 3），替换本地 notice 表中本人的通知
	 */
	private void getNotices(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("type", "3");
		// synnum joins comid and password with a bar. For example, comid 12 and password ab give
		// "12|ab".
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		// The timeout is 30000 ms.
		HttpUtils utils = new HttpUtils(30000);
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(CMODE_FAIL);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// A reply without '[' has no array. It counts as no new notices and leaves the
				// table untouched.
				if (result.indexOf("[") == -1) {
					handler.sendEmptyMessage(CMODE_NODATA);
					return;
				}
				try {
					// The text is cut from the first '[' to the last ']' inclusive, and every
					// backslash is removed to unescape the quotes. For example, x[{\"a\":1}]y
					// becomes [{"a":1}]. Backslashes inside notice text are removed as well.
					String re = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1)
							.replace("\\", "");
					Type type = new TypeToken<List<ChatKeng>>() {
					}.getType();
					List<ChatKeng> keng = new Gson().fromJson(re, type);
					for (ChatKeng chatKeng : keng) {
						// Downloaded rows start as read and tagged with the current uid. That way
						// the uid query in getdateFromDB finds them and onPause has nothing to
						// update for them.
						chatKeng.setReadFlag(1);
						chatKeng.setUid(app.getUid());
					}
					// Parsing runs before this delete, so malformed JSON throws first and keeps
					// the old rows.
					db.delete(ChatKeng.class, WhereBuilder.b("uid", "=", app.getUid()));
					db.saveAll(keng);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The mode is sent even when the catch ran, so the handler still reloads.
				handler.sendEmptyMessage(mode);
			}
		});
	}

	private void getdateFromDB() {
		// The list is cleared in place because the adapter holds this same list object.
		notices.clear();
		try {
			List<ChatKeng> tmp = db.findAll(Selector.from(ChatKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true));
			if (tmp != null) {
				notices.addAll(tmp);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		sortNewestFirst(notices);
		// The empty image shows only when there are no rows.
		empty.setVisibility(notices.size() == 0 ? View.VISIBLE : View.GONE);
		if (notices.size() == 0) {
			empty.setImageResource(R.drawable.nomessage);
		}
		adapter.notifyDataSetChanged();
	}

	/** 新的在前；解析不了的时间排在最后（收件箱和发件箱共用） */
	static void sortNewestFirst(List<ChatKeng> notices) {
		Collections.sort(notices, new Comparator<ChatKeng>() {
			@Override
			public int compare(ChatKeng lhs, ChatKeng rhs) {
				// rhs comes before lhs to put the newest first. For example, lhs at 1000 and rhs
				// at 2000 give Long.compare(2000, 1000) = 1, so rhs sorts first. An unparseable
				// time becomes 0 and sinks below every real date.
				return Long.compare(toMillis(rhs.getSendtime()), toMillis(lhs.getSendtime()));
			}
		});
	}

	private static long toMillis(String time) {
		Date date = VeDate.strToDateLong(time);
		// A time that strToDateLong cannot turn into a Date becomes 0.
		return date == null ? 0 : date.getTime();
	}

	@Override
	public void onPause() {
		// 看过的通知标为已读，消息页的未读数随之清零
		for (ChatKeng notice : notices) {
			// Only rows still at 0 are written, and only their readFlag column.
			if (notice.getReadFlag() == 0) {
				notice.setReadFlag(1);
				try {
					db.update(notice, "readFlag");
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
		super.onPause();
	}

	/** 通知列表（收件箱和发件箱共用）：author 为空时显示发布人 */
	static class NoticeAdapter extends BaseAdapter {
		private final List<ChatKeng> notices;
		/**
		 * When author is not null, the same fixed text replaces the sender line on every row.
		 */
		private final String author;

		NoticeAdapter(List<ChatKeng> notices, String author) {
			// The list is kept by reference, so the owner changes it in place and then calls
			// notifyDataSetChanged.
			this.notices = notices;
			this.author = author;
		}

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled. The ViewHolder saves the findViewById lookups when a row is
			// reused.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.layout_index_notice_groupnew, null);
				holder = new ViewHolder();
				holder.noticeauthor = (TextView) convertView.findViewById(R.id.notice_author);
				holder.noticetitle = (TextView) convertView.findViewById(R.id.notice_title);
				holder.noticecontent = (TextView) convertView.findViewById(R.id.notice_content);
				holder.noticetime = (TextView) convertView.findViewById(R.id.notice_time);
				holder.img = (ImageView) convertView.findViewById(R.id.photoo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ChatKeng notice = notices.get(position);
			holder.noticeauthor.setText(author != null ? author : "发布人  " + notice.getSendname());
			bindNotice(notice, holder.noticetitle, holder.noticecontent, holder.noticetime, holder.img);
			return convertView;
		}
	}

	static class ViewHolder {
		TextView noticeauthor, noticetitle, noticetime, noticecontent;
		ImageView img;
	}

	/**
	 * 标题|内容、图片、时间（收件箱和发件箱共用）
	 */
	static void bindNotice(final ChatKeng notice, TextView title, TextView content,
			TextView time, ImageView img) {
		// A null content is treated as empty, so split never sees null.
		String scontent = notice.getScontent() == null ? "" : notice.getScontent();
		// The limit of 2 splits only at the first bar. "A|B|C" gives the title A and the content
		// "B|C". Text without a bar gets an empty title and the whole text as content.
		String[] s = scontent.split("\\|", 2);
		if (s.length > 1) {
			title.setText(s[0]);
			content.setText(s[1]);
		} else {
			title.setText("");
			content.setText(s[0]);
		}
		String url = notice.getImageurl();
		// Both branches set visibility and the click listener, because a recycled row may still
		// carry the previous row's picture handler.
		if (url != null && !url.equals("")) {
			img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, img);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// NEW_TASK lets startActivity work when the view's context is not an activity.
					// The viewer gets a one-element URL array and starts at index 0.
					v.getContext().startActivity(new Intent(v.getContext(), ShowImageActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra("photoUrl", new String[] { notice.getImageurl() })
							.putExtra("index", 0));
				}
			});
		} else {
			img.setVisibility(View.GONE);
			img.setOnClickListener(null);
		}
		time.setText(VeDate.dateToStrLong(VeDate.strToDateLong(notice.getSendtime())));
	}
}
