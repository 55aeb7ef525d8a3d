/*
 * Shows a paged list of recipes fetched by POST from a web service, with pull-to-refresh,
 * load-more when scrolled to the bottom, and per-row edit and delete. loadData fills foodList, and
 * every network callback ends by posting a message to handler, which updates the list and adapter:
 * what 6 ends a load, 1 removes a deleted id, 2 applies edited content. The fields id, date and
 * content are shared state: a row's edit button sets id and date, the popup's positive button sets
 * content, then UpdateSmsRecipe sends all three and handler case 2 reads id and content again.
 * Every request carries a synnum parameter built as comid and password joined by a comma.
 */
package com.Norvidor.Teach.activitys;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.customer.CustomDialog;
import com.Norvidor.Teach.entrys.Food2;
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

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the scroll listener so the list's own scroll events drive load-more through isBottom
 * and isFullScreen.
 */
public class FoodActivity2 extends BaseActivity implements
		AbsListView.OnScrollListener {
	private ListView foodlist;
	private LinearLayout pl;
	private ProgressBar bar;
	private TextView tx;
	/**
	 * Backs the adapter directly; replaced on first load or refresh, appended on load-more, and
	 * changed in place by handler cases 1 and 2.
	 */
	private List<Food2> foodList;
	private LeBaoBeiApp app;
	private ImageView back;
	private Button negButton, posButton;
	private EditText edit_message;
	private PopupWindow popWindow;
	private View popView;
	private TextView footerTextView;
	/**
	 * Reset to 1 for first load and refresh, incremented before each load-more request.
	 */
	private int page = 1;
	private static final int FIRST_LOAD = 0;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	/**
	 * Empty-state background decoded in handler case 6; recycled in onDestroy.
	 */
	private Bitmap bm;
	private FoodAdapter adapter;
	/**
	 * id and date are set when a row's edit button is tapped and content when the popup is
	 * confirmed; all start empty.
	 */
	private String id = "";
	private String content = "";
	private String date = "";
	private PtrClassicFrameLayout ptrFrame;
	/**
	 * Recomputed on every onScroll call.
	 */
	boolean isBottom;

	Animation enterAnimation;
	Animation exitAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food2);
		initViews();
	}

	/**
	 * The footer is added here, before onResume sets the adapter, and foodList is created before
	 * the adapter can read it.
	 */
	private void initViews() {
		app = (LeBaoBeiApp) this.getApplication();
		pl = (LinearLayout) findViewById(R.id.food_pl);
		bar = (ProgressBar) findViewById(R.id.food_pb);
		tx = (TextView) findViewById(R.id.food_tx);
		foodlist = (ListView) findViewById(R.id.foodlistview);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.food_ptrlayout);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
			}
		});

		setptr();
		foodlist.setOnScrollListener(this);
		foodList = new ArrayList<Food2>();
		app.addActivity(this);
		LinearLayout layout = setfooterView1();
		foodlist.addFooterView(layout);
		initPopWindow();
	}

	/**
	 * The popup is built once and reused for every edit; the true argument makes it focusable so
	 * its EditText can take input, and ADJUST_RESIZE lets the keyboard resize it.
	 */
	private void initPopWindow() {
		popView = View.inflate(FoodActivity2.this, R.layout.pop_detail, null);
		popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		enterAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomin);
		exitAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomout);
		edit_message = (EditText) popView.findViewById(R.id.edit_message);
		posButton = (Button) popView.findViewById(R.id.posButton);
		negButton = (Button) popView.findViewById(R.id.negButton);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		posButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// content is captured before dismissing because UpdateSmsRecipe reads the field
				// rather than a parameter.
				content = edit_message.getText().toString();
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				UpdateSmsRecipe();
			}
		});
		negButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Only the positive button deletes, using the id captured when the row's delete button was
	 * tapped.
	 */
	private void initCusomerDialog(final String id) {
		new CustomDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您确定要删除这条食谱吗？")
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								DelSmsRecipe(id);
							}
						}).create().show();

	}

	/**
	 * The adapter is created once, but loadData(FIRST_LOAD) runs on every resume, so returning to
	 * this screen reloads page 1 and replaces the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adapter == null) {
			adapter = new FoodAdapter();
		}
		foodlist.setAdapter(adapter);
		loadData(FIRST_LOAD);
	}

	/**
	 * A pull triggers loadData(REFRESH), allowed only when the content is scrolled to its top;
	 * with setPullToRefresh(false) the refresh starts on release once the pull passes 1.2 times
	 * the header height, and the header stays shown until handler case 6 calls refreshComplete.
	 */
	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData(REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);

	}

	/**
	 * The footer text stays hidden until a load-more starts; load-more replaces its text when no
	 * further rows come back.
	 */
	private LinearLayout setfooterView1() {
		LinearLayout layout = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		footerTextView = new TextView(this);
		footerTextView.setText("加载中...");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(14);
		layout.addView(footerTextView);
		return layout;
	}

	/**
	 * mode picks the page: for example after a first load page is 1, two load-mores request pages
	 * 2 and 3, and a refresh goes back to 1; each request asks for 10 rows.
	 */
	private void loadData(final int mode) {
		RequestParams params = new RequestParams();
		if (mode == FIRST_LOAD || mode == REFRESH) {
			page = 1;
		}
		if (mode == LOADMORE) {
			page++;
		}
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("num", 10 + "");
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum",
				app.getComid() + "," + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/LBBService.asmx/GetSmsRecipe", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						ToastUtil.showText(FoodActivity2.this, "网络异常，请检查网络");
						handler.sendEmptyMessage(6);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Keeps the text between the first "{" and the last "}", then parses from
						// the first "[" onward as a Food2 list; for example "a{x:[1]}b" gives
						// "x:[1]" and then "[1]". If there is no "}" the substring throws, json2
						// stays empty and no rows are parsed.
						String json = responseInfo.result;
						String json2 = "";
						try {
							json2 = json.substring(json.indexOf("{") + 1,
									json.lastIndexOf("}"));
						} catch (Exception e) {
						}
						if (json2.indexOf("[") != -1) {
							json2 = json2.substring(json2.indexOf("["));
							Gson gson = new Gson();
							Type lt = new TypeToken<List<Food2>>() {
							}.getType();
							ArrayList<Food2> list = gson.fromJson(json2, lt);
							// FIRST_LOAD replaces the rows even with an empty list, REFRESH
							// replaces them only when the new list has rows, and LOADMORE appends.
							if (mode == FIRST_LOAD) {
								foodList.clear();
								foodList.addAll(list);
							}
							if (mode == REFRESH && list.size() > 0) {
								foodList.clear();
								foodList.addAll(list);
							}
							if (mode == LOADMORE) {
								foodList.addAll(list);
							}

						} else if (mode == LOADMORE) {
							footerTextView.setText("没有更多了");
						}
						// Sent on both parse outcomes and on failure, so the placeholder and the
						// refresh header are always finished.
						handler.sendEmptyMessage(6);
					}
				});

	}

	/**
	 * The delete counts as done only when the reply's inner text is "1"; on success, handler case
	 * 1 removes the row with this id.
	 */
	private void DelSmsRecipe(final String id) {
		showProgressDialog(R.string.deleteing);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum",
				app.getComid() + "," + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/LBBService.asmx/DelSmsRecipe", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(FoodActivity2.this, "网络异常，请稍后重试",
								Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						String json2 = "";
						// Drops text through the first ">", then keeps what lies between the next
						// ">" and the last "<"; for example "<?x?><int>1</int>" gives
						// "<int>1</int>" and then "1". A malformed reply throws, leaves json2
						// empty and reports failure.
						try {
							json2 = json.substring(json.indexOf(">") + 1);
							json2 = json2.substring(json2.indexOf(">") + 1,
									json2.lastIndexOf("<"));
						} catch (Exception e) {
						}
						if (!json2.equals("1")) {
							Toast.makeText(FoodActivity2.this, "删除失败，请稍后重试",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FoodActivity2.this, "删除成功！",
									Toast.LENGTH_SHORT).show();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = id;
							handler.sendMessage(msg);
						}
						dismissProgressDialog();
					}
				});

	}

	/**
	 * The progress dialog is shown before the empty-content check and dismissed at once when
	 * content is empty, so no request is sent then.
	 */
	private void UpdateSmsRecipe() {
		showProgressDialog(R.string.modify);
		if (content.equals("")) {
			dismissProgressDialog();
			ToastUtil.showText(getApplicationContext(), "还没有填写内容哦!");
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", id);
			params.addBodyParameter("date", date);
			params.addBodyParameter("content", content);
			params.addBodyParameter("uname", app.getUname());
			params.addBodyParameter("synnum",
					app.getComid() + "," + app.getPassword());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.example/LBBService.asmx/UpdateSmsRecipe", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(FoodActivity2.this, "网络异常，请稍后重试",
									Toast.LENGTH_SHORT).show();
							dismissProgressDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							String json2 = "";
							try {
								json2 = json.substring(json.indexOf(">") + 1);
								json2 = json2.substring(
										json2.indexOf(">") + 1,
										json2.lastIndexOf("<"));
							} catch (Exception e) {
							}
							if (!json2.equals("1")) {
								Toast.makeText(FoodActivity2.this, "修改失败，请稍后重试",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(FoodActivity2.this, "修改成功！",
										Toast.LENGTH_SHORT).show();
								// Handler case 2 writes the new content into the matching row
								// without reloading.
								handler.sendEmptyMessage(2);
							}
							dismissProgressDialog();
						}
					});
		}
	}

	/**
	 * Reads foodList directly; the item id is just the position.
	 */
	class FoodAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return foodList.size();
		}

		@Override
		public Object getItem(int position) {
			return foodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_food2, null);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.foodedit = (TextView) convertView
						.findViewById(R.id.foodedit);
				holder.fooddelete = (TextView) convertView
						.findViewById(R.id.fooddelete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Shows the part of howdate before its first space followed by the week, so a howdate
			// "d t" appears as "d" and the week.
			holder.date.setText(foodList.get(position).getHowdate().split(" ")[0]+" "
					+ foodList.get(position).getWeek());
			holder.content.setText(foodList.get(position).getContent());
			// Listeners are set again on every getView so a recycled row acts on its current
			// position, not the one it was inflated for.
			holder.foodedit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the row's id and full howdate for UpdateSmsRecipe, which sends them
					// with the new content.
					id = foodList.get(position).getId();
					date = foodList.get(position).getHowdate();
					// 弹出编辑食谱内容的窗口
					popWindow.showAtLocation(
							(View) findViewById(R.id.ll_food2), Gravity.CENTER, 0, 0);
					popView.setAnimation(enterAnimation);
					enterAnimation.start();
				}
			});
			holder.fooddelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initCusomerDialog(foodList.get(position).getId());
				}
			});
			return convertView;
		}

		class ViewHolder {

			TextView date;
			TextView content;
			TextView foodedit;
			TextView fooddelete;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// With rows, the placeholder layout pl is hidden; without rows, the spinner is hidden
			// and the nomessage image, decoded at inSampleSize 2 (half width and half height),
			// becomes pl's background.
			case 6:
				if (foodList.size() > 0) {
					pl.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.GONE);
					InputStream is = FoodActivity2.this.getResources()
							.openRawResource(R.drawable.nomessage);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 2;
					bm = BitmapFactory.decodeStream(is, null, options);
					BitmapDrawable bd = new BitmapDrawable(
							FoodActivity2.this.getResources(), bm);
					pl.setBackgroundDrawable(bd);
					tx.setText("");
				}
				adapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();
				break;
			// Removes each row whose id equals the id posted by DelSmsRecipe.
			case 1:
				for (int i = 0; i < foodList.size(); i++) {
					if (foodList.get(i).getId().equals(msg.obj.toString())) {
						foodList.remove(i);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			// Applies the confirmed content to the row being edited; the empty-content check keeps
			// a row from being blanked.
			case 2:
				for (int i = 0; i < foodList.size(); i++) {
					if (foodList.get(i).getId().equals(id)
							&& !content.equals("")) {
						foodList.get(i).setContent(content);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more starts only when scrolling stops at the bottom and the rows fill the list, so
		// a short list that fits on screen does not keep requesting pages.
		if (scrollState == SCROLL_STATE_IDLE && isBottom && isFullScreen()) {
			footerTextView.setVisibility(View.VISIBLE);
			loadData(LOADMORE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so for example first 5, visible 6 and total 11 means
		// the footer is on screen and isBottom is true.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isBottom = true;
		} else {
			isBottom = false;

		}
	}

	/**
	 * Sums the heights of the currently attached child views only; for example three children of
	 * 200 px give 600, which against a list height of 800 returns false.
	 */
	private boolean isFullScreen() {
		int allItemHeight = 0;
		for (int i = 0; i < foodlist.getChildCount(); i++) {
			allItemHeight += foodlist.getChildAt(i).getHeight();
		}
		if (allItemHeight >= foodlist.getHeight()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pending handler messages are removed so late network results do not update views after
	 * destroy, and the activity is taken off the app's list of activities.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bm != null) {
			bm.recycle();
		}
		handler.removeCallbacksAndMessages(null);
		app.removeActivity(this);
		app = null;
	}
}
