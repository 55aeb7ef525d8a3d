/*
 * Shows one entry with its title, author and time, like and read counts, and all of its images
 * stacked in a column. The screen first draws from the ChildHappy passed in the intent, then asks
 * the server for the same id. If a record parses, it replaces childHappy and mHandler redraws with
 * showItem. A comment button opens the comment list for the entry's id.
 */
package com.Norvidor.Teach.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MyConstant;
import com.Norvidor.Teach.PingLunListActivity;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.ChildHappy;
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

/**
 * 宝宝乐评比：一条作品的高清图（付过爱心豆后进入）
 */
public class ChildHappyItemActivity extends BaseActivity
{
	/**
	 * Posted by getItem after a record replaces childHappy.
	 */
	protected static final int LOADFINISH = 1;
	private LeBaoBeiApp app;
	private ChildHappy childHappy;
	private TextView tv_title;
	private TextView tv_info;
	private TextView tv_count;
	private LinearLayout imagesLayout;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_happy_item);
		initView();
		titleView.setText("高清图片");
		doneBt.setVisibility(View.GONE);
		app = (LeBaoBeiApp) getApplication();
		// Must be present, because showItem reads it straight away and getItem sends its id.
		childHappy = (ChildHappy) getIntent().getSerializableExtra("childhappy");
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		showItem();
		// 看过高清图后阅读数和爱心豆都变了，返回时让列表刷新
		setResult(5);
		// The first draw uses the intent data, so the screen shows content even if this request
		// fails.
		getItem();
	}

	@Override
	protected void initView()
	{
		// Fields are bound before super.initView, and the click listener reads childHappy only
		// when tapped, after onCreate has set it.
		tv_title = (TextView) findViewById(R.id.childhappy_title);
		tv_info = (TextView) findViewById(R.id.childhappy_info);
		tv_count = (TextView) findViewById(R.id.childhappy_count);
		imagesLayout = (LinearLayout) findViewById(R.id.childhappy_images);
		findViewById(R.id.childhappy_pinglun).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ChildHappyItemActivity.this, PingLunListActivity.class);
				intent.putExtra("typeid", childHappy.getId());
				startActivity(intent);
			}
		});
		super.initView();
	}

	private void showItem()
	{
		tv_title.setText(childHappy.getTitle());
		// The add time is appended after two spaces only when it is non-null.
		tv_info.setText(childHappy.getUname() + (childHappy.getAddtime() != null ? "  " + childHappy.getAddtime() : ""));
		tv_count.setText("赞 " + childHappy.getZan() + "    阅读 " + childHappy.getDowncount());
		// The container is cleared so a redraw after getItem does not add the images a second
		// time.
		imagesLayout.removeAllViews();
		if (childHappy.getImgurl() == null)
		{
			return;
		}
		// imgurl holds several URLs separated by '|', and "amp;" is removed so "&amp;" becomes
		// "&". For example, "a.jpg?x=1&amp;y=2|b.jpg" gives "a.jpg?x=1&y=2" and "b.jpg".
		String[] happyimage = childHappy.getImgurl().replaceAll("amp;", "").split("\\|");
		// 8 dp converted to pixels, for example 16 px at density 2, used as the gap above each
		// image.
		int margin = (int) (8 * getResources().getDisplayMetrics().density);
		for (String url : happyimage)
		{
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			// Full width with wrapped height; with adjustViewBounds the image keeps its aspect
			// ratio.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, margin, 0, 0);
			imagesLayout.addView(imageView, params);
			imageLoader.displayImage(url, imageView, options);
		}
	}

	/**
	 * 重新取这条作品，显示最新的赞数和阅读数
	 */
	private void getItem()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", childHappy.getId());
		params.addBodyParameter("uid", app.getUid());
		HttpUtils utils = new HttpUtils(10000);
		utils.send(HttpRequest.HttpMethod.POST, MyConstant.GetTeacherLeById, params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException exception, String message)
			{
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String result = responseInfo.result;
				if (result.indexOf("{") == -1)
				{
					return;
				}
				// The reply is an object whose array is taken from the first '[' after its opening
				// brace. Replies without a brace or a bracket leave the screen as it is.
				String s1 = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
				if (s1.indexOf("[") == -1)
				{
					return;
				}
				String json = s1.substring(s1.indexOf("["));
				// Payloads of 9 characters or fewer are not parsed and the intent data stays.
				if (json.length() > 9)
				{
					Type type = new TypeToken<ArrayList<ChildHappy>>()
					{
					}.getType();
					ArrayList<ChildHappy> list = new Gson().fromJson(json, type);
					if (list != null && !list.isEmpty())
					{
						// Only the first record is used, replacing the whole entry so that counts
						// and images refresh together.
						childHappy = list.get(0);
						mHandler.sendEmptyMessage(LOADFINISH);
					}
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case LOADFINISH:
					showItem();
					break;
			}
		}
	};
}
