/*
 * Shows the comments attached to one item, whose id arrives in the intent extra typeid. onCreate
 * shows a progress dialog and calls setComments, which posts to the comment endpoint through
 * xUtils. The success callback cuts a JSON array out of the text reply, fills childHappyPLs with
 * ChildHappyPL objects and sends a message to mHandler. The handler dismisses the dialog and
 * attaches MyAdapter, which reads childHappyPLs for each row and shows the commenter's name and
 * the decoded content.
 */
package com.Norvidor.Teach;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.entrys.ChildHappyPL;
import com.Norvidor.Teach.utils.Base64Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingLunListActivity extends BaseActivity
{
	/**
	 * mHandler acts only on this message code; it ignores any other what value.
	 */
	protected static final int PINGLUN = 7;
	private ListView pinglunlv;
	/**
	 * The adapter reads childHappyPLs directly, so the list must be filled before mHandler
	 * attaches the adapter.
	 */
	private MyAdapter adapter = new MyAdapter();
	private LeBaoBeiApp app;
	private String typeid= "";
	private List<ChildHappyPL> childHappyPLs = new ArrayList<ChildHappyPL>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ping_lun_list);
		app = (LeBaoBeiApp) getApplication();
		
		pinglunlv = (ListView) findViewById(R.id.pinglunlv);
		// getStringExtra returns null when the extra is absent, which replaces the empty default;
		// the value is sent as the infoid parameter.
		typeid = getIntent().getStringExtra("typeid");
		showProgressDialog(R.string.loading);
		setComments();
	}
	
	private void setComments()
	{
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("infoid", typeid);
		// Requests page 1 with up to 100 comments. No later page is requested, so comments past
		// the first 100 are not shown.
		rp.addBodyParameter("num", "100");
		rp.addBodyParameter("page", "1");
		// synnum joins the company id and the password with a bar; for example, comid 12 and
		// password pw give 12|pw.
		rp.addBodyParameter("synnum",app.getComid() + "|"+ app.getPassword());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyConstant.GetBabyCommentInfoByInfoid0323, rp, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				// On a network failure, only the dialog is closed; the list and the view stay
				// unchanged.
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				// The reply is handled as plain text, not parsed as a whole. If it lacks any of
				// '[', ']' or lbbnum:, it is dropped and only the dialog is closed.
				if(responseInfo.result.contains("[") && responseInfo.result.contains("]") && responseInfo.result.contains("lbbnum:")){		
					String substring = responseInfo.result;
					// Takes the text from the first [ through the first ]; for example,
					// <s>[{"id":"1"}]lbbnum:3</s> yields [{"id":"1"}].
					substring = substring.substring(substring.indexOf("["),substring.indexOf("]")+1);
					String[] position = responseInfo.result.split("lbbnum:");
					// The text after lbbnum: up to the next < is the count, so lbbnum:3</s> gives
					// 3. Integer.parseInt below expects this text to be an integer.
					String[] positions = position[1].split("<");
					try
					{
						JSONArray jsa = new JSONArray(substring);
						// The list is cleared only after the array parses, so a malformed array
						// leaves the previous comments in place.
						childHappyPLs.clear();
						for (int i = 0; i < jsa.length(); i++)
						{
							// A bad element is logged and skipped, and the remaining elements
							// still load.
							try
							{
								JSONObject jso = jsa.getJSONObject(i);
								
								ChildHappyPL childHappy = new ChildHappyPL();

								// optString returns an empty string for a missing key, so an
								// absent field does not throw.
								childHappy.setId(jso.optString("id"));

								childHappy.setContent(jso.optString("content"));
								childHappy.setCommentuid(jso.optString("commentuid"));
								childHappy.setCommentuname(jso.optString("commentuname"));
								childHappy.setCommentutype(jso.optString("commentutype"));
								childHappy.setCommenttime(jso.optString("commenttime"));
								childHappyPLs.add(childHappy);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						// The count is carried in the bundle under the key position, while the
						// handler switches only on what.
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						data.putInt("position", Integer.parseInt(positions[0]));
						msg.setData(data);
						mHandler.sendMessage(msg);
						msg.what = PINGLUN;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}else{
					dismissProgressDialog();
				}
			}
		});
	
		
	}
	
	/**
	 * The handler is bound to the looper of the thread that constructs the activity, so
	 * handleMessage runs there and can touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case PINGLUN:
				dismissProgressDialog();
				pinglunlv.setAdapter(adapter);
				break;

			default:
				break;
			}}};
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount()
		{
			return childHappyPLs.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			// No item object is exposed: getItem returns null and getItemId returns 0 for every
			// position.
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled. A new row inflates the layout and stores its views in a
			// ViewHolder tag, and a reused row gets them back from that tag.
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.happy_listview_item, null);

				viewHolder.happy_tv = (TextView) convertView.findViewById(R.id.happy_tv);
				viewHolder.happy_iv = (ImageView) convertView.findViewById(R.id.happy_iv);
				viewHolder.ll_pinglun = (LinearLayout) convertView.findViewById(R.id.ll_pinglun);
				viewHolder.happy_name = (TextView) convertView.findViewById(R.id.happy_name);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The image view is hidden on every row, because comments show no image here.
			viewHolder.happy_iv.setVisibility(ImageView.GONE);
			viewHolder.happy_name.setText(childHappyPLs.get(position).getCommentuname());
			// The content arrives Base64-encoded; it is decoded first and then rendered as HTML.
			viewHolder.happy_tv.setText(Html.fromHtml(Base64Util.decodeBase64(childHappyPLs.get(position).getContent())));

			return convertView;
		}
		
		class ViewHolder
		{
			TextView happy_name, happy_tv;
			ImageView happy_iv;
			LinearLayout ll_pinglun;
		}
		

	}
}
