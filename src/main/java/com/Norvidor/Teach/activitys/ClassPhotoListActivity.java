/*
 * Shows the photos of one class album in a pull-to-refresh grid, loading them from the local
 * database when cached and otherwise from a paged web service, and lets a long press start a
 * multi-select mode for deleting photos on the server. Network callbacks and taps post message
 * codes to the shared handler, which rebinds or refreshes the GridAdapter and updates the delete
 * label. The adapter reads the shared photos list and picNetUrl array by the same index, so getUrl
 * must rebuild the array whenever photos changes. Selection state lives in deletemark,
 * yinyingmark, intentOrSelct and the nid map, and the delete button and the back key reset it
 * together.
 */
package com.Norvidor.Teach.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.PullToRefreshView;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.PhotoDetail;
import com.Norvidor.Teach.uploadpic.BucketPicActivity;
import com.Norvidor.Teach.utils.FileUtils;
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

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 班级相册图片列表
 */
public class ClassPhotoListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
	AdapterView.OnItemLongClickListener, PullToRefreshView.OnHeaderRefreshListener,
	PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Backs the adapter; a grid position is the index into this list and into picNetUrl.
	 */
	private List<PhotoDetail> photos;// 照片集合
	private ImageLoader imageLoader;
	private LeBaoBeiApp app;
	/**
	 * Built by getUrl from photos, in the same order.
	 */
	private String[] picNetUrl;
	private String[] picUrl;
	private TextView title;
	private String titlename;
	private DisplayImageOptions options;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * 1 while selection mode is on, 0 otherwise; getView reads it to show marks and attach
	 * selection clicks.
	 */
	private int deletemark = 0;
	private TextView tv_delete;
	/**
	 * photoid is the album id from the intent, sent to the server and used as the database filter;
	 * nidsString gathers the quoted ids for one delete and is emptied afterwards.
	 */
	private String photoid,// 相册ID
	nidsString = "";
	private DbUtils db;
	/**
	 * Grid position that was long-pressed, or -1 when none; getView adds that position to nid when
	 * it draws it.
	 */
	private int yinyingmark = -1;
	private static final String TAG = "ClassPhotoListActivity";
	private GridView photosG;// 图片网格
	/**
	 * These codes serve both as the load model passed to startAccessInternet and as handler
	 * message codes.
	 */
	private final static int LOAD = 1;// 第一次加载
	private final static int LOADMORE = 2;// 加载更多
	private static final int REFRESH = 3;
	/**
	 * Reset to 1 for LOAD and REFRESH, raised by one for LOADMORE and lowered again if that
	 * request fails.
	 */
	private int page = 1;
	/**
	 * True during selection mode; onItemClick opens the gallery only while it is false.
	 */
	private boolean intentOrSelct;
	/**
	 * Selected grid positions mapped to photo nid; being keyed by position, selecting the same
	 * cell twice keeps one entry, and its size drives the delete label.
	 */
	private Map<Integer, String> nid = new HashMap<Integer, String>();
	private GridAdapter adapter;// 相册适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_classphoto_photolist);
		LeBaoBeiApp.where = 0;
		app = (LeBaoBeiApp) getApplication();
		initView();
		app.addActivity(this);
		// The database helper is created lazily on the application, so this screen shares the
		// app's DbUtils.
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;

		photoid = getIntent().getStringExtra("photoid");
		titlename = getIntent().getStringExtra("photoname");
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// On a DbException photos keeps the empty list initView created; a null or empty result
		// falls through to a network load of page 1.
		try {
			photos = db.findAll(Selector.from(PhotoDetail.class).where(
				"photoid", "=", photoid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (photos == null || photos.size() == 0) {
			photos = new ArrayList<PhotoDetail>();
			startAccessInternet(LOAD);
		} else {
			// Cached rows still need their URL arrays before the handler binds the adapter.
			getUrl();
			handler.sendEmptyMessage(LOAD);
		}
		
		title.setText(titlename);
	}

	@Override
	protected void onResume() {
		// The adapter is created once and rebound on every resume so the grid redraws from current
		// state.
		if (adapter==null) {
		adapter = new GridAdapter();
		}
		photosG.setAdapter(adapter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void back(View v) {
		stopActivity();
		overridePendingTransition(R.anim.base_slide_left_in,
			R.anim.base_slide_right_out);
	}

	@Override
	protected void initView() {
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk and decoded as RGB_565, with placeholders for
		// loading, empty URI and failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		photosG = (GridView) findViewById(R.id.classphoto_gridview);
		title = (TextView) findViewById(R.id.photow_title);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		photosG.setOnItemLongClickListener(this);
		photosG.setOnItemClickListener(this);
		// An empty list lets getCount work before any load finishes.
		photos = new ArrayList<PhotoDetail>();

		tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves selection mode and rebinds the adapter first, then joins the nid values
				// as quoted ids: ids 7 and 9 give "'7','9'," and the substring drops the trailing
				// comma; HashMap gives no fixed order.
				if (nid.size() != 0) {
					yinyingmark = -1;
					intentOrSelct = false;
					tv_delete.setVisibility(View.GONE);
					deletemark = 0;
					photosG.setAdapter(adapter);
					Iterator<Map.Entry<Integer, String>> iter = nid.entrySet()
						.iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, String> entry = iter.next();
						Object val = entry.getValue();
						nidsString = nidsString + "'" + val + "'" + ",";
					}

					showProgressDialog(R.string.delete);
					deletePhoto(
						nidsString.substring(0, nidsString.length() - 1), nid);
					nid.clear();
					nidsString = "";
				} else {
					// With nothing selected, selection mode stays on and only a toast is shown.
					Toast.makeText(ClassPhotoListActivity.this, "您还没有选择图片",
						Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * Must run after every change to photos so getView's index lookups match the list.
	 */
	public void getUrl() {
		FileUtils utils = new FileUtils(getApplicationContext());
		picNetUrl = utils.getPicNetUrl(photos);
		picUrl = utils.getPicUrl(photos);

	}

	/**
	 * Posts album id, page size 15, the page and synnum built as comid and password joined by "|";
	 * two load-mores after a LOAD ask for page 3.
	 */
	private void startAccessInternet(final int model) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("photoid", photoid);
		params.addBodyParameter("num", "15");
		if (model == LOAD) {
			page = 1;
		}
		if (model == REFRESH) {
			page = 1;
		}
		if (model == LOADMORE) {
			page++;
		}
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("synnum", app.getComid() + "|"
			+ app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
			"http://app.school-service.example/AppService.asmx/GetClassPhotoByPhotoid",
			params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(
					ResponseInfo<String> responseInfo) {

					String result = responseInfo.result;
					// Only the slice from the first "[" to the last "]" is parsed, so text wrapped
					// around the JSON array, as in "<string>[...]</string>", is dropped.
					if (result.indexOf("[") != -1) {
						result = result.substring(result.indexOf("["),
							result.lastIndexOf("]") + 1);
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<PhotoDetail>>() {
						}.getType();
						// First load and refresh clear the list and the stored rows for this album
						// before appending; load-more appends.
						if (model == LOAD || model == REFRESH) {
							photos.clear();
							try {

								db.delete(PhotoDetail.class,
										WhereBuilder.b("photoid","=",photoid));

							} catch (DbException e) {
								e.printStackTrace();
							}
						}
						photos.addAll((ArrayList<PhotoDetail>) gson.fromJson(
							result, type));

						getUrl();
						try {
							// Each photo is stamped with the album id so the query in onCreate
							// finds it next time.
							for (int i = 0; i < photos.size(); i++) {
									photos.get(i).setPhotoid(photoid);

							}
							db.saveAll(photos);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// A response without "[" holds no list; LOAD and REFRESH then empty the
						// list, and the stored rows are replaced by whatever the list still holds.
						if (model!=LOADMORE) {
							photos.clear();
						}
						try {
							db.delete(PhotoDetail.class,
									WhereBuilder.b("photoid","=",photoid));
							db.saveAll(photos);
						} catch (DbException e) {
							e.printStackTrace();
						}
						Toast.makeText(ClassPhotoListActivity.this, "没有更多了",
							Toast.LENGTH_SHORT).show();

					}
					// Passing the model lets the handler rebind for LOAD and REFRESH or just
					// notify for LOADMORE, on the main thread.
					handler.sendEmptyMessage(model);
				}

				@Override
				public void onFailure(HttpException error,
					String msg) {
					// Undoing the increment makes the next load-more ask for the same page; no
					// handler message is sent, so the grid keeps its data.
					if (model == LOADMORE) {
						page--;
					}
					Toast.makeText(getApplicationContext(), "加载失败,请检查网络", Toast.LENGTH_SHORT)
						.show();
				}

			});

	}

	/***
	 * 相册适配器
	 */
	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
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
			ViewHolder holder = null;
			// getItemViewType returns 1 for every position, so every new cell is inflated by case
			// 1.
			int type = getItemViewType(position);
			
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case 1:
					convertView = View.inflate(getApplicationContext(),
						R.layout.layout_dynamic_classphoto_photo_item, null);
					LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
					// Square cells of side 7 * gethWidth / 3 - 30 in integer math; gethWidth 150
					// gives 1050 / 3 - 30 = 320.
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						7 * app.gethWidth() / 3 - 30, 7 * app.gethWidth()/ 3 - 30);
					convertView.setLayoutParams(params);
					holder.image = (ImageView) convertView
						.findViewById(R.id.photo_image);
					holder.chooseing = (RelativeLayout) convertView.findViewById(R.id.chooseing);
					holder.mark = (ImageView) convertView
							.findViewById(R.id.delete_mark);
					holder.phototime = (TextView) convertView.findViewById(R.id.phototime);
					convertView.setTag(holder);
					break;
				default:
					break;
				}
			} else {
				if (convertView.getTag() != null) {
					holder = (ViewHolder) convertView.getTag();
				}
			}  {
				// Only the text before the first space of lasttime is shown; a value with no space
				// leaves the label as it was.
				String[] photoTime = photos.get(position).getLasttime().split(" ");
				if (photoTime!=null&&photoTime.length>1) {
					holder.phototime.setText(photoTime[0]);
				}
				/* 显示网络图片 */
				try {
					// The length check guards the index when picNetUrl is shorter than photos; an
					// OutOfMemoryError during display is swallowed so drawing goes on.
					if (holder.image!=null&&picNetUrl.length > position) {
						imageLoader.displayImage(picNetUrl[position], holder.image,
								options);
					}
				} catch (OutOfMemoryError e) {
				}
				
				
				// Recycled cells carry old state, so the overlay is set from whether this position
				// is in nid.
				if (deletemark == 1) {
					holder.mark.setVisibility(View.VISIBLE);
					final RelativeLayout chooseView = holder.chooseing;
					chooseView.setVisibility(nid.containsKey(position) ? View.VISIBLE : View.GONE);
					// The long-pressed cell selects itself when drawn, and message 12 updates the
					// count label.
					if (yinyingmark == position) {
						chooseView.setVisibility(View.VISIBLE);
						if (photos != null && null != photos) {
							nid.put(position, photos.get(position).getNid());
						}
						handler.sendEmptyMessage(12);
					}
					// Tapping the image selects the cell.
					holder.image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							chooseView.setVisibility(View.VISIBLE);
							if (photos != null && null != photos) {
								nid.put(position, photos.get(position).getNid());
							}
							handler.sendEmptyMessage(12);
						}
					});
				
				
					// Tapping the overlay deselects; clearing yinyingmark keeps the next redraw
					// from adding the position back.
					chooseView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						yinyingmark = -1;
						chooseView.setVisibility(View.GONE);
						nid.remove(position);
						handler.sendEmptyMessage(12);
					}

				});
				}
				// Outside selection mode an overlay left visible on a recycled cell is hidden.
				if (deletemark == 0 && holder.chooseing.getVisibility() == View.VISIBLE) {
					holder.chooseing.setVisibility(View.GONE);
				}
				}

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		private class ViewHolder {
			ImageView image, mark;
			RelativeLayout chooseing;
			TextView phototime;
		}
	}

	/**
	 * 照片详情Viewpager
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
		// Passes the list, position, album name, the photosize extra this screen received and the
		// tapped photo's teaid as zid.
		if (!intentOrSelct && position <= photos.size() - 1)// 判断点击的项是照片选项
		{
			Intent intent = new Intent(this,ClassPhotogalleryActivity1.class);
			intent.putExtra("photos", (Serializable) photos);
			intent.putExtra("position", position);
			intent.putExtra("photoname", titlename);
			intent.putExtra("photosize",getIntent().getStringExtra("photosize"));
			if (photos != null) {
				intent.putExtra("zid", photos.get(position).getTeaid()); 
			}
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
		}
	}

	@Override
	public void send(View v) {
		Intent intent = new Intent(
			this,
			BucketPicActivity.class);
		intent.putExtra("where", "uploadphoto");
		intent.putExtra("title", titlename);
		intent.putExtra("photoAlubmId", photoid);
		startActivityForResult(intent, 4);
		overridePendingTransition(R.anim.base_slide_right_in,
			R.anim.base_slide_left_out);
	}

	/**
	 * 返回键事件监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the delete button is visible, back leaves selection mode and clears choices
		// instead of closing the screen.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && tv_delete.getVisibility() == View.VISIBLE) {
			yinyingmark = -1;
			intentOrSelct = false;
			tv_delete.setVisibility(View.GONE);
			deletemark = 0;
			nid.clear();
			photosG.setAdapter(adapter);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 跳转到其他页面的返回监听
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4 && resultCode == 5) {
			startAccessInternet(LOAD);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one second delay the next page is requested; the footer completes right away and
		// the handler updates the grid when the response arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				startAccessInternet(LOADMORE);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Same as the footer, but requests page 1 again as a refresh.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				startAccessInternet(REFRESH);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * 长按事件的监听
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
		int position, long id) {
		// Enters selection mode on the pressed cell; returning true keeps onItemClick from also
		// firing.
		yinyingmark = position;
		intentOrSelct = true;
		tv_delete.setVisibility(View.VISIBLE);
		deletemark = 1;
		adapter.notifyDataSetChanged();

		return true;
	}

	/**
	 * Codes 1 to 3 are load models, 12 updates the label, and 111, 333 and 0 report delete
	 * success, network failure and server refusal.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD:
				photosG.setAdapter(adapter);
				break;
			case LOADMORE:
				adapter.notifyDataSetChanged();
				break;
			case REFRESH:
				photosG.setAdapter(adapter);
				break;
			case 12:
				tv_delete.setText("删除(" + nid.size()+")");
				break;
			case 111:
				dismissProgressDialog();
				// 刷新
				startAccessInternet(LOAD);
				photosG.setAdapter(adapter);
				Toast.makeText(ClassPhotoListActivity.this, "删除图片成功",
					Toast.LENGTH_SHORT).show();
				break;
			case 333:
				dismissProgressDialog();
				Toast.makeText(ClassPhotoListActivity.this, "删除失败请检查网络",
					Toast.LENGTH_SHORT).show();
				break;
			case 0:
				dismissProgressDialog();
				Toast.makeText(ClassPhotoListActivity.this, "删除图片失败",
					Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts the quoted id list with comid and synnum; the outcome comes back only as a handler
	 * message.
	 */
	public void deletePhoto(String nids, final Map<Integer, String> newNid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("nid", nids);
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|"
			+ app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
			"http://app.school-service.example/AppService.asmx/DelClassPhoto",
			params, new RequestCallBack<String>() {
				public void onFailure(HttpException error,
					String msg) {
					handler.sendEmptyMessage(333);
				}

				public void onSuccess(
					ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					System.out.println("======：" + result);
					// Skips past the second ">" and reads up to the next "<", so "<?xml
					// ...?><string>1</string>" yields "1"; any code other than 1 or 0 posts no
					// message.
					result = result.substring(result.indexOf(">",result.indexOf(">") + 1)+ 1);
					String code = result.substring(0, result.indexOf("<"));
					if (code.equals("1")) {
						handler.sendEmptyMessage(111);
					}
					if (code.equals("0")) {
						handler.sendEmptyMessage(0);

					}
				}

			});
	}
}
