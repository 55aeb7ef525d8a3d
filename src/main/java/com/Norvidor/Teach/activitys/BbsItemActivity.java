/*
 * Shows one forum post whose fields arrive in the launching Intent, loads its replies from a web
 * service, and lets the user post a reply or swipe to delete their own reply. Network callbacks
 * never change views themselves: each one posts a message code to handler, which updates the
 * progress layout, the placeholder text and the adapter. The reply list bbsitem is shared state:
 * the fetch callback replaces its contents, the delete callback removes one entry, and the adapter
 * is built over that same list object. init must run before onResume, because the fetch reads
 * parentid and the application object that init sets.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.adapter.BBSAdapter;
import com.Norvidor.Teach.entrys.Comment;
import com.Norvidor.Teach.utils.SoftUtils;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BbsItemActivity extends Activity implements View.OnClickListener,SwipeMenuListView.OnMenuItemClickListener{

	/**
	 * Message codes that the network callbacks send to handler; each value selects one branch of
	 * handleMessage.
	 */
	private static final int LOADDOWN = 0;
	private static final int SENDSUCCESS = 1;
	private static final int DELETESUCCESS = 2;
	private static final int OUTLINE = 3;
	private static final int DELETEFAIL = 4;
	
	private SwipeMenuListView bbsitemListView;
	private TextView titleview,addtimeview,contentview;
	private String parentid,title;
	private ArrayList<Comment> bbsitem;
	private LeBaoBeiApp application;
	private BBSAdapter adapter;
	private LinearLayout pbLayout;
	private TextView defaulttext;
	private static final String AnswerBBS = "http://api.school-app.example/LBBService.asmx/AnswerBBS";
	private Button sendBt;
	private EditText sendEdittext;
	private TextView topTitleView;
	private String addtime;
	private String content;
	/**
	 * Set after a failed fetch and cleared by the next successful one; reply() reads it to refuse
	 * opening the reply box.
	 */
	private boolean isoutline;
	private static final String DeleteCommentInfo = "http://api.school-app.example/LBBService.asmx/deleteBBSbyId";
	
	
	/**
	 * Created in a field initializer while the activity is being built, so messages are handled on
	 * that thread's looper, where views may be changed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case LOADDOWN:
				isoutline = false;
				pbLayout.setVisibility(View.GONE);
				defaulttext.setVisibility(View.GONE);
				
				// An empty list shows the placeholder text instead of rows; this includes a
				// response with no "[" in it.
				if (bbsitem.size() ==0) {
					defaulttext.setVisibility(View.VISIBLE);
					defaulttext.setText("暂无评论！");
				}
				if (adapter != null && bbsitemListView != null) {
					// Attaching the adapter here is what makes the first load visible, because on
					// first resume onResume only creates the adapter.
					bbsitemListView.setAdapter(adapter);
				}
				
				break;
			case SENDSUCCESS:
				// Refetches the first page so the new reply appears, then clears and hides the
				// reply box and the keyboard.
				startAccessInternet();
				Toast.makeText(getApplication(), "回复成功", Toast.LENGTH_SHORT).show();
				sendEdittext.setText("");
				sendBt.setVisibility(View.GONE);
				sendEdittext.setVisibility(View.GONE);
				
				SoftUtils.hideSoft(sendEdittext, getApplicationContext());
				break;
			case DELETESUCCESS:
				toast("删除成功");
				// Redraws rows from bbsitem, the same list the delete callback removes an entry
				// from.
				adapter.notifyDataSetChanged();
				break;
			case DELETEFAIL:
				toast("删除失败，请检查网络");
				adapter.notifyDataSetChanged();
				break;
			case OUTLINE:
				defaulttext.setText("无法获取评论，请检查网络");
				// Only the text changes here; the progress layout keeps its visibility.
				isoutline = true;
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_bbs_list_item);
		init();
	}
	@Override
	protected void onResume() {
		// The fetch runs on every resume, so coming back to this screen reloads the replies.
		startAccessInternet();
		// First resume only creates the adapter, and LOADDOWN attaches it later; later resumes
		// reattach the existing adapter at once.
		if (adapter == null) {
			adapter = new BBSAdapter(getApplicationContext(), bbsitem);
		}else{
			bbsitemListView.setAdapter(adapter);
		}
		
		// The swipe menu creator and the click listener are installed again on each resume.
		SwipeMenuCreator creator = createSwipeMenu();
		bbsitemListView.setMenuCreator(creator);
		bbsitemListView.setOnMenuItemClickListener(this);

		super.onResume();
	}
	private void init(){
		application = (LeBaoBeiApp)getApplication();
		bbsitem = new ArrayList<Comment>();
		// Every post field comes from Intent extras; parentid names the post whose replies are
		// fetched and answered.
		parentid = getIntent().getStringExtra("parentid");
		title = getIntent().getStringExtra("title");
		addtime = getIntent().getStringExtra("addtime");
		content = getIntent().getStringExtra("content");
		
		bbsitemListView = (SwipeMenuListView)findViewById(R.id.bbs_item_comment_list);
		titleview = (TextView)findViewById(R.id.bbs_item_title);
		addtimeview = (TextView)findViewById(R.id.bbs_item_addtime);
		contentview = (TextView)findViewById(R.id.bbs_item_content);
		pbLayout = (LinearLayout)findViewById(R.id.pb_layout);
		defaulttext = (TextView)findViewById(R.id.text);
		sendBt = (Button)findViewById(R.id.bbs_item_sendReplay);
		sendBt.setOnClickListener(this);
		sendEdittext = (EditText)findViewById(R.id.send_edittext);
		topTitleView = (TextView)findViewById(R.id.bbs_item_toptitle);
		
		
		
		titleview.setText(title);
		addtimeview.setText("发布时间："+addtime);
		contentview.setText(content);
		topTitleView.setText(title);
	}
	private void startAccessInternet(){
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("parentid",parentid);
		// Always asks for page 1 with num 10; no later page is requested anywhere in this class.
		params.addBodyParameter("num","10");
		params.addBodyParameter("page","1");
		// synnum is the company id and password joined by "|", the same format send and
		// deleteComment use.
		params.addBodyParameter("synnum", application.getComid()+"|"+application.getPassword());
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.school-app.example/LBBService.asmx/GetBBSReplyByParentID", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// The array is cut from the first "[" to the last "]", so JSON wrapped in another
				// body still parses; for example, <string>[{a},{b}]</string> yields [{a},{b}].
				// With no "[", the previous list is kept but LOADDOWN still fires.
				if (result.indexOf("[") != -1) {
					String json=result.substring(result.indexOf("["),result.lastIndexOf("]")+1);
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Comment>>(){}.getType();
					// Clearing and refilling keeps the same list object, so the adapter built over
					// it needs no rebuild.
					bbsitem.clear();
					bbsitem.addAll((ArrayList<Comment>)gson.fromJson(json, type));
				}
				
				handler.sendEmptyMessage(LOADDOWN);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(OUTLINE);
				print("访问网络失败");
			}
		});
	}
	
	private void print(String str){
	}
	
	public void back(View v){
		stopActivity();
	}
	
	public void reply(View v){
		if (!isoutline) {
			Toast.makeText(getApplicationContext(), "点击回复按钮", Toast.LENGTH_SHORT);
			// Toggles the reply box: both views hidden means show them and raise the keyboard,
			// both visible means hide them and the keyboard, and a mixed state is left as it is.
			if (sendBt.getVisibility() == View.GONE && sendEdittext.getVisibility() == View.GONE) {
				sendBt.setVisibility(View.VISIBLE);
				sendEdittext.setVisibility(View.VISIBLE);
				sendEdittext.requestFocus();
				SoftUtils.showSoft(getApplication());
			}else if(sendBt.getVisibility() == View.VISIBLE && sendEdittext.getVisibility() == View.VISIBLE){
				sendBt.setVisibility(View.GONE);
				sendEdittext.setVisibility(View.GONE);
				SoftUtils.hideSoft(sendEdittext, getApplication());
			}
		}else {
			Toast.makeText(getApplicationContext(), "无法发送评论", Toast.LENGTH_SHORT).show();
		}
		
	}
	public void send(){
		LeBaoBeiApp app = (LeBaoBeiApp)getApplication();
		// Empty input sends no request and only shows a toast.
		if (!TextUtils.isEmpty(sendEdittext.getText())) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("ID", parentid);//父评论id
			params.addBodyParameter("Title", title);
			params.addBodyParameter("Content", sendEdittext.getText().toString());
			params.addBodyParameter("AuthorID", app.getUid());
			params.addBodyParameter("Author", app.getUname());
			params.addBodyParameter("Addutype", app.getUserflag()+"");
			params.addBodyParameter("ComID", app.getComid());
			params.addBodyParameter("ClassID", app.getClassid());
			params.addBodyParameter("Addip", "");
			params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
			
			HttpUtils utils = new HttpUtils();
			utils.send(HttpRequest.HttpMethod.POST, AnswerBBS, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					// Any successful HTTP response counts as a posted reply; the response body is
					// not read.
					handler.sendEmptyMessage(SENDSUCCESS);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			});
		}else {
			toast("发送消息不能为空");
		}
	}
	private void stopActivity(){
		BbsItemActivity.this.finish();
		// The slide animation is set right after finish so the closing transition uses it.
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bbs_item_sendReplay:
			send();
			break;
		}
	}
	
	private void toast(String t){
		Toast.makeText(getApplication(), t, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Each row gets exactly one menu item, so index 0 in onMenuItemClick is always this delete
	 * item.
	 */
	private SwipeMenuCreator createSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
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
	 * Converts dp to pixels using the screen density; for example, 90 dp at density 2.0 gives 180
	 * px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * position is the list index taken when the row was swiped; on success that index is removed
	 * from bbsitem, and DELETESUCCESS redraws the list.
	 */
	private void deleteComment(final int position,String id){
		LeBaoBeiApp application = (LeBaoBeiApp)getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum", application.getComid()+"|"+application.getPassword());
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, DeleteCommentInfo, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(DELETEFAIL);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				handler.sendEmptyMessage(DELETESUCCESS);
				bbsitem.remove(position);
			}
		});
		
	}
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			LeBaoBeiApp app = (LeBaoBeiApp)getApplication();
			// Only the reply's author, found by comparing its adduid with the logged-in uid, can
			// delete it; anyone else gets a toast and no request is sent.
			if (bbsitem.get(position).getAdduid().equals(app.getUid())) {
				deleteComment(position,bbsitem.get(position).getId());
			}else{
				Toast.makeText(getApplication(), "无法删除", Toast.LENGTH_SHORT).show();
			}
			break;

		}
		// Returning false lets the swipe list close the open menu after the click.
		return false;
	}
}
