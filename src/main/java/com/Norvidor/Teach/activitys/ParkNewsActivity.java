/*
 * Pages school news from GET_PARK_LIST ten at a time into newss, which backs the adapter. The
 * first load and pull-down refresh request page 1 and replace the list, while stopping at the
 * footer requests the next page and appends. Each callback only changes newss and the footer text,
 * then posts LOADDOWN so the handler updates the empty state, the adapter and the refresh header
 * in one place. A long press deletes through DelComContent and reloads page 1.
 */
package com.Norvidor.Teach.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MyConstant;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.customer.CustomDialog;
import com.Norvidor.Teach.entrys.News;
import com.Norvidor.Teach.utils.Timeutil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 园所新闻列表：下拉刷新，滑到底加载更多，点击打开新闻详情（ClassNewsItemActivity，where=2），长按删除
 */
public class ParkNewsActivity extends BaseActivity implements OnItemClickListener,
		OnItemLongClickListener, OnScrollListener {

	/**
	 * The only message the handler acts on: a load attempt has finished, whether it succeeded or
	 * failed.
	 */
	private static final int LOADDOWN = 1;
	private LeBaoBeiApp app;
	private LinearLayout pl;
	private ProgressBar bar;
	private ImageView tx;
	private PtrClassicFrameLayout ptrFrame;
	private ListView newslist;
	private NewsAdapter adapter;
	private List<News> newss = new ArrayList<News>();
	private int page = 1;
	/**
	 * Recomputed on every scroll callback; true when the last row, footer included, is visible.
	 */
	private boolean isBottom;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOADDOWN:
				// The progress bar is hidden after every finished load. pl with the "no message"
				// image shows only while the list is empty, and refreshComplete closes the pull
				// header even after a failure.
				bar.setVisibility(View.GONE);
				if (newss.size() > 0) {
					pl.setVisibility(View.GONE);
				} else {
					pl.setVisibility(View.VISIBLE);
					tx.setVisibility(View.VISIBLE);
					tx.setImageResource(R.drawable.nomessage);
				}
				adapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_parknews);
		app = (LeBaoBeiApp) getApplication();
		pl = (LinearLayout) findViewById(R.id.parknews_pl);
		bar = (ProgressBar) findViewById(R.id.parknews_pb);
		tx = (ImageView) findViewById(R.id.parknews_tx);
		newslist = (ListView) findViewById(R.id.parknewslistview);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.parknews_ptrlayout);
		// The footer takes position newss.size(), which both click handlers exclude.
		newslist.addFooterView(setfooterView());
		adapter = new NewsAdapter();
		newslist.setAdapter(adapter);
		newslist.setOnItemClickListener(this);
		newslist.setOnItemLongClickListener(this);
		newslist.setOnScrollListener(this);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getDateFromNet(CMODE_REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Keeps the header visible while the request runs until the handler calls refreshComplete.
		ptrFrame.setKeepHeaderWhenRefresh(true);
		getDateFromNet(CMODE_FIRST);
	}

	@Override
	protected void getDateFromNet(final int cmode) {
		// Load-more moves to the next page, while the first load and refresh restart at 1; with 30
		// items loaded, load-more asks for page 4 with num 10.
		if (cmode == CMODE_LOADMORE) {
			page++;
		} else {
			page = 1;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpMethod.POST, MyConstant.GET_PARK_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						List<News> list = new ArrayList<News>();
						// Only the slice from the first '[' to the last ']' is parsed; with no '['
						// the page counts as empty.
						if (result.indexOf("[") != -1) {
							String json = result.substring(result.indexOf("["),
									result.lastIndexOf("]") + 1);
							Type type = new TypeToken<ArrayList<News>>() {
							}.getType();
							list = new Gson().fromJson(json, type);
						}
						// Refresh replaces the list; load-more appends, and an empty page sets the
						// footer to say there is no more.
						if (cmode != CMODE_LOADMORE) {
							newss.clear();
						} else if (list.size() == 0) {
							footerTextView.setText("没有更多了");
						}
						newss.addAll(list);
						handler.sendEmptyMessage(LOADDOWN);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (cmode == CMODE_LOADMORE) {
							// The page counter is rolled back so the next load-more asks for the
							// same page again.
							page--;
							footerTextView.setText("无法加载，请检查网络");
						} else {
							Toast.makeText(mContext, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
						}
						handler.sendEmptyMessage(LOADDOWN);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row has position newss.size(); with 10 news it is position 10 and is ignored.
		if (position < newss.size()) {
			Intent intent = new Intent(this, ClassNewsItemActivity.class);
			intent.putExtra("id", newss.get(position).getId());
			intent.putExtra("zid", newss.get(position).getTeaid());
			intent.putExtra("where", 2);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Returning true consumes the long press on the footer so no click follows.
		if (position >= newss.size()) {
			return true;
		}
		new CustomDialog.Builder(this).setTitle("提示")
				.setMessage("确定要删除这条园所新闻吗？")
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position was captured when the dialog opened, so it refers to the item
						// shown at that moment.
						deleteNews(position);
						dialog.dismiss();
					}
				}).create().show();
		return true;
	}

	private void deleteNews(int position) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", newss.get(position).getId());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpMethod.POST, MyConstant.DelComContent, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(mContext, "系统繁忙，请重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						// The flag is the text after the second '>' up to the next '<'; for
						// "<x><y>1</y>" that is "1", the only value treated as success.
						String str = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
						String msg = str.substring(0, str.indexOf("<"));
						if (msg.equals("1")) {
							Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
							// Reloading page 1 also resets paging after the delete.
							getDateFromNet(CMODE_REFRESH);
						} else {
							Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only once scrolling has stopped at the bottom and at least one item is
		// loaded, so an empty list never pages.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isBottom && newss.size() > 0) {
			footerTextView.setText("加载中。。。");
			footerTextView.setVisibility(View.VISIBLE);
			getDateFromNet(CMODE_LOADMORE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. With 10 news, first 5 and 6 visible, 5+6 equals 11,
		// so the bottom is reached.
		isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
	}

	class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newss.size();
		}

		@Override
		public Object getItem(int position) {
			return newss.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Row views are recycled; the holder kept in the tag avoids repeated findViewById on
			// reuse.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.layout_dynamic_classnews_listitem, null);
				vh.title = (TextView) convertView.findViewById(R.id.news_title);
				vh.teachername = (TextView) convertView.findViewById(R.id.news_teachername);
				vh.content = (TextView) convertView.findViewById(R.id.news_content);
				vh.lasttime = (TextView) convertView.findViewById(R.id.news_lasttiem);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			News news = newss.get(position);
			vh.title.setText(news.getTitle());
			String content = news.getCentent() == null ? "" : news.getCentent();
			// Content may be stored Base64-encoded; it is decoded with the platform default
			// charset, and null content shows as empty.
			try {
				content = new String(Base64.decode(content.getBytes(), Base64.DEFAULT));
			} catch (IllegalArgumentException e) {
				// 不是Base64时原样显示
			}
			vh.content.setText(content);
			vh.teachername.setText("作者：" + news.getTeaname());
			vh.lasttime.setText("发布时间：" + Timeutil.parseTime(news.getLasttime()));
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView teachername;
			TextView lasttime;
			TextView content;
		}
	}
}
