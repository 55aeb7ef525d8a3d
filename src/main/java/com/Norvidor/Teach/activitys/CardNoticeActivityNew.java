/*
 * Shows the current user's card-swipe notices in a pull-to-refresh list, with a local database as
 * the store and a web service as the source. onCreate prepares the table and calls initView, which
 * loads rows through getdateFromDB(1); only when none exist does it call getNotices. A successful
 * request replaces every stored row for the user with the server's list, posts its mode code to
 * the handler and reloads from the database. The handler then updates the empty-state image, the
 * refresh header, the progress dialog and the adapter. The shared state is notices, which the
 * adapter displays, and tmp, which deletion indexes by list position.
 */
package com.Norvidor.Teach.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MyConstant;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.ChatCardKeng;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CardNoticeActivityNew extends BaseActivity {
	/**
	 * Endpoint that getNotices posts to.
	 */
	private static final String GetNoticeByRid = "http://app.service.example/LBBService.asmx/GetAllNoticeByRid0129";
	/**
	 * Sorted newest first by sortNotices; every adapter method reads it directly, so it must be
	 * non-null whenever the list is drawn.
	 */
	private List<ChatCardKeng> notices;
	/**
	 * Rows as the query returned them, ordered by sendtime descending in SQL; long-press deletion
	 * indexes this list with the position of the row tapped in notices.
	 */
	private List<ChatCardKeng> tmp;
	private ListView noticelistview;
	private PtrClassicFrameLayout ptrFrame;
	private MyNoticeAdapter adapter;
	private ImageView text;
	private LeBaoBeiApp app;
	private DbUtils db;
	private Button doneBt;
	private RelativeLayout cardrl;
	private TextView titleView;
	/**
	 * Sent as the synnum parameter; for comid 12 and password "pw" it is "12|pw".
	 */
	private String synnum;

	ImageLoader imageloader;
	DisplayImageOptions options;

	/**
	 * These codes serve both as the mode argument of getNotices and as handler message codes; on
	 * success the mode passed in comes back as the message.
	 */
	public static final int CMODE_FIRST = 6;// 首次数据库加载
	public static final int CMODE_REFRESH = 7;// 刷新成功
	public static final int CMODE_LOADMORE = 8;
	public static final int CMODE_FAIL = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_notice);
		
		app = (LeBaoBeiApp) getApplication();
		app.addActivity(this);
		synnum = new StringBuilder(String.valueOf(app.getComid()))
				.append("|").append(app.getPassword()).toString();

		// The database utility lives on the application object and is created on first need, so
		// every activity shares one instance.
		if (app.db == null)
			app.createDbUtil();
		db = app.db;
		try {
			// A failure here is only logged, and later queries on the table then fail inside their
			// own catch blocks.
			db.createTableIfNotExist(ChatCardKeng.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		initImageLoader();
		
		initView();

		cardrl.setVisibility(View.VISIBLE);
		titleView.setText("刷卡通知列表");
		
	}

	/**
	 * 把图片转化为位图
	 * 做了编码优化处理
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888; the purgeable and shareable
		// flags let the decoder drop and reuse pixel memory on platforms that honour them.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	@Override
	protected void initView() {
		super.initView();
		noticelistview = (ListView) findViewById(R.id.noticelistview);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.notice_ptrlayout);
		text = (ImageView) findViewById(R.id.progress_n_text);
		titleView = (TextView) findViewById(R.id.toptitle);
		doneBt = (Button) findViewById(R.id.done);
		cardrl = (RelativeLayout) findViewById(R.id.cardrl);
		// Closed in getdateFromDB when stored rows exist; otherwise it stays up until the handler
		// reacts to the network result.
		showProgressDialog(R.string.loading);// 加载等待界面
		setptr();
		getdateFromDB(1);// 从数据库中拿数据加载
		
		// 点击事件
		noticelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// MyConstant.isToast is static, so the long-press hint appears once and then stays
				// hidden for as long as the flag remains 1, across every screen that shares it.
				if (MyConstant.isToast == 0) {
					Toast.makeText(CardNoticeActivityNew.this, "长按删除单条通知", Toast.LENGTH_SHORT)
							.show();
					MyConstant.isToast = 1;
				}
			}
		});

		noticelistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CardNoticeActivityNew.this);
					builder.setTitle("提示");
					builder.setMessage("是否删除通知");
					builder.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// The row is removed from the table and from tmp; notices
										// is then rebuilt from the table instead of being edited
										// in place.
										db.delete(tmp.get(position));
										tmp.remove(position);
									} catch (DbException e) {
										e.printStackTrace();
									}
									getdateFromDB(2);// 无条件 更新数据库 list
									adapter.notifyDataSetChanged();
								}

							});
					builder.setNegativeButton("取消", null);
					builder.show();
				} catch (Exception e) {
				}

				// Returns false, so the long press is reported as not consumed.
				return false;
			}

		});

	}

	private void initImageLoader() {
		imageloader = ImageLoader.getInstance();
		// One placeholder covers loading, an empty URI and a failed load; images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default) 
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.build(); 
	}

	private void setptr() {// 下拉刷新
		// A pull that gets past checkCanDoRefresh shows the dialog and starts a network fetch in
		// CMODE_REFRESH mode; the handler later ends the refresh through refreshComplete.
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {// 下拉刷新回调
				showProgressDialog(R.string.loading);
				getNotices(CMODE_REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		// The header's last-update time is stored against this activity.
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setResistance(1.7f);// 阻力系数
		// The header must be pulled 1.2 times its own height before a release starts a refresh.
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);// 刷新位置
		ptrFrame.setDurationToClose(100); 
		ptrFrame.setDurationToCloseHeader(500);
		// With this false, the refresh starts when the finger is released, not as soon as the
		// threshold is passed.
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);// 头部动作true 不恢复 false 恢复
	}

	@Override
	protected void onResume() {
		// The adapter is created once and attached again on each resume; it reads notices live,
		// not a copy.
		if (adapter == null)
			adapter = new MyNoticeAdapter();
		noticelistview.setAdapter(adapter);
		super.onResume();
	}

	// 获取刷卡消息;
	public void getNotices(final int model) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("type", "2");
		params.addBodyParameter("synnum",synnum);
		// 30 * 1000 sets a 30-second timeout for the request.
		HttpUtils utils = new HttpUtils(30 * 1000);
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(CMODE_FAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A response without '[' counts as "no new notices": stored rows stay
						// untouched and CMODE_LOADMORE is sent whatever mode was requested.
						if (result.indexOf("[") != -1) {
							try {
								// Keeps the text from the first '[' through the last ']', so
								// "x[...]y" becomes "[...]"; removing every backslash afterwards
								// turns escaped quotes into plain JSON quotes before Gson parses
								// it.
								String temp = result.substring(
										result.indexOf("["),
										result.lastIndexOf("]") + 1);
								temp = temp.replace("\\", "");
								Gson gson = new Gson();
								Type type = new TypeToken<List<ChatCardKeng> >() {
								}.getType();
								ArrayList<ChatCardKeng> keng = gson.fromJson(
										temp, type);
								// 拿出id
								ArrayList<String> idList = new ArrayList<String>();

								// Every notice from the server is stored as read and tagged with
								// the current uid, which the queries use as their filter.
								for (ChatCardKeng chatKeng : keng) {
									//关联id
									chatKeng.setReadFlag(1);
									chatKeng.setUid(app.getUid());
									idList.add(chatKeng.getId());
								}
								try {
									// Deleting all of the user's rows before saving makes the
									// table an exact copy of the server list and not a merge.
									app.db.delete(ChatCardKeng.class, WhereBuilder.b("uid", "=", app.getUid()));
									db.saveAll(keng);
								} catch (DbException e) {
									e.printStackTrace();
								}

							} catch (Exception e) {
							}
							// Sent even when parsing or saving failed, because those exceptions
							// are caught above.
							handler.sendEmptyMessage(model);
						} else {
							handler.sendEmptyMessage(CMODE_LOADMORE);
						}
						// sendEmptyMessage only queues the message, so when this callback runs on
						// the handler's thread, the reload finishes before handleMessage reads
						// notices.
						getdateFromDB(2);// 无条件 更新数据库 list
					}
				});
	}

	/**
	 * biaoshi 1 is the first load, which fetches from the network if the table has no rows for the
	 * user and otherwise closes the dialog; any other value only rebuilds notices from the table.
	 */
	private void getdateFromDB(int biaoshi) {
		notices = new ArrayList<ChatCardKeng>();
		LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
		// Set before sortNotices so that the sort runs with this JVM property in effect.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

		try {
			tmp = db.findAll(Selector.from(ChatCardKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true));
			notices.addAll(tmp);
			// The result is sorted again in Java by the parsed sendtime, newest first.
			sortNotices(notices);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (biaoshi == 1) {
			if (notices.size() == 0)
				getNotices(CMODE_FIRST);
			else
				dismissProgressDialog();
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An empty list shows the no-message picture in the progress image view; otherwise
			// that view is hidden.
			case CMODE_FIRST:// 首次数据库加载
				dismissProgressDialog();
				if (notices.size() == 0) {
					Bitmap bm = readBitMap(CardNoticeActivityNew.this,
							R.drawable.nomessage);
					text.setImageBitmap(bm);
				} else {
					text.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
				
			case CMODE_REFRESH:
				if (notices.size() == 0) {
					Bitmap bm = readBitMap(CardNoticeActivityNew.this,
							R.drawable.nomessage);
					text.setImageBitmap(bm);
				} else{
					text.setVisibility(View.GONE);
				}
				ptrFrame.refreshComplete();
				dismissProgressDialog();
				adapter.notifyDataSetChanged();
				break;
				
			// Sent when the response holds no array; the list and dialog are updated as in a
			// refresh, and the adapter is not notified.
			case CMODE_LOADMORE:
				if (notices.size() == 0) {
					Bitmap bm = readBitMap(CardNoticeActivityNew.this,
							R.drawable.nomessage);
					text.setImageBitmap(bm);
				} else{
					text.setVisibility(View.GONE);
				}
				dismissProgressDialog();
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "没有新的通知",
						Toast.LENGTH_SHORT).show();
				break;
			
			// Same as CMODE_LOADMORE, except the image view is not hidden when the list has rows.
			case 4118:
				dismissProgressDialog();
				if (notices.size() == 0) {
					Bitmap bm = readBitMap(CardNoticeActivityNew.this,
							R.drawable.nomessage);
					text.setImageBitmap(bm);
				}
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "没有新的通知",
						Toast.LENGTH_SHORT).show();
				break;
				
			// The list keeps whatever it showed before; only the dialog and the refresh header are
			// reset.
			case CMODE_FAIL:
				dismissProgressDialog();
				ptrFrame.refreshComplete();
				Toast.makeText(
						getApplicationContext(),
						"系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
				
			// Shows the empty-state picture even if the list still has rows.
			case 4115:// 断网 没有拉取到消息
				dismissProgressDialog();
				Bitmap bm1 = readBitMap(CardNoticeActivityNew.this,
						R.drawable.nomessage);
				text.setImageBitmap(bm1);
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "网络异常，未拉取到新的通知",
						Toast.LENGTH_SHORT).show();
				break;
			
			// Reloads notices straight from the table without sortNotices, so rows show in query
			// order.
			case 4117:
				notices.clear();
				notices = null;
				try {
					LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
					notices = db.findAll(Selector.from(ChatCardKeng.class)
							.where("uid", "=", app.getUid()));
					adapter.notifyDataSetChanged();
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				ptrFrame.refreshComplete();
				break;
				
			default:
				break;
			}

		};

	};

	class MyNoticeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up only when a row view is first inflated; recycled views get
			// them back from the tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.layout_index_notice_groupnew, null);
				holder = new ViewHolder();
				holder.noticeauthor = (TextView) convertView
						.findViewById(R.id.notice_author);
				holder.noticetitle = (TextView) convertView
						.findViewById(R.id.notice_title);
				holder.noticecontent = (TextView) convertView
						.findViewById(R.id.notice_content);
				holder.noticetime = (TextView) convertView
						.findViewById(R.id.notice_time);
				holder.img = (ImageView) convertView.findViewById(R.id.photoo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Recycled rows reuse the ImageView, so it is hidden again whenever this notice
				// has no image URL.
				if(notices!=null && notices.get(position).getImageurl()!=null && (!notices.get(position).getImageurl().equals("")) ){
					
					holder.img.setVisibility(View.VISIBLE);
					
					imageloader.displayImage(notices.get(position).getImageurl(), holder.img);	
					holder.img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] imgs = new String[1];
							// Opens the image viewer with a one-element URL array and index 0.
							imgs[0] = notices.get(position).getImageurl();
							startActivity(new Intent(
									CardNoticeActivityNew.this,
									ShowImageActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtra("photoUrl", imgs).putExtra("index", 0));
							overridePendingTransition(R.anim.zoomin, 0);
						}
					});
				} else holder.img.setVisibility(View.GONE);
				
			} catch (Exception e2) {
				
			}
			holder.noticeauthor.setText("发布人  "
					+ notices.get(position).getSendname());
			// Content is split at '|': "Title|Body" gives title "Title" and body "Body", and
			// "Body" alone gives an empty title; parts after the second are not shown.
			String s[] = notices.get(position).getScontent().split("\\|");
			if (s.length > 1) {
				holder.noticetitle.setText(s[0]);
				holder.noticecontent.setText(s[1]);
			} else {
				holder.noticetitle.setText("");
				holder.noticecontent.setText(s[0]);
			}

			String timeString = notices.get(position).getSendtime().trim();
			// The reformatted time is split at the space into date and time, then the date at
			// dashes; the characters at index 2 and 3 of the first date field are kept, so a
			// four-digit year keeps its last two digits, and the row shows year-month-day, a line
			// break, then the time.
			String[] array = VeDate.dateToStrLong(VeDate.strToDateLong(timeString)).split(" ");
			String[] date = array[0].split("-");
			date[0] = date[0].substring(2, 4);
			holder.noticetime.setText(date[0] + "-" + date[1] + "-" + date[2]
					+ "\n" + array[1]);

			return convertView;
		}

		class ViewHolder {
			TextView noticetitle;
			ImageView img;
			TextView noticecontent;
			TextView noticetime;
			TextView noticeauthor;
		}
	}

	// 排序
	private void sortNotices(List<ChatCardKeng> notice) {
		// Newest first: rhs minus lhs is positive when rhs is later, e.g. lhs 1000 ms and rhs 5000
		// ms give 4000, signum 1, so lhs sorts after rhs. signum keeps a long difference from
		// overflowing an int result, and a null entry compares as equal.
		Collections.sort(notice, new Comparator<ChatCardKeng>() {
			@Override
			public int compare(ChatCardKeng lhs, ChatCardKeng rhs) {
				if (lhs == null || rhs == null) {
					return 0;
				}
				Long l = dateParseToSeconds(rhs.getSendtime())
						- dateParseToSeconds(lhs.getSendtime());
				return Long.signum(l);
			}
		});
	}

	// sendtime转换成毫秒数
	public Long dateParseToSeconds(String sendTime) {
		// Despite its name, it returns milliseconds since the epoch, or null if the text does not
		// match yyyy-MM-dd HH:mm:ss.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		Long time = null;
		try {
			date = format.parse(sendTime);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	@Override
	protected void onPause() {
		try {
			// Marks every unread row in cardnotice as read, with no uid filter, each time the
			// screen is left.
			db.execNonQuery("update cardnotice set readFlag = 1 where readFlag = 0");
		} catch (DbException e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
		// Pairs with addActivity in onCreate.
		app.removeActivity(this);
	}

}
