/*
 * Shows one class photo with its comment thread and list of likes, and lets the user post
 * comments, page through them, delete their own by swiping, and toggle a like. onCreate injects
 * views, reads the photo id and url from the launching intent, then starts two POST requests.
 * getComment fills the shared comments list page by page and passes it to setAdapter; getZan fills
 * zansList, which setZan and setZanPeople render. Scrolling to the bottom asks for the next page
 * when mIsLoading and mIsLast allow it. Posting or deleting a comment resets paging to page 1 and
 * reloads.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.adapter.ClassNewsCommentAdapter;
import com.Norvidor.Teach.entrys.BBSComment;
import com.Norvidor.Teach.entrys.Zan;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassPhotoCommentActivity extends Activity implements
		OnMenuItemClickListener {

	/**
	 * Refers to the activity itself; used wherever a Context is needed, including as the adapter's
	 * context.
	 */
	private Context mContext = ClassPhotoCommentActivity.this;
	@ViewInject(R.id.photo_comment_list)
	private SwipeMenuListView mLvComments;
	@ViewInject(R.id.et_comment)
	private EditText etComment;
	private View getEditClickView;
	/**
	 * The one list the adapter is bound to; getComment clears and appends to it in place, so it
	 * must not be replaced once setAdapter has run.
	 */
	private ArrayList<BBSComment> comments;
	private ClassNewsCommentAdapter mAdapter;
	private LeBaoBeiApp app;
	/**
	 * Next page number to request, starting at 1; incremented after each page that parses, and
	 * reset to 1 after a post or delete.
	 */
	private int mCurrentPage = 1;
	/**
	 * Set when a page returns fewer than 10 comments; stops the scroll listener from asking for
	 * more.
	 */
	private boolean mIsLast = false;
	// 是否正在加载下一页
	private boolean mIsLoading = false;
	private TextView mFooterView;
	private int currentPosition = 0;
	private String photoUrl;
	private String photoNid;
	/**
	 * Comment total cut out of the raw getComment response as text, shown as is in tvCommentNum.
	 */
	private String commentNum;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsBig;
	@ViewInject(R.id.img_photo)
	private ImageView imgPhoto;
	@ViewInject(R.id.btn_sendComment)
	private Button mBtPinglun;
	// 是否修改了点赞信息
	private boolean isChange = false;
	@ViewInject(R.id.layout_edit)
	private LinearLayout layoutEdit;
	@ViewInject(R.id.layout_zan)
	private LinearLayout layoutZan;
	@ViewInject(R.id.tv_zan_name)
	private TextView tvZanName;
	@ViewInject(R.id.tv_zan_num)
	private TextView tvZanNum;
	@ViewInject(R.id.cb_zan)
	private CheckBox cbZan;
	/**
	 * Likers of this photo; starts empty so setZanPeople works before getZan answers, and is
	 * replaced by the parsed server list.
	 */
	private ArrayList<Zan> zansList = new ArrayList<Zan>();
	/**
	 * Taken from the launching intent and sent only when a like is added.
	 */
	private String zid;
	@ViewInject(R.id.tv_comment_num)
	private TextView tvCommentNum;
	@ViewInject(R.id.view_get_edit_click)
	private View viewClickHideEt;

	/*
	 * 获取评论网址
	 */
	private static final String GetComment = "http://api.kindergarten.example/AppService.asmx/GetCommentInfoByInfoid1";
	/*
	 * 保存评论网址
	 */
	private static final String SaveComment = "http://api.kindergarten.example/AppService.asmx/SaveCommentInfo3";
	/*
	 * 删除评论网址
	 */
	private static final String DeleteComment = "http://api.kindergarten.example/AppService.asmx/DeleteCommentInfo";
	/*
	 * 保存赞网址
	 */
	public static final String InsertZan = "http://api.kindergarten.example/AppService.asmx/InserBabyZan0804";
	/*
	 * 获取赞网址
	 */
	public static final String GetZan = "http://api.kindergarten.example/AppService.asmx/GetBabyZan1";
	/*
	 * 删除赞网址
	 */
	public static final String DelZan = "http://api.kindergarten.example/AppService.asmx/DelBabyZan1";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be injected before initViews, and initViews must run before the two requests,
		// because they read photoNid and app, which initViews sets.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classphoto_comment);
		ViewUtils.inject(this);
		zid = getIntent().getStringExtra("zid");
		initViews();
		getComment(currentPosition, mCurrentPage);// 获取评论内容
		getZan();
	}

	/*
	 * 隐藏键盘
	 */
	public void hideSoft(View v) {
		// Hides the keyboard using the given view's window, then also collapses the comment
		// editor, unlike the no-argument hideSoft.
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		layoutEdit.setVisibility(View.GONE);
	}

	public void initViews() {
		imageLoader = ImageLoader.getInstance();
		app = (LeBaoBeiApp) getApplication();
		// Same id as viewClickHideEt, so both fields refer to one overlay view that closes the
		// editor when tapped.
		getEditClickView = findViewById(R.id.view_get_edit_click);
		// A view keeps a single key listener, so the one that addListener sets later takes over
		// from this one.
		etComment.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					layoutEdit.setVisibility(View.GONE);
					hideSoft(layoutEdit);
					getEditClickView.setVisibility(View.GONE);
				}
				return false;
			}
		});
		optionsBig = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Both extras come from the caller; photoNid keys every comment and like request below.
		photoNid = getIntent().getStringExtra("photoNid");
		photoUrl = getIntent().getStringExtra("photoUrl");
		imageLoader.displayImage(photoUrl, imgPhoto, optionsBig);
		mFooterView = new TextView(mContext);
		mFooterView.setPadding(0, 10, 0, 10);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText("加载中···");
		mFooterView.setTextColor(getResources().getColor(
				R.color.text_color_grey_b3));
		mFooterView.setTextSize(20);
		// The footer goes on before any adapter is set, which older ListView versions require; it
		// starts as the loading text and changes when the last page arrives.
		mLvComments.addFooterView(mFooterView);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mFooterView.setLayoutParams(params);
		comments = new ArrayList<BBSComment>();
		// Reassigns the field to the same view that ViewUtils injected; the footer, menu and
		// listeners are attached to it.
		mLvComments = (SwipeMenuListView) findViewById(R.id.photo_comment_list);
		SwipeMenuCreator creator = createSwipeMenu();
		mLvComments.setMenuCreator(creator);
		mLvComments.setOnMenuItemClickListener(this);
		addListener();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		case R.id.img_photo:
			// ShowImageActivity receives a one-element url array and starts at index 0.
			String[] arrayUrls = new String[] { photoUrl };
			startActivity(new Intent(getApplicationContext(),
					ShowImageActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("photoUrl", arrayUrls).putExtra("index", 0));
			overridePendingTransition(R.anim.zoomin, 0);
			break;
		case R.id.cb_zan:
			// By the time this click runs, the CheckBox has already flipped, so isChecked() is the
			// state the user asked for: checked sends InsertZan, unchecked sends DelZan.
			isChange = true;
			RequestParams params = new RequestParams();
			String url = null;
			// Disabled until the request returns, so the user cannot queue a second toggle while
			// one is pending.
			cbZan.setEnabled(false);
			if (cbZan.isChecked()) {
				cbZan.setText("已赞");
				url = InsertZan;
				params.addBodyParameter("id", photoNid);
				params.addBodyParameter("zid", this.zid);
				params.addBodyParameter("uid", app.getUid());
				params.addBodyParameter("uname", app.getUname());
				params.addBodyParameter("type", "2");
				// Credentials for these two like requests are joined with a comma; the other
				// requests in this class join them with '|'.
				params.addBodyParameter("synnum", app.getComid() + ","
						+ app.getPassword());
			} else {
				cbZan.setText("赞  ");
				url = DelZan;
				params.addBodyParameter("id", photoNid);
				params.addBodyParameter("uid", app.getUid());
				params.addBodyParameter("uname", app.getUname());
				params.addBodyParameter("type", "2");
				params.addBodyParameter("synnum", app.getComid() + ","
						+ app.getPassword());
			}
			// 5000 ms timeout for the like request only; the other requests use the HttpUtils
			// defaults.
			HttpUtils utils = new HttpUtils(5 * 1000);
			utils.send(HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							cbZan.setEnabled(true);
							ToastUtil.showText(getApplicationContext(),
									cbZan.isChecked() ? "赞失败" : "取消赞失败");
							// The toast reads the state before this line, then the box flips back
							// to the state it had before the click.
							cbZan.setChecked(!cbZan.isChecked());
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							cbZan.setEnabled(true);
							ToastUtil.showText(getApplicationContext(),
											cbZan.isChecked() ? "赞成功" : "取消赞成功");
							if (!cbZan.isChecked()) {
								// Removes only the first entry whose uid matches the current user,
								// then redraws the names.
								for (int i = 0; i < zansList.size(); i++) {
									Zan curZan = zansList.get(i);
									if (curZan.getUid().equals(
											app.getUid())) {
										zansList.remove(i);
										break;
									}
								}
							} else {
								// Adds a local entry for the current user with only uid and uname
								// set, instead of fetching the list again.
								Zan meZan = new Zan();
								meZan.setUid(app.getUid());
								meZan.setUname(app.getUname());
								zansList.add(meZan);
							}
							setZanPeople();
						}
					});
			break;
		case R.id.imgbtn_comment:
			// Opens or closes the editor, together with the overlay that closes it when tapped
			// outside; the keyboard is shown only when opening.
			if (layoutEdit.getVisibility() == View.GONE) {
				layoutEdit.setVisibility(View.VISIBLE);
				viewClickHideEt.setVisibility(View.VISIBLE);
				etComment.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etComment, 0);
			} else {
				layoutEdit.setVisibility(View.GONE);
				hideSoft();
				viewClickHideEt.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_sendComment:
			// Toggles the editor, then always calls sendComment, which exits early with a toast if
			// the text is empty.
			if (layoutEdit.getVisibility() == View.GONE) {
				layoutEdit.setVisibility(View.VISIBLE);
				getEditClickView.setVisibility(View.VISIBLE);
				etComment.requestFocus();
			} else {
				layoutEdit.setVisibility(View.GONE);
				hideSoft(layoutEdit);
				getEditClickView.setVisibility(View.GONE);
			}
			sendComment();

			break;
		case R.id.view_get_edit_click:
			hideSoft();
			layoutEdit.setVisibility(View.GONE);
			viewClickHideEt.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * 设置监听
	 */
	public void addListener() {
		etComment.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideSoft();
					layoutEdit.setVisibility(View.GONE);
					viewClickHideEt.setVisibility(View.GONE);
				}
				return false;
			}
		});
		getEditClickView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutEdit.setVisibility(View.GONE);
				hideSoft(layoutEdit);
				getEditClickView.setVisibility(View.GONE);
			}
		});

		// Loads the next page once the last visible row is the last adapter item, footer included,
		// and its bottom edge lines up with the list's bottom. Example: 10 comments plus the
		// footer gives totalItemCount 11; with firstVisibleItem 5 and 6 rows visible, lastItem is
		// 11 and a request is made.
		mLvComments.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				int lastItem = firstVisibleItem + visibleItemCount;

				if (lastItem == totalItemCount) {
					View lastItemView = mLvComments
							.getChildAt(mLvComments.getChildCount() - 1);

					// mAdapter is null until the first page has loaded; mIsLoading stops repeated
					// scroll events from sending overlapping requests for the same page.
					if (mAdapter != null
							&& mLvComments.getBottom() == lastItemView
									.getBottom() && !mIsLast && !mIsLoading) {
						getComment(currentPosition, mCurrentPage);
					}
				}

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// The caller receives result code 1000 with the isChange extra only after a like toggle;
		// otherwise no result is set.
		if (isChange)
			setResult(1000, getIntent().putExtra("isChange", isChange));
		super.finish();
	}

	private void setZan() {
		// A user counts as having liked only if both uid and uname match an entry; the result sets
		// the box and its label.
		if (zansList == null) {
			zansList = new ArrayList<>();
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
			cbZan.setChecked(true);
			cbZan.setText("已赞");
		} else {
			cbZan.setChecked(false);
			cbZan.setText("赞  ");
		}
		setZanPeople();
	}

	private void getZan() {
		RequestParams params = new RequestParams();

		params.addBodyParameter("id", photoNid);
		params.addBodyParameter("type", "2");
		// The body is cut from the first '[' to the last ']' and parsed as a Zan array; if the
		// response has no '[', zansList and the like display stay as they were.
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, GetZan, params,

		new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (responseInfo.result.indexOf("[") != -1) {
					String json = responseInfo.result.substring(
							responseInfo.result.indexOf("["),
							responseInfo.result.lastIndexOf("]") + 1);
					Type type = new TypeToken<ArrayList<Zan>>() {
					}.getType();
					Gson gson = new Gson();
					List<Zan> zans = gson.fromJson(json, type);
					zansList = (ArrayList<Zan>) zans;
					setZan();
				}

			}

		});
	}

	private void setZanPeople() {
		// Up to five likers are joined with commas. With more than five, indexes 0 to 5 are
		// written, which is six names, followed by the total. Example: 7 likers gives six names,
		// then 等7人 and the feelgood string.
		tvZanName.setText("");
		if (zansList != null) {
			tvZanName.setVisibility(View.VISIBLE);
			if (zansList.size() > 5) {
				for (int i = 0; i < 6; i++) {
					if (i < 5) {
						tvZanName.append(zansList.get(i).getUname() + ",");
					} else {
						tvZanName.append(zansList.get(i).getUname());
					}

				}
				tvZanName.append("等" + zansList.size() + "人"
						+ getResources().getString(R.string.feelgood));
			} else {
				for (int j = 0; j < zansList.size(); j++) {
					if (j < zansList.size() - 1) {
						tvZanName.append(zansList.get(j).getUname() + ",");
					} else {
						tvZanName.append(zansList.get(j).getUname());
					}

				}
			}
		} else {
			tvZanName.setVisibility(View.GONE);
		}
		if (zansList != null) {
			tvZanNum.setText("" + zansList.size());
		}
		// An empty list leaves the names text empty, which hides the whole like row while the
		// count still shows 0.
		if (tvZanName.getText() == null
				|| tvZanName.getText().toString().trim().equals("")) {
			layoutZan.setVisibility(View.GONE);
		} else {
			layoutZan.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 发送评论内容
	 */
	public void sendComment() {
		// Also rejects text whose part after the first ':' is blank. Example: "Tom:" leaves "" and
		// is refused, while "Tom: hi" passes. With no colon, indexOf gives -1, so the whole text
		// is checked.
		String content = etComment.getText().toString().trim();
		if (TextUtils.isEmpty(content)
				|| TextUtils.isEmpty(content.substring(content.indexOf(":") + 1))) {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The send button stays disabled until either callback enables it again, so one tap
		// produces one post.
		mBtPinglun.setEnabled(false);
		final LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("infoid", photoNid);
		params.addBodyParameter("infotype", "BabyFrist");
		params.addBodyParameter("content", etComment.getText().toString().trim());// 获取输入的评论内容
		// The comment time is the device's local clock, formatted as text in the request.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = simpleDateFormat.format(curDate);
		params.addBodyParameter("commenttime", str);
		params.addBodyParameter("commentuid", app.getUid());
		params.addBodyParameter("commentuname", app.getUname());
		params.addBodyParameter("commentutype", app.getUserflag() + "");
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, SaveComment, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mBtPinglun.setEnabled(true);
						// Resets paging and reloads from page 1, so the new comment appears in the
						// list the server returns rather than being inserted locally.
						mCurrentPage = 1;
						mIsLast = false;
						getComment(currentPosition, mCurrentPage);
						Toast.makeText(getApplicationContext(), "评论成功",
								Toast.LENGTH_SHORT).show();
						hideSoft();
						etComment.setText("");
						layoutEdit.setVisibility(View.GONE);
						viewClickHideEt.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mBtPinglun.setEnabled(true);
					}
				});
	}

	/**
	 * 获取评论内容
	 */
	private void getComment(int currentPosition, int page) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("infoid", photoNid);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		// Set before sending and cleared in both callbacks; a success whose body has no '[' still
		// clears it without changing the list.
		mIsLoading = true;
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, GetComment, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mIsLoading = false;
						String result = responseInfo.result;
						// The count is the text between the "lbbnum:" marker and "</string>".
						// Example: "...lbbnum:12</string>" gives commentNum "12".
						commentNum = result.substring(
								result.indexOf("lbbnum:") + 7,
								result.indexOf("</string>"));
						if ("0".equals(commentNum)) {
							Toast.makeText(getApplicationContext(), "暂无评论",
									Toast.LENGTH_SHORT).show();
						}
						if (result.indexOf("[") != -1) {
							String json = result.substring(
									result.indexOf("["),
									result.lastIndexOf("]") + 1);
							Type type = new TypeToken<ArrayList<BBSComment>>() {
							}.getType();
							Gson gson = new Gson();

							if (comments == null) {
								comments = new ArrayList<BBSComment>();
							} else {
								// Only page 1 replaces the list; later pages are appended after
								// the comments already shown.
								if (mCurrentPage == 1) {
									comments.clear();
									mFooterView.setText("加载中···");
									mFooterView.setTextSize(15);
								}
							}
							ArrayList<BBSComment> pageComments = gson
									.fromJson(json, type);
							// 本页不足10条说明已经是最后一页
							if (pageComments.size() < 10) {
								mIsLast = true;
								mFooterView.setText("已无更多数据");
								mFooterView.setTextSize(15);
							}
							comments.addAll(pageComments);
							mCurrentPage++;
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
		// The first call binds the adapter to the comments list; later calls only notify, which
		// depends on that list being changed in place.
		if (mAdapter == null) {
			mAdapter = new ClassNewsCommentAdapter(mContext, comments);
			if (comments.size() == 0) {
				Toast.makeText(getApplication(), "暂无评论", Toast.LENGTH_SHORT)
						.show();
			}
			tvCommentNum.setText("评论：" + commentNum);
			mLvComments.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
			tvCommentNum.setText("评论：" + commentNum);
		}
	}

	/**
	 * 创建滑动菜单
	 */
	private SwipeMenuCreator createSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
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
	 * dp转像素
	 */
	private int dp2px(int dp) {
		// Converts using the current display density and truncates to int. Example: 90 dp at
		// density 2.0 gives 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 删除评论内容
	 */
	private void deleteComment(String comid, String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", comid);
		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, DeleteComment, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// After the server confirms the delete, the list is rebuilt from page 1;
						// onMenuItemClick has already removed the row locally, and a failed delete
						// gets no toast and no reload.
						mCurrentPage = 1;
						mIsLast = false;
						getComment(currentPosition, mCurrentPage);
						Toast.makeText(getApplication(), "删除评论成功",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The swipe menu holds just the delete item, so index 0 is the only case handled.
		switch (index) {
		case 0:
			LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
			// Only comments whose commentuid equals the current user's uid can be deleted; others
			// get a "cannot delete" toast.
			if (comments.get(position).getCommentuid().equals(app.getUid())) {
				deleteComment(app.getComid(), comments.get(position).getId());
				comments.remove(position);
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplication(), "无法删除", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Hides the keyboard from the comment field's window but leaves the editor and overlay as they
	 * are; callers change those themselves.
	 */
	private void hideSoft() {
		InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		input.hideSoftInputFromWindow(etComment.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * Same as hideSoft, plus it collapses the editor; the overlay's visibility is not changed.
	 */
	public void hideEdit(View view) {
		InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		input.hideSoftInputFromWindow(etComment.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		layoutEdit.setVisibility(View.GONE);
	}
}
