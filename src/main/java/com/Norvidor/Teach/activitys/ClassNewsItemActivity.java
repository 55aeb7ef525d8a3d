/*
 * Shows one news, teaching-plan or park-news item: the item's page is loaded in a WebView that
 * sits in the comment list's header, and below it are likes, comments fetched five per page, a way
 * to post a comment and a swipe-to-delete for the user's own comments. onCreate runs injection,
 * then view setup, WebView setup, data loading and listeners; the content request's success resets
 * paging and starts the comment requests. Pull-to-refresh and scrolling to the list bottom both go
 * back through the same request methods. The paging flags mCurrentPage, mIsLast and mIsLoading are
 * shared by every path that loads comments, and zansList is shared by the like display and the
 * like toggle.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.adapter.ClassNewsCommentAdapter;
import com.Norvidor.Teach.entrys.BBSComment;
import com.Norvidor.Teach.entrys.Zan;
import com.Norvidor.Teach.utils.DisplayUtil;
import com.Norvidor.Teach.utils.ToastUtil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * xUtils reads ContentView to set the layout, and ViewUtils.inject in onCreate fills the
 * ViewInject fields and binds the OnClick method; the activity itself receives the swipe menu's
 * item clicks.
 */
@ContentView(R.layout.layout_dynamic_classnews_detail)
public class ClassNewsItemActivity extends Activity implements
		OnMenuItemClickListener {

	@ViewInject(R.id.toptitle)
	private TextView mTvTitle;
	@ViewInject(R.id.layout_dynamic_classnews_detail_pinglun)
	private PtrClassicFrameLayout mPfRefresh;
	@ViewInject(R.id.news_sendComment)
	private Button mBtPinglun;
	@ViewInject(R.id.news_pinglun_list)
	private SwipeMenuListView mLvPinglun;
	/**
	 * Created lazily by the first comment response and handed to the adapter as the same instance,
	 * so clearing or adding to it and then calling notifyDataSetChanged updates the list.
	 */
	private List<BBSComment> mCommentList;
	@ViewInject(R.id.news_comment_edittext)
	private EditText mEtPinglun;
	@ViewInject(R.id.layout_edit)
	private LinearLayout mLayoutPinglun;
	/**
	 * Part of the inflated header view, not of the activity layout, so it is looked up through the
	 * header in initView.
	 */
	private WebView mWvContent;
	/**
	 * Its text reports the paging state: loading, no more data, or no comments.
	 */
	private TextView mFooterView;
	@ViewInject(R.id.back)
	private ImageView mImgBack;
	/**
	 * Stays null until the first comment response reaches setAdapter; the scroll listener checks
	 * it so paging does not start before that.
	 */
	protected ClassNewsCommentAdapter mAdapter;
	/**
	 * The item id from the intent, used for the content, the likes and new comments; getComment
	 * reads the same extra straight from the intent.
	 */
	private String mId;
	private LeBaoBeiApp app;
	private static final String GetComment = "http://app.school-service.example/LBBService.asmx/GetCommentInfoByInfoid1";
	private static final String SaveComment = "http://app.school-service.example/LBBService.asmx/SaveCommentInfo3";
	protected static final int SENDSUCCESS = 0x1002;
	private Context mContext = this;
	/** 当前评论页码 */
	private int mCurrentPage = 1;
	/** 是否是最后一页 */
	private boolean mIsLast = false;
	/** 是否正在加载下一页 */
	private boolean mIsLoading = false;
	/**
	 * Values of the "where" extra, which choose both the like type code in initData and the
	 * content endpoint in getNewsContent.
	 */
	private static final int NEWS = 0, PlANS = 1, PARKNEWS = 2;
	private int mWhere;
	private CheckBox newslike;
	private TextView num_like;
	private TextView people_like;
	private LinearLayout news_likeLayout;
	public static final String InsertZan = "http://app.school-service.example/LBBService.asmx/InserBabyZan0804";
	public static final String DelZan = "http://app.school-service.example/LBBService.asmx/DelBabyZan1";
	public static final String GetZan = "http://app.school-service.example/LBBService.asmx/GetBabyZan1";
	/**
	 * Comment count text cut from the comment response and concatenated into both count labels in
	 * setAdapter.
	 */
	private String num;
	private ImageButton mImgBtnComment;
	private TextView mTvComment, mTvComment2;
	/**
	 * Sent only with the add-like request.
	 */
	private String mZid;
	/**
	 * Null until getZan parses a list or setZan creates an empty one; a like toggle edits it
	 * locally rather than fetching it again.
	 */
	private ArrayList<Zan> zansList;
	/**
	 * Set to "3", "4" or "5" from mWhere; stays null for any other value.
	 */
	private String type;
	/**
	 * Overlay shown together with the comment box; a tap on it closes the box and the keyboard.
	 */
	@ViewInject(R.id.view_get_edit_click)
	private View mViewEditClick;
	private static final String DeleteCommentInfo = "http://app.school-service.example/LBBService.asmx/DeleteCommentInfo";
	/**
	 * Progress UI shown while the page loads and hidden once the WebView reports 100 percent.
	 */
	private LinearLayout layoutPro;
	private ProgressBar proBar;
	private TextView tvPro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: inject fills mLvPinglun and mPfRefresh, which initView uses; initView
		// creates mWvContent, which initWebView configures; initData starts requests; initListener
		// needs mImgBtnComment from the header.
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		initWebView();
		initData();
		initListener();
	}

	/**
	 * 设置refresh
	 */
	private void setPtr() {
		// 设置下拉刷新监听器
		mPfRefresh.setPtrHandler(new PtrHandler() {
			// A pull reloads the whole item; when that succeeds it ends the refresh and reloads
			// comments from page 1.
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 刷新数据
				getNewsContent();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Lets the pull start only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// 设置上一次更新时间与其他的object
		mPfRefresh.setLastUpdateTimeRelateObject(this);
		// 设置阻尼系数
		mPfRefresh.setResistance(1.7f);
		// 设置触发刷新所需高度的比例
		mPfRefresh.setRatioOfHeaderHeightToRefresh(1.2f);
		// 设置回弹的时间
		mPfRefresh.setDurationToClose(200);
		// 设置刷新头收起的时间
		mPfRefresh.setDurationToCloseHeader(500);
		// 设置是否下拉即刷新（false 为松手后刷新）
		mPfRefresh.setPullToRefresh(false);
		// 设置刷新时是否保持刷新头
		mPfRefresh.setKeepHeaderWhenRefresh(true);
	}

	/**
	 * 添加监听
	 */
	private void initListener() {
		// Toggles the comment box: opening it focuses the field and then asks for the soft
		// keyboard, closing it hides the keyboard first.
		mImgBtnComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLayoutPinglun.getVisibility() == View.GONE) {
					mLayoutPinglun.setVisibility(View.VISIBLE);
					mViewEditClick.setVisibility(View.VISIBLE);
					mEtPinglun.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(mEtPinglun, 0);
				} else {
					hideSoft();
					mLayoutPinglun.setVisibility(View.GONE);
					mViewEditClick.setVisibility(View.GONE);
				}
			}
		});
		mEtPinglun.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back while typing closes the box; returning false leaves the key unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideSoft();
					mLayoutPinglun.setVisibility(View.GONE);
					mViewEditClick.setVisibility(View.GONE);
				}
				return false;
			}
		});
		mViewEditClick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoft();
				mLayoutPinglun.setVisibility(View.GONE);
				mViewEditClick.setVisibility(View.GONE);
			}
		});
		// 分页
		mLvPinglun.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the header and footer rows. Example: first visible 3
				// plus 5 visible gives 8, which equals a total of 8, so the footer row is on
				// screen.
				int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem == totalItemCount) {

					View lastItemView = mLvPinglun.getChildAt(mLvPinglun
							.getChildCount() - 1);

					// The bottom comparison also requires the last row to be fully shown;
					// mIsLoading blocks repeat requests while onScroll keeps firing, and mIsLast
					// stops paging after a short page.
					if (mAdapter != null
							&& (mLvPinglun.getBottom() == lastItemView
									.getBottom()) && !mIsLast && !mIsLoading) {
						getComment(mCurrentPage);
					}
				}
			}
		});
	}

	private void hideSoft() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(mEtPinglun.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏评论框
	 * 
	 * @param view
	 *            view
	 */
	public void hideEdit(View view) {
		// Hides only the keyboard and the edit row; mViewEditClick keeps its current visibility.
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(mEtPinglun.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mLayoutPinglun.setVisibility(View.GONE);
	}

	private void initView() {
		// Inflated without a parent and added as a list header, so the page, like bar and comment
		// button scroll together with the comments.
		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.content_classnews_detail_header, null);
		app = (LeBaoBeiApp) getApplication();
		layoutPro = (LinearLayout) findViewById(R.id.layout_pro);
		proBar = (ProgressBar) findViewById(R.id.pro);
		tvPro = (TextView) findViewById(R.id.tv_pro);
		// 点赞控件
		newslike = (CheckBox) headerView.findViewById(R.id.news_like);
		num_like = (TextView) headerView.findViewById(R.id.news_like_people_num);
		people_like = (TextView) headerView
				.findViewById(R.id.news_item_like_people);
		news_likeLayout = (LinearLayout) headerView
				.findViewById(R.id.dynamic_like_people_layout);
		// 内容
		mWvContent = (WebView) headerView.findViewById(R.id.wv_news_content);

		mTvComment = (TextView) headerView.findViewById(R.id.tv_comment);
		mTvComment2 = (TextView) headerView.findViewById(R.id.tv_comment2);
		mImgBtnComment = (ImageButton) headerView.findViewById(R.id.iv_comment);

		// 评论区

		mLvPinglun.addHeaderView(headerView);

		// The size is set twice and the later value, 20, applies at first; getComment resets it to
		// 15 when it changes the text.
		mFooterView = new TextView(mContext);

		mFooterView.setPadding(0, 10, 0, 10);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText("加载中···");
		mFooterView.setTextSize(15);
		mFooterView.setTextColor(getResources().getColor(
				R.color.text_color_grey_b3));
		mFooterView.setTextSize(20);
		mLvPinglun.addFooterView(mFooterView);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		mFooterView.setLayoutParams(params);

		// Kept hidden until the WebView finishes loading, while the progress layout is shown
		// instead.
		mPfRefresh.setVisibility(View.GONE);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		mId = getIntent().getStringExtra("id");
		// A missing "where" extra defaults to NEWS, which maps to type "3".
		mWhere = getIntent().getIntExtra("where", NEWS);
		mZid = getIntent().getStringExtra("zid");
		switch (mWhere) {
		case NEWS:
			type = "3";
			break;
		case PlANS:
			type = "4";
			break;
		case PARKNEWS:
			type = "5";
			break;
		}
		// Runs after the switch because the like request sends type.
		getZan();
		SwipeMenuCreator creator = createSwipeMenu();
		mLvPinglun.setMenuCreator(creator);
		mLvPinglun.setOnMenuItemClickListener(this);
		// The pull handler is installed only after the first content request has been sent.
		getNewsContent();
		setPtr();
	}

	/**
	 * The list entry has already been removed locally by the caller; on success paging restarts at
	 * page 1 so the list matches the server, and a failure changes nothing.
	 */
	private void deleteComment(String comid, String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", comid);
		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, DeleteCommentInfo, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						mCurrentPage = 1;
						mIsLast = false;
						getComment(mCurrentPage);
						Toast.makeText(getApplication(), "删除评论成功",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Index 0 is the only swipe item, the delete button built in createSwipeMenu. A comment
		// can be deleted only when its commentuid equals the logged-in uid, and it leaves the list
		// before the server answers.
		switch (index) {
		case 0:
			// delete
			if (mCommentList.get(position).getCommentuid()
					.equals(app.getUid())) {
				deleteComment(app.getComid(), mCommentList.get(position).getId());
				mCommentList.remove(position);
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplication(), "无法删除", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		return false;
	}

	/**
	 * By the time this runs the CheckBox has already toggled, so isChecked is the wanted state:
	 * checked sends an add-like request and unchecked a remove-like request. The box stays
	 * disabled until the response so taps cannot overlap.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_like:
			RequestParams params;
			String url = null;
			// 设置可点击为false
			params = new RequestParams();

			newslike.setEnabled(false);
			if (newslike.isChecked()) {
				newslike.setText("已赞");
				url = InsertZan;
				params.addBodyParameter("id", mId);
				params.addBodyParameter("zid", mZid);
				params.addBodyParameter("uid", app.getUid());
				params.addBodyParameter("uname", app.getUname());
				params.addBodyParameter("type", type);
				params.addBodyParameter("synnum", app.getComid() + ","
						+ app.getPassword());
			} else {
				newslike.setText("赞  ");
				url = DelZan;
				params.addBodyParameter("id", mId);
				params.addBodyParameter("uid", app.getUid());
				params.addBodyParameter("uname", app.getUname());
				params.addBodyParameter("type", type);
				params.addBodyParameter("synnum", app.getComid() + ","
						+ app.getPassword());
			}
			// A 5000 ms timeout applies to this request only.
			HttpUtils utils = new HttpUtils(5000);
			utils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							newslike.setEnabled(true);
							ToastUtil.showText(getApplicationContext(),
									newslike.isChecked() ? "赞成功" : "取消赞成功");
							// Mirrors the server change locally: unliking removes the first entry
							// with the current uid, liking appends an entry for the current user,
							// and setZanPeople then redraws.
							if (!newslike.isChecked()) {
								for (int i = 0; zansList != null && i < zansList.size(); i++) {
									Zan curZan = zansList.get(i);
									if (curZan.getUid().equals(app.getUid())) {
										zansList.remove(i);
										break;
									}
								}
							} else {
								// 添加
								Zan meZan = new Zan();
								meZan.setUid(app.getUid());
								meZan.setUname(app.getUname());
								if (zansList != null) {
									zansList.add(meZan);
								}
							}
							setZanPeople();
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							newslike.setEnabled(true);
							// The message uses the state before the revert, so a failed like shows
							// the like-failed text and then unchecks the box.
							ToastUtil.showText(getApplicationContext(),
									newslike.isChecked() ? "赞失败" : "取消赞失败");
							newslike.setChecked(!newslike.isChecked());
						}
					});

			break;
		}
	}

	/**
	 * Joins the names with commas, e.g. [A, B, C] gives "A,B,C", sets the count, and hides the
	 * like row when the joined text is blank.
	 */
	private void setZanPeople() {
		people_like.setText("");
		if (zansList != null) {
			people_like.setVisibility(View.VISIBLE);
			for (int j = 0; j < zansList.size(); j++) {

				if (j < zansList.size() - 1) {
					people_like.append(zansList.get(j).getUname() + ",");
				} else {
					people_like.append(zansList.get(j).getUname());
				}
			}
		} else {
			people_like.setVisibility(View.GONE);
		}
		if (zansList != null)
			num_like.setText(zansList.size() + "");
		if (people_like.getText() == null
				|| people_like.getText().toString().trim().equals("")) {
			news_likeLayout.setVisibility(View.GONE);
		} else {
			news_likeLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The current user counts as having liked only when both uid and uname match an entry; the
	 * checkbox and its label follow that, and the names are then redrawn.
	 */
	private void setZan() {
		if (zansList == null) {
			zansList = new ArrayList<Zan>();
		}
		boolean isZan = false;
		for (int i = 0; i < zansList.size(); i++) {
			if (app.getUid().equals(zansList.get(i).getUid())
					&& app.getUname().equals(zansList.get(i).getUname())) {
				isZan = true;
				break;
			}
		}
		if (isZan) {
			newslike.setChecked(true);
			newslike.setText("已赞");
		} else {
			newslike.setChecked(false);
			newslike.setText("赞  ");
		}
		setZanPeople();
	}

	private void getZan() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", mId);
		params.addBodyParameter("type", type);
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetZan, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						// Takes the text from the first "[" to the last "]" inclusive and parses
						// it with Gson; a response without "[" leaves the likes untouched.
						if (responseInfo.result.indexOf("[") != -1) {
							String json = responseInfo.result.substring(
									responseInfo.result.indexOf("["),
									responseInfo.result.lastIndexOf("]") + 1);
							java.lang.reflect.Type type = new TypeToken<ArrayList<Zan>>() {
							}.getType();
							Gson gson = new Gson();
							zansList = gson.fromJson(json, type);
							setZan();
						}

					}
				});
	}

	/**
	 * 获取内容
	 */
	private void getNewsContent() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", mId);
		params.addBodyParameter("synnum",
				app.getComid() + "|" + app.getPassword());
		String url = null;
		// The endpoint follows mWhere; for any other value url stays null.
		if (mWhere == NEWS) {
			url = "http://app.school-service.example/LBBService.asmx/GetNewsById";
		} else if (mWhere == PlANS) {
			url = "http://app.school-service.example/LBBService.asmx/GetJiaoxueById";
		} else if (mWhere == PARKNEWS) {
			url = "http://app.school-service.example/LBBService.asmx/GetComNewById";
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<java.lang.String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Strips the outer braces and then takes from the first "{" up to the last
						// "]". For a result holding {"d":[{"url":"x"}]}, s1 is "d":[{"url":"x"}]
						// and json is {"url":"x"}.
						if (result.indexOf("[") != -1) {
							String s1 = result.substring(
									result.indexOf("{") + 1,
									result.lastIndexOf("}"));
							String json = s1.substring(s1.indexOf("{"),
									s1.lastIndexOf("]"));
							if (!TextUtils.isEmpty(json)) {
								try {
									JSONObject object = new JSONObject(json);
									if (object.has("url")) {
										String url = object.getString("url");
										// The URL arrives with "&amp;" entities, which are turned
										// back into "&" so its query parameters split correctly.
										mWvContent.loadUrl(url.replace("&amp;",
												"&"));
									}

									// Also ends the pull refresh; comments start loading only
									// after a content response parses, resetting paging to page 1.
									mPfRefresh.refreshComplete();
									mCurrentPage = 1;
									mIsLast = false;
									getComment(mCurrentPage);
								} catch (JSONException e) {
								}
							}

						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	/**
	 * 初始化webview
	 */
	private void initWebView() {
		final WebSettings settings = mWvContent.getSettings();
		// Network images stay blocked until the load reaches 100 percent, when the progress
		// callback unblocks them.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setJavaScriptEnabled(true);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		mWvContent.setWebViewClient(new WebViewClient());
		settings.setDefaultTextEncodingName("utf-8");
		settings.setDomStorageEnabled(true);
		settings.setBlockNetworkImage(true);
		mWvContent.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Shows the refresh container and hides the progress UI once, on completion only;
				// the settings object is captured final for this callback.
				if (newProgress >= 100) {
					mPfRefresh.setVisibility(View.VISIBLE);
					layoutPro.setVisibility(View.GONE);

					settings.setBlockNetworkImage(false);
				}
			}
		});
	}

	/**
	 * 加载评论
	 * 
	 * @param page
	 *            页码
	 */
	private void getComment(int page) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("infoid", getIntent().getStringExtra("id"));
		// Asks for five comments per page; the same 5 is the short-page test in the success
		// callback.
		params.addBodyParameter("num", 5 + "");
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("synnum",
				app.getComid() + "|" + app.getPassword());
		// Stays true until either callback runs, which blocks scroll-triggered duplicates.
		mIsLoading = true;
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, GetComment, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mIsLoading = false;
						String result = responseInfo.result;
						try {
							// Takes the text between "lbbnum:" and "</string>", e.g.
							// "...lbbnum:12</string>" gives "12"; any exception is swallowed and
							// num keeps its previous value.
							if (result.indexOf("lbbnum:") + 7 < result.length()
									&& result.indexOf("</string>") < result
											.length()) {
								num = result
										.substring(
												result.indexOf("lbbnum:") + 7,
												result.indexOf("</string>"));
							}
						} catch (Exception e) {
						}
						if (result.indexOf("[") != -1) {
							// 有json数据
							String json = result.substring(
									result.indexOf("["),
									result.lastIndexOf("]") + 1);
							java.lang.reflect.Type type = new TypeToken<ArrayList<BBSComment>>() {
							}.getType();
							Gson gson = new Gson();
							// The first response creates the list; a later response for page 1
							// (refresh, post or delete) clears it before adding the new page.
							if (mCommentList == null) {
								mCommentList = new ArrayList<BBSComment>();
							} else {
								if (mCurrentPage == 1) {
									mCommentList.clear();
									mFooterView.setText("加载中······");
									mFooterView.setTextSize(15);
								}
							}
							List<BBSComment> comments = gson.fromJson(json,
									type);
							// A page shorter than 5 marks the end, e.g. 3 comments sets mIsLast; a
							// full last page instead needs one more request that returns no array.
							if (comments.size() < 5) {
								mIsLast = true;
								mFooterView.setText("已无更多数据");
								mFooterView.setTextSize(15);
							}
							mCommentList.addAll(comments);
							// The page number advances only when an array was parsed.
							mCurrentPage++;
							setAdapter();
						} else {
							// No array on the first response shows "暂无评论"; on a page-1 reload it
							// empties the list.
							if (mCommentList == null) {
								mCommentList = new ArrayList<BBSComment>();
								mFooterView.setText("暂无评论");
								mFooterView.setTextSize(15);
							} else {
								if (mCurrentPage == 1) {
									mCommentList.clear();
									mFooterView.setText("已无更多数据");
									mFooterView.setTextSize(15);
								}
							}
							setAdapter();

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mIsLoading = false;
					}
				});
	}

	public void setAdapter() {
		// The first call builds the adapter on mCommentList and toasts when it is empty; later
		// calls only notify. Both count labels are refreshed each time.
		if (mAdapter == null) {
			mAdapter = new ClassNewsCommentAdapter(mContext, mCommentList);
			if (mCommentList.size() == 0) {
				Toast.makeText(getApplication(), "暂无评论", Toast.LENGTH_SHORT)
						.show();
			}
			mTvComment.setText("评论：" + num);
			mTvComment2.setText("评论：" + num);
			mLvPinglun.setAdapter(mAdapter);

		} else {
			mAdapter.notifyDataSetChanged();
			mTvComment.setText("评论：" + num);
			mTvComment2.setText("评论：" + num);
		}

	}

	/**
	 * Sending is disabled while a comment is in flight and enabled again by the response callback.
	 */
	@OnClick({ R.id.back, R.id.news_sendComment, })
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			stopActivity();
			break;
		case R.id.news_sendComment:
			if (TextUtils.isEmpty(mEtPinglun.getText())) {
				Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else {
				mBtPinglun.setEnabled(false);
				sendReplay();
			}
			break;
		}
	}

	/**
	 * 创建侧滑
	 * 
	 * @return SwipeMenuCreator
	 */
	private SwipeMenuCreator createSwipeMenu() {
		// Builds one red delete item 60 dp wide, converted to pixels with the screen density; it
		// is menu index 0 in onMenuItemClick.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create a MenuItem
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xf9, 0x3f, 0x25)));
				// set item width
				deleteItem.setWidth(DisplayUtil.dip2px(
						60,
						DisplayUtil.GetDisplayMetrics(mContext).density));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};
		return creator;
	}

	/**
	 * 发送评论
	 */
	private void sendReplay() {
		Toast.makeText(this, "评论发表中", Toast.LENGTH_SHORT).show();
		// A local that shadows the field but refers to the same Application object.
		LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("infoid", mId);
		params.addBodyParameter("infotype", "BabyFrist");
		params.addBodyParameter("content", mEtPinglun.getText().toString());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		// Sends the device's current local time in yyyy-MM-dd HH:mm:ss form.
		params.addBodyParameter("commenttime", dateFormat.format(date));
		params.addBodyParameter("commentuid", app.getUid());
		params.addBodyParameter("commentuname", app.getUname());
		params.addBodyParameter("commentutype", app.getUserflag() + "");
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, SaveComment, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// An empty response body leads to no action; otherwise comments reload
						// from page 1 and the box is closed and cleared.
						if (!responseInfo.result.equals("")) {
							mBtPinglun.setEnabled(true);
							// 当前评论页码
							mCurrentPage = 1;
							mIsLast = false;
							getComment(mCurrentPage);
							Toast.makeText(getApplicationContext(), "评论成功",
									Toast.LENGTH_SHORT).show();
							mLayoutPinglun.setVisibility(View.GONE);
							mEtPinglun.setText("");
							hideSoft();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mBtPinglun.setEnabled(true);
						Toast.makeText(getApplicationContext(), "评论失败",
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	/**
	 * 退出当前活动
	 */
	private void stopActivity() {
		// Closes with a slide animation; the back button and the back key both come here.
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// WebView timers are paused and resumed together with the activity's own lifecycle.
		mWvContent.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWvContent.pauseTimers();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always closes the activity through stopActivity and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			stopActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
