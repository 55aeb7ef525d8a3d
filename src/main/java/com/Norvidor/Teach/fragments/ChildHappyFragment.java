/*
 * A fragment that shows a paged list of posts from a web service, with a category filter, like and
 * unlike buttons, and a check against the server before a post's detail screen opens. init(mode)
 * sends the list request and parses the JSON array embedded in the reply into childHappies, then
 * posts the same mode code to mHandler, which updates the list or the empty-state image. MyAdapter
 * draws each post from childHappies, and inittype, showDialogCode and MyGridAdapter share
 * happyTypes so the user can pick categories that become the type filter in typeBuffer. The views
 * and the app object are set up in onCreateView, and every request reads them, so that setup has
 * to come first.
 */
package com.Norvidor.Teach.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.activitys.ChildHappyItemActivity;
import com.Norvidor.Teach.activitys.TableActivity;
import com.Norvidor.Teach.adapter.GridImageAdapter;
import com.Norvidor.Teach.customer.CircleImageView;
import com.Norvidor.Teach.customer.HeightFixGridView;
import com.Norvidor.Teach.entrys.ChildHappy;
import com.Norvidor.Teach.entrys.HappyType;
import com.Norvidor.Teach.entrys.OnRefreshListener;
import com.Norvidor.Teach.entrys.RefreshListView;
import com.Norvidor.Teach.sendspeech.PublishedActivity;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChildHappyFragment extends Fragment
{
	private LeBaoBeiApp app;
	private View childhappy;
	private MyAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Button childhappybt;
	private TextView tv_search;
	private ImageView nomessage;
	private RefreshListView childhappylv;
	/**
	 * Stays null until the filter dialog is confirmed, and init then sends an empty type; after
	 * confirming it holds the chosen category names joined by commas, such as "A,B".
	 */
	private StringBuffer typeBuffer;
	/**
	 * The one backing list for MyAdapter, checkLook, the like listener and the LOOKNUM branch;
	 * init replaces or extends it, and the others index into it.
	 */
	private List<ChildHappy> childHappies = new ArrayList<ChildHappy>();
	/**
	 * Category list filled by inittype; MyGridAdapter writes each entry's selected flag, and the
	 * dialog's confirm button reads those flags back.
	 */
	private List<HappyType> happyTypes = new ArrayList<HappyType>();
	public final static String InserBabyZan = "http://service.example/LBBService.asmx/InserBabyZan0804";// 点赞
	public final static String DelBabyZan = "http://service.example/LBBService.asmx/DelBabyZan1";// 取消点赞

	/**
	 * The page last requested: init resets it to 1 for a first load or a refresh, adds 1 for
	 * load-more, and takes the 1 back if that load-more request fails.
	 */
	private int currentPage = 1;
	/**
	 * Written by the checkLook reply and read by the LOOKNUM case; -1 means there is no answer yet
	 * and matches none of the handler's branches.
	 */
	private int checklooknum = -1;// 0,挂了。1，成功 ，2、充足。3、不足
	/**
	 * These constants are used both as init modes and as mHandler message codes, so each value
	 * must stay distinct from the others and from the literal 200 the handler also handles.
	 */
	protected static final int CHECKNET = 5; // 没有更多数据
	protected static final int CMODE_FIRST = 6; // 模式：首次加载
	protected static final int CMODE_REFRESH = 7; // 模式：下拉刷新
	protected static final int CMODE_LOADMORE = 8; // 模式：加载更多
	protected static final int LOADFAILURE = 9; // 没有数据，显示提示图片
	protected static final int LOADFAILURETYPE = 16; // 分类加载完成，弹出选择框
	protected static final int LOOKNUM = 17; // 查看高清图片

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is inflated first because init looks up every child view in childhappy.
		childhappy = inflater.inflate(R.layout.activity_child_happy_list, container, false);
		TableActivity activity = (TableActivity) getActivity();
		// The hosting activity must be a TableActivity or this cast throws; it is given mHandler,
		// which is how the code 200 case can be reached from outside this fragment.
		activity.chandler(mHandler);
		app = (LeBaoBeiApp) getActivity().getApplication();
		// The adapter must exist before the first load's CMODE_FIRST message arrives, since that
		// case attaches it to the list.
		adapter = new MyAdapter(getActivity());
		init();
		tv_search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 打开对话框
				inittype();
			}
		});
		childhappybt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The publish screen is started with request code 0 and told through the "where"
				// extra that it was opened from this list.
				Intent uintent = new Intent(getActivity(), PublishedActivity.class);
				uintent.putExtra("where", "childhappy");
				startActivityForResult(uintent, 0);
				getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
				LeBaoBeiApp.ispop = false;
			}
		});

		return childhappy;
	}

	private void init()
	{
		imageLoader = ImageLoader.getInstance();
		// Loading, empty-URL and failed images all show ic_default; images are cached in memory
		// and on disk, and RGB_565 keeps the decoded bitmaps small.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.ic_default).showImageOnFail(R.drawable.ic_default).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		childhappybt = (Button) childhappy.findViewById(R.id.childhappybt);
		tv_search = (TextView) childhappy.findViewById(R.id.tv_search);
		childhappylv = (RefreshListView) childhappy.findViewById(R.id.content_view);
		nomessage = (ImageView) childhappy.findViewById(R.id.nomessage);
		// The first load runs only after all views are found, because the reply reaches views
		// through mHandler.
		init(CMODE_FIRST);
		childhappylv.setOnRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// 下拉刷新
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						init(CMODE_REFRESH);
						return null;
					}

					@Override
					protected void onPostExecute(Void result)
					{
						// This runs once init has returned, which happens after the request is
						// sent; the new rows reach the list later, when the reply posts
						// CMODE_REFRESH to mHandler.
						adapter.notifyDataSetChanged();
						childhappylv.onRefreshFinish();
					}
				}.execute();
			}

			@Override
			public void onLoadMoring()
			{
				// 加载更多
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						init(CMODE_LOADMORE);
						return null;
					}

					@Override
					protected void onPostExecute(Void result)
					{
						super.onPostExecute(result);
						// Ends the load-more indicator; the extra rows are redrawn when the
						// CMODE_LOADMORE message arrives.
						adapter.notifyDataSetChanged();
						childhappylv.onRefreshFinish();
					}
				}.execute();
			}
		});
		// 设置listview的点击事件
		childhappylv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The raw list position goes to checkLook, which subtracts one to get the index
				// into childHappies.
				checkLook(position);
			}

		});
	}

	/**
	 * Asks the server whether the current user may see the tapped post's full images, sending the
	 * post id, the user id and the post's lovebean price. The numeric reply is stored in
	 * checklooknum for the LOOKNUM case to act on.
	 */
	private void checkLook(final int position)
	{
		checklooknum = -1;// 0,挂了。1，成功 ，2、充足。3、不足
		// The timeout is 5 seconds, shorter than the 15 seconds the list request gets.
		HttpUtils utils = new HttpUtils(5000);
		com.lidroid.xutils.http.RequestParams params1 = new com.lidroid.xutils.http.RequestParams();
		// List positions are treated as one ahead of childHappies indices, so position 1 maps to
		// element 0.
		params1.addBodyParameter("id", childHappies.get(position - 1).getId());
		params1.addBodyParameter("uid", app.getUid());
		params1.addBodyParameter("lovebean", childHappies.get(position - 1).getLovebean());
		utils.send(HttpRequest.HttpMethod.POST, "http://service.example/LBBService.asmx/DownTeacherLe", params1, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException exception, String message)
			{
				ToastUtil.showText(getActivity(), "服务器犯困了，我去叫醒她");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String result = responseInfo.result;
				// Takes the text after the second '>' up to the next '<'. For example,
				// "<a><b>2</b>" has its second '>' at index 5, so s1 is "2</b>" and flag is "2".
				String s1 = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
				String flag = s1.substring(0, s1.indexOf("<"));
				// parseInt throws NumberFormatException if the text between the tags is not a
				// plain integer.
				checklooknum = Integer.parseInt(flag);
				Message message = new Message();
				Bundle bundle = new Bundle();
				// The tapped position travels with the message so the handler can find the same
				// post again.
				bundle.putInt("position", position);
				message.setData(bundle);
				mHandler.sendMessage(message);
				message.what = LOOKNUM;
			}
		});
	}

	/**
	 * Every list and dialog update from the network callbacks goes through this handler, keyed on
	 * the mode or status code it receives.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case CMODE_FIRST:
					// 首次加载信息
					nomessage.setVisibility(View.GONE);
					// The adapter is only attached on the first load; refresh and load-more just
					// redraw it after childHappies has changed.
					childhappylv.setAdapter(adapter);
					break;
				case CMODE_REFRESH:
					// 下拉刷新加载信息
					nomessage.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					break;
				case CMODE_LOADMORE:
					// 加载更多
					nomessage.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					break;
				case LOADFAILURE:
					// Shows the placeholder image when a first load or a refresh returns no array.
					nomessage.setVisibility(View.VISIBLE);
					Bitmap bm = readBitMap(getActivity(), R.drawable.nomessage);
					nomessage.setImageBitmap(bm);
					break;
				case CHECKNET:
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					break;
				case LOADFAILURETYPE:
					showDialogCode();
					break;
				// Reloads page 1 with the current type filter.
				case 200:
					init(CMODE_REFRESH);
					break;
				case LOOKNUM:
					Intent intent = new Intent(getActivity(), ChildHappyItemActivity.class);
					// Checks checklooknum in order: 1 opens the detail, 2 opens it for a result, 3
					// reports too few beans and 0 reports a server error.
					if (checklooknum == 1)
					{
						// 查看
						Bundle bundle = new Bundle();
						bundle.putSerializable("childhappy", childHappies.get(msg.getData().getInt("position") - 1));
						intent.putExtras(bundle);
						startActivity(intent);
					}
					else if (checklooknum == 2)// 充足
					{
						Bundle bundle = new Bundle();
						bundle.putSerializable("childhappy", childHappies.get(msg.getData().getInt("position") - 1));
						intent.putExtras(bundle);
						// Request code 0 is shared with the publish screen.
						startActivityForResult(intent, 0);
					}
					else if (checklooknum == 3)// 不足
					{
						ToastUtil.showText(getActivity(), "您的爱心豆不足，无法观看高清图片");
					}
					else if (checklooknum == 0)// 挂了
					{
						ToastUtil.showText(getActivity(), "服务器犯困了，我去叫醒她");
					}
					break;
			}
		}
	};

	// 以最省内存的方式读取本地资源的图片
	public static Bitmap readBitMap(Context context, int resId)
	{
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, so a 400×400 image takes
		// 320,000 bytes rather than 640,000.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	/**
	 * Loads one page of posts for the given mode, passing the user id and the current type filter.
	 * The result reaches the UI only through mHandler.
	 */
	public void init(final int mode)
	{
		RequestParams params = new RequestParams();
		// The page size is 8 posts.
		params.addBodyParameter("num", "8");
		params.addBodyParameter("uid", app.getUid());
		if (mode == CMODE_FIRST || mode == CMODE_REFRESH)
		{
			// A first load or a refresh always starts again from page 1, whatever was loaded
			// before.
			currentPage = 1;
			params.addBodyParameter("page", "1");
		}
		if (mode == CMODE_LOADMORE)
		{
			// The page number moves forward before the request is sent, and onFailure moves it
			// back, so a failed load-more asks for the same page next time.
			currentPage++;
			params.addBodyParameter("page", currentPage + "");
		}
		// Without a filter the type field is still sent, but empty.
		if (typeBuffer == null)
		{
			params.addBodyParameter("type", "");
		}
		else
		{
			params.addBodyParameter("type", "" + typeBuffer);
		}
		// This request uses a 15 second timeout.
		HttpUtils utils = new HttpUtils(15000);
		utils.send(HttpRequest.HttpMethod.POST, "http://service.example/LBBService.asmx/GetTeacherLe", params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException exception, String message)
			{
				if (mode == CMODE_LOADMORE)
				{
					// Takes back the forward step made for load-more, so a retry asks for the same
					// page number.
					currentPage--;
				}
				ToastUtil.showText(getActivity(), "服务器犯困了，我去叫醒她");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String result = responseInfo.result;
				// Keeps the text between the first '{' and the last '}', then the array that
				// starts at its first '['. For x{"d":[{..}]}y, s1 is "d":[{..}] and json is
				// [{..}].
				String s1 = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
				String json;
				if (s1.indexOf("[") != -1)
				{
					json = s1.substring(s1.indexOf("["));
					// Array text of 9 characters or fewer is not parsed, and then no message is
					// sent, so the list and the placeholder image stay as they were.
					if (json.length() > 9)
					{
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<ChildHappy>>()
						{
						}.getType();
						ArrayList<ChildHappy> list = gson.fromJson(json, type);
						// A first load or a refresh replaces the list; load-more appends to it, so
						// earlier pages stay on screen.
						switch (mode)
						{
							case CMODE_FIRST:
								childHappies.clear();// 清空该集合
								// 首次加载信息
								childHappies.addAll(list);
								break;
							case CMODE_REFRESH:
								// 下拉刷新加载信息
								childHappies.clear();
								childHappies.addAll(list);
								break;
							case CMODE_LOADMORE:
								// 上拉加载更多消息
								childHappies.addAll(list);
								break;
						}
						// The mode is posted as the message code, so mHandler can choose between
						// attaching the adapter and just redrawing it.
						mHandler.sendEmptyMessage(mode);
					}
				}
				else
				{
					// No array at all means nothing came back: an empty first page shows the
					// placeholder, and an empty later page shows the no-more-data toast.
					if (mode == CMODE_FIRST || mode == CMODE_REFRESH)
					{
						mHandler.sendEmptyMessage(LOADFAILURE);
					}
					else if (mode == CMODE_LOADMORE)
					{
						// 上拉加载更多消息
						mHandler.sendEmptyMessage(CHECKNET);
					}
				}
			}
		});
	}

	/**
	 * Loads one thumbnail into a fixed slot with the shared display options.
	 */
	private void imageloder(String loderurl, ImageView imageView)
	{
		imageLoader.displayImage(loderurl, imageView, options);
	}

	private void showDialogCode()
	{
		// Opens the category picker over the types in happyTypes. Confirming builds typeBuffer
		// from the selected entries and reloads page 1 with that filter.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		final AlertDialog myDialog = new android.app.AlertDialog.Builder(getActivity()).create();
		// show() is called before setContentView, so the custom layout is placed in a window that
		// already exists, and the views below are looked up in it.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.chidlhappytype);
		final GridView gv = (GridView) myDialog.getWindow().findViewById(R.id.gv);
		TextView shure = (TextView) myDialog.getWindow().findViewById(R.id.shure);
		TextView no = (TextView) myDialog.getWindow().findViewById(R.id.no);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gv.getLayoutParams(); // 取GridView当前的布局参数
		// The grid is made square at the screen width minus 100 pixels; a 1080-pixel-wide screen
		// gives 980 by 980.
		linearParams.height = screenWidth - 100;// 控件(高度)
		linearParams.width = screenWidth - 100;// 控件(宽度)
		gv.setLayoutParams(linearParams); // 使设置好的布局参数应用到GridView
		MyGridAdapter adapter = new MyGridAdapter();
		gv.setAdapter(adapter);
		shure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new buffer is built on every confirm, so earlier selections only carry over
				// through the flags stored in happyTypes.
				typeBuffer = new StringBuffer();
				for (int i = 0; i < happyTypes.size(); i++)
				{
					if (happyTypes.get(i).getIsBoolean() != null && happyTypes.get(i).getIsBoolean())
					{
						typeBuffer.append(happyTypes.get(i).getName() + ",");
					}
				}
				// With nothing selected the dialog stays open, and the buffer is left empty rather
				// than null, so later loads send an empty type.
				if (typeBuffer != null && typeBuffer.toString().isEmpty())
				{
					Toast.makeText(getActivity(), "类型不能为空", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (typeBuffer != null)
					{
						// Removes the trailing comma: selecting A and B builds "A,B," and leaves
						// "A,B".
						typeBuffer.deleteCharAt(typeBuffer.length() - 1);
					}
					tv_search.setText("" + String.valueOf(typeBuffer));
					// A changed filter reloads from page 1 through the first-load path.
					init(CMODE_FIRST);
					if (myDialog.isShowing())
					{
						myDialog.dismiss();
					}
				}
			}
		});
		no.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (myDialog.isShowing())
				{
					myDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Fetches the category list; on success it replaces happyTypes and posts LOADFAILURETYPE,
	 * which opens the picker dialog.
	 */
	public void inittype()
	{
		RequestParams params = new RequestParams();
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, "http://service.example/LBBService.asmx/GetTeacherLeType", params, new RequestCallBack<String>()
		{
			// A failed request shows nothing, and the dialog is not opened.
			@Override
			public void onFailure(HttpException exception, String message)
			{
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String result = responseInfo.result;
				String s1 = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
				String json;
				if (s1.indexOf("[") != -1)
				{
					json = s1.substring(s1.indexOf("["));
					if (json.length() > 9)
					{
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<HappyType>>()
						{
						}.getType();
						ArrayList<HappyType> list = gson.fromJson(json, type);
						// The list is cleared first so repeated opens do not duplicate categories;
						// this also resets every selected flag.
						happyTypes.clear();
						happyTypes.addAll(list);
						mHandler.sendEmptyMessage(LOADFAILURETYPE);
					}
				}
				else
				{
					// A reply with no array reuses the no-more-data toast.
					mHandler.sendEmptyMessage(CHECKNET);
				}
			}
		});
	}

	/**
	 * Holds the row position for the like button, so the tap acts on the post that row showed when
	 * it was bound.
	 */
	class ChildHappyClickListener implements View.OnClickListener
	{
		int position;
		TextView tView;

		public ChildHappyClickListener(int pos, TextView tv)
		{
			position = pos;
			tView = tv;
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// zan_state "1" sends an unlike and "0" sends a like; any other value does
				// nothing.
				case R.id.happylike:
					// 点赞
					if (childHappies.get(position).getZan_state().equals("1"))
					{
						// 取消点赞
						Zan(false, childHappies.get(position).getId(), childHappies.get(position).getUid(), app.getUid(), app.getUname(), position, tView);
					}
					else if (childHappies.get(position).getZan_state().equals("0"))
					{
						// 点赞
						Zan(true, childHappies.get(position).getId(), childHappies.get(position).getUid(), app.getUid(), app.getUname(), position, tView);
					}
					break;
			}
		}
	}

	/**
	 * Sends a like or an unlike to the service, choosing the address from iszan, with the post id,
	 * the author id and the current user. On success the whole list is reloaded from page 1, so
	 * like counts and states come from the server.
	 */
	private void Zan(final boolean iszan, String id, String zid, String uid, String uname, int position, TextView tView)
	{
		// 点赞
		String s = iszan ? InserBabyZan : DelBabyZan;
		HttpUtils utils = new HttpUtils(10000);
		// Sets the HTTP cache expiry for this client to 5 seconds.
		utils.configCurrentHttpCacheExpiry(5 * 1000);
		com.lidroid.xutils.http.RequestParams params1 = new com.lidroid.xutils.http.RequestParams();
		params1.addBodyParameter("id", id);
		params1.addBodyParameter("zid", zid);
		params1.addBodyParameter("uid", uid);// 当前评论者id
		params1.addBodyParameter("uname", uname);// 当前登录的姓名
		params1.addBodyParameter("type", "6");
		// synnum is the app's comid and password joined by a comma.
		params1.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
		utils.send(HttpRequest.HttpMethod.POST, s, params1, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException exception, String message)
			{
				ToastUtil.showText(getActivity(), "失败了！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				try
				{
					ToastUtil.showText(getActivity(), iszan ? "点赞成功" : "取消赞成功");
					// Reloads page 1, so a user who had scrolled past it is sent back to the first
					// page of posts.
					init(CMODE_REFRESH);
				}
				catch (Exception e)
				{
				}
			}
		});
	}

	/**
	 * Binds one post per row from childHappies, reusing each row's views through a ViewHolder
	 * stored in its tag.
	 */
	class MyAdapter extends BaseAdapter
	{
		private Context mContext;

		public MyAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount()
		{
			// A null list counts as empty.
			return childHappies != null ? childHappies.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return childHappies.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// New rows inflate the item layout and cache all of its views; recycled rows only
			// fetch the holder, so everything below must reset state that a previous post left
			// behind.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.childhappyitems, null);
				holder.childhappyiv1 = (ImageView) convertView.findViewById(R.id.childhappyiv1);
				holder.childhappyiv2 = (ImageView) convertView.findViewById(R.id.childhappyiv2);
				holder.childhappyiv3 = (ImageView) convertView.findViewById(R.id.childhappyiv3);
				holder.childhappyiv4 = (ImageView) convertView.findViewById(R.id.childhappyiv4);
				holder.childhappyiv5 = (ImageView) convertView.findViewById(R.id.childhappyiv5);
				holder.childhappyiv6 = (ImageView) convertView.findViewById(R.id.childhappyiv6);
				holder.childhappyiv7 = (ImageView) convertView.findViewById(R.id.childhappyiv7);
				holder.childhappyiv8 = (ImageView) convertView.findViewById(R.id.childhappyiv8);
				holder.childhappyiv9 = (ImageView) convertView.findViewById(R.id.childhappyiv9);
				holder.childhappyiv10 = (ImageView) convertView.findViewById(R.id.childhappyiv10);
				holder.childhappyiv11 = (ImageView) convertView.findViewById(R.id.childhappyiv11);
				holder.childhappyiv12 = (ImageView) convertView.findViewById(R.id.childhappyiv12);
				holder.childhappyiv13 = (ImageView) convertView.findViewById(R.id.childhappyiv13);
				holder.childhappyiv14 = (ImageView) convertView.findViewById(R.id.childhappyiv14);
				holder.childhappyiv15 = (ImageView) convertView.findViewById(R.id.childhappyiv15);
				holder.childhappyiv16 = (ImageView) convertView.findViewById(R.id.childhappyiv16);
				holder.childhappyiv17 = (ImageView) convertView.findViewById(R.id.childhappyiv17);
				holder.childhappyiv18 = (ImageView) convertView.findViewById(R.id.childhappyiv18);
				holder.image = (HeightFixGridView) convertView.findViewById(R.id.childhappygv);
				holder.imagethree = (LinearLayout) convertView.findViewById(R.id.imagethree);
				holder.imagefive = (LinearLayout) convertView.findViewById(R.id.imagefive);
				holder.imageeight = (LinearLayout) convertView.findViewById(R.id.imageeight);
				holder.imageseven = (LinearLayout) convertView.findViewById(R.id.imageseven);
				holder.childhappytv = (TextView) convertView.findViewById(R.id.childhappytv);
				holder.childhappybean = (TextView) convertView.findViewById(R.id.childhappybean);
				holder.dynamic_portrite = (CircleImageView) convertView.findViewById(R.id.dynamic_portrite);
				holder.happytv_title = (TextView) convertView.findViewById(R.id.happytv_title);
				holder.happylike = (TextView) convertView.findViewById(R.id.happylike);
				holder.happyread = (TextView) convertView.findViewById(R.id.happyread);
				holder.happylike = (TextView) convertView.findViewById(R.id.happylike);
				holder.happybottom = (LinearLayout) convertView.findViewById(R.id.happybottom);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the first 4 comma-separated types become tags; "a,b,c,d,e" shows a to d.
			String[] typetextview = childHappies.get(position).getType().split(",");
			// Recycled rows still hold the previous post's tags, so they are cleared before new
			// ones are added.
			holder.happybottom.removeAllViews();
			for (int i = 0; i < (typetextview.length > 4 ? 4 : typetextview.length); i++)
			{
				TextView typetext = new TextView(getActivity());
				typetext.setText(typetextview[i]);
				typetext.setTextSize(16);
				typetext.setBackgroundColor(Color.parseColor("#41A7A7"));
				typetext.setTextColor(Color.WHITE);
				typetext.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 10, 10, 10);
				typetext.setLayoutParams(params);
				typetext.setPadding(20, 10, 20, 10);

				holder.happybottom.addView(typetext);
			}
			// A new listener is set on every bind, so a recycled row never keeps the previous
			// post's position.
			holder.happylike.setOnClickListener(new ChildHappyClickListener(position, holder.happylike));
			imageLoader.displayImage(childHappies.get(position).getImageurl(), holder.dynamic_portrite, options);
			holder.childhappytv.setText(childHappies.get(position).getUname());// 小
																				// 孩儿
																				// 姓
																				// 名
			String strs = "查看高清图需爱心豆:" + childHappies.get(position).getLovebean() + "个";
			SpannableStringBuilder style = new SpannableStringBuilder(strs);
			// The prefix is 10 characters, so the span colors the 2 characters after the colon:
			// for a lovebean of "15" that is "15", and for "5" it is "5个". The lovebean must not
			// be empty, so the text reaches 12 characters.
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#F88101")), 10, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.childhappybean.setText(style);
			holder.happytv_title.setText(childHappies.get(position).getTitle());
			holder.happylike.setText("  " + childHappies.get(position).getZan());
			holder.happyread.setText("阅读  " + childHappies.get(position).getDowncount());
			// Removes "amp;" so "&amp;" becomes "&", then splits on '|'. An empty imgurl still
			// gives one element, so it takes the one-image case.
			String[] happyimage = childHappies.get(position).getImgurl().replaceAll("amp;", "").split("\\|");
			String[] happyslimage = childHappies.get(position).getSlimgurl().replaceAll("amp;", "").split("\\|");
			// Every layout container is hidden first, so the switch only has to show the one that
			// fits this post.
			holder.imagethree.setVisibility(View.GONE);
			holder.imagefive.setVisibility(View.GONE);
			holder.imageeight.setVisibility(View.GONE);
			holder.imageseven.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			// 几张图片设置的情况
			holder.image.setClickable(false);
			holder.image.setPressed(false);
			holder.image.setEnabled(false);
			// The layout is chosen by the number of full-size URLs, but the thumbnails are
			// displayed, so both strings must have the same number of parts. Counts 1, 2, 4, 6 and
			// 9 use the grid with 1, 2, 2, 3 and 3 columns; 3, 5, 7 and 8 use fixed image rows.
			switch (happyimage.length)
			{
				case 1:
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setNumColumns(1);

					GridImageAdapter adapter = new GridImageAdapter(getActivity(), happyslimage, imageLoader, getActivity(), false);
					holder.image.setAdapter(adapter);
					break;
				case 2:
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setNumColumns(2);
					GridImageAdapter adapter1 = new GridImageAdapter(getActivity(), happyslimage, imageLoader, getActivity(), false);
					holder.image.setAdapter(adapter1);
					break;
				case 3:
					holder.imagethree.setVisibility(View.VISIBLE);
					imageloder(happyslimage[0], holder.childhappyiv1);
					imageloder(happyslimage[1], holder.childhappyiv2);
					imageloder(happyslimage[2], holder.childhappyiv3);
					break;
				case 4:
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setNumColumns(2);
					GridImageAdapter adapter2 = new GridImageAdapter(getActivity(), happyslimage, imageLoader, getActivity(), false);
					holder.image.setAdapter(adapter2);
					break;
				case 5:
					// Five images use slots 4, 5, 9, 10 and 11, which means rows from both the
					// five and eight layouts, although only the five row is made visible.
					holder.imagefive.setVisibility(View.VISIBLE);
					imageloder(happyslimage[0], holder.childhappyiv4);
					imageloder(happyslimage[1], holder.childhappyiv5);
					imageloder(happyslimage[2], holder.childhappyiv9);
					imageloder(happyslimage[3], holder.childhappyiv10);
					imageloder(happyslimage[4], holder.childhappyiv11);
					break;
				case 6:
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setNumColumns(3);
					GridImageAdapter adapter3 = new GridImageAdapter(getActivity(), happyslimage, imageLoader, getActivity(), false);
					holder.image.setAdapter(adapter3);
					break;
				case 7:
					holder.imageseven.setVisibility(View.VISIBLE);
					imageloder(happyslimage[0], holder.childhappyiv12);
					imageloder(happyslimage[1], holder.childhappyiv13);
					imageloder(happyslimage[2], holder.childhappyiv14);
					imageloder(happyslimage[3], holder.childhappyiv15);
					imageloder(happyslimage[4], holder.childhappyiv16);
					imageloder(happyslimage[5], holder.childhappyiv17);
					imageloder(happyslimage[6], holder.childhappyiv18);
					break;
				case 8:
					// Eight images show both rows and fill slots 4 through 11 in order.
					holder.imagefive.setVisibility(View.VISIBLE);
					holder.imageeight.setVisibility(View.VISIBLE);
					imageloder(happyslimage[0], holder.childhappyiv4);
					imageloder(happyslimage[1], holder.childhappyiv5);
					imageloder(happyslimage[2], holder.childhappyiv6);
					imageloder(happyslimage[3], holder.childhappyiv7);
					imageloder(happyslimage[4], holder.childhappyiv8);
					imageloder(happyslimage[5], holder.childhappyiv9);
					imageloder(happyslimage[6], holder.childhappyiv10);
					imageloder(happyslimage[7], holder.childhappyiv11);
					break;
				case 9:
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setNumColumns(3);
					GridImageAdapter adapter4 = new GridImageAdapter(getActivity(), happyslimage, imageLoader, getActivity(), false);
					holder.image.setAdapter(adapter4);
					break;
				// More than 9 images, or any count not listed, leaves every image container
				// hidden.
				default:
					break;
			}
			return convertView;
		}

		class ViewHolder
		{
			ImageView childhappyiv1, childhappyiv2, childhappyiv3, childhappyiv4, childhappyiv5, childhappyiv6, childhappyiv7, childhappyiv8, childhappyiv9, childhappyiv10, childhappyiv11, childhappyiv12,
					childhappyiv13, childhappyiv14, childhappyiv15, childhappyiv16, childhappyiv17, childhappyiv18;
			LinearLayout imagethree, imagefive, imageeight, imageseven, happybottom;
			HeightFixGridView image;
			TextView childhappytv, happytv_title, happylike, happyread, childhappybean;
			CircleImageView dynamic_portrite;
		}
	}

	/**
	 * Draws one toggleable cell per category in happyTypes for the picker dialog, storing each
	 * choice in that entry's flag.
	 */
	class MyGridAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return happyTypes.size();
		}

		@Override
		public Object getItem(int position)
		{
			// getItem and getItemId return fixed values, since the dialog reads happyTypes
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder1;
			if (convertView == null)
			{
				holder1 = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(com.Norvidor.Teach.R.layout.horizontalscroll, null);
				holder1.class_zu = (TextView) convertView.findViewById(R.id.class_zu);
				convertView.setTag(holder1);
			}
			else
			{
				holder1 = (ViewHolder) convertView.getTag();
			}
			// Each bind resets the cell to the unselected colors, whatever flag that category's
			// entry holds.
			if (happyTypes.size() > position)
			{
				holder1.class_zu.setText(happyTypes.get(position).getName());
				holder1.class_zu.setTextColor(getActivity().getResources().getColor(R.color.black));
				holder1.class_zu.setBackgroundResource(R.drawable.happytype);
			}
			holder1.class_zu.setOnClickListener(new View.OnClickListener()
			{
				// The listener keeps its own toggle state, starting as unselected, so the first
				// tap selects and the next tap clears.
				Boolean ischeckBoolean = true;

				@Override
				public void onClick(View v)
				{
					if (ischeckBoolean)
					{
						holder1.class_zu.setTextColor(getActivity().getResources().getColor(R.color.white));
						holder1.class_zu.setBackgroundResource(R.drawable.hayyptypepress);
						ischeckBoolean = false;
						// The choice is written to happyTypes, where the confirm button reads it.
						happyTypes.get(position).setIsBoolean(true);
					}
					else
					{
						holder1.class_zu.setTextColor(getActivity().getResources().getColor(R.color.black));
						holder1.class_zu.setBackgroundResource(R.drawable.happytype);
						ischeckBoolean = true;
						happyTypes.get(position).setIsBoolean(false);
					}
				}
			});
			return convertView;
		}

		class ViewHolder
		{
			TextView class_zu;
		}
	}

}
