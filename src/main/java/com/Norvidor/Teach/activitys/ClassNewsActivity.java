/*
 * Shows the current user's class news in a pull-to-refresh list, with a local News table filtered
 * by uid as the cache. On create, init loads the cached rows, a text footer is attached, and page
 * 1 is requested from the web service. A pull-down requests page 1 again, and stopping a scroll at
 * the bottom of a full list requests the next page. Each response is cut out of its wrapper,
 * parsed by Gson into News objects stamped with the uid, and merged into the shared newss list,
 * which the adapter reads. The handler then updates the empty-state views and closes the pull
 * header; a long press can delete an item on the server and reload page 1.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.customer.CustomDialog;
import com.Norvidor.Teach.entrys.News;
import com.Norvidor.Teach.utils.Timeutil;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClassNewsActivity extends Activity implements
		OnItemClickListener, OnScrollListener,OnItemLongClickListener {

	private static final String TAG = "ClassNews";
	private LeBaoBeiApp app;
	private DbUtils db;
	private LinearLayout pl;
	private ProgressBar bar;
	private ImageView tx;
	private PtrClassicFrameLayout ptrFrame;
	private LeBaoBeiApp application;
	private ListView newslist;
	private classAdapter adapter;
	private List<News> newss;
	/**
	 * Page number last requested, starting at 1; FIRST_LOAD and REFRESH reset it to 1, LOADMORE
	 * increments it before sending, and a failed LOADMORE decrements it back.
	 */
	private int page = 1;

	/**
	 * FIRST_LOAD, REFRESH and LOADMORE select how a response is merged; REFRESH and LOADDOWN are
	 * also the only message codes posted to the handler.
	 */
	private static final int FIRST_LOAD = 0;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private static final int LOADDOWN = 3;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Both codes apply identical updates: a non-empty list hides the placeholder panel, an
			// empty one hides the progress bar and shows the no-message image, then the adapter
			// redraws and the pull header is told the refresh is complete.
			switch (msg.what) {
			case REFRESH:
				if(newss.size()>0){
					pl.setVisibility(View.GONE);
				}else{
					bar.setVisibility(View.GONE);
					pl.setVisibility(View.VISIBLE);
					tx.setVisibility(View.VISIBLE);
					Bitmap bm = readBitMap(ClassNewsActivity.this, R.drawable.nomessage);
					tx.setImageBitmap(bm);
				}
				adapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();
				break;
			case LOADDOWN:
				if(newss.size()>0){
					pl.setVisibility(View.GONE);
				}else{
					bar.setVisibility(View.GONE);
					pl.setVisibility(View.VISIBLE);
					tx.setVisibility(View.VISIBLE);
					Bitmap bm = readBitMap(ClassNewsActivity.this, R.drawable.nomessage);
					tx.setImageBitmap(bm);
				}
				adapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_classnews);
		app = (LeBaoBeiApp) getApplication();
		// Reuses the application-wide DbUtils when it exists, otherwise asks the application to
		// create one.
		if (app.db == null) {
			db = app.createDbUtil();
		} else {
			db = app.db;
		}
		try {
			// The table must exist before init queries it.
			db.createTableIfNotExist(News.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		init();
		// The footer is added here, before onResume attaches the adapter.
		LinearLayout foot = setfooterView();
		newslist.addFooterView(foot);
		startAccessInternet(FIRST_LOAD);
	}


	protected void onResume() {
		// The adapter is created once and reattached on every resume.
		if(adapter ==null){
			adapter = new classAdapter();
		}
		newslist.setAdapter(adapter);
		super.onResume();
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4, and the purgeable flags are deprecated
		// options, hence the suppressed warning.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}


	private void init() {
		application = (LeBaoBeiApp) getApplication();
		pl = (LinearLayout) findViewById(R.id.classnews_pl);
		bar = (ProgressBar) findViewById(R.id.classnews_pb);
		tx = (ImageView) findViewById(R.id.classnews_tx);
		newslist = (ListView) findViewById(R.id.classnewslistview);
		
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.classnews_ptrlayout);
		setptr();
		newslist.setOnScrollListener(this);
		try {
			// Cached news for this uid is shown before the network answers.
			newss = db.findAll(Selector.from(News.class).where("uid", "=", application.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// An empty result is replaced with a new ArrayList; otherwise the placeholder panel is
		// hidden at once.
		if(newss.size()==0){
			newss = new ArrayList<News>();
		}else{
			pl.setVisibility(View.GONE);
		}
		newslist.setOnItemClickListener(this);
		newslist.setOnItemLongClickListener(this);
	}
	
	// 下拉刷新
	private void setptr() {
		this.ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startAccessInternet(REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull may only start when the list content can be pulled down, which the
				// default handler checks.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// The header moves at 1/1.7 of the finger distance and a refresh needs a pull of 1.2
		// header heights; with setPullToRefresh(false) the refresh starts on release, and the
		// header stays shown while loading.
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	/**
	 * Sends a POST with uid, a page size of 10, the page and "comid|password" as synnum; for
	 * example, REFRESH sends page 1, and two LOADMOREs after it send pages 2 and 3.
	 */
	private void startAccessInternet(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", application.getUid());
		if(mode == FIRST_LOAD||mode == REFRESH){
			page = 1;
		}
		if(mode == LOADMORE){
			page++;
		}
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("synnum", application.getComid() + "|"
				+ application.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		String url = "http://service.example/AppService.asmx/GetClassNews1109";
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						try {
							// For a body such as <string>{"d":[{"id":"1"}]}</string>, msg is
							// "d":[{"id":"1"}] and msg2 is [{"id":"1"}], the JSON array handed to
							// Gson.
							if (result.contains("{") && result.contains("}")) {
								String msg = result.substring(
										result.indexOf("{") + 1,
										result.lastIndexOf("}"));
								// A missing or empty array goes to the else branch; an array of 9
								// characters or fewer is neither parsed nor cleared.
								if (msg.indexOf("[") != -1 && !msg.contains("[]")) {

									String msg2 = msg.substring(msg
											.indexOf("["));
									if (msg2.length() > 9) {
										Gson gson = new Gson();
										Type type = new TypeToken<ArrayList<News>>() {
										}.getType();

										List<News> list = gson.fromJson(msg2,
												type);
										
										// Stamping the uid lets cached rows be queried and deleted
										// per user.
										for(News news:list){
											news.setUid(application.getUid());
										}
										
										// FIRST_LOAD saves over existing rows without deleting,
										// REFRESH first deletes all rows for this uid so items
										// gone from the server leave the cache, and LOADMORE only
										// appends in memory.
										if (mode == FIRST_LOAD) {
											newss.clear();
											newss.addAll(list);
											try {
												db.saveOrUpdateAll(newss);
											} catch (DbException e) {
												e.printStackTrace();
											}
											handler.sendEmptyMessage(REFRESH);
										}
										if(mode == REFRESH){
											newss.clear();
											newss.addAll(list);
											try {
												application.db.delete(News.class, WhereBuilder.b("uid", "=", application.getUid()));
												application.db.saveOrUpdateAll(newss);
											} catch (DbException e) {
												e.printStackTrace();
											}
											handler.sendEmptyMessage(REFRESH);
										}
										if (mode == LOADMORE) {
											newss.addAll(list);
											handler.sendEmptyMessage(LOADDOWN);
										}
									}
								} else {
									// For LOADMORE the footer shows its end-of-list message and
									// the list is kept; for other modes the list and this uid's
									// cached rows are cleared so the empty state appears.
									if (mode == LOADMORE) {
										footerTextView.setText("没有更多了");
									}
									if (mode != LOADMORE) newss.clear();
									try {
										if (mode != LOADMORE) application.db.delete(News.class, WhereBuilder.b("uid", "=", application.getUid()));
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
								// Posted after every response containing braces, so a first load
								// or refresh posts both REFRESH and LOADDOWN, which do the same
								// updates.
								handler.sendEmptyMessage(LOADDOWN);
							}
						} catch (Exception e) {

						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Undoing the increment makes the next scroll to the bottom request the
						// same page again.
						if (mode == LOADMORE) {
							page--;
							footerTextView.setText("无法加载，请检查网络");
						}
						handler.sendEmptyMessage(LOADDOWN);
					}
				});

	}

	public void back(View v) {
		stopActivity();
	}

	/**
	 * 关闭Activity
	 */
	private void stopActivity() {
		// overridePendingTransition runs after finish so the slide animation applies to this exit.
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	private void startActivity(int positon) {
		// Extras copy the chosen item's fields; content is passed as stored, still Base64-encoded,
		// and "where" is always 0 here.
		Intent intent = new Intent(this, ClassNewsItemActivity.class);
		intent.putExtra("id", newss.get(positon).getId());
		intent.putExtra("title", newss.get(positon).getTitle());
		intent.putExtra("content", newss.get(positon).getCentent());
		
		intent.putExtra("time", newss.get(positon).getLasttime());
		intent.putExtra("teaname", newss.get(positon).getTeaname());
		intent.putExtra("zid", newss.get(positon).getTeaid());
		intent.putExtra("where", 0);
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions past the last news index belong to the footer row and are ignored.
		if(position<=newss.size()-1){
			startActivity(position);
		}
	}

	/**
	 * getCount covers only newss, and the ListView adds the footer row itself; getItem and
	 * getItemId return placeholders because the handlers here read newss by position.
	 */
	class classAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newss.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh;
			// New rows are inflated once and their TextViews cached in a ViewHolder tag; recycled
			// rows reuse it.
			if (convertView == null) {
				vh = new ViewHolder();
				// 将item对象转换成整一个View视图
				convertView = View
						.inflate(getApplicationContext(),
								R.layout.layout_dynamic_classnews_listitem,
								null);
				vh.title = (TextView) convertView
						.findViewById(R.id.news_title);
				vh.teachername = (TextView) convertView
						.findViewById(R.id.news_teachername);
				vh.content = (TextView) convertView.findViewById(R.id.news_content);
				vh.lasttiem = (TextView) convertView.findViewById(R.id.news_lasttiem);
				// 将viewholder绑定到convertView上
				convertView.setTag(vh);
			} else {

				vh = (ViewHolder) convertView.getTag();
			}
			vh.title.setText(newss.get(position).getTitle());
			// Content is stored Base64-encoded and decoded here with the platform default charset
			// for display.
			vh.content.setText(new String(Base64.decode(
					(newss.get(position).getCentent()).getBytes(), Base64.DEFAULT)));
			vh.teachername.setText("作者："+newss.get(position).getTeaname());
			vh.lasttiem.setText("发布时间：" + Timeutil.parseTime(newss.get(position).getLasttime()));

			return convertView;
		}
		class ViewHolder {
			TextView title;
			TextView teachername;
			TextView lasttiem;
			TextView content;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key opens TableActivity without finishing this one, and returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(ClassNewsActivity.this, TableActivity.class);
			ClassNewsActivity.this.startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 底部分页
	private TextView footerTextView;
	/**
	 * Set by onScroll when the last row, footer included, is visible.
	 */
	boolean isBottom;

	/**
	 * Builds a centered container holding the hidden footer text that load-more callbacks later
	 * change.
	 */
	private LinearLayout setfooterView() {
		LinearLayout linearlayout = new LinearLayout(this); 
		// 设置layoutParams 
		// 宽度为fill_parent（铺满父窗体） 
		// 高度为wrap_content （根据文本大小包装宽高）
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		linearlayout.setLayoutParams(params); 
		linearlayout.setGravity(Gravity.CENTER);
		footerTextView = new TextView(this);
		footerTextView.setText("加载中。。。");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10); 
		footerTextView.setTextSize(16);
		linearlayout.addView(footerTextView);
		return linearlayout;
	}

	// 判断滑动到底部，加载更多
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pages only when scrolling stops at the bottom and the rows fill the list; three 100px
		// rows in a 500px list give 300 < 500, so nothing loads.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isBottom&& isFullScreen()) {
			footerTextView.setVisibility(View.VISIBLE);
			startAccessInternet(LOADMORE);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 5, visibleItemCount 6 and totalItemCount 11 mark the
		// bottom.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isBottom = true;
		} else {
			isBottom = false;
		}
	}

	private boolean isFullScreen() {
		int allheight = 0;
		// Only attached children are summed, meaning the rows on screen plus the footer if
		// visible.
		for (int i = 0; i < newslist.getChildCount(); i++) {

			allheight = allheight + newslist.getChildAt(i).getHeight();
 
		}
		return allheight >= newslist.getHeight();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// 底部分页视图不对应任何新闻
		if (position > newss.size() - 1) {
			return true;
		}
		// Only the OK button calls deletePark; Cancel just closes the dialog.
		new CustomDialog.Builder(this).setTitle("提示")
				.setMessage("确定要删除这条班级新闻吗？")
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletePark(position);
						dialog.dismiss();
					}
				}).create().show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
	/**
	 * Posts the item's id with the same synnum as the list request.
	 */
	public void deletePark(final int position){
		RequestParams parkparams = new RequestParams();
		parkparams.addBodyParameter("id", newss.get(position).getId());
		parkparams.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils parkHttpUtils = new HttpUtils();
		String parkUrl = "http://service.example/AppService.asmx/DelClassContent";
		parkHttpUtils.send(HttpMethod.POST, parkUrl, parkparams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ClassNewsActivity.this, "系统繁忙，请重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Takes the text between the second '>' and the next '<'; for <?xml
						// ...?><string>1</string> that is "1".
						int first = result.indexOf(">");
						String str = result.substring(result.indexOf(">",
								first + 1) + 1);
						String msg = str.substring(0, str.indexOf("<"));
						
						// "1" reloads page 1 via REFRESH so list and cache drop the item, "0"
						// shows a failure toast, and any other reply gives no feedback.
						if (msg.equals("1")) {
							Toast.makeText(ClassNewsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							startAccessInternet(REFRESH);

						} else if (msg.equals("0")) {
							Toast.makeText(ClassNewsActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
