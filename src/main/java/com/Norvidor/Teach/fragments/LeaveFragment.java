/*
 * Shows one class's leave requests for a given month in a list with pull-to-refresh and a footer
 * text line. onCreateView reads the month and class id from the fragment arguments, builds the
 * request month text and triggers the first load. startload posts to the web service, pulls a JSON
 * array out of the wrapped reply, updates the shared qiangJia list according to the mode, and
 * posts that mode to the Handler, which finishes the matching UI state. The mode constants double
 * as Handler message codes, with 0 reserved for failures outside load-more.
 */
package com.Norvidor.Teach.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.Qingjia;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class LeaveFragment extends Fragment implements AbsListView.OnScrollListener {
	private View v;
	private ListView jiaListView;
	private ListAdapter adapter;
	private int month;
	/**
	 * Backing list shared by startload, which fills it, and ListAdapter, which reads it.
	 */
	private List<Qingjia> qiangJia;
	private String qingJiaUrl = "http://api.kindergarten.example/LBBService.asmx/GetBabyLeaveByTeacher";
	private String classid;
	private PtrClassicFrameLayout ptrFrameLayout;
	private String monthText;
	private LeBaoBeiApp app;
	private LinearLayout linerLayout;
	private TextView footerTextView;
	private LinearLayout progressBar;
	/**
	 * Written by onScroll and read by onScrollStateChanged to decide whether to load more.
	 */
	private boolean isbottom;
	/**
	 * Values 6 to 8 keep these codes apart from 0, which the Handler treats as a failed
	 * non-load-more request.
	 */
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_LOADMORE = 8;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.layout_leaves, null);
		app = (LeBaoBeiApp) getActivity().getApplication();
		ptrFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.refreshlayout);
		jiaListView = (ListView) v.findViewById(R.id.qingJialistview);
		progressBar = (LinearLayout)v.findViewById(R.id.jiapb);
		linerLayout = setfooterView();
		Bundle bundle = getArguments();
		// getArguments must carry "month" and "classid"; a fragment created without arguments
		// fails here.
		month = bundle.getInt("month");
		classid = bundle.getString("classid");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Pattern p = Pattern.compile("[1-9]");
		if (p.matcher(month + "") != null) {
			// Pads single-digit months, so month 3 becomes the current year followed by "-03" and
			// month 11 by "-11".
			if (month > 9) {
				monthText = year + "-" + month;
			} else {
				monthText = year + "-" + "0" + month;
			}
		} else {
			monthText = year + "-" + month;
		}

		qiangJia = new ArrayList<Qingjia>();
		adapter = new ListAdapter();
		// Added before setAdapter, the order older ListView versions require for footers.
		jiaListView.addFooterView(linerLayout);
		jiaListView.setAdapter(adapter);
		setptr();
		startload(CMODE_FIRST);
		
		return v;
	}

	private void setptr() {
		ptrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout arg0) {
				startload(CMODE_REFRESH);
			}

			// Delegates to the library default, which allows a pull only when the list content is
			// scrolled to its top.
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		ptrFrameLayout.setLastUpdateTimeRelateObject(getActivity());

	}

	private void startload(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("tid", app.getUid());
		// The server parameter is spelled "mouth"; renaming it changes the request the service
		// receives.
		params.addBodyParameter("mouth", monthText);
		params.addBodyParameter("classid", classid);
		params.addBodyParameter("synnum",
				app.getComid() + "|" + app.getPassword());

		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, qingJiaUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Takes the text between the first '{' and last '}' and then from the
						// first '['. Example: a reply wrapping {"rows":[{"a":1}]} becomes
						// "rows":[{"a":1}] and then [{"a":1}], which Gson reads as a list.
						int startIndex = result.indexOf("{");
						int lastIndex = result.lastIndexOf("}");
						String json = result.substring(startIndex + 1,
								lastIndex);
						if (json.indexOf("[") != -1) {
							json = json.substring(json.indexOf("["));
							System.out.println(json);
							Gson gson = new Gson();
							java.lang.reflect.Type jiaType = new TypeToken<List<Qingjia>>() {
							}.getType();
							ArrayList<Qingjia> mQingjias = gson.fromJson(json,jiaType);
							// First load and load-more append; refresh replaces the list with the
							// server's current rows.
							if (mode == CMODE_FIRST) {
								qiangJia.addAll(mQingjias);
							} else if (mode == CMODE_REFRESH) {
								qiangJia.clear();
								qiangJia.addAll(mQingjias);
							} else if(mode == CMODE_LOADMORE){
								qiangJia.addAll(mQingjias);
							}
							adapter.notifyDataSetChanged();
						}else{
							// A reply without an array means no rows; only load-more reports that,
							// in the footer.
							if (mode==CMODE_LOADMORE) {
								footerTextView.setText("没有更多了");
							}
						}
						// Posted even when no rows came back, so the progress bar and refresh
						// header still finish.
						handler.sendEmptyMessage(mode);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failed load-more only updates the footer; other modes go to the
						// Handler's failure case.
						if (mode==CMODE_LOADMORE) {
							footerTextView.setText("无法加载，请检查网络");
						}else{
							handler.sendEmptyMessage(0);
						}
						
					}
				});

	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return qiangJia.size();
		}

		@Override
		public Object getItem(int position) {
			return qiangJia.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_leave, null);
				vh = new ViewHolder();
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				vh.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Qingjia mQingjia = qiangJia.get(position);
			// The title is the child's name followed by the word for leave.
			vh.tv_title.setText(mQingjia.getBname() + "请假");
			String str =mQingjia.getStarttime();
			// Keeps the part of the start time before its first space, the date half of a "date
			// time" string.
			String time = str.substring(0,str.indexOf(" "));
			vh.tv_time.setText("时间：" + time);
			vh.tv_content.setText(qiangJia.get(position).getContent());
			// Alternates two icon colours by row parity.
			if(position%2==0){
				vh.imageView1.setImageResource(R.drawable.leaveblue);
			}else{
				vh.imageView1.setImageResource(R.drawable.leaveyellow);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_time;
			TextView tv_content;
			ImageView imageView1;
			
		}

	}
	
	/**
	 * Builds the footer in code: a centred, padded, black 16sp TextView that starts empty and
	 * later shows load-more status.
	 */
	private LinearLayout setfooterView() {
		LinearLayout linearLayout = new LinearLayout(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setGravity(Gravity.CENTER);
		footerTextView = new TextView(getActivity());
		footerTextView.setText("");
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		footerTextView.setTextColor(Color.BLACK);
		linearLayout.addView(footerTextView);

		return linearLayout;
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMODE_FIRST:
				// The first load hides the progress layout instead of ending a pull gesture.
				progressBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case CMODE_REFRESH:
				ptrFrameLayout.refreshComplete();
				adapter.notifyDataSetChanged();
				break;
			case CMODE_LOADMORE:
				adapter.notifyDataSetChanged();
				break;
			case 0:
				progressBar.setVisibility(View.GONE);
				ptrFrameLayout.refreshComplete();
				ToastUtil.showText(getActivity(), "加载数据失败，请检查网络");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Sums heights of the rows currently laid out and compares with the list height, so a list
	 * shorter than the screen returns false and never triggers load-more.
	 */
	private boolean isFullScreen() {
		int allItemHeight = 0;
		for(int i = 0;i<jiaListView.getChildCount();i++){
			allItemHeight +=jiaListView.getChildAt(i).getHeight();
		}
		return allItemHeight >=jiaListView.getHeight();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so showing items 5 to 8 of 9 (first 5, count 4)
		// counts as bottom.
		isbottom = (firstVisibleItem + visibleItemCount == totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops at the bottom of a list that fills the screen.
		if (scrollState == SCROLL_STATE_IDLE&&isbottom==true&&isFullScreen()) {
			footerTextView.setVisibility(View.VISIBLE);
			startload(CMODE_LOADMORE);
		}
		
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// reset the child fragment manager so it is not reused after detaching
		try {
			// A missing or inaccessible field is silently ignored, leaving the manager unchanged.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this,null);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}

	}
	
}
