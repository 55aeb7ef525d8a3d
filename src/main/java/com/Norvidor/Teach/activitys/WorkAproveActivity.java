/*
 * Shows either a picker of application types or a pull-to-refresh list of approval records, chosen
 * by the integer "type" extra. For type 0 the picker is shown, and each tapped entry opens
 * VariousApplyActivity with a "title" code from 0 to 4. For a positive type, getMyAprove posts to
 * that list's endpoint, parses the bracketed JSON array into myaproves with Gson, and sends
 * mHandler a message so it binds or refreshes MyAdapter. MyAdapter adds a delete action to each
 * row for type 1 and an applicant avatar for types 2 to 4. A delete is confirmed in a dialog,
 * posts the record id, and reloads the list on a "1" reply; coming back from an opened record with
 * result code 2 also reloads it.
 */
package com.Norvidor.Teach.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.OnGetUrlResultListener;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.customer.CircleImageView;
import com.Norvidor.Teach.customer.CustomDialog;
import com.Norvidor.Teach.entrys.MyTask;
import com.Norvidor.Teach.entrys.Myaprove;
import com.Norvidor.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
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

public class WorkAproveActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnGetUrlResultListener
{
	private TextView aprove_style;
	private TextView thingapply;// 事假申请
	private TextView yearapply;// 年假申请
	private TextView iealapply;// 病假申请
	private TextView goapply;// 外出申请
	private TextView otherapply;// 其他申请
	private ListView lv_myaprove;// 我的申请
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LeBaoBeiApp app;
	/**
	 * 0 shows the type picker; 1 own applications, 2 waiting for my approval, 3 approved by me, 4
	 * approval management; any value above 3 gets the management title.
	 */
	private int showfram; // 传递过来的参数
	private LinearLayout typeworkaprove; // 显示选类型，请假类型那部分
	private PtrClassicFrameLayout ptrFrame; // 刷新
	/**
	 * Shared by the network callbacks, the adapter and the click handlers; it is emptied and
	 * refilled in place, so the adapter always reads the same list object.
	 */
	private List<Myaprove> myaproves = new ArrayList<Myaprove>();
	private MyAdapter adapter;
	/**
	 * Each message first dismisses the progress dialog, then acts on its code, which is the
	 * request mode that getMyAprove was called with.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			dismissProgressDialog();
			switch (msg.what)
			{
			case CMODE_FIRST:
				lv_myaprove.setLayoutAnimation(getListAnim());// 设置动画
				lv_myaprove.setAdapter(adapter);
				break;
			// Setting the adapter again rebinds the list from its first row instead of only
			// notifying a change.
			case CMODE_REFRESH:
				ptrFrame.refreshComplete();
				lv_myaprove.setAdapter(adapter);
				break;
			// Sent when the reply holds no "[": the list has already been cleared, so the view
			// shows no rows along with the no-more-data toast.
			case CMODE_LOADMORE:
				ptrFrame.refreshComplete();
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * These codes are both the mode argument of getMyAprove and the Message.what values that
	 * mHandler handles.
	 */
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_LOADMORE = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_aprove);
		app = (LeBaoBeiApp) getApplication();
		initMyView();

	}

	// 初始化控件
	public void initMyView()
	{
		aprove_style = (TextView) findViewById(R.id.aprove_style);

		typeworkaprove = (LinearLayout) findViewById(R.id.typeworkaprove);
		thingapply = (TextView) findViewById(R.id.thingapply);
		yearapply = (TextView) findViewById(R.id.yearapply);
		iealapply = (TextView) findViewById(R.id.iealapply);
		goapply = (TextView) findViewById(R.id.goapply);
		otherapply = (TextView) findViewById(R.id.otherapply);
		lv_myaprove = (ListView) findViewById(R.id.lv_myaprove);
		ptrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.refreshtextframelayout);
		// 以下为异步加载图片的配置

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// 设置listview的点击事件
		this.lv_myaprove.setOnItemClickListener(this);

		thingapply.setOnClickListener(this);
		yearapply.setOnClickListener(this);
		iealapply.setOnClickListener(this);
		goapply.setOnClickListener(this);
		otherapply.setOnClickListener(this);

		// 根据 intent 传递过来的参数来决定显示的控件
		Intent intent = getIntent();
		// Defaults to -1 when the extra is missing, which matches neither branch below.
		showfram = intent.getIntExtra("type", -1); // 接受参数
		if (showfram == 0)
		{ // 选择请假类型
			aprove_style.setText("工作申请");
			ptrFrame.setVisibility(View.GONE);
			typeworkaprove.setVisibility(View.VISIBLE);

		} else if (showfram > 0)
		{
			if (showfram == 1)
			{ // 我的申请
				aprove_style.setText("我的申请");
			} else if (showfram == 2)
			{ // 待我审批
				aprove_style.setText("待我审批");
			} else if (showfram == 3)
			{// 经我审批
				aprove_style.setText("经我审批");
			} else
			{ // 审批管理
				aprove_style.setText("审批管理");
			}
			// Dismissed later by mHandler or by the failure callback.
			showProgressDialog(R.string.loading);
			ptrFrame.setVisibility(View.VISIBLE);
			typeworkaprove.setVisibility(View.GONE);
			getMyAprove(CMODE_FIRST);// 刚进入时异步请求数据

		}

		// 设置下拉刷新

		ptrFrame.setPtrHandler(new PtrHandler()
		{

			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				// 刷新时重新得到数据
				showProgressDialog(R.string.loading);
				// Refresh mode makes mHandler call refreshComplete, which lets the pulled header
				// retract.
				getMyAprove(CMODE_REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
			{
				// Allows a pull only when the content cannot scroll up any further.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

		});
		adapter = new MyAdapter();

	}

	/**
	 * ListView的显示动画
	 */
	private LayoutAnimationController getListAnim()
	{
		// Rows fade in over 300 ms while sliding down from one row height above over 500 ms.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
		// Each row starts half of the animation's duration after the previous one, about 250 ms
		// with the 500 ms slide.
		return new LayoutAnimationController(set, 0.5f);
	}

	/**
	 * 查看我的申请，待我审批，经我审批，审批管理
	 */
	public void getMyAprove(final int mode)
	{

		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getUid());
		// For this request synnum is the company id and the password joined by "|".
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		String url = "";
		if (showfram == 1)
		{ // 我的申请
			url = "http://service.example/LBBService.asmx/GetMySqsp";
		} else if (showfram == 2)
		{ // 待我审批
			url = "http://service.example/LBBService.asmx/GetDMySqsp";
		} else if (showfram == 3)
		{ // 经我审批
			url = "http://service.example/LBBService.asmx/GetJMySqsp";
		} else if (showfram == 4)
		{ // 审批管理
			url = "http://service.example/LBBService.asmx/GetTSpGuanLi";
		}
		// 10000 ms connection timeout.
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
		{

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String json = "";
				String result = responseInfo.result;
				// 判断是否有该请求的申请
				if (result.indexOf("[") != -1)
				{
					// Keeps the brackets so that Gson reads a JSON array; a reply like
					// <string>[{...},{...}]</string> yields [{...},{...}].
					json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Myaprove>>()
					{
					}.getType();
					ArrayList<Myaprove> jsonobjlist = gson.fromJson(json, type);
					// First load and refresh both replace the whole list; any other mode leaves it
					// as it is but still sends its message.
					switch (mode)
					{
					case CMODE_FIRST:
						myaproves.clear();
						myaproves.addAll(jsonobjlist);
						break;
					case CMODE_REFRESH:
						myaproves.clear();
						myaproves.addAll(jsonobjlist);
						break;

					default:
						break;
					}
					// Views are touched only through mHandler, which also dismisses the dialog.
					mHandler.sendEmptyMessage(mode);
				} else
				{

					// 返回为空时的操作
					myaproves.clear();
					// A reply without "[" is treated as having no records.
					mHandler.sendEmptyMessage(CMODE_LOADMORE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// On failure myaproves keeps its previous contents.
				dismissProgressDialog();
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 删除我的申请
	 */
	public void deleteMyAprove(final int delposition)
	{
		// Only the positive button sends the delete request; cancel just closes the dialog.
		new CustomDialog.Builder(this).setTitle("提示").setMessage("确定要删除这条申请吗？")
				.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

					}
				}).setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						deleteAprove(delposition);
						dialog.dismiss();
					}
				}).create().show();

	}

	/**
	 * 删除申请
	 */
	public void deleteAprove(final int delposition)
	{

		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.configCurrentHttpCacheExpiry(5000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		// delposition is the row index captured when the row was bound, read against the current
		// contents of myaproves.
		params.addBodyParameter("id", myaproves.get(delposition).getId());
		// The delete request joins the company id and the password with a comma.
		params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://service.example/LBBService.asmx/DelMySq", params,
				new RequestCallBack<String>()
				{

					@Override
					public void onFailure(HttpException arg0, String arg1)
					{
						ToastUtil.showText(WorkAproveActivity.this, "失败了！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						String result = responseInfo.result;
						String mrResult;

						// 取第二个 '>' 之后、下一个 '<' 之前的内容作为返回标志
						int startIndex_msg = result.indexOf(">", result.indexOf(">") + 1) + 1;
						mrResult = result.substring(startIndex_msg);
						String mRData = mrResult.substring(0, mrResult.indexOf("<"));
						
						// A reply other than "1" or "0" shows no toast and starts no reload.
						if (mRData.equals("1"))
						{
							ToastUtil.showText(WorkAproveActivity.this, "删除成功！");
							getMyAprove(CMODE_REFRESH);// 重新获取最新数据
						} else if (mRData.equals("0"))
						{
							ToastUtil.showText(WorkAproveActivity.this, "删除失败！");
						}

					}
				});

	}

	// 点击事件
	@Override
	public void onClick(View v)
	{
		// Started without requesting a result, so returning from here does not reload the list;
		// only rows opened from the list use startActivityForResult.
		Intent intent = new Intent(this, VariousApplyActivity.class);
		intent.putExtra("type", showfram);
		switch (v.getId())
		{
		case R.id.thingapply: // 事假申请
			intent.putExtra("title", 0);
			break;
		case R.id.yearapply: // 年假申请
			intent.putExtra("title", 1);
			break;
		case R.id.iealapply: // 病假申请
			intent.putExtra("title", 2);
			break;

		case R.id.goapply: // 外出申请
			intent.putExtra("title", 3);
			break;

		case R.id.otherapply: // 其他事宜
			intent.putExtra("title", 4);
			break;

		}

		startActivity(intent);

	}

	// 接收从 VariousApplyActivity 返回的resultcode
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 显示最新的数据
		if (resultCode == 2)
		{
			showProgressDialog(R.string.loading);
			getMyAprove(CMODE_REFRESH);
		}

	}

	// listview的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		Intent intent = new Intent(WorkAproveActivity.this, VariousApplyActivity.class);
		Bundle mBundle = new Bundle();
		// putSerializable only accepts Serializable values, so the record is passed whole to
		// VariousApplyActivity.
		mBundle.putSerializable("myaproves", myaproves.get(position));
		intent.putExtra("type", showfram);
		intent.putExtras(mBundle);
		// Request code 1; onActivityResult looks only at the result code.
		startActivityForResult(intent, 1);

	}

	/**
	 * 获取小图标
	 */
	private String doslurl(String dourl)
	{
		// 小图标
		String newurl[] = dourl.split("/");
		// "img/a.jpg" becomes "img/sla.jpg"; replaceAll treats the file name as a regular
		// expression and replaces every match in the whole string.
		return dourl.replaceAll(newurl[newurl.length - 1], "sl" + newurl[newurl.length - 1]);
	}

	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// Reports zero rows if the list is null.
			return myaproves != null ? myaproves.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{

			return myaproves.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder;
			// Inflates a row only when there is no recycled view; the holder is kept in the view's
			// tag so later binds skip the findViewById calls.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(WorkAproveActivity.this).inflate(R.layout.myaproveactivity_item, null);
				holder.myaprove_header = (CircleImageView) convertView.findViewById(R.id.myaprove_header);
				holder.tv_myapprove_title = (TextView) convertView.findViewById(R.id.tv_myapprove_title);
				holder.tv_myapprove_reason = (TextView) convertView.findViewById(R.id.tv_myapprove_reason);
				holder.tv_myapprove_author = (TextView) convertView.findViewById(R.id.tv_myapprove_author);
				holder.tv_myapprove_jindu = (TextView) convertView.findViewById(R.id.tv_myapprove_jindu);
				holder.tv_myapprove_time = (TextView) convertView.findViewById(R.id.tv_myapprove_time);
				holder.tv_myapprove_update = (TextView) convertView.findViewById(R.id.tv_myapprove_update);
				holder.tv_myapprove_delete = (TextView) convertView.findViewById(R.id.tv_myapprove_delete);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Visibility is set on every bind because a recycled row keeps whatever state it was
			// last given.
			if (showfram == 1)
			{ // 我的申请
				holder.tv_myapprove_delete.setVisibility(View.VISIBLE);
				holder.myaprove_header.setVisibility(View.GONE);
				holder.tv_myapprove_author.setVisibility(View.GONE);
				// The listener is set again on each bind so that the position it captures matches
				// the row now shown.
				holder.tv_myapprove_delete.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						deleteMyAprove(position);
					}
				});

				if (myaproves != null)
				{
					// Joining with "" turns the status into text for setText.
					holder.tv_myapprove_jindu.setText(myaproves.get(position).getStatus() + "");
				}
			} else if (showfram == 2 || showfram == 3 || showfram == 4)
			{
				holder.myaprove_header.setVisibility(View.VISIBLE);
				if (showfram == 2)
					holder.tv_myapprove_jindu.setText("待我审批");
				if (myaproves != null)
				{

					String slurl = doslurl(myaproves.get(position).getImageurl());
					// MyTask gets the header view with both the full URL and the "sl" URL and is
					// run with the "sl" one.
					MyTask myTask = new MyTask(WorkAproveActivity.this, holder.myaprove_header,
							myaproves.get(position).getImageurl(), slurl);
					myTask.execute(slurl);
					holder.tv_myapprove_author.setText("申请人：" + myaproves.get(position).getS_name());
				}

			}

			if (myaproves != null)
			{
				holder.tv_myapprove_title.setText(myaproves.get(position).getTitle());
				holder.tv_myapprove_reason.setText(myaproves.get(position).getIntro());
				holder.tv_myapprove_time.setText(myaproves.get(position).getLasttime());
			}

			return convertView;
		}

		class ViewHolder
		{
			CircleImageView myaprove_header;

			TextView tv_myapprove_title; // 显示title

			TextView tv_myapprove_reason; // 显示理由

			TextView tv_myapprove_author; // 申请人

			TextView tv_myapprove_jindu; // 进度

			TextView tv_myapprove_time; // 时间

			TextView tv_myapprove_update; // 修改

			TextView tv_myapprove_delete; // 删除
		}
	}

	/**
	 * Draws the image at imageurl into the given view using the options built in initMyView: a
	 * placeholder while loading, the empty icon for an empty URL or a failure, caching in memory
	 * and on disk, and RGB_565 decoding. The result flag is not read.
	 */
	@Override
	public void onGetListener(Boolean result, ImageView imageview, String imageurl)
	{
		imageLoader.displayImage(imageurl, imageview, options);

	}

}
