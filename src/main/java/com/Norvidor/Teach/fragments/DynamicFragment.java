/*
 * Shows a class feed of posts ("diaries") in a pull-to-refresh ExpandableListView, with each post
 * as a group and its comments as child rows. onCreateView first reads the current user's cached
 * posts from the local xUtils database through getFromDb. If there are none,
 * startload(CMODE_FIRST) fetches page 1 from the web service. Pull-to-refresh calls
 * startload(CMODE_REFRESH) and scrolling to the bottom calls startload(CMODE_LOADMORE). Each
 * response is parsed with Gson, merged in place into the shared diarys list and written back to
 * the database. mHandler then gets the mode as its message code and updates the adapter.
 * MyDynamicAdapter renders posts and routes like, delete and reply taps through
 * DynamicClickListener, which sets listposition before sendReply or delDynamic read it.
 */
package com.Norvidor.Teach.fragments;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.Bean;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.OnGetUrlResultListener;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.activitys.BabyIndexItem;
import com.Norvidor.Teach.activitys.MeInformation;
import com.Norvidor.Teach.activitys.NewMovieActivity;
import com.Norvidor.Teach.activitys.PersonalActivity;
import com.Norvidor.Teach.activitys.PlayVideoActivity;
import com.Norvidor.Teach.activitys.RuleActivity;
import com.Norvidor.Teach.activitys.ShowImageActivity;
import com.Norvidor.Teach.activitys.TableActivity;
import com.Norvidor.Teach.adapter.GridImageAdapter;
import com.Norvidor.Teach.customer.CircleImageView;
import com.Norvidor.Teach.customer.CustomDialog;
import com.Norvidor.Teach.customer.HeightFixGridView;
import com.Norvidor.Teach.entrys.BBSComment;
import com.Norvidor.Teach.entrys.Diary;
import com.Norvidor.Teach.entrys.DynamicEntry;
import com.Norvidor.Teach.entrys.Likepeople;
import com.Norvidor.Teach.entrys.MyTask;
import com.Norvidor.Teach.sendspeech.PublishedActivity;
import com.Norvidor.Teach.uploadpic.Bimp;
import com.Norvidor.Teach.utils.Base64Util;
import com.Norvidor.Teach.utils.DisplayUtil;
import com.Norvidor.Teach.utils.Timeutil;
import com.Norvidor.Teach.utils.ToastUtil;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnScrollListener to trigger paging and OnGetUrlResultListener so MyTask can hand back
 * an image URL for display; the AnimatorListener callbacks at the end are empty.
 */
public class DynamicFragment extends Fragment implements OnScrollListener,
		AnimatorListener,OnGetUrlResultListener{
	/**
	 * Message codes handled by mHandler. They share one switch with CHECKNET (5), the CMODE_*
	 * modes (6, 7, 8), LOADFAILURE (9) and the literals 100 and 103, so any new code must not
	 * collide with these, because startload posts its mode value itself as the message code.
	 */
	private static final int SENDSUCCESS = 2;
	private static final int DELETEFAIL = 1;
	private static final int DELETESUCCESS = 4;
	private static final int HIDETAB = 3;
	/**
	 * Index in diarys of the post currently being replied to or deleted; DynamicClickListener
	 * writes it before the comment bar or the delete dialog opens, and sendReply and delDynamic
	 * read it later.
	 */
	private int listposition;
	private LeBaoBeiApp app;
	/**
	 * List shared with the adapter, whose getters read this field directly, so loads change its
	 * contents in place (clear, addAll) rather than assigning a new list.
	 */
	private List<Diary> diarys;
	private MyDynamicAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private CircleImageView portritedview;
	public static final String GetBabyZan="http://school-api.example/LBBService.asmx/GetBabyZan1";
	/**
	 * Zan posts to InserBabyZan when liking and to DelBabyZan when unliking; DeleteDynamic is used
	 * by delDynamic.
	 */
	public static final String InserBabyZan="http://school-api.example/LBBService.asmx/InserBabyZan0804";
	public static final String DelBabyZan="http://school-api.example/LBBService.asmx/DelBabyZan1";
	public static final String DeleteDynamic="http://school-api.example/LBBService.asmx/DelContent";
	/**
	 * Set to app.db in onCreateView; dbUtils also ends up as app.db, both there and in the adapter
	 * constructor.
	 */
	private DbUtils db;// 操作数据库
	/**
	 * BabyID of the post last liked or opened in detail; passed to Zan and to the BabyIndexItem
	 * intent.
	 */
	private String zid;
	private DbUtils dbUtils;
	protected static final int LOADFAILURE = 9;
	private View popView;
	private PopupWindow popupWindow;
	private DynamicEntry mDynamicContent;
	public Button btnSend;
	private ClipboardManager mClipboard=null;
	private TextView tv_heartbinnum;
	/**
	 * Gate against overlapping load-more requests: cleared when a load-more starts and set again
	 * after a successful parse or a failed request.
	 */
	private boolean isscroll = true;
	private TextView footerTextView;
	public LinearLayout mLayoutEdit;
	private RelativeLayout drl;
	private RelativeLayout tabtop;
	private View dynamic;
	private EditText editText;
	public Button topmenubt;
	public PtrClassicFrameLayout ptrFrame;
	private ExpandableListView pulldynamic;
	private TextView uploadPhoto;
	private TextView dynamic_uploadvideo;
	private TextView sendSpeech;
	/**
	 * Estimated keyboard height in pixels, replaced by the measured height once the reply layout
	 * listener sees a visible-frame shrink of more than 100 px; used with the three fields below
	 * to compute the scroll offset in the reply handler.
	 */
	private int mVisibleHeight = 560;//软键盘的高度，初始为固定值
	private int screenHeight = 0;//屏幕的高度
	private int pinglunheight=0;//评论框的高度
	private int topheight=0;//顶部栏的高度
	private String mBeanCount;
	public static final int CHECKNET = 5;
	/**
	 * Bound to the looper of the thread that builds the fragment; it is handed to the host
	 * activity in onCreateView so other screens can post codes such as 100 and 103 here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// startload sends its mode as the message code after it has already updated diarys, so
			// these cases only redraw or finish the refresh animation.
			case CMODE_LOADMORE:

				adapter.notifyDataSetChanged();
				break;
			case CMODE_REFRESH:
				ptrFrame.refreshComplete();
				adapter.notifyDataSetChanged();
				break;
			// The adapter is normally built in initViews; the null check only covers a message
			// arriving before that.
			case CMODE_FIRST:
				if (adapter == null) {
					adapter = new MyDynamicAdapter(app, diarys,
							pulldynamic, imageLoader, options);
				}
				adapter.notifyDataSetChanged();
				break;
			case CHECKNET:
				Toast.makeText(getActivity(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
				
			// Resets the comment bar after a successful reply and re-enables the send button that
			// the click handler disabled to stop duplicate posts.
			case SENDSUCCESS:
				editText.setText("");
				mLayoutEdit.setVisibility(View.GONE);
				hideSoft(mLayoutEdit);
				getEditClickView.setVisibility(View.GONE);
				Toast.makeText(getActivity().getApplication(), "评论成功", Toast.LENGTH_SHORT).show();
				btnSend.setEnabled(true);
				break;
			
			// Makes the host activity's tab bar visible again; it is posted 500 ms after the
			// comment bar is closed.
			case HIDETAB:
				TableActivity ta = (TableActivity) getActivity();
				ta.mLayoutTab.setVisibility(View.VISIBLE);
				break;
			case DELETEFAIL:
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				break;
			// Starts a pull-to-refresh so the deleted post drops out once page 1 is reloaded.
			case DELETESUCCESS:
				ptrFrame.autoRefresh(true);
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				break;
				case LOADFAILURE:
					Toast.makeText(getActivity(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
					ptrFrame.refreshComplete();
				break;
				// Code 100 starts a refresh and code 103 closes the popup menu and clears the
				// app-wide ispop flag; neither is sent within this class.
				case 100:
					ptrFrame.autoRefresh(true);
					break;
				case 103:
					
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
						LeBaoBeiApp.ispop=false;
					}
					break;
			}
		}
	};
	
	
	
	/**
	 * Page number sent to the server: reset to 1 for first load and refresh, incremented for
	 * load-more and decremented again if that request fails.
	 */
	private int currentPage = 1;
	/**
	 * Load modes passed to startload; they double as mHandler message codes.
	 */
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_LOADMORE = 8;

	/**
	 * Order matters here: diarys must be set before initViews because the adapter built there
	 * captures it, and initViews must run before the header is added because it looks up
	 * pulldynamic.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TableActivity activity=(TableActivity) getActivity();
		activity.dhandler(mHandler);
		app = (LeBaoBeiApp) getActivity().getApplication();
		// The instance opened here is replaced just below by app.db, which is created on demand
		// when absent.
		dbUtils=DbUtils.create(getActivity().getApplicationContext(), getActivity().getFilesDir()+"/"+app.getUid(),"lbb");
		if(app.db==null){
			dbUtils =app.createDbUtil();
		}else{
			dbUtils=app.db;
		}
		 // getFromDb returns cached posts whose uid matches the current user; a missing list is
		 // replaced by an empty one so the adapter has something to hold.
		 mDynamicContent = getFromDb();
		diarys = mDynamicContent.getTeacher();
		if(diarys==null){
			diarys=new ArrayList<Diary>();
		}
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
		// 建表
		try {
			// Creates the Diary table when it does not exist yet; a database error is only
			// printed.
			db.createTableIfNotExist(Diary.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		dynamic = inflater.inflate(R.layout.layout_dynamic, container, false);
		TableActivity ta = (TableActivity) getActivity();
		ta.gethandler(mHandler);
		initViews();
		addListener1();
		IntentFilter filter = new IntentFilter();
		filter.addAction("dynamicneedpublish");
		// Receiver registered here is unregistered in onDetach; the "dynamicneedpublish" broadcast
		// triggers an automatic refresh.
		getActivity().registerReceiver(receiver, filter);
		View v=View.inflate(getActivity(), R.layout.top_headlayout, null);
		portritedview=(CircleImageView) v.findViewById(R.id.top_portrait);
		TextView name=(TextView) v.findViewById(R.id.top_name);
		tv_heartbinnum = (TextView) v.findViewById(R.id.tv_heartbinnum);
		ImageView imageGet = (ImageView) v.findViewById(R.id.image_get);
		ImageView imageRule = (ImageView) v.findViewById(R.id.image_rule);
		ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
		Bitmap bm=readBitMap(getActivity(),R.drawable.attendancebg);
		imageView1.setImageBitmap(bm);
		LinearLayout linear_rule = (LinearLayout) v
				.findViewById(R.id.linear_rule);
		name.setText(app.getClassname()+"  "+app.getUname());
		// The header row with the user's portrait, name and bean count becomes the first list
		// position, ahead of all post groups.
		pulldynamic.addHeaderView(v);
		// The getDou callback writes to tv_heartbinnum, so that view has to be looked up before
		// this call.
		getDou();//更新乐豆
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) portritedview.getLayoutParams();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// Converts 90 dp to pixels with the display density so the portrait keeps the same
		// physical size on every screen.
		params.width=DisplayUtil.dip2px(90, displayMetrics.density);
		params.height=DisplayUtil.dip2px(90, displayMetrics.density);
		portritedview.setLayoutParams(params);
		// doslurl derives the "sl"-prefixed URL; MyTask gets this fragment as its listener, whose
		// onGetListener at the end of the file shows the chosen URL through the ImageLoader.
		String slurl = doslurl(app.getImageUrl());
		MyTask mTask=new MyTask(this, portritedview,app.getImageUrl(),slurl);
		mTask.execute(new String[]{slurl});
		portritedview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MeInformation.class));
				getActivity().overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			}
		});
		
		linear_rule.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RuleActivity.class);
				startActivity(intent);
			}
		});
		return dynamic;
	}

	/**
	 * 创建PopupWindow
	 */
	private void initPopView() {
		// Must run before the popup's item views are looked up in initViews; the false flag makes
		// the popup non-focusable.
		popView = View.inflate(getActivity().getApplication(),
				R.layout.poplayout, null);
		popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory of the large header
	 * background; the purgeable flags let the system reclaim the pixel data.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
		}
	/**
	 * Runs on every return to the screen: reloads the bean count and portrait, and clears the
	 * shared Bimp.drr list.
	 */
	@Override
	public void onResume() {
		
		getDou();//更新乐豆
		Bimp.drr.clear();
		
		String slurl = doslurl(app.getImageUrl());
		MyTask mTask=new MyTask(this, portritedview,app.getImageUrl(),slurl);
		mTask.execute(new String[]{slurl});
		super.onResume();
	}
	
	

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	/**
	 * Closes the popup menu when the fragment is paged out of view; popupWindow can still be null
	 * if this runs before the views exist.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(!isVisibleToUser){
			if(popupWindow!=null){
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					LeBaoBeiApp.ispop=false;
				}
			}
		}
	}

	/**
	 * Transparent overlay shown while the comment bar is open; tapping it closes the bar and the
	 * keyboard.
	 */
	public View getEditClickView;

	/**
	 * Finds views, wires the popup menu and its items, sets up image options and the footer,
	 * builds the adapter, starts the first load when the cache is empty, and installs the
	 * pull-to-refresh handler.
	 */
	private void initViews() {

		editText = (EditText) dynamic.findViewById(R.id.et_comment);
		btnSend = (Button) dynamic.findViewById(R.id.btn_send);
		topmenubt = (Button) dynamic.findViewById(R.id.topmenubt);
		mLayoutEdit = (LinearLayout) dynamic.findViewById(R.id.layout_edit);
		getEditClickView = dynamic.findViewById(R.id.view_get_edit_click);
		drl = ((RelativeLayout) dynamic.findViewById(R.id.drl));
		tabtop = (RelativeLayout) dynamic.findViewById(R.id.tabtop);
		initPopView();// 创建poplayout
		
		uploadPhoto = (TextView) popView.findViewById(R.id.dynamic_uploadphoto);
		dynamic_uploadvideo = (TextView) popView.findViewById(R.id.dynamic_uploadvideo);
		sendSpeech = (TextView) popView.findViewById(R.id.dynamic_sendspeech);
		
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// Screen height in pixels, used later to place a replied-to post above the comment bar and
		// keyboard.
		screenHeight = wm.getDefaultDisplay().getHeight();
		int w = View.MeasureSpec.makeMeasureSpec(0,
		    View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
		    View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED gives the natural heights of the comment bar and top bar
		// before the first layout pass, when getHeight would still return 0.
		mLayoutEdit.measure(w, h);
		tabtop.measure(w, h);
		pinglunheight = mLayoutEdit.getMeasuredHeight();
		topheight = tabtop.getMeasuredHeight();
		
		// The Back key closes the comment bar and keyboard, and restores the tab bar after 500 ms.
		editText.setOnKeyListener(new OnKeyListener() {
			

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mLayoutEdit.setVisibility(LinearLayout.GONE);
					hideSoft(mLayoutEdit);
					getEditClickView.setVisibility(View.GONE);// 隐藏一个背景view，便于控制点击软键盘和重新显示软键盘（作用）
					mHandler.sendEmptyMessageDelayed(HIDETAB, 500);
				}
				// Returning false leaves the key event unconsumed so normal Back handling still
				// happens.
				return false;
			}
		});

		// 点击PopupWindow
		topmenubt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!popupWindow.isShowing()) {
					popupWindow.setAnimationStyle(R.style.popupWindow_dynamic);
					
					// Drops the menu 185 px left of and 35 px below the button's lower-left
					// corner; LeBaoBeiApp.ispop mirrors whether it is showing.
					popupWindow.showAsDropDown(topmenubt,-185, 35);
					LeBaoBeiApp.ispop=true;
				} else {
					popupWindow.dismiss();
					LeBaoBeiApp.ispop=false;
				}
			}
		});
		// popup 有几项监听。点击时跳转页面并dismiss
		uploadPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "点击上传图片", Toast.LENGTH_SHORT).show();
				// Each menu item opens a publishing screen with a "where" extra and its own
				// request code (0, 1 or 3), then closes the menu.
				Intent uintent=new Intent(getActivity(), PublishedActivity.class);
				uintent.putExtra("where", "uploadpic");
				startActivityForResult(uintent, 0);
				getActivity().overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
				popupWindow.dismiss();
				LeBaoBeiApp.ispop=false;
			
			}
		});
		sendSpeech.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "点击发表说说", Toast.LENGTH_SHORT).show();
				Intent sintent=new Intent(getActivity(), PublishedActivity.class);
				sintent.putExtra("where", "sendspech");
				
				startActivityForResult(sintent, 1);
				getActivity().overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
				popupWindow.dismiss();
				LeBaoBeiApp.ispop=false;
				
			}
		});
		dynamic_uploadvideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "点击发表视频", Toast.LENGTH_SHORT).show();
				Intent mintent=new Intent(getActivity(), NewMovieActivity.class);
				mintent.putExtra("where", "uploadvideo");
				startActivityForResult(mintent, 3);
				getActivity().overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
				popupWindow.dismiss();
				LeBaoBeiApp.ispop=false;
				
			}
		});

		// Shows a placeholder while loading and an empty-image drawable for a blank URI or a
		// failure; caches in memory and on disk, and decodes as RGB_565 to save memory.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		pulldynamic = (ExpandableListView) dynamic.findViewById(R.id.dynamiclistview);
		pulldynamic.setOnScrollListener(this);//滚动监听
		// The footer row's text view reports load-more progress, "no more" and network errors.
		View layout=setfooterView();//添加加载文字
		pulldynamic.addFooterView(layout);// 添加加载文字按钮
		

		
		ptrFrame=(PtrClassicFrameLayout) dynamic.findViewById(R.id.refreshtextframelayout);
		
		
		// The adapter is attached right away only when cached posts exist; otherwise startload
		// attaches it after the first page arrives.
		adapter =new MyDynamicAdapter(app, diarys, pulldynamic, imageLoader, options);

		// With no cached posts, page 1 is requested from a separate thread.
		if (mDynamicContent == null || mDynamicContent.getTeacher() == null
				|| mDynamicContent.getTeacher().size() == 0) {
			// 本地数据不存在
			new Thread() {
				@Override
				public void run() {
					startload(CMODE_FIRST);
					super.run();
				};
			}.start();
		} else {
			pulldynamic.setAdapter(adapter);
		}

		// A pull resets to page 1 and asks the host activity to update its views via
		// setvisibility.
		ptrFrame.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startload(CMODE_REFRESH);
				TableActivity ta = (TableActivity) getActivity();
				ta.setvisibility();
			}
			
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a pull only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// Ties the header's "last updated" time to this fragment.
		ptrFrame.setLastUpdateTimeRelateObject(this);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A new post was published elsewhere, so the feed reloads page 1.
			if(intent.getAction().equals("dynamicneedpublish")){
				ptrFrame.autoRefresh(true);
			}
		}
	};
	/**
	 * 添加消息响应
	 */
	private void addListener1() {
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				// Rejects an empty box and also text with nothing after the first colon: "Tom:"
				// gives indexOf 3 and substring(4) is empty, so it is rejected; "hello" gives
				// indexOf -1, substring(0) is "hello", so it is sent.
				if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.substring(content.indexOf(":")+1))) {
					Toast.makeText(getActivity(), "发送内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Disabled until the reply succeeds (SENDSUCCESS) or the request fails, so a
					// second tap can't send the same comment twice.
					btnSend.setEnabled(false);
					sendReply();
				}
			}
		});

		// Tapping outside the comment bar closes it the same way as the Back key does.
		getEditClickView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayoutEdit.setVisibility(LinearLayout.GONE);
				hideSoft(mLayoutEdit);
				getEditClickView.setVisibility(View.GONE);// 隐藏一个背景view，便于控制点击软键盘和重新显示软键盘（作用）
				mHandler.sendEmptyMessageDelayed(HIDETAB, 500);
			}
		});
	}

	/**
	 * Posts a comment on the post at listposition and, on success, inserts the same comment
	 * locally at the head of that post's list so it shows before the reload finishes.
	 */
	private void sendReply() {
		Toast.makeText(getActivity(), "评论发表中", Toast.LENGTH_SHORT).show();
		final BBSComment addComment = new BBSComment();
		addComment.setCommenttime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
		addComment.setCommentuid(app.getUid());
		addComment.setCommentuname(app.getUname());
		addComment.setCommentutype(app.getUserflag() + "");
		addComment.setContent(editText.getText().toString().trim());
		// listposition must already point at the replied-to post; DynamicClickListener sets it
		// when the reply button is tapped.
		addComment.setDynamiID(diarys.get(listposition).getID());

		RequestParams params=new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("infoid", diarys.get(listposition).getID());
		params.addBodyParameter("infotype", diarys.get(listposition).getN_Type());
		params.addBodyParameter("babyid", diarys.get(listposition).getBabyID());
		params.addBodyParameter("content", editText.getText().toString());
		params.addBodyParameter("commenttime", addComment.getCommenttime());
		params.addBodyParameter("commentuid", app.getUid());
		params.addBodyParameter("commentuname", app.getUname());
		params.addBodyParameter("commentutype", app.getUserflag()+"");
		// Request credentials are the company id and password joined by '|', the same form used by
		// the other requests here except Zan.
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpMethod.POST, "http://school-api.example/LBBService.asmx/SaveBabyCommentInfo2", params
				, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						btnSend.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The local insert below shows the new comment at once; the auto-refresh
						// then replaces the list with the server's copy.
						ptrFrame.autoRefresh(true);
						Diary diary=diarys.get(listposition);
						List<BBSComment> com = diarys.get(listposition).getPinglun();
							if (com == null) {
								com = new ArrayList<BBSComment>();
							}
							// Inserted at index 0 because getChildView shows at most the first
							// three comments, so the new one stays visible.
							com.add(0, addComment);
							diary.setPinglun(com);
							diarys.set(listposition, diary);
							mHandler.sendEmptyMessage(SENDSUCCESS);
					}
		});
	}

	
	
	/**
	 * 设置Footer
	 */
	private View setfooterView() {
		// 在代码中把一个TextView放到ListView最下方
		View layout=View.inflate(getActivity(), R.layout.footer_view, null);
		footerTextView=(TextView) layout.findViewById(R.id.footer_text);//获取底部加载更新
		return layout;
	}

	/**
	 * 删除动态内容
	 */
	
	private void delDynamic(String nid) {
		// Deletes a post by nid; the server's boolean reply drives the DELETESUCCESS or DELETEFAIL
		// message, and a reply other than "1" or "0" produces no message.
		RequestParams params=new RequestParams();
			params.addBodyParameter("nid", nid);
			params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
			HttpUtils httpUtils=new HttpUtils();
			httpUtils.send(HttpMethod.POST, DeleteDynamic, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					btnSend.setEnabled(true);

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					String result=responseInfo.result;
					// The result is XML: text after the second '>' up to the next '<' is the flag,
					// e.g. "<?xml ...?><int ...>1</int>": the first '>' ends the declaration, the
					// second ends the opening tag, and flag is "1".
					String s1 = result.substring(result.indexOf(">", result.indexOf(">")+1)+1);
					String flag = s1.substring(0, s1.indexOf("<"));
					if (flag.equals("1")) {
						
						mHandler.sendEmptyMessage(DELETESUCCESS);
						
					} else if (flag.equals("0")) {
						mHandler.sendEmptyMessage(DELETEFAIL);
					}
					}
			});
	}
	
	

	/**
	 * 点赞或取消点赞一条动态
	 */
	private void Zan(final boolean iszan,String id,String zid,String uid,String uname,final int position) {

				// iszan picks the endpoint: true adds a like through InserBabyZan, false removes
				// it through DelBabyZan. The local like list has already been changed by the
				// caller before this request is sent.
				String s ;
				if (iszan) {
					s =InserBabyZan;

				} else {
					s = DelBabyZan;

				}  
				// A 10-second timeout, and cached responses expire after 5 seconds.
				HttpUtils utils = new HttpUtils(10000);
				utils.configCurrentHttpCacheExpiry(5000);
				RequestParams params=new RequestParams();
				params.addBodyParameter("id", id);
				params.addBodyParameter("zid", zid);
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("uname", uname);
				params.addBodyParameter("type", "1");
				params.addBodyParameter("synnum", app.getComid()+","+app.getPassword());
				utils.send(HttpMethod.POST, s, params, new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showText(getActivity(), "失败了！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// Any exception thrown while showing the toast is swallowed so it does not
						// escape the callback.
						try{
							ToastUtil.showText(getActivity(), iszan ? "点赞成功" : "取消赞成功");
						}catch(Exception e){
							
						}
					}
				});
	}

	/*
	 * 当前listView是否是最后一个，以判定是否需要添加加载更多
	 */
	boolean isBottom;
	/**
	 * Loads the next page only when scrolling has stopped, the last row is visible, the rows fill
	 * the list's height, and no other load-more is in flight.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The isFullScreen check stops a short list, whose last row is visible from the start,
		// from requesting page 2 as soon as it stops scrolling.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isBottom
				&& isFullScreen() && isscroll) {
			isscroll = false;
			footerTextView.setVisibility(View.VISIBLE);
			footerTextView.setText("加载中······");
			startload(CMODE_LOADMORE);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts as an item: with first visible 5, 6 visible and 11 in total, 5 + 6 ==
		// 11, so the list is at the bottom.
		isBottom=(firstVisibleItem + visibleItemCount == totalItemCount);//listview的最后一个在全部listview中的排名等于所有的count时，证明到最底部
	}

	/**
	 * 填满全屏
	 * 
	 * @return
	 */
	private boolean isFullScreen() {
		// Sums the heights of the currently attached child views; e.g. 300 + 400 + 500 = 1200
		// against a 1100 px list returns true.
		int allItemHeight = 0;
		for (int i = 0; i < pulldynamic.getChildCount(); i++) {
			allItemHeight += pulldynamic.getChildAt(i).getHeight();
		}

		if (allItemHeight >= pulldynamic.getHeight()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds the feed request for a mode, posts it, and in the callback parses the JSON posts,
	 * updates diarys and the cache according to the mode, and finally posts the mode to mHandler;
	 * mode is captured by the anonymous callbacks, so it must stay effectively final.
	 */
	private void startload(int mode){
			RequestParams params = new RequestParams();
			// Users whose popedom is "1" or "2" ask for the whole company with classid
			// "leader"+comid; everyone else asks for their own class.
			if (app.getPopedom().equals("1") || app.getPopedom().equals("2")) {
				params.addBodyParameter("classid", "leader"+app.getComid());// 班级编号
			} else {
				params.addBodyParameter("classid", app.getClassid());// 班级编号
			}
			params.addBodyParameter("tid", app.getUid());// 教师编号
			params.addBodyParameter("num", "10");
			params.addBodyParameter("ppage", "1");
			params.addBodyParameter("pnum", "3");
			// First load and refresh both restart at page 1; only load-more moves currentPage
			// forward.
			if(mode == CMODE_FIRST || mode == CMODE_REFRESH){
				currentPage = 1;
				params.addBodyParameter("page", "1");
			}
			if (mode == CMODE_LOADMORE) {
				currentPage++;
				params.addBodyParameter("page", currentPage + "");// 分页
			}
			params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
			HttpUtils httpUtils=new HttpUtils();
			httpUtils.send(HttpMethod.POST, "http://school-api.example/LBBService.asmx/GetTeacherAllContent", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					String result=responseInfo.result;
					// The payload sits between the first '{' and the last '}' of the response;
					// with no '[' inside it there are no posts.
					String s1 = result.substring(result.indexOf("{") + 1,
							result.lastIndexOf("}"));
					if(s1.indexOf("[")==-1){
						// After "no more" on a load-more, isscroll stays false, so further
						// scrolling sends nothing until a later successful parse sets it back.
						if (mode == CMODE_LOADMORE) {
							footerTextView.setText("没有更多了");
						}
					}else{
						
						 String json = s1.substring(s1.indexOf("["));
						 if(json!=null){
							 try{
							 
							 // Only JSON longer than nine characters is parsed; shorter payloads
							 // leave diarys unchanged but mHandler is still notified.
							 if(json.length()>9){
								 Gson gson = new Gson();
									Type lt = new TypeToken<List<Diary>>() {
									}.getType();
									 final ArrayList<Diary> list = gson.fromJson(json,
											lt);
									 for (Diary diary : list) {
											// Stamping the current uid lets getFromDb's uid filter
											// find these rows next time.
											diary.setUid(app.getUid());
									}
									 // First load: saves to the database on a background thread,
									 // appends the posts and attaches the adapter, which initViews
									 // left unattached.
									 if (mode == CMODE_FIRST) {

											new Thread(new Runnable() {
												@Override
												public void run() {
													saveIntoDb(list);
												}
											}).start();
											
											diarys.addAll(list);// 添加数据
											pulldynamic.setAdapter(adapter);
										} else if (mode == CMODE_REFRESH) {
											// Refresh: if posts were already shown, the user's
											// cached posts and comments are deleted and the new
											// page saved, off the main thread; in-memory contents
											// are replaced in place either way.
											if (diarys.size() > 0) {
												new Thread(new Runnable() {
													
													@Override
													public void run() {
														deleteFromDb();
														
														saveIntoDb(list);
														
													}
												}).start();
											}
											diarys.clear();
											diarys.addAll(list);// 添加数据
											adapter.notifyDataSetChanged();
										} else if (mode == CMODE_LOADMORE) {
											new Thread(){
												@Override
												public void run() {
													try {
														// Load-more pages are cached only while the Diary
														// table holds at most 30 rows, which caps the cache
														// growth.
														if(db.count(Diary.class)<=30){
															saveIntoDb(list);
														}
													} catch (DbException e) {
														e.printStackTrace();
													}
												}
											}.start();
											diarys.addAll(list);
											adapter.notifyDataSetChanged();
										}

										// Re-enabled only after a successful parse; a parse
										// exception is swallowed and leaves it as it was.
										isscroll = true;
								 }
								
							} catch (Exception e) {
							} 
					}
						 }
					// Sent even when nothing was parsed, so a refresh's spinner still finishes on
					// the CMODE_REFRESH case.
					mHandler.sendEmptyMessage(mode);
				}									

				@Override
				public void onFailure(HttpException error, String msg) {
					ptrFrame.refreshComplete();
					if (mode == CMODE_LOADMORE) {
						// A failed load-more rolls the page back and re-enables scrolling so the
						// same page is requested again; other modes report through LOADFAILURE.
						currentPage--;
						isscroll = true;
						footerTextView.setText("无法加载，请检查网络");
					} else {
						mHandler.sendEmptyMessage(LOADFAILURE);
					}
				}
			});
			
	}

	/**
	 * Writes the posts, then for each post tags its comments and likes with the post id and
	 * current uid, replaces that post's existing likes for this user, and saves the comments; a
	 * DbException stops the loop and is ignored, so a save can be partial.
	 */
	protected void saveIntoDb(ArrayList<Diary> diaries) {
		try {
			db.createTableIfNotExist(Diary.class);
			db.saveAll(diaries);
			db.createTableIfNotExist(BBSComment.class);
			for (Diary diary : diaries) {
				if (diary.getPinglun() != null) {
					for (BBSComment com : diary.getPinglun()) {
						com.setDynamiID(diary.getID());
						com.setUid(app.getUid());
					}
				}

				if (diary.getZan() != null) {
					for (Likepeople likepeople : diary.getZan()) {
						likepeople.setDiaryid(diary.getID());
						likepeople.setCurruid(app.getUid());
					}
				}

				// in case the same person is inserted, clear old zans
				db.delete(
						Likepeople.class,
						WhereBuilder.b("diaryid", "=", diary.getID()).and(
								"curruid", "=", app.getUid()));

				// Old like rows for this post and user were just deleted, so saving the list again
				// does not duplicate likers.
				db.saveAll(diary.getZan());
				db.saveOrUpdateAll(diary.getPinglun());
			}

		} catch (DbException e) {
		}
	}
	
	
	/**
	 * Rebuilds cached posts for the current uid with their comments (by dynamiID) and the current
	 * user's like rows (by diaryid and curruid). It returns an entry with a null list when nothing
	 * matches, and null on a database error.
	 */
	protected DynamicEntry getFromDb() {
		DynamicEntry dynamicEntry = new DynamicEntry();
		try {
			List<Diary> d = dbUtils.findAll(Selector.from(Diary.class).where(WhereBuilder.b("uid", "=", app.getUid())
							.and("uid", "=", app.getUid())));
			if (d != null) {
				for (int i = 0; i < d.size(); i++) {
					List<BBSComment> c = dbUtils.findAll(Selector.from(BBSComment.class)
									.where("dynamiID", "=", d.get(i).getID()));
					// findAll's result is cast to ArrayList because setPinglun takes that type.
					d.get(i).setPinglun((ArrayList<BBSComment>) c);
					List<Likepeople> like = dbUtils.findAll(Selector.from(
									Likepeople.class)
									.where("diaryid", "=", d.get(i).getID())
									.and("curruid", "=", app.getUid()));
					d.get(i).setZan(like);
				}
				dynamicEntry.setTeacher(d);
				return dynamicEntry;
			}
		} catch (DbException e) {
			e.printStackTrace();
			// The caller receives null here, not an empty entry.
			return null;
		}
		return dynamicEntry;
	}
	
	
	protected void deleteFromDb() {
		//删除当前用户的所有diary和评论
		try {
			// Removes the user's posts and comments; like rows are instead replaced post by post
			// in saveIntoDb.
			dbUtils.delete(Diary.class,WhereBuilder.b("uid", "=", app.getUid()));
			dbUtils.delete(BBSComment.class,WhereBuilder.b("uid", "=", app.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Opens the keyboard for the comment box; the caller requests focus for editText first.
	 */
	private void showSoft() {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
				InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(editText, 0);
	}
	/**
	 * Hides the keyboard using the window token of v and also hides the comment bar.
	 */
	public void hideSoft(View v) {
		InputMethodManager manager = (InputMethodManager) this.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mLayoutEdit.setVisibility(View.GONE);

	}
	
	/**
	 * Requests the user's bean count with the current time as "lasttime" and shows it in the
	 * header as a count followed by "个".
	 */
	public void getDou(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date curDate = new Date(System.currentTimeMillis());//获取当前时间
    	String str = formatter.format(curDate);
    		RequestParams params = new RequestParams();
    		params.addBodyParameter("zid",app.getUid());
    		params.addBodyParameter("lasttime",str);
    		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
    		
    		HttpUtils httpUtils=new HttpUtils();
    		httpUtils.send(HttpMethod.POST, "http://school-api.example/LBBService.asmx/GetZanCountById150810", params, new RequestCallBack<String>() {

    				@Override
    				public void onSuccess(ResponseInfo<String> responseInfo) {
    					String result=responseInfo.result;
    					if(result.indexOf("[")!=-1){
    						// Takes the text from the first '[' through the last ']' as the JSON
    						// array; a response without '[' leaves the label unchanged.
    						String json=result.substring(result.indexOf("["),result.lastIndexOf("]")+1);
						       		Gson gson = new Gson();
						       		Type type = new TypeToken<ArrayList<Bean>>(){}.getType();
						       		ArrayList<Bean> list = gson.fromJson(json, type);
						       		for (Bean bean : list) {
						       			bean.setUid(app.getUid());
									}
									 // Reads the count from the first Bean only; an empty list or
									 // an empty count shows "0个", and a count of 12 shows "12个".
									 mBeanCount = list.isEmpty() ? null : list.get(0).getBeancount();
						    						if(TextUtils.isEmpty(mBeanCount)){
														tv_heartbinnum.setText("0个");
						    						}else {

														tv_heartbinnum.setText(mBeanCount + "个");
						    						}
    					}
    				
    				}

    				@Override
    				public void onFailure(HttpException error, String msg) {
    				
    				}
    		});
    	
	}
	
	/**
	 * Clears the support Fragment's private mChildFragmentManager field through reflection so the
	 * next attach creates a new child manager; if the field is absent, the exception is ignored.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
	        Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManagerField.setAccessible(true);
	        childFragmentManagerField.set(this, null);

	    } catch (NoSuchFieldException e) {
	    } catch (IllegalAccessException e) {
	    }
		// Matches the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(receiver);
	}
	
	/**
	 * Adapter for the feed: each group row is a post and its child rows are up to three comments
	 * plus a "更多" (more) row; it reads the fragment's diarys field rather than its own diarysList.
	 */
	class MyDynamicAdapter extends BaseExpandableListAdapter{
		Context context;
		List<Diary> diarysList;
		DisplayImageOptions options;
		private LeBaoBeiApp app;
		ExpandableListView pulldynamic;
		ImageLoader imageLoader;
		String uid;
		String uname;

		public MyDynamicAdapter(Context context, List<Diary> diaries,ExpandableListView pulldynamic, ImageLoader imageLoader,
				DisplayImageOptions options) {
			this.context = context;
			this.diarysList = diaries;
			this.pulldynamic = pulldynamic;
			this.options = options;
			this.imageLoader = imageLoader;
			app = (LeBaoBeiApp) getActivity().getApplication();
			uid = app.getUid();
			uname = app.getUname();
			if(app.db==null){
				app.createDbUtil();
			}
			// Also sets the fragment's dbUtils, which the like handler uses to rewrite like rows.
			dbUtils = app.db;
		}
		

		/**
		 * 点赞 评论的ListView
		 */
			@Override
			public int getGroupCount() {
				return diarys.size();
			}


			
			/**
			 * Fewer than three comments gives that many rows; three or more gives 4, the first
			 * three comments plus "更多". For example, 5 comments give 4 rows, and row 3 is "更多".
			 */
			@Override
			public int getChildrenCount(int groupPosition) {
				if (diarys.get(groupPosition).getPinglun() != null){
					if(diarys.get(groupPosition)
							.getPinglun().size()<3){
						return diarys.get(groupPosition)
								.getPinglun().size();
					}else if(diarys.get(groupPosition)
							.getPinglun().size()>=3){
						return 4;//大于3条评论再加一个"更多"
					}
				}
				return 0;
			}
			
			/**
			 * Items and ids are not used by the list; rows are built from group and child
			 * positions, so these return null and 0.
			 */
			@Override
			public Object getGroup(int groupPosition) {
				return null;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return 0;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}
			@Override
			public View getGroupView(final int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				// Expanding the group while binding keeps comments open without any tap.
				pulldynamic.expandGroup(groupPosition); //默认展开出评论
				final ViewHolder holder ;
				// On first inflate the holder caches the row's views and a divider is appended as
				// the row's last child; later binds toggle that divider's visibility.
				if (convertView == null) {
					convertView = View.inflate(getActivity(),
							R.layout.layout_dynamic_group, null);// 自定义头布局，每个条目的父布局
					holder = new ViewHolder();
					holder.layoutContent = (LinearLayout) convertView
							.findViewById(R.id.layout_content);
					holder.unclass=(TextView) convertView.findViewById(R.id.dynamic_unclass);
					holder.name = (TextView) convertView.findViewById(R.id.dynamic_un);
					holder.content = (TextView) convertView.findViewById(R.id.dynamic_content);
					holder.more = (TextView) convertView.findViewById(R.id.more);
					holder.photoTitle = (TextView) convertView.findViewById(R.id.photo_title);
					holder.date = (TextView) convertView.findViewById(R.id.dynamic_time);
					holder.delete = (TextView) convertView.findViewById(R.id.dynamic_delete);
					holder.header = (CircleImageView) convertView.findViewById(R.id.dynamic_portrite);
					holder.replay = (ImageButton) convertView.findViewById(R.id.dynamic_reply);
					holder.video_title = (ImageView) convertView.findViewById(R.id.video_title);
					holder.like = (TextView) convertView.findViewById(R.id.dynamic_like);
					holder.likepeople = (TextView) convertView.findViewById(R.id.dynamic_like_people);
					holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_like_people_layout);
					holder.single_image_video = (RelativeLayout) convertView.findViewById(R.id.single_image_video);
					holder.likePeopleNum= (TextView) convertView.findViewById(R.id.dynamic_like_people_num);
					// photo type
					holder.image = (HeightFixGridView) convertView.findViewById(R.id.dynamic_content_image);
					holder.singleImage = (ImageView) convertView.findViewById(R.id.single_image);

					LinearLayout.LayoutParams params = (LayoutParams) holder.header.getLayoutParams();
					params.width = app.gethWidth();
					params.height = app.gethWidth();
					holder.header.setLayoutParams(params);
					convertView.setTag(holder);
					View horizontal_view= View.inflate(getActivity(), R.layout.item_horizontal_view, null);
					((LinearLayout) convertView).addView(horizontal_view);
				}else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Listeners are recreated on each bind with the current groupPosition, so a
				// recycled row acts on the post it now shows.
				if(holder.replay!=null){
					holder.replay.setOnClickListener(new DynamicClickListener(groupPosition));
				}
				// Only the author of a post sees its delete button; INVISIBLE keeps the layout
				// space.
				if (diarys.get(groupPosition).getBabyID().equals(app.getUid())) {
					holder.delete.setVisibility(View.VISIBLE);
				}else{
					holder.delete.setVisibility(View.INVISIBLE);
				}
				holder.delete.setOnClickListener(new DynamicClickListener(groupPosition));
				holder.content.setOnClickListener(new DynamicClickListener(groupPosition));
				
				holder.date.setOnClickListener(new DynamicClickListener(groupPosition));
				
				holder.name.setOnClickListener(new DynamicClickListener(groupPosition));
				holder.header.setOnClickListener(new DynamicClickListener(groupPosition));
				holder.layoutContent.setOnClickListener(new DynamicClickListener(groupPosition));
				holder.content.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(mClipboard==null){
							mClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							}      
					        ClipData clip = ClipData.newPlainText("simple text", holder.content.getText());      
					        mClipboard.setPrimaryClip(clip);  
					        Toast.makeText(getActivity(), "已复制到剪切板", Toast.LENGTH_SHORT)  
							.show(); 
						return false;
					}
				});
				holder.photoTitle.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(mClipboard==null){
							mClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							}      
					        ClipData clip = ClipData.newPlainText("simple text", holder.photoTitle.getText());      
					        mClipboard.setPrimaryClip(clip);  
					        Toast.makeText(getActivity(), "已复制到剪切板", Toast.LENGTH_SHORT)  
							.show(); 
						return false;
					}
				});
				holder.like.setText("赞");
				// isZan is computed once, lazily: "true" if any like carries the current uid,
				// otherwise "false". Later binds and the like handler read the cached string.
				if(diarys.get(groupPosition).getIsZan() == null){
					if(diarys.get(groupPosition).getZan() != null){
						for(int i=0;i<diarys.get(groupPosition).getZan().size();i++){
								if(uid.equals(diarys.get(groupPosition).getZan().get(i).getUid())){
									holder.like.setText("已赞");
									diarys.get(groupPosition).setIsZan("true");
								}
						}
						if(diarys.get(groupPosition).getIsZan()==null){
							diarys.get(groupPosition).setIsZan("false");
						}
					}else{
						diarys.get(groupPosition).setIsZan("false");
					}
					
				}else{
					holder.like.setText(diarys.get(groupPosition).getIsZan().equals("true")?"已赞":"赞");
				}
				
				
				holder.like.setOnClickListener(new DynamicClickListener(groupPosition));//"赞"
				setlikepeople(holder.likepeople,holder.likeLayout,holder.likePeopleNum,diarys.get(groupPosition).getZan());
				// Text and icons are reset before setContent so a recycled row shows nothing from
				// its previous post.
				holder.content.setText("");
				holder.content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				
				
				
				//----------------------设置动态内容----------------
				setContent(holder.single_image_video,holder.video_title,holder.photoTitle,holder.content,holder.image, holder.singleImage,holder.more,groupPosition);
				// For photo and video posts the decoded content is one URL or several joined by
				// '|'.
				final String url=Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent());
				holder.singleImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The play icon is visible only for video posts, so it decides between the
						// video player and the image viewer opened at the first image.
						if(holder.video_title.getVisibility()==View.VISIBLE){
							Intent intent=new Intent(getActivity(), PlayVideoActivity.class);
							intent.putExtra("VIDEO_PATH", Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent()));
							startActivity(intent);
						}else{
							String[] imageUrls=url.split("\\|");
							getActivity().startActivity(
									new Intent(getActivity(),ShowImageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("photoUrl", imageUrls)
									.putExtra("index", 0));
							getActivity().overridePendingTransition(R.anim.zoomin, 0);
						}
						
					}
				});
				holder.date.setText(Timeutil.parseTime(diarys.get(groupPosition).getWdate()));
				// Cleared before the new portrait loads so a recycled row does not briefly show
				// another user's face.
				holder.header.setImageBitmap(null);
				TextPaint tp = holder.name.getPaint();
			    tp.setFakeBoldText(true);
				holder.name.setText(diarys.get(groupPosition).getUname());
				if(diarys.get(groupPosition).getClassname()!=null&&!diarys.get(groupPosition).getClassname().isEmpty()){
					holder.unclass.setText("("+diarys.get(groupPosition).getClassname()+")");
				}else{
					holder.unclass.setText("");
				}
				
				imageLoader.displayImage(diarys.get(groupPosition).getImageurl(),holder.header,
						options);
				LinearLayout parentView = (LinearLayout)convertView;
				// When the post has comment rows the last child row carries the divider, so the
				// group's own divider is hidden; with no comments it is shown.
				if(getChildrenCount(groupPosition) != 0){//没有评论的时候，就使用带分割符的条目
					parentView.getChildAt(parentView.getChildCount() -1).setVisibility(View.GONE);
				}else{
					parentView.getChildAt(parentView.getChildCount() -1).setVisibility(View.VISIBLE);
				}
				return convertView;
			}
			/**
			 * Fills the likers line and count badge; a null list hides the names, and a list whose
			 * text ends up blank hides the whole likes area.
			 */
			void setlikepeople(TextView likepeople,LinearLayout likelayout,TextView likepeopleNum, List<Likepeople> zan){
				likepeople.setText("");
				if(zan != null){
					likepeople.setVisibility(View.VISIBLE);
					// More than five likers shows six names followed by a total. For 8 likers, i =
					// 0..4 add "name, ", i = 5 adds the sixth name, then "等8人" and the feelgood
					// string.
					if(zan.size()>5){
						for (int i = 0; i < 6; i++) {
							if (i < 5) {
								likepeople.append(zan.get(i).getUname()+", ");
							} else {
								likepeople.append(zan.get(i).getUname());
							}
						}
						likepeople.append("等"+zan.size()+"人"+getActivity().getResources().getString(R.string.feelgood));
					}else{
						for (int i = 0; i < zan.size(); i++) {
							if (i <zan.size() - 1) {
								likepeople.append(zan.get(i).getUname()+", ");
							} else {
								likepeople.append(zan.get(i).getUname());
							}
						}
					}
					// Counts above 9 use the nzannum badge background and 9 or fewer use nzannum1;
					// e.g. 10 likes pick nzannum.
					if (zan.size()>9) {
						likepeopleNum.setBackgroundResource(R.drawable.nzannum);
					} 
					if (zan.size()<=9) {
						likepeopleNum.setBackgroundResource(R.drawable.nzannum1);
					}
					likepeopleNum.setText(""+zan.size());
				}else{
					likepeople.setVisibility(View.GONE);
				}
				// An empty like list still makes likepeople visible, but its text is blank, so the
				// layout is hidden here.
				if (likepeople.getText()== null||likepeople.getText().toString().trim().equals("")) {
					likelayout.setVisibility(View.GONE);
				}else{
					likelayout.setVisibility(View.VISIBLE);
				}
			}
			
			/**
			 * Chooses the post's layout by N_Type: "BabyPhoto" shows a title with one image or a
			 * grid, "BabyVideo" shows a title and a thumbnail with a play icon, and any other type
			 * shows decoded text with a "全文"/"收起" (full text/collapse) toggle.
			 */
			void setContent(RelativeLayout imagevideo,ImageView playVideo,TextView photoTitle,TextView content,
					HeightFixGridView image,ImageView singleImage,TextView more,final int groupPosition){
				// An empty title falls back to "发表图片" (photo posted).
				if(diarys.get(groupPosition).getN_Type().equals("BabyPhoto")){//相册
					photoTitle.setVisibility(View.VISIBLE);
					if(!"".equals(diarys.get(groupPosition).getTitle())){
						photoTitle.setText(diarys.get(groupPosition).getTitle().toString());
					}else{
						photoTitle.setText("发表图片");
					}
					String[] imageUrls=Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent()).split("\\|");
			        // One URL uses the single image view loaded from its "sl" URL via MyTask;
			        // several URLs go to a GridImageAdapter.
			        if(imageUrls.length==1){
			        	imagevideo.setVisibility(View.VISIBLE);
			        	playVideo.setVisibility(View.GONE);
			        	image.setVisibility(View.GONE);
			        	content.setVisibility(View.GONE);
			        	String slurl = doslurl(imageUrls[0]);
			            MyTask mTask=new MyTask(DynamicFragment.this, singleImage,imageUrls[0],slurl);
			            mTask.execute(new String[]{slurl});
			        }else{
			        	image.setVisibility(View.VISIBLE);
			        	imagevideo.setVisibility(View.GONE);
			        	content.setVisibility(View.GONE);
			        	playVideo.setVisibility(View.GONE);
			        	GridImageAdapter adapter = new GridImageAdapter(getActivity(), imageUrls, imageLoader ,getActivity(), true);
						image.setAdapter(adapter);
			        }
			        // The line count is only known after layout, so the check is posted; a title
			        // of 6 lines or more shows the toggle.
			        photoTitle.post(new Runnable() {
						public void run() {
							if(photoTitle.getLineCount()>=6){
								more.setVisibility(View.VISIBLE);
							}else{
								more.setVisibility(View.GONE);
							}
						}
					});
			        more.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Toggles between 30 and 6 visible lines by checking the toggle's
							// current label.
							if(more.getText().toString().equals("全文")){
								((TextView)v).setText("收起");
								photoTitle.setMaxLines(30);
							}else{
								((TextView)v).setText("全文");
								photoTitle.setMaxLines(6);
							}
						}
					});
				}else if(diarys.get(groupPosition).getN_Type().equals("BabyVideo")){//视频
					// Video posts use the first '|'-separated URL for the thumbnail; an empty
					// title falls back to "发表视频" (video posted).
					photoTitle.setVisibility(View.VISIBLE);
					if(!"".equals(diarys.get(groupPosition).getTitle())){
						photoTitle.setText(diarys.get(groupPosition).getTitle().toString());
					}else{
						photoTitle.setText("发表视频");
					}
					String[] imageUrls=Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent()).split("\\|");
					imagevideo.setVisibility(View.VISIBLE);
					playVideo.setVisibility(View.VISIBLE);
		        	image.setVisibility(View.GONE);
		        	content.setVisibility(View.GONE);
		        	String slurl = doslurl(imageUrls[0]);
		            MyTask mTask=new MyTask(DynamicFragment.this, singleImage,imageUrls[0],slurl);				
		            mTask.execute(new String[]{slurl});
				}
				else{//文字
						content.setVisibility(View.VISIBLE);
						photoTitle.setVisibility(View.GONE);
						playVideo.setVisibility(View.GONE);
						image.setVisibility(View.GONE);
						imagevideo.setVisibility(View.GONE);
						// Text posts are stored Base64-encoded and decoded here before display.
						String newContent=Base64Util.decodeBase64(diarys.get(groupPosition).getContent()).trim();
						content.setText(newContent);
						// Here the toggle appears only above 6 lines, while photo titles show it
						// at 6.
						content.post(new Runnable() {
							public void run() {
								if(content.getLineCount()>6){
									more.setVisibility(View.VISIBLE);
								}else{
									more.setVisibility(View.GONE);
								}
							}
						});
						more.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(more.getText().toString().equals("全文")){
									((TextView)v).setText("收起");
									content.setMaxLines(30);
								}else{
									((TextView)v).setText("全文");
									content.setMaxLines(6);
								}
							}
						});
				}
			}
			//------------------------------listview点赞和评论
			
			//显示评论
			@Override
			public View getChildView(final int groupPosition, final int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
					// A new row is inflated for every child; convertView is not reused.
					View view=View.inflate(getActivity(), R.layout.layout_dynamic_child, null);// 子布局
					CircleImageView hideportritedview = (CircleImageView) view.findViewById(R.id.dynamicc_portrite);
					RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) hideportritedview.getLayoutParams();
					params.width= app.gethWidth();
					hideportritedview.setLayoutParams(params);
					final TextView textView=(TextView) view.findViewById(R.id.dynamic_replay_content);//评论内容
					// Rows 0 to 2 show "name : comment", with the name in #03a9f4 and the
					// Base64-decoded comment in black; row 3 is the right-aligned "更多" row that
					// getChildrenCount adds at three or more comments.
					if(childPosition != 3){
						SpannableString name = new SpannableString(diarys.get(groupPosition).getPinglun()
								.get(childPosition).getCommentuname());
						ForegroundColorSpan ncolor = new ForegroundColorSpan(Color.parseColor("#03a9f4"));
						name.setSpan(ncolor, 0, name.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textView.append(name);
						String baseStr = diarys.get(groupPosition).getPinglun()
								.get(childPosition).getContent();
						baseStr=Base64Util.decodeBase64(baseStr);
						SpannableString comment = new SpannableString(
								" : " + baseStr);
						ForegroundColorSpan ccolor = new ForegroundColorSpan(Color.BLACK);
						comment.setSpan(ccolor, 0, comment.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textView.append(comment);
					}else{//大于3个回复
						textView.setText("更多");
						textView.setTextColor(getActivity().getResources().getColor(R.color.colorblue));
						textView.setGravity(Gravity.RIGHT);
					}
					textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the "更多" row opens the post's detail screen with its diary,
							// likes and a "to_view_comments" instruction.
							if("更多".equals(textView.getText().toString().trim())){
								Intent intentc = new Intent(getActivity(),BabyIndexItem.class);
								intentc.putExtra("diary", (Parcelable) diarys.get(groupPosition));
								intentc.putParcelableArrayListExtra("zan",
										(ArrayList<? extends Parcelable>) diarys.get(groupPosition).getZan());
								intentc.putExtra("whattodo", "to_view_comments");
								intentc.putExtra("image", diarys.get(groupPosition).getImageurl());
								getActivity().startActivityForResult(intentc, 1);
								getActivity().overridePendingTransition(R.anim.base_slide_right_in,
										R.anim.base_slide_left_out);
							}						
						}
					});
					// The divider is added under the group's last child row, which pairs with
					// getGroupView hiding the group's own divider.
					if(getChildrenCount(groupPosition)==childPosition+1){//最后一个回复
						View horizontal_view= View.inflate(getActivity(), R.layout.item_horizontal_view, null);
						((LinearLayout) view).addView(horizontal_view);
					}
				return view;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return false;
			}

			/**
			 * Handles clicks in a group row by the clicked view's id; the adapter builds it with
			 * only the group position.
			 */
			class DynamicClickListener implements OnClickListener {
				int groupposition,childposition;

				public DynamicClickListener(int pos) {
					this.groupposition = pos;
				}

				public DynamicClickListener(int pos,int ccpos) {
					this.groupposition = pos;
					this.childposition= ccpos;
				}

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dynamic_portrite:
						// Tapping one's own portrait opens PersonalActivity with no extras;
						// another user's portrait passes their image URL, name and id.
						if (diarys.get(groupposition).getBabyID().equals(app.getUid())) {//如果是自己
							Intent i = new Intent(getActivity(), PersonalActivity.class);
							startActivity(i);
						} else {
							Intent i = new Intent(getActivity(), PersonalActivity.class);
							i.putExtra("imageUrl", diarys.get(groupposition).getImageurl());
							i.putExtra("name", diarys.get(groupposition).getUname());
							i.putExtra("id", diarys.get(groupposition).getBabyID());
							startActivity(i);
						}
						break;
					case R.id.layout_content:{
							Intent intentc = new Intent(getActivity(),BabyIndexItem.class);
							intentc.putExtra("diary", (Parcelable) diarys.get(groupposition));
							zid =diarys.get(groupposition).getBabyID();
							intentc.putExtra("zid", zid);
							intentc.putParcelableArrayListExtra("zan",
									(ArrayList<? extends Parcelable>) diarys.get(groupposition).getZan());
							intentc.putExtra("whattodo", "to_view_comments");
							intentc.putExtra("image", diarys.get(groupposition).getImageurl());
							getActivity().startActivityForResult(intentc, 1);
							getActivity().overridePendingTransition(R.anim.base_slide_right_in,
									R.anim.base_slide_left_out);
						}
						break;
					case R.id.dynamic_delete:
						
						// Stored so the confirm dialog's OK button deletes the post that was
						// tapped.
						listposition = groupposition;
						if (app.getUid().equals(
								diarys.get(listposition)
										.getBabyID())) {
							CustomDialog.Builder alter = new CustomDialog.Builder(getActivity());
							alter.setTitle("提示");
							alter.setMessage("确定要删除这条动态吗？");
							alter.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alter.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The delete request uses the post's nid; the list reloads
									// only after DELETESUCCESS.
									delDynamic(diarys.get(listposition).getNid());
									dialog.dismiss();
								}
							});
							alter.create().show();
						} else {
							Toast.makeText(getActivity(), "无法删除", Toast.LENGTH_SHORT).show();
						}
						break;
					case R.id.dynamic_like:
						notifyDataSetChanged();
						// The like toggle updates the label, the in-memory like list and isZan
						// before the server answers; a failed request only shows a toast and
						// leaves the local change in place.
						if (diarys.get(groupposition).getIsZan().equals("true")) {
							((TextView)v).setText("赞");
							zid = diarys.get(groupposition).getBabyID();
							Zan(false,diarys.get(groupposition).getID(),zid,uid,uname,groupposition);
							if (diarys.get(groupposition).getZan() != null) {
								for (int i = 0; i < diarys.get(groupposition)
										.getZan().size(); i++) {
									if (diarys.get(groupposition).getZan().get(i)
											.getUid().equals(uid)) {
										diarys.get(groupposition).getZan().remove(i);
									}
								}
							}
							diarys.get(groupposition).setIsZan("false");
						} else {

							((TextView)v).setText("已赞");
							// A post with no likes gets a new list so the current user's
							// Likepeople can be added.
							if (diarys.get(groupposition).getZan() == null) {
								diarys.get(groupposition).setZan(new ArrayList<Likepeople>());
							}
							Likepeople l = new Likepeople(
									diarys.get(groupposition).getID(), uid, uname,uid);
									l.setCurruid(app.getUid());
							diarys.get(groupposition).getZan().add(l);
							zid = diarys.get(groupposition).getBabyID();
							Zan(true,diarys.get(groupposition).getID(),zid,uid,uname,groupposition);
							diarys.get(groupposition).setIsZan("true");
						}
						// Replaces this post's cached like rows for the current user with the
						// updated list.
						try {
							dbUtils.delete(Likepeople.class,WhereBuilder
											.b("diaryid","=",diarys.get(groupposition).getID())
											.and("curruid", "=",app.getUid()));
							dbUtils.saveAll(diarys.get(groupposition).getZan());
						} catch (DbException e) {
							e.printStackTrace();
						}
						break;
					case R.id.dynamic_reply:
						// Remembers the post for sendReply, then opens the comment bar with the
						// keyboard and hides the tab bar, or closes them if the bar is already
						// open.
						listposition = groupposition;
						if (mLayoutEdit.getVisibility() == LinearLayout.GONE) {//点击评论的时候显示软键盘
							mLayoutEdit.setVisibility(LinearLayout.VISIBLE);
							getEditClickView.setVisibility(View.VISIBLE);
							editText.requestFocus();
							showSoft();
							TableActivity ta = (TableActivity) getActivity();
							ta.mLayoutTab.setVisibility(View.GONE);
							// For posts other than the second-to-last, a layout listener measures
							// the keyboard and the list scrolls the post above the bar.
							if (groupposition!=diarys.size()-2) {
								dynamic.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener(){
									@Override
									public void onGlobalLayout() {
										Rect r = new Rect();
										dynamic.getWindowVisibleDisplayFrame(r);
										int screenHeight = dynamic.getRootView().getHeight();
										// Keyboard height is the root view's height minus the
										// visible frame; only differences above 100 px are stored.
										int heightDifference = screenHeight-(r.bottom - r.top);
										// 一般键盘高度在100以上
										if(heightDifference==50){
											
										}else
										if(heightDifference>100){
											mVisibleHeight = heightDifference;
										}
									}
						    	});
								// Offset is screen height minus comment bar, top bar and keyboard
								// heights: e.g. 1920 − 150 − 120 − 560 = 1090 px from the list
								// top.
								pulldynamic.smoothScrollToPositionFromTop(groupposition+2, screenHeight-pinglunheight-topheight-mVisibleHeight);
							}
						} else {
							// A second tap on reply closes the bar and keyboard and restores the
							// tab bar at once.
							mLayoutEdit.setVisibility(LinearLayout.GONE);
							hideSoft(mLayoutEdit);
							getEditClickView.setVisibility(View.GONE);// 隐藏一个背景view，便于控制点击软键盘和重新显示软键盘（作用）
							TableActivity tab = (TableActivity) getActivity();
							tab.mLayoutTab.setVisibility(View.VISIBLE);
							}
						break;
					default:
						break;
					}
				}
			}

			/**
			 * View cache stored as the group row's tag so rebinding skips findViewById.
			 */
			private class ViewHolder {
				LinearLayout layoutContent;
				CircleImageView header;
				TextView date;
				TextView name;
				TextView unclass;
				TextView photoTitle;
				ImageView video_title;
				TextView content;
				TextView more;
				HeightFixGridView image;
				ImageView singleImage;
				TextView delete;
				TextView like;
				TextView likepeople;
				ImageButton replay;
				LinearLayout likeLayout;
				RelativeLayout single_image_video;
				TextView likePeopleNum;
			}
	}
	
	/**
	 * The four AnimatorListener callbacks are empty.
	 */
	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}
	
	@Override
	public void onAnimationStart(Animator arg0) {
	}
	 private String doslurl(String dourl){
			String[] newurl=dourl.split("/");
			// Prefixes the last path segment with "sl", e.g. ".../upload/abc.jpg" becomes
			// ".../upload/slabc.jpg". replaceAll treats the segment as a regex, so its '.' matches
			// any character, and every match in the URL is replaced.
			return dourl.replaceAll(newurl[newurl.length-1], "sl"+newurl[newurl.length-1]);
			
		}
	/**
	 * MyTask calls this with the URL it decided to show; the ImageLoader then loads it into the
	 * given view with the shared options.
	 */
	@Override
	public void onGetListener(Boolean result,ImageView imageview,String imageurl) {
		imageLoader.displayImage(imageurl,imageview,options);
	}
}
