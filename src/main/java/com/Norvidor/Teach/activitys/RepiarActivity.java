/*
 * Lists the current user's repair requests. On create it loads cached Repiar rows for the app's
 * uid from the local xUtils database. It then posts comid, uid and a synnum token to a web
 * service, parses the JSON array embedded in the reply, stamps each entry with the uid, refills
 * the shared repiar list and writes it back to the database. Request callbacks report to mHandler
 * by sending the request mode or LOADFAILURE, and the handler rebinds MyAdapter or ends the
 * pull-to-refresh header. Each row's image field is Base64-decoded into pipe-separated URLs, shown
 * as one thumbnail or as a grid.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.OnGetUrlResultListener;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.Repiar;
import com.Norvidor.Teach.RepiarEntry;
import com.Norvidor.Teach.adapter.GridImageAdapter;
import com.Norvidor.Teach.customer.HeightFixGridView;
import com.Norvidor.Teach.entrys.BBSComment;
import com.Norvidor.Teach.entrys.Diary;
import com.Norvidor.Teach.entrys.MyTask;
import com.Norvidor.Teach.uploadpic.Bimp;
import com.Norvidor.Teach.utils.Base64Util;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 报修
 */
public class RepiarActivity extends Activity implements OnGetUrlResultListener {
	/**
	 * These codes share one space with CHECKNET and the CMODE values because mHandler switches on
	 * all of them, so every value must stay distinct.
	 */
	protected static final int LOADFAILURE = 9;
	public static final int CHECKNET = 5;
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_LOADMORE = 8;
	private ListView listview_repiar;
	private RepiarEntry mRepiarEntry;
	private DbUtils dbUtils;
	private LeBaoBeiApp app;
	private MyAdapter adapter;
	private List<Repiar> repiar;
	private ProgressBar progressBar1;
	public PtrClassicFrameLayout ptrFrame;
	private ImageView repiar_in;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repiar);
		imageLoader = ImageLoader.getInstance();
		// The same options serve the avatars here and every cell loaded through onGetListener;
		// RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		listview_repiar = (ListView) findViewById(R.id.listview_repiar);// 报修列表；
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		// The list stays hidden behind the spinner until a reply arrives; only the onSuccess path
		// makes it visible again.
		listview_repiar.setVisibility(View.INVISIBLE);
		progressBar1.setVisibility(View.VISIBLE);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refreshtextframelayout);
		ptrFrame.setLastUpdateTimeRelateObject(this);
		repiar_in = (ImageView) findViewById(R.id.repiar_in);// 发布报修按钮
		adapter = new MyAdapter(RepiarActivity.this);
		app = (LeBaoBeiApp) getApplication();
		// The DbUtils created here is replaced on the next lines: app.db is reused when set,
		// otherwise app.createDbUtil() supplies it.
		dbUtils = DbUtils.create(getApplicationContext(), getFilesDir() + "/"
				+ app.getUid(), "lbb");
		if (app.db == null) {
			dbUtils = app.createDbUtil();
		} else {
			dbUtils = app.db;
		}
		// getFromDb filters by uid, so cached rows saved for another account are not shown.
		mRepiarEntry = getFromDb();
		repiar = mRepiarEntry.getRepiar();

		/* 数据初始化处理 */
		if (repiar == null) {
			// An empty list replaces null so that getCount, clear and addAll can run without a
			// null check.
			repiar = new ArrayList<Repiar>();
		}
		if (repiar.size() != 0) {
			listview_repiar.setAdapter(adapter);
		}
		// http请求接口确认数据是否更新完成
		init(CMODE_FIRST);
		// 下拉刷新设置
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull-down reruns the request in refresh mode; mHandler then calls
				// refreshComplete to close the header.
				init(CMODE_REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull is only accepted when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// 发布报修触发事件
		repiar_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepiarActivity.this,
						RepiarSubmitActivity.class);
				startActivity(intent);
			}
		});
		listview_repiar.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		// onResume also runs right after onCreate, so a first start sends two requests:
		// CMODE_FIRST and then CMODE_REFRESH.
		init(CMODE_REFRESH);
		Bimp.drr.clear();
		if (adapter == null) {
			adapter = new MyAdapter(this);
			listview_repiar.setAdapter(adapter);
		}
		super.onResume();
	}

	/* 返回键 */
	public void back(View view) {
		stopActivity();
	}

	/* 返回键 */
	private void stopActivity() {
		// The transition is overridden after finish so the exit uses the slide animations instead
		// of the default one.
		this.finish();
		this.overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	/* 后台访问接口数据加载 */
	public void init(final int mode) {
		// The body carries comid, uid and synnum, which is comid and password joined by a pipe.
		final RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());

		// The value is 10 * 60 * 1000 = 600000 ms, ten minutes.
		HttpUtils utils = new HttpUtils(10 * 60 * 1000);
		String url = "http://api.example/Service.asmx/GetBaoXiu";
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure mHandler shows a toast and closes the refresh header.
				mHandler.sendEmptyMessage(LOADFAILURE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String tem_result = responseInfo.result;
				// Keeps only the text between the first opening brace and the last closing brace.
				// For example, a reply of text{"d":[{...}]}text becomes "d":[{...}], and the next
				// step keeps it from the first bracket as [{...}].
				String Str_result = tem_result.substring(
						tem_result.indexOf("{") + 1,
						tem_result.lastIndexOf("}"));
				// With no bracket in the reply, the list and database are left as they are, but
				// the list is still shown and the mode is still sent.
				if (!(Str_result.indexOf("[") == -1)) {
					Str_result = Str_result.substring(Str_result.indexOf("["));
					// Only array text longer than 9 characters is parsed; "[]" (2 characters)
					// leaves the list and database untouched.
					if (Str_result.length() > 9) {
						Gson gson = new Gson();
						Type listType = new TypeToken<ArrayList<Repiar>>() {
						}.getType();
						ArrayList<Repiar> tems = gson.fromJson(Str_result,
								listType);
						for (Repiar replay : tems) {
							// The uid is stamped here so that the uid filter in getFromDb finds
							// these rows on the next start.
							replay.setUid(app.getUid());
						}
						// FIRST and REFRESH clear and refill the same list object that MyAdapter
						// reads, so the adapter needs no new reference. LOADMORE and LOADFAILURE
						// leave the list as it is, but it is still saved.
						switch (mode) {
						case CMODE_FIRST:
							repiar.clear();
							repiar.addAll(tems);
							break;
						case CMODE_REFRESH:// 数据跟新;
							repiar.clear();
							repiar.addAll(tems);
							break;
						case CMODE_LOADMORE:// 加载翻页；
							break;
						case LOADFAILURE:

							break;
						}
						try {
							// saveOrUpdateAll upserts each entity and deletes nothing, so rows
							// missing from the new reply stay in the table.
							dbUtils.saveOrUpdateAll(repiar);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
				listview_repiar.setVisibility(View.VISIBLE);
				progressBar1.setVisibility(View.GONE);
				// The mode becomes msg.what, which tells mHandler whether to rebind or only
				// notify.
				mHandler.sendEmptyMessage(mode);
			}
		});
	}

	/**
	 * The field is initialised while the activity is built on the main thread, so the handler uses
	 * that thread's Looper and may touch views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMODE_REFRESH:
				// Closes the pull header, then rebinds the adapter so every row is rebuilt from
				// the refilled list.
				ptrFrame.refreshComplete();
				listview_repiar.setAdapter(adapter);
				break;
			case CMODE_FIRST:
				listview_repiar.setAdapter(adapter);
				break;
			case CMODE_LOADMORE:
				// Load-more only asks visible rows to redraw and keeps the current binding.
				adapter.notifyDataSetChanged();
				break;
			case LOADFAILURE:
				Toast.makeText(RepiarActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
				ptrFrame.refreshComplete();
				break;
			// Shows the same toast as LOADFAILURE but leaves the refresh header alone.
			case CHECKNET:
				Toast.makeText(RepiarActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/* 数据库删除 */
	protected void deleteFromDb() {
		try {
			// Removes this uid's Diary and BBSComment rows; Repiar rows are not touched.
			dbUtils.delete(
					Diary.class,
					WhereBuilder.b("uid", "=", app.getUid()));
			dbUtils.delete(
					BBSComment.class,
					WhereBuilder.b("uid", "=", app.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/* 数据存储 */
	protected void saveIntoDb(RepiarEntry response) {
		// 更新数据库数据
		List<Repiar> diaries = response.getRepiar();
		try {
			// Each table is created before it is written; any DbException is swallowed, so a
			// failed save leaves no trace.
			dbUtils.createTableIfNotExist(Repiar.class);
			dbUtils.saveAll(diaries);
			dbUtils.createTableIfNotExist(BBSComment.class);
		} catch (DbException e) {
		}
	}

	/**
	 * Picks the image layout from the count of decoded URLs. For example, "a.jpg|b.jpg" splits
	 * into 2 parts and uses the grid, while "a.jpg" has 1 part and uses the single view; a text
	 * with no pipe always gives one part.
	 */
	void setContent(final GridView image, ImageView single_image, int postition) {
		String urli = repiar.get(postition).getImgurl();
		String Content = Base64Util.decodeBase64Img(urli);
		final String[] temp = Content.split("\\|");
		if (temp.length == 1) {
			single_image.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
			// MyTask receives both the full URL and the thumbnail URL built by doslurl.
			String slurl = doslurl(temp[0]);
			MyTask myTask = new MyTask(RepiarActivity.this, single_image,
					temp[0], slurl);
			myTask.execute(slurl);
		} else {
			image.setVisibility(View.VISIBLE);
			single_image.setVisibility(View.GONE);
			// This local adapter hides the field of the same name. The activity is passed as the
			// listener, so onGetListener loads each grid cell.
			GridImageAdapter adapter = new GridImageAdapter(
					RepiarActivity.this, temp, imageLoader,
					RepiarActivity.this, true);
			image.setAdapter(adapter);
		}
	}

	/* 数据读取 */
	protected RepiarEntry getFromDb() {
		RepiarEntry response = new RepiarEntry();
		try {
			// Rows are filtered by the current uid.
			List<Repiar> diaries = dbUtils.findAll(Selector
					.from(Repiar.class)
					.where(WhereBuilder.b("uid", "=", app.getUid())
							.and("uid", "=", app.getUid())));

			// When findAll returns null, the entry keeps its default list; on a DbException the
			// method returns null instead of an entry.
			if (diaries != null)
				response.setRepiar(diaries);
		} catch (DbException e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

	/* 手机物理按键触发 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back opens TableActivity and returns true, which consumes the key so the default
		// handling does not finish this activity; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) // 按下的如果是BACK
		{
			Intent intent = new Intent();
			intent.setClass(RepiarActivity.this, TableActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onGetListener(Boolean getsF, ImageView imageView, String url) {
		// The getsF flag is not read; every callback loads the URL with the shared options.
		imageLoader.displayImage(url, imageView, options); // 异步加载网络数据填入图片中

	}

	/* 缩略图处理 */
	private String doslurl(String url) {
		// The last path segment gets an "sl" prefix. For example, "img/2/a.jpg" has last segment
		// "a.jpg" and becomes "img/2/sla.jpg".
		String[] tem = url.split("/");
		return url.replaceAll(tem[tem.length - 1], "sl" + tem[tem.length - 1]);
	}

	/** 数据适配器 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// Reports 0 rows while the list is null.
			return repiar != null ? repiar.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return repiar.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the layout once and cache their views in a ViewHolder tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listview_repiar, null);
				holder.userheader = (ImageView) convertView
						.findViewById(R.id.userheader);
				holder.username = (TextView) convertView
						.findViewById(R.id.username);
				holder.repiartitle = (TextView) convertView
						.findViewById(R.id.repiartitle);
				holder.jiejue = (ImageView) convertView
						.findViewById(R.id.jiejue);
				holder.repiar_content = (TextView) convertView
						.findViewById(R.id.repiar_content);
				holder.image_gridview = (HeightFixGridView) convertView
						.findViewById(R.id.image_gridview);
				holder.tijiao_time = (TextView) convertView
						.findViewById(R.id.tijiao_time);
				holder.finish_time = (TextView) convertView
						.findViewById(R.id.finish_time);
				holder.tixing = (ImageView) convertView.findViewById(R.id.tixing);
				holder.single_image = (ImageView) convertView.findViewById(R.id.single_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Repiar mRepiar = new Repiar();
			// The row's data is read from the shared list by position.
			mRepiar = repiar.get(position);
			holder.username.setText(mRepiar.getBxuname());
			holder.repiartitle.setText(mRepiar.getTitle()
					+ mRepiar.getXinghao());
			holder.repiar_content.setText(mRepiar.getBxintro());

			// Only the text before the first space is shown; a value "day time" shows "day". The
			// same holds for the finish time below.
			String[] temp1 = mRepiar.getBxtime().split(" ");
			holder.tijiao_time.setText(temp1[0]);

			String[] temp2 = mRepiar.getWgtime().split(" ");
			holder.finish_time.setText(temp2[0]);
			// The reminder button only shows a not-yet-available toast.
			holder.tixing.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(RepiarActivity.this,
							"此功能暂未开放！", Toast.LENGTH_SHORT).show();
				}
			});

			// Only an exact match of this progress text shows the unfinished icon; any other text,
			// including a reworded one, shows the finished icon.
			if (mRepiar.getJindu().equals("已报修，等待解决")) {
				holder.jiejue.setImageResource(R.drawable.unfinish);
			} else {
				holder.jiejue.setImageResource(R.drawable.finish);
			}

			// Captured for the click handler, which passes every pipe-separated URL to
			// ShowImageActivity starting at index 0.
			final String url = Base64Util.decodeBase64Img(mRepiar.getImgurl());
			holder.single_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String[] temp = url.split("\\|");
					startActivity(new Intent(RepiarActivity.this,
							ShowImageActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra("photoUrl", temp).putExtra("index", 0));
					RepiarActivity
							.this
							.overridePendingTransition(
									R.anim.zoomin, 0);
				}
			});
			imageLoader.displayImage(mRepiar.getImageurl(), holder.userheader,
					options); // 异步加载网络数据填入图片中
			// setContent runs on every bind because recycled rows still carry the previous item's
			// images and visibility.
			setContent(holder.image_gridview, holder.single_image, position);
			return convertView;
		}

		/**
		 * Caches the row's views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView single_image; 
			ImageView userheader;// 用户头像
			TextView username;// 用户姓名
			TextView repiartitle;// 设备标题
			ImageView jiejue;// 解决状态
			TextView repiar_content;// 维修内容
			HeightFixGridView image_gridview;// 简单图像显示;
			TextView tijiao_time;// 提交时间
			TextView finish_time;// 完成时间
			ImageView tixing;// 提醒按钮
		}
	}

}
