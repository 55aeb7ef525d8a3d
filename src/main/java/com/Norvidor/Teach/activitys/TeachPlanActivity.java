/*
 * Shows the current user's teaching content in a pull-to-refresh list that is backed by a local
 * SQLite cache and a paged web service. onCreate fills the list from the rows cached for the
 * user's uid, and onResume then requests page 1. startload builds the POST request, parses the
 * JSON array out of the reply, and updates the shared plans list and the cache according to the
 * mode. It then posts to handler, which shows or hides the empty-state panel, notifies the adapter
 * and closes the refresh header. Pulling down triggers REFRESH, reaching the bottom of a full list
 * triggers LOADMORE, and a long click deletes an item on the server and then reloads.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.customer.CustomDialog;
import com.Norvidor.Teach.entrys.Plan;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 教学内容
 * 
 */
public class TeachPlanActivity extends Activity implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener,AdapterView.OnItemLongClickListener {
	/**
	 * Load modes passed to startload; REFRESH and DOWN also serve as message codes for handler.
	 */
	private static final int REFRESH=1;
	private static final int DOWN=0;
	private static final int LOADMORE=2;
	private static final int FIRST_LOAD = 3;
	private Context c;
	private ListView teachPlanListView;
	private List<Plan> plans;
	private MyAdapter adapter;
	private ProgressBar bar;
	private TextView footerTextView;
	/**
	 * Set by onScroll when the last adapter row, the footer included, is visible, and read in
	 * onScrollStateChanged.
	 */
	boolean isBottom;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LeBaoBeiApp app;
	private LinearLayout pl;
	private ImageView tx;
	private DbUtils db;
	/**
	 * Last requested page. FIRST_LOAD and REFRESH reset it to 1, and each LOADMORE request
	 * increments it before sending, so it advances whether or not that request succeeds.
	 */
	private int page = 1;
	private RelativeLayout rlt;
	private PtrClassicFrameLayout ptrFrame;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_teachplan);
		app=(LeBaoBeiApp) getApplication();
		// Creates the shared DbUtils on demand so the table creation below has a database to use.
		if(app.db==null){
			app.createDbUtil();
		}
		db = app.db;
		try {
			db.createTableIfNotExist(Plan.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// init runs first because it looks up teachPlanListView, which the footer is then added
		// to.
		init();
		LinearLayout layout = setfooterView();
		teachPlanListView.addFooterView(layout);
	}

	@Override
	protected void onResume() {
		// Every resume requests page 1 again. The reply arrives asynchronously, so the adapter is
		// attached with the cached rows and is updated later when handler runs.
		startload(FIRST_LOAD);
		if(adapter==null){
			adapter = new MyAdapter(c, plans, imageLoader, options);
		}
		teachPlanListView.setAdapter(adapter);
		super.onResume();
	}
	
	/*
	 * 读取图片资源，降低内存占用
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}
	
	private void init() {
		imageLoader=ImageLoader.getInstance();
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		app=(LeBaoBeiApp) getApplication();
		ptrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.teachplan_ptrlayout);
		teachPlanListView = (ListView) this.findViewById(R.id.teachplanlistview);
		pl = (LinearLayout) this.findViewById(R.id.teachplan_pl);
		bar = (ProgressBar) this.findViewById(R.id.teachplan_pb);
		tx = (ImageView) this.findViewById(R.id.teachplan_tx);
		rlt = (RelativeLayout) this.findViewById(R.id.rlt);
		rlt.setBackgroundResource(R.drawable.topbj);
		setptr();
		teachPlanListView.setOnScrollListener(this);
		try {
			// Cached rows for the current uid are shown before any network reply arrives.
			plans=db.findAll(Selector.from(Plan.class).where("uid","=",app.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// With an empty cache the placeholder panel pl stays visible; otherwise it is hidden at
		// once.
		if (plans.size() == 0) {
			plans = new ArrayList<Plan>();
		}else{
			pl.setVisibility(View.GONE);
		}
		teachPlanListView.setOnItemClickListener(this);
		teachPlanListView.setOnItemLongClickListener(this);
	}
	/**
	 * 设置ptr
	 */
	private void setptr() {
		// A pull-down starts a REFRESH load; checkContentCanBePulledDown lets the pull begin only
		// when the list is scrolled to its top.
		ptrFrame.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startload(REFRESH);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// A resistance of 1.7 makes the header move slower than the finger. Refresh triggers once
		// the pull reaches 1.2 times the header height, and setPullToRefresh(false) makes it
		// trigger on release rather than during the pull.
		ptrFrame.setResistance(1.7f);  
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);  
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);  
		// The header stays shown while loading, until handler calls refreshComplete.
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}
	
	/**
	 * 加载数据
	 */
	private void startload(final int mode){
		RequestParams params = new RequestParams();
		// Users whose popedom is "1" or "2" request type 1; all others request type 2.
		if(app.getPopedom().equals("1")||app.getPopedom().equals("2")){
			params.addBodyParameter("type","1");
		}else{
			params.addBodyParameter("type","2");
		}
		params.addBodyParameter("uid",app.getUid());
		params.addBodyParameter("comid", app.getComid());
		// Each page holds 10 items.
		params.addBodyParameter("num", "10");
		//刷新数据时，页码设为1
		if(mode==FIRST_LOAD||mode==REFRESH){
			page=1;
			params.addBodyParameter("page", "1");
		}
		//加载更多时，页码加1
		if(mode==LOADMORE){
			page++;
			params.addBodyParameter("page", page+"");
		}
		// synnum is the company id and the password joined by "|".
		params.addBodyParameter("synnum",app.getComid()+"|"+app.getPassword());
		// Sets a 10000 ms connection timeout.
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/Service.asmx/GetJiaoXueByClassId1021", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// The reply wraps a JSON array in other text, so only the span from the first "["
				// to the last "]" goes to Gson; a body such as <string>[{...}]</string> yields
				// [{...}].
				if(result.indexOf("[")!=-1){
					String json = result.substring(result.indexOf("["),result.lastIndexOf("]")+1);
					Gson gson=new Gson();
					Type lt =new TypeToken<List<Plan>>(){}.getType();
					ArrayList<Plan>list=gson.fromJson(json, lt);
					// Each row is tagged with the current uid so cached rows can be selected and
					// deleted per user.
					for(Plan plan:list){
						plan.setUid(app.getUid());
					}
					// FIRST_LOAD replaces the list and saves it without deleting earlier cached
					// rows, whereas REFRESH deletes the user's cached rows before saving.
					if(mode==FIRST_LOAD){
						plans.clear();
						plans.addAll(list);
						try {
							db.saveAll(plans);
						} catch (DbException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(REFRESH);
					}
					if(mode==REFRESH){
						plans.clear();
						plans.addAll(list);
						try {
							db.delete(Plan.class,WhereBuilder.b("uid", "=", app.getUid()));
							db.saveAll(plans);
						} catch (DbException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(REFRESH);
					}
					// Extra pages are only appended to the list; they are not written to the
					// cache.
					if(mode==LOADMORE){
						plans.addAll(list);
						handler.sendEmptyMessage(DOWN);
					}
				}else{
					//没有更多数据
					if(mode!=LOADMORE){
					plans.clear();
					try {
						db.delete(Plan.class, WhereBuilder.b("uid", "=", app.getUid()));
					} catch (DbException e) {
						e.printStackTrace();
					}
					}
					handler.sendEmptyMessage(REFRESH);
					footerTextView.setText("没有更多了");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				//网络异常
				if(mode==LOADMORE||mode==FIRST_LOAD){
					handler.sendEmptyMessage(REFRESH);
					footerTextView.setText("无法加载，请检查网络");
				}
				handler.sendEmptyMessage(DOWN);
			}
		});
	}
	/**
	 * Both message codes run the same steps: hide the placeholder when plans has rows, otherwise
	 * show the empty image, then notify the adapter and close the pull header.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH:
				if(plans.size()>0){
					pl.setVisibility(View.GONE);
				}else{
					bar.setVisibility(View.GONE);
					pl.setVisibility(View.VISIBLE);
					tx.setVisibility(View.VISIBLE);
					Bitmap bm = readBitMap(TeachPlanActivity.this, R.drawable.nomessage);
					tx.setImageBitmap(bm);
				}
				adapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();
				break;
			case DOWN:
				if(plans.size()>0){
					pl.setVisibility(View.GONE);
				}else{
					bar.setVisibility(View.GONE);
					pl.setVisibility(View.VISIBLE);
					tx.setVisibility(View.VISIBLE);
					Bitmap bm = readBitMap(TeachPlanActivity.this, R.drawable.nomessage);
					tx.setImageBitmap(bm);
				}
				adapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();
				break;
			}
		};
	};

	/**
	 * 数据适配器
	 */
	private class MyAdapter extends BaseAdapter {

		public MyAdapter(Context c, List<Plan> palns,ImageLoader imageLoader,DisplayImageOptions options) {
			TeachPlanActivity.this.plans=plans;
		}

		/**
		 * Counts the enclosing activity's plans list directly, so changes made in startload appear
		 * after notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return plans.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is given, and its child views are kept
			// in a ViewHolder on the tag so reused rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = convertView.inflate(getApplicationContext(),
						R.layout.layout_dynamic_teachplan_listitem, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.plan_title);
				holder.content = (TextView) convertView.findViewById(R.id.plan_content);
				holder.teachname=(TextView) convertView.findViewById(R.id.plan_author_name);
				holder.lasttime=(TextView) convertView.findViewById(R.id.plan_addtime);
				holder.header=(ImageView)convertView.findViewById(R.id.plan_author_header);
				LeBaoBeiApp app=(LeBaoBeiApp) getApplication();
				// The avatar is made square, with both sides set to the width the application
				// object provides.
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.header.getLayoutParams();
				params.width=app.gethWidth();
				params.height=app.gethWidth();
				holder.header.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(plans.get(position).getTitle());
			holder.teachname.setText(plans.get(position).getTeaname());
			// Content arrives Base64-encoded and is decoded into a String using the platform
			// default charset.
			holder.content.setText(new String(Base64.decode(plans.get(position).getContent().getBytes(), Base64.DEFAULT)));
			// Drops everything from the last space of lasttime onward, so a value shaped like "day
			// time" becomes "day".
			holder.lasttime.setText(plans.get(position).getLasttime().substring(0, plans.get(position).getLasttime().lastIndexOf(" ")));
			imageLoader.displayImage(plans.get(position).getImageurl(), holder.header, options);
			return convertView;
		}

		private class ViewHolder {
			TextView teachname;
			TextView title;
			TextView content;
			TextView lasttime;
			ImageView header;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions past the last plan belong to the footer row and are ignored; otherwise the
		// item's fields go to the detail screen with where set to 1.
		if(position<=plans.size()-1){
			Intent intent=new Intent(getApplicationContext(),ClassNewsItemActivity.class);
			intent.putExtra("id", plans.get(position).getId());
			intent.putExtra("title", plans.get(position).getTitle());
			intent.putExtra("content",plans.get(position).getContent());
			intent.putExtra("time", plans.get(position).getLasttime());
			intent.putExtra("teaname", plans.get(position).getTeaname());
			intent.putExtra("zid", plans.get(position).getTeaid());
			intent.putExtra("where", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_left_out);
		}
	}
	/**
	 * 拦截back键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens TableActivity instead of finishing this screen, and the key event is
		// consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
			intent.setClass(TeachPlanActivity.this, TableActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Click handler that finishes this screen with the reverse slide animation.
	 */
	public void back(View v){
		stopActivity();
	}
	private void stopActivity(){
		this.finish();
		overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
	}
	/**
	 * 底部加载更多
	 * @return
	 */
	private LinearLayout setfooterView() {
		// The footer is a centered TextView that stays hidden until load-more starts; startload
		// later reuses it for the end-of-data and network-error messages.
		LinearLayout layout = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		footerTextView = new TextView(this);
		footerTextView.setText("加载中。。。");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(dp2px(10), dp2px(10), dp2px(10), dp2px(10));
		footerTextView.setTextSize(16);
		layout.addView(footerTextView);
		return layout;
	}
	private int dp2px(int dp) {
		// For example, 10dp at a display density of 2.0 gives 20 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more starts only when scrolling stops at the bottom and the rows fill the list, so
		// a short list does not request more pages on every idle scroll.
		if(scrollState == SCROLL_STATE_IDLE && isBottom==true && isFullScreen()){
			footerTextView.setVisibility(View.VISIBLE);
			startload(LOADMORE);
		}
	}
	/**
	 * 判断listview满屏状态
	 * @return
	 */
	private boolean isFullScreen() {
		// Sums the heights of the attached child views only, so three 100px rows in a 500px
		// ListView return false.
		int allItemHeight = 0;
		for (int i = 0; i < teachPlanListView.getChildCount(); i++) {
			allItemHeight += teachPlanListView.getChildAt(i).getHeight();
		}
		if (allItemHeight >= teachPlanListView.getHeight()) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// When 8 rows are visible starting at row 3 of 11, 3 + 8 == 11 marks the bottom.
		isBottom=firstVisibleItem+visibleItemCount==totalItemCount;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long id) {
		//底部加载栏不是数据项
		if(position>plans.size()-1){
			return false;
		}
		// Only the positive button of the confirmation dialog calls deletePark; the negative
		// button just dismisses it.
		new CustomDialog.Builder(this).setTitle("提示").setMessage("确定要删除这条教学内容吗？")
		.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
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
		return true;
	}
	/**
	 * Posts the item's id together with synnum; on success the reply flag decides which toast is
	 * shown, and a flag of 1 reloads page 1.
	 */
	public void deletePark(final int position){
		RequestParams params = new RequestParams();
		params.addBodyParameter("id",plans.get(position).getId());
		params.addBodyParameter("synnum", app.getComid() + "|" +app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/Service.asmx/DelJXContent", params,
				new RequestCallBack<String>() {
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(TeachPlanActivity.this, "系统繁忙，请重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The flag is the text after the second ">" up to the next "<"; a body
						// such as <?xml ...?><int>1</int> yields "1". A flag other than "0" or "1"
						// shows nothing.
						String s = result.substring(result.indexOf(">",result.indexOf(">") + 1) + 1);
						String flag = s.substring(0, s.indexOf("<"));
						if (flag.equals("1")) {
							Toast.makeText(TeachPlanActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							//删除成功以后
							startload(REFRESH);
						} else if (flag.equals("0")) {
							Toast.makeText(TeachPlanActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
