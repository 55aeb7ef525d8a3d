/*
 * Builds the conversation list screen: stored chat histories and offline messages are merged into
 * one list, sorted newest first, and topped by three pinned rows for notices, pick-up card notices
 * and the group helper. When the view is created, offline pushes are imported from a file into the
 * database and a broadcast receiver is registered. onResume and every received broadcast run the
 * same rebuild sequence of getHistory, sortHistorys, getNotice, getCardNotice and getGroup, then
 * reattach the adapter. That order matters because sorting happens before the pinned rows are
 * inserted at indexes 0, 1 and 2, and the adapter, click handler and delete dialog all treat those
 * first positions specially through the shared historys list.
 */
package com.Norvidor.Teach.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.activitys.CardNoticeActivityNew;
import com.Norvidor.Teach.activitys.ChatActivity;
import com.Norvidor.Teach.activitys.GroupNoticeActivity;
import com.Norvidor.Teach.activitys.NoticeActivityNew2;
import com.Norvidor.Teach.chatface.FaceConversionUtil;
import com.Norvidor.Teach.customer.CircleImageView;
import com.Norvidor.Teach.db.ContactsListDB;
import com.Norvidor.Teach.entrys.ChatCardKeng;
import com.Norvidor.Teach.entrys.ChatHistory;
import com.Norvidor.Teach.entrys.ChatKeng;
import com.Norvidor.Teach.entrys.Classmate;
import com.Norvidor.Teach.entrys.MultipleClassEntry;
import com.Norvidor.Teach.entrys.OutlineRecord;
import com.Norvidor.Teach.entrys.Teacher;
import com.Norvidor.Teach.utils.Timeutil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天
 */
public class ChatFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private LeBaoBeiApp app;
	/**
	 * Rows read directly by the adapter; after a rebuild, index 0 is the notice row (type 3),
	 * index 1 the card row (type 4), index 2 the group row (type 6), and conversations follow.
	 */
	private List<ChatHistory> historys;
	/**
	 * Offline records of the current uid with no q_id, or null when none exist; the adapter uses
	 * it to decide which conversation rows get an unread badge.
	 */
	private List<OutlineRecord> outHistories;
	private ChatAdapter adapter;
	private ListView chatListView;
	private DbUtils db;

	private ArrayList<ChatKeng> notices = null;
	private ArrayList<ChatCardKeng> cardnotices = null;
	/**
	 * Set by getNotice and getCardNotice and read by the adapter for the pinned rows' badges; if a
	 * count query throws, the previous value is kept.
	 */
	private int unReadNoticeCount = 0;
	private int unReadCardNoticeCount = 0;
	private Boolean groupisshow = false;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private String rimg;
	private View chatLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		chatLayout = inflater
				.inflate(R.layout.layout_chathistorylist, container, false);
		// initView must run first because it assigns app, which the database choice just below
		// reads.
		initView();
		initImageLoader();
		if (app.db == null) {
			db = app.createDbUtil();
		} else {
			db = app.db;
		}

		try {
			db.createTableIfNotExist(ChatHistory.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// 注冊廣播接收者，如果接收到新的消息，则直接更新listview
		IntentFilter filter = new IntentFilter();
		// Any of these four actions triggers the same full rebuild in receiver; the registration
		// is undone in onDestroyView.
		filter.addAction("BC");
		filter.addAction("youhavenewmessage");
		filter.addAction("GetNewMessageFromBackground");
		filter.addAction("com.example.lebaobeiapp.services.AC");
		getActivity().registerReceiver(receiver, filter);

		createSwipeMenu();

		// readOutLine gives an empty string when there is no file and null after a read error;
		// both skip the import.
		String s = readOutLine();
		if (s != null && !"".equals(s)) {
			// Dropping the last character and wrapping the rest in brackets turns concatenated
			// text shaped like A,B, into the JSON array [A,B].
			String s2 = "[" + s.substring(0, s.length() - 1) + "]";
			parseJson(s2);
		}

		return chatLayout;
	}

	/*
	 * 解析离线消息的json字符串，并保存在数据库中
	 */
	private void parseJson(String s) {
		// Each element becomes one OutlineRecord marked as received with flag 0; getString throws
		// for a missing key, which ends the whole loop through the outer catch while records
		// already saved stay in the database.
		try {
			JSONArray json = new JSONArray(s);
			for (int i = 0; i < json.length(); i++) {
				JSONObject item = json.getJSONObject(i);
				OutlineRecord outlineRecord = new OutlineRecord();
				// The id joins the current millisecond time with the index, e.g. time T and i = 3
				// give the string T3, so records from one parse differ at least by their suffix.
				outlineRecord.set_id(System.currentTimeMillis() + "" + i);
				outlineRecord.setFlag(0);
				outlineRecord.setContent(item.getString("sc"));
				outlineRecord.setImgurl(item.getString("imgurl"));
				outlineRecord.setQ_id(item.getString("group"));
				// Type codes are text 0, image 1 and record 2; any other value leaves the type
				// unset here.
				if (item.getString("type").equals("text"))
					outlineRecord.setType(0);
				if (item.getString("type").equals("record"))
					outlineRecord.setType(2);
				if (item.getString("type").equals("image"))
					outlineRecord.setType(1);
				outlineRecord.setSendOrRecieve(1);// 消息接收标志符
				outlineRecord.setSId(item.getString("sid"));// 发送者id
				outlineRecord.setRId(null);// 接收者id
				outlineRecord.setTime(item.getString("st"));
				outlineRecord.setRName(item.getString("sn"));
				outlineRecord.setUid(app.getUid());// app中保存的是自己的uid
				try {
					db.save(outlineRecord);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 读取outline.txt中的离线推送信息，并返回一个拼接好的字符串
	 */
	@SuppressWarnings("resource")
	private String readOutLine() {
		// The file sits in the app's private files directory; its lines are joined with no line
		// breaks and the file is deleted once fully read, so the same pushes are not imported
		// twice.
		File file = new File(getActivity().getFilesDir(), "outline.txt");
		StringBuilder sb = new StringBuilder();
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				BufferedReader br = new BufferedReader(
						new InputStreamReader(fis));
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				/**
				 * 读取完后删除该文件
				 */
				file.delete();
			}
			// An absent file yields an empty string, not null; null is returned only after an I/O
			// error.
			return sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	public void onResume() {
		initDB();
		// The adapter is created once and reads historys directly, so after getHistory reassigns
		// the list only setAdapter below is needed.
		if (adapter == null)
			adapter = new ChatAdapter();
		// Sorting runs before the pinned rows are inserted, so the notice, card and group rows
		// stay at indexes 0, 1 and 2 whatever their times; getGroup inserts at index 2 and so
		// depends on the two rows added before it.
		getHistory();
		sortHistorys();
		getNotice();
		getCardNotice();
		getGroup();
		chatListView.setAdapter(adapter);
		chatListView.setOnItemClickListener(this);
		super.onResume();
	}

	/**
	 * Takes the shared handle from the application and makes sure the ChatHistory table exists
	 * before getHistory queries it.
	 */
	private void initDB() {
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;

		try {
			db.createTableIfNotExist(ChatHistory.class);
		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}
	}

	private void initView() {
		chatListView = (ListView) chatLayout.findViewById(R.id.chat_list);
		chatListView.setSelector(R.drawable.bgbt);
		app = (LeBaoBeiApp) getActivity().getApplication();
		// Prepares FaceConversionUtil with the activity before the adapter calls
		// getExpressionString on it for text rows.
		FaceConversionUtil.getInstace().getFileText(getActivity());

		chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("提示");
					builder.setMessage("是否删除该聊天内容");
					builder.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// Positions 0 and 1 show a toast instead of deleting;
									// otherwise the row is deleted from the database and removed
									// from the list.
									if (position > 1) {
										try {
											db.delete(historys.get(position));
											historys.remove(position);
											adapter.notifyDataSetChanged();

										} catch (DbException e) {
											Log.e("ChatFragment",
													e.getMessage());
											e.printStackTrace();
										}
										// The full rebuild replaces historys with a fresh list
										// from the database and re-adds the pinned rows, which is
										// why setAdapter is called again afterwards.
										getHistory();
										sortHistorys();
										getNotice();
										getCardNotice();
										getGroup();

										chatListView.setAdapter(adapter);
									} else {
										Toast.makeText(getActivity(),
												"该模块不可删除", Toast.LENGTH_SHORT)
												.show();
									}

								}

							});
					builder.setNegativeButton("取消", null);
					builder.show();
				} catch (Exception e) {

				}
				// Returning true consumes the long press, so onItemClick does not also open the
				// row.
				return true;
			}

		});
	}

	/**
	 * Counts OutlineRecord rows whose rId equals rid and casts the count to int; the result stays
	 * 0 if a query fails.
	 */
	public int getUnReadMsg(String rid) {
		int n = 0;
		if (app.db == null) {
			app.createDbUtil();
		}
		DbUtils dbUtils = app.db;
		try {
			dbUtils.createTableIfNotExist(OutlineRecord.class);
			dbUtils.createTableIfNotExist(ChatKeng.class);
			n = (int) dbUtils.count(Selector.from(OutlineRecord.class).where(
					"rId", "=", rid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return n;
	}

	private void getHistory() {

		try {
			db.createTableIfNotExist(OutlineRecord.class);
		} catch (DbException e2) {
			e2.printStackTrace();
		}

		// Only rows of the current uid with no q_id are loaded, so group conversations are not
		// listed; when the uid has no row at all, a new empty list is used.
		try {
			if (db.findFirst(Selector.from(ChatHistory.class).where("uid", "=",
					app.getUid())) != null) {
				historys = db.findAll(Selector.from(ChatHistory.class)
						.where("uid", "=", app.getUid())
						.and("q_id", "is", null));
				if (historys.size() != 0) {
					sortHistorys();
				}
			} else {
				historys = new ArrayList<ChatHistory>();
			}
		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}
		// Reset so the adapter shows no offline badges when no record is found below.
		outHistories = null;
		OutlineRecord out = null;
		try {
			out = db
					.findFirst(Selector.from(OutlineRecord.class)
							.where("uid", "=", app.getUid()).and("q_id", "is", null));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (out != null) {

			try {
				outHistories = db.findAll(Selector.from(OutlineRecord.class)
						.where("uid", "=", app.getUid()).and("q_id", "is", null));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			// Each offline record is matched to a history row by rid: a match is refreshed with
			// the record's avatar, content, type and time and written back; reaching the last row
			// without a match creates and saves a new row.
			for (int i = 0; i < outHistories.size(); i++) {
				for (int j = 0; j < historys.size(); j++) {
					if (outHistories.get(i).getRId()
							.equals(historys.get(j).getRid())) {

						ChatHistory history = historys.get(j);

						history.setImgurl(getImageUrl(outHistories.get(i)
								.getRId()));
						history.setLastContent(outHistories.get(i).getContent());
						history.setType(outHistories.get(i).getType());
						history.setLastTime(outHistories.get(i).getTime());
						history.setUid(app.getUid());

						try {
							db.update(history);
						} catch (DbException e) {
							e.printStackTrace();
						}

						break;
					} else {
						// Adding here grows the list by one, so the next pass of the j loop
						// reaches the new row, matches its own rid and updates it once more before
						// breaking.
						if (j == historys.size() - 1) {
							ChatHistory history = new ChatHistory();
							history.setImgurl(getImageUrl(outHistories.get(i)
									.getRId()));
							history.setLastContent(outHistories.get(i)
									.getContent());
							history.setType(outHistories.get(i).getType());
							history.setLastTime(outHistories.get(i).getTime());
							history.setRid(outHistories.get(i).getRId());
							history.setRname(outHistories.get(i).getRName());
							history.setUid(app.getUid());
							try {
								db.save(history);
							} catch (DbException e) {
								e.printStackTrace();
							}
							historys.add(history);
						}
					}
				}
				// The j loop never runs on an empty list, so the first record is handled here;
				// later records then go through the loop.
				if (historys.size() == 0) {
					ChatHistory history = new ChatHistory();
					history.setImgurl(getImageUrl(outHistories.get(i).getRId()));
					history.setLastContent(outHistories.get(i).getContent());
					history.setType(outHistories.get(i).getType());
					history.setLastTime(outHistories.get(i).getTime());
					history.setRid(outHistories.get(i).getRId());
					history.setRname(outHistories.get(i).getRName());
					history.setUid(app.getUid());
					try {
						db.save(history);
					} catch (DbException e) {
						e.printStackTrace();
					}
					historys.add(history);
				}
			}
		}
	}

	/**
	 * 排序
	 */
	private void sortHistorys() {
		// Newest first: rhs compared with lhs in milliseconds.
		Collections.sort(historys, new Comparator<ChatHistory>() {

			@Override
			public int compare(ChatHistory lhs, ChatHistory rhs) {
				// For two rows whose times are one hour apart, the later one gives the larger
				// millisecond value, so compareTo returns a positive number when rhs is later and
				// lhs is placed after it.
				return dateParseToSeconds(rhs.getLastTime()).compareTo(dateParseToSeconds(lhs
						.getLastTime()));
			}
		});
	}

	private void getNotice() {

		try {
			db.createTableIfNotExist(ChatKeng.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		notices = new ArrayList<ChatKeng>();
		LeBaoBeiApp app = (LeBaoBeiApp) getActivity().getApplication();
		int noticeCount = 0;
		try {
			// orderBy with true sorts by sendtime descending, so index 0 of notices is the newest
			// notice of this uid.
			List<ChatKeng> tmp = db.findAll(Selector.from(ChatKeng.class)
					.where("uid", "=", app.getUid())
					.orderBy("sendtime", true));
			notices.addAll(tmp);
			noticeCount = (int) db.count(Selector.from(ChatKeng.class)
					.where("uid", "=", app.getUid())
					.orderBy("sendtime", true));

			unReadNoticeCount = (int) db.count(Selector.from(ChatKeng.class)
					.where("readFlag", "=", 0).and("uid", "=", app.getUid())
					.orderBy("sendtime", true));

		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}
		// The newest notice's scontent is split at '|': 'A|B' gives rname A and content B, text
		// without '|' gives an empty rname and the whole text as content, and with no notices the
		// single empty string is used.
		String[] s = { "" };
		if (notices.size() != 0)
			s = notices.get(0).getScontent().split("\\|");

		// 移除上一次的通知项

		if (historys.size() > 0 && historys.get(0).getType() == 3) {
			historys.remove(0);
		}
		// Unread and already-read notices build the same row; the unread count matters only for
		// the badge the adapter draws. With no notices at all a fixed placeholder row without a
		// time is added.
		if (unReadNoticeCount != 0) {

			ChatHistory history = new ChatHistory();
			history.setType(3);
			if (s.length > 1) {
				history.setRname(s[0]);
				history.setLastContent(s[1]);
			} else {
				history.setRname("");
				history.setLastContent(s[0]);
			}
			try {
				// The newest notice's sendtime becomes the row's time; a failed lookup just leaves
				// the time unset, and the adapter then shows no time.
				ChatKeng chatKeng = db.findFirst(Selector
						.from(ChatKeng.class)
						.where("uid", "=", app.getUid())
						.orderBy("sendtime", true));
				if (chatKeng != null) {
					history.setLastTime(chatKeng.getSendtime());
				}
			} catch (Exception e) {
			}
			historys.add(0, history);
		} else if (noticeCount != 0) {

			ChatHistory history = new ChatHistory();
			history.setType(3);
			if (s.length > 1) {
				history.setRname(s[0]);
				history.setLastContent(s[1]);
			} else {
				history.setRname("");
				history.setLastContent(s[0]);
			}
			try {
				ChatKeng chatKeng = db.findFirst(Selector
						.from(ChatKeng.class)
						.where("uid", "=", app.getUid())
						.orderBy("sendtime", true));
				if (chatKeng != null) {
					history.setLastTime(chatKeng.getSendtime());
				}
			} catch (DbException e) {
			}
			historys.add(0, history);
		} else {

			ChatHistory history = new ChatHistory();
			history.setType(3);
			history.setRname("通知助手");
			history.setLastContent("你未收到任何通知，点击查看通知列表");
			historys.add(0, history);
		}
	}

	/**
	 * 群助手
	 */
	public void getGroup() {

		// Always inserts the fixed group placeholder at index 2, which needs the notice and card
		// rows at indexes 0 and 1 to exist; the row has no rid and no time.
		ChatHistory history = new ChatHistory();
		history.setType(6);
		history.setRname("群助手");
		history.setLastContent("你未收到任何群消息，点击查看群列表");
		historys.add(2, history);
	}

	private void getCardNotice() {

		try {
			db.createTableIfNotExist(ChatCardKeng.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Mirrors getNotice for ChatCardKeng rows, but every branch inserts at index 1, right
		// after the notice row.
		cardnotices = new ArrayList<ChatCardKeng>();
		LeBaoBeiApp app = (LeBaoBeiApp) getActivity().getApplication();
		int noticeCount = 0;
		try {
			List<ChatCardKeng> tmp = db.findAll(Selector
					.from(ChatCardKeng.class).where("uid", "=", app.getUid())
					.orderBy("sendtime", true));
			cardnotices.addAll(tmp);
			noticeCount = (int) db.count(Selector.from(ChatCardKeng.class)
					.where("uid", "=", app.getUid())
					.orderBy("sendtime", true));

			unReadCardNoticeCount = (int) db.count(Selector
					.from(ChatCardKeng.class).where("readFlag", "=", 0)
					.and("uid", "=", app.getUid()).orderBy("sendtime", true));

		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}
		String[] s = { "" };
		if (cardnotices.size() != 0)
			s = cardnotices.get(0).getScontent().split("\\|");

		// 移除上一次的刷卡通知项

		if (historys.size() > 0 && historys.get(0).getType() == 4) {
			historys.remove(0);
		}
		// As in getNotice, unread and read cards differ only in the badge count; the fallback row
		// has its own fixed name and prompt.
		if (unReadCardNoticeCount != 0) {

			ChatHistory history = new ChatHistory();
			history.setType(4);
			if (s.length > 1) {
				history.setRname(s[0]);
				history.setLastContent(s[1]);
			} else {
				history.setRname("");
				history.setLastContent(s[0]);
			}
			try {
				ChatCardKeng chatKeng = db.findFirst(Selector
						.from(ChatCardKeng.class).where("uid", "=",
								app.getUid()).orderBy("sendtime", true));
				if (chatKeng != null) {
					history.setLastTime(chatKeng.getSendtime());
				}
			} catch (Exception e) {
			}
			historys.add(1, history);
		} else if (noticeCount != 0) {

			ChatHistory history = new ChatHistory();
			history.setType(4);
			if (s.length > 1) {
				history.setRname(s[0]);
				history.setLastContent(s[1]);
			} else {
				history.setRname("");
				history.setLastContent(s[0]);
			}
			try {
				ChatCardKeng chatKeng = db.findFirst(Selector
						.from(ChatCardKeng.class).where("uid", "=",
								app.getUid()).orderBy("sendtime", true));
				if (chatKeng != null) {
					history.setLastTime(chatKeng.getSendtime());
				}
			} catch (DbException e) {
			}
			historys.add(1, history);
		} else {

			ChatHistory history = new ChatHistory();
			history.setType(4);
			history.setRname("接送助手");
			history.setLastContent("点击查看刷卡通知列表");
			historys.add(1, history);
		}
	}

	/**
	 * Returns milliseconds since the epoch from Date.getTime for a yyyy-MM-dd HH:mm:ss string, or
	 * null when parsing fails; a new formatter is made per call, so no SimpleDateFormat instance
	 * is shared.
	 */
	public Long dateParseToSeconds(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long seconds = null;
		try {
			seconds = format.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return seconds;
	}

	// 消息接收者，在onCreateView中注册
	BroadcastReceiver receiver = new BroadcastReceiver() {

		// Runs the same rebuild as onResume for each registered action; chatListView is checked
		// for null and any exception from setAdapter is swallowed.
		@Override
		public void onReceive(Context context, Intent intent) {
			getHistory();
			sortHistorys();
			getNotice();
			getCardNotice();
			getGroup();

			try {
				if(chatListView !=null){
			chatListView.setAdapter(adapter);
				}
			} catch (Exception e) {
			
			}
			
		}
	};

	/**
	 * Avatar lookup by rid in the contacts database for the current uid; a new ContactsListDB is
	 * made for every call, and getHistory calls this once per matched or new row.
	 */
	private String getImageUrl(String rid) {
		ContactsListDB contactsListDB = new ContactsListDB(getActivity());
		return contactsListDB.getImgurlByRid(app.getUid(), rid);
	}

	private void initImageLoader() {

		// 获取到图片加载实例
		imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader is initialised with default settings each time the view is
		// created; the options used in getView show ic_default while loading, ic_empty for an
		// empty or failed URI, cache in memory and on disk, and use RGB_565, which stores two
		// bytes per pixel instead of four.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		// DisplayImageOptions是用于设置图片显示的类
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Reads historys directly, so any change to or reassignment of the list must be followed by
	 * notifyDataSetChanged or setAdapter; item ids are simply positions.
	 */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return historys.size();
		}

		@Override
		public Object getItem(int position) {
			return historys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are recycled through the ViewHolder; the avatar is made square at
			// app.gethWidth() only when a row is first inflated.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.layout_chatlist_listitem, null);
				holder = new ViewHolder();

				holder.pro = (CircleImageView) convertView
						.findViewById(R.id.chatlist_pro);
				holder.name = (TextView) convertView
						.findViewById(R.id.chatlits_name);
				holder.lc = (TextView) convertView
						.findViewById(R.id.chatlist_lastinfo);
				holder.lt = (TextView) convertView.findViewById(R.id.chatlist_lt);
				holder.xiaodian = (TextView) convertView
						.findViewById(R.id.chatlist_littlecurcle);
				RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.pro
						.getLayoutParams();
				linearParams.height = app.gethWidth();
				linearParams.width = app.gethWidth();
				holder.pro.setLayoutParams(linearParams);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The first three positions always get the fixed helper names, whatever rname the row
			// holds, matching where getNotice, getCardNotice and getGroup insert their rows.
			if (position == 0) {
				holder.name.setText("通知助手");
			} else if (position == 1) {
				holder.name.setText("接送助手");
			} else if (position == 2) {
				holder.name.setText("群助手");
			} else {
				holder.name.setText(historys.get(position).getRname());
			}
			if (historys.get(position).getLastTime() != null)
				holder.lt.setText(Timeutil.parseTime(historys.get(position)
						.getLastTime()));
			// The badge is hidden first because a recycled view may still show one from another
			// row.
			holder.xiaodian.setVisibility(View.GONE);
			// Types 0 to 2 follow parseJson's codes: text goes through emoji conversion, while
			// image and voice show fixed labels.
			if (historys.get(position).getType() == 0) {
				SpannableString stringsend = FaceConversionUtil.getInstace()
						.getExpressionString(getActivity(),
								historys.get(position).getLastContent());
				holder.lc.setText(stringsend);
			}
			if (historys.get(position).getType() == 1) {
				holder.lc.setText("图片");
			}
			if (historys.get(position).getType() == 2) {
				holder.lc.setText("语音");
			}
			// An OutOfMemoryError while binding icons or badges is caught, and the row is returned
			// partly bound.
			try {
				if (historys.get(position).getType() == 3) {

					holder.pro.setImageResource(R.drawable.chattongzhi);
					holder.lc.setText(historys.get(position).getLastContent());
					if (unReadNoticeCount != 0) {
						holder.xiaodian.setVisibility(View.VISIBLE);
					}
					// The count text is set even when it is zero, but the badge stays hidden then.
					holder.xiaodian.setText(unReadNoticeCount + "");

				}
				if (historys.get(position).getType() == 4) {

					holder.pro.setImageResource(R.drawable.cardnotice);

					holder.lc.setText(historys.get(position).getLastContent());
					if (unReadCardNoticeCount != 0) {
						holder.xiaodian.setVisibility(View.VISIBLE);
					}
					holder.xiaodian.setText(unReadCardNoticeCount + "");

				}
				// For any other type, including the group row, a badge appears only if some
				// offline record has this row's rid, and it shows getUnReadMsg's database count
				// for that rid.
				if (historys.get(position).getType() != 3
						&& historys.get(position).getType() != 4) {
					if (outHistories != null)
						for (OutlineRecord outHistory : outHistories) {
							if (outHistory.getRId().equals(
									historys.get(position).getRid())) {
								holder.xiaodian.setVisibility(View.VISIBLE);
								holder.xiaodian.setText(getUnReadMsg(outHistory
										.getRId()) + "");
								break;
							}

						}
				}
				if (historys.get(position).getType() != 3
						&& historys.get(position).getType() != 4) {
					// The avatar URL comes from getImageUrl1, which searches the user, teachers
					// and classmates held by the app, not from the row's stored imgurl.
					rimg = getImageUrl1(historys.get(position).getRid());
					imageLoader.displayImage(rimg, holder.pro, options);
				}
				//群通知
				if (historys.get(position).getType() ==6) {

					// The group row also passes the avatar step above, so its own icon is set
					// after it.
					holder.pro.setImageResource(R.drawable.groupnotice);

					holder.lc.setText(historys.get(position).getLastContent());
					int unReadGroupCount = getUnReadMsg(historys.get(position).getRid());
					if (unReadGroupCount != 0) {
						holder.xiaodian.setVisibility(View.VISIBLE);
					}
					holder.xiaodian.setText(unReadGroupCount + "");

				}
			}catch (OutOfMemoryError e) {
				
			}
			return convertView;
		}

		class ViewHolder {
			CircleImageView pro;
			TextView name;
			TextView lc;
			TextView lt;
			TextView xiaodian;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens a screen by row type: 3 for notices, 4 for card notices, 6 for the group list;
		// every other row opens ChatActivity with the row's rid and rname as the rid and rn
		// extras.
		if (historys.get(position).getType() == 3) {
			Intent intent = new Intent(getActivity(),
					NoticeActivityNew2.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		} else if (historys.get(position).getType() == 4) {
			Intent intent = new Intent(getActivity(),
					CardNoticeActivityNew.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		}else if (historys.get(position).getType() == 6) {
			Intent intent = new Intent(getActivity(),
					GroupNoticeActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		} else {
			chatListView.setSelection(position);
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("rid", historys.get(position)
					.getRid());
			intent.putExtra("rn", historys.get(position)
					.getRname());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		}
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so each created view registers the receiver
		// once and each destroyed view removes it.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private SwipeMenuCreator createSwipeMenu() {
		// The creator adds one delete item with a red background, a 90 dp width converted by dp2px
		// and the delete icon.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};
		return creator;
	}

	/**
	 * Converts dp to pixels with the display density and truncates, e.g. 90 dp at density 2.0
	 * gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Message code handled by mHandler; its value equals the group row type 6.
	 */
	protected static final int CMODE_FIRST = 6;
	/**
	 * On that message it inserts the same group placeholder as getGroup at index 2, so it needs at
	 * least two rows in historys; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case CMODE_FIRST: {
				ChatHistory history = new ChatHistory();
				history.setType(6);
				history.setRname("群助手");
				history.setLastContent("你未收到任何群消息，点击查看群列表");
				historys.add(2, history);
			}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private String getImageUrl1(String uid) {
		// 按uid查找自己、教师或同学的头像
		if (app.getUid().equals(uid)) {
			return app.getImageUrl();
		} else {
			if (app.getTeachers() != null) {
				for (Teacher teacher : app.getTeachers()) {
					if (teacher.getUid().equals(uid)) {
						return teacher.getImageurl();
					}
				}
			}
			if (app.getClasses() != null && app.getClasses().size() > 0) {
				for (MultipleClassEntry classes : app.getClasses()) {
					for (Classmate classmate : classes.getClassbaby()) {
						if (classmate.getUid().equals(uid)) {

							return classmate.getImageurl();
						}

					}
				}
			}
		}
		return null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// After detaching, reflection clears the support Fragment's private
			// mChildFragmentManager, so a later getChildFragmentManager call builds a new manager
			// instead of reusing the one bound to the old activity; if the field is missing or
			// inaccessible, nothing happens.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}

}
