/*
 * Shows the user's contacts as a pinned-header expandable list: group 0 holds staff whose title is
 * "园长", group 1 the remaining teachers, and each later group one class with its children. Lists
 * are rebuilt by setDate from the application object; getmessage starts two network loads through
 * the host TableActivity, and the handler waits for both completion messages before it ends the
 * pull-to-refresh, rebuilds the lists and redraws. Focusing the search field opens an overlay
 * whose results are filtered by name from the three lists. Tapping a contact opens a chat or the
 * user's own profile, and each row's phone button offers a call dialog.
 */
package com.Norvidor.Teach.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.activitys.ChatActivity;
import com.Norvidor.Teach.activitys.MeInformation;
import com.Norvidor.Teach.activitys.TableActivity;
import com.Norvidor.Teach.customer.CircleImageView;
import com.Norvidor.Teach.customer.PinnedHeaderExpandableListView;
import com.Norvidor.Teach.entrys.Classmate;
import com.Norvidor.Teach.entrys.MultipleClassEntry;
import com.Norvidor.Teach.entrys.SearchEntry;
import com.Norvidor.Teach.entrys.Teacher;
import com.Norvidor.Teach.utils.DisplayUtil;
import com.Norvidor.Teach.utils.SoftUtils;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ContactsFragment extends Fragment implements ExpandableListView.OnChildClickListener,
		PinnedHeaderExpandableListView.OnHeaderUpdateListener, View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener, View.OnKeyListener, View.OnFocusChangeListener {
	/**
	 * Class entries from the application; the entry at index i is shown as group i + 2, so group 3
	 * reads classes.get(1).
	 */
	private ArrayList<MultipleClassEntry> classes = new ArrayList<MultipleClassEntry>();
	private PinnedHeaderExpandableListView contactsListview;
	private EditText searchEdittext;
	/**
	 * Group header titles, in the same order the adapter expects: the two fixed groups, then one
	 * name per class.
	 */
	private ArrayList<String> group;
	private ArrayList<Teacher> teachers;
	private View contactslayout;
	private MyExpandableAdapter adapter;
	private SearchAdapter searchAdapter;
	private LinearLayout searchResultlayout;
	private ListView searchResultListview;
	private Button cancleSearchBt;
	private PtrClassicFrameLayout ptrFrame;
	/**
	 * Counts completed loads since the last getmessage; the data is applied only when it reaches
	 * 2.
	 */
	private int requestcount;
	private LeBaoBeiApp app;
	private Context mContext;
	/**
	 * Staff whose title equals "园长", moved out of teachers by setDate so no one appears in both of
	 * the first two groups.
	 */
	private ArrayList<Teacher> yuanzhang;
	/**
	 * Current search results, shared with SearchAdapter, which reads its size and entries
	 * directly.
	 */
	private ArrayList<SearchEntry> search;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Every child of every class, flattened into one list so the search can scan them without
	 * walking the groups.
	 */
	private ArrayList<Classmate> classmates;
	/**
	 * Lets other components close the search through a local "searchback" broadcast; registered in
	 * onStart and removed in onStop.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("searchback")) {
				cancleSearch();
			}
		}
	};
	/**
	 * Each load reports completion here with what == 1. Example: getmessage resets the count to 0,
	 * the first reply makes it 1 and nothing happens, and the second makes it 2, which closes the
	 * refresh header, rebuilds the lists and redraws.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				requestcount++;
				if (requestcount == 2) {
					ptrFrame.refreshComplete();
					setDate();
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	public ContactsFragment() {
		super();
	}

	/**
	 * Keeps the given context; when the no-argument constructor is used instead, onCreateView
	 * falls back to the host activity.
	 */
	public ContactsFragment(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setDate reads the application through mContext, so mContext must be set before initView
		// runs.
		if (mContext == null) {
			mContext = getActivity();
		}
		contactslayout = inflater.inflate(R.layout.layout_me_contacts,
				container, false);
		initView();
		SoftUtils.hideSoft(getActivity());
		return contactslayout;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so the receiver only listens while the fragment is
		// started.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mBroadcastReceiver, new IntentFilter("searchback"));
	}

	private void initImageLoader() {
		// Sets up the shared image loader with its default configuration. The options show
		// ic_default while loading and ic_empty for an empty or failed URL, cache in memory and on
		// disk, and decode as RGB_565.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getActivity().getApplicationContext()));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onResume() {

		// Reattaches both adapters and all listeners on every resume; refreshData relies on this
		// to redraw without reloading from the network.
		if (adapter != null) {
			contactsListview.setAdapter(adapter);
		}
		if (searchAdapter != null) {
			searchResultListview.setAdapter(searchAdapter);
		}

		int groupCount = contactsListview.getCount();
		for (int i = 0; i < groupCount; i++) {
		}
		contactsListview.setOnChildClickListener(this);
		contactsListview.setOnHeaderUpdateListener(this);
		searchResultListview.setOnItemClickListener(this);
		super.onResume();
	}

	/**
	 * Only redraws from the current lists; it does not start the network loads.
	 */
	public void refreshData() {
		onResume();
	}

	private void initView() {
		searchEdittext = (EditText) contactslayout
				.findViewById(R.id.me_contacts_search);
		ptrFrame = (PtrClassicFrameLayout) contactslayout
				.findViewById(R.id.contacts_ptrlayout);
		cancleSearchBt = (Button) contactslayout
				.findViewById(R.id.cancleserch);
		searchResultlayout = (LinearLayout) contactslayout
				.findViewById(R.id.search_bg);
		searchResultListview = (ListView) contactslayout
				.findViewById(R.id.searchResultlistview);
		contactsListview = (PinnedHeaderExpandableListView) contactslayout
				.findViewById(R.id.contacts_expandablelistView);
		// Runs before the text watcher is added, so clearing the text here does not trigger a
		// search.
		clearSearchFocus();

		searchEdittext.setOnFocusChangeListener(this);
		searchEdittext.addTextChangedListener(this);
		searchEdittext.setOnClickListener(this);
		cancleSearchBt.setOnClickListener(this);

		// Both adapters must exist before setPtr, because the handler that setPtr's loads will
		// call uses adapter.
		adapter = new MyExpandableAdapter(getActivity());
		searchAdapter = new SearchAdapter();
		initImageLoader();
		setPtr();

	}

	/**
	 * Both requests send comid and a synnum of comid + "|" + password; the second also sends the
	 * user's uid. Both post to the same handler, whose counter is reset here so that a new refresh
	 * again waits for two replies.
	 */
	public void getmessage() {
		requestcount = 0;
		// The fragment must be hosted by TableActivity, which performs the loads.
		TableActivity activity = (TableActivity) getActivity();
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		activity.loadfromnet(app, params,
				"http://api.teach-app.example/LBBService.asmx/GetTeacherByT",
				"", handler);
		RequestParams params1 = new RequestParams();
		params1.addBodyParameter("uid", app.getUid());
		params1.addBodyParameter("comid", app.getComid());
		params1.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		activity.loadfromnet(
				app,
				params1,
				"http://api.teach-app.example/LBBService.asmx/GetClassBabyByTeacher",
				"", handler);
	}

	/**
	 * setDate runs first because it assigns app, which getmessage reads; swapping the two calls
	 * would send the requests with no application object.
	 */
	private void setPtr() {
		setDate();
		getmessage();
		// A pull starts the same two loads, and the handler closes the header once both have
		// completed.
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getmessage();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows a pull only when the content is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// Per the pull-to-refresh library, the last-update time is keyed to this fragment. The
		// header must be pulled to 1.2 times its height, moves with a resistance of 1.7, closes in
		// 200 ms and 500 ms, and refreshes on release rather than during the pull.
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(200);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);

	}

	/*
	 * 适配器设置数据
	 */

	private void setDate() {

		// Rebuilds group, search and the staff lists from the application's current data; the
		// adapters read these fields directly, so a notifyDataSetChanged must follow.
		app = (LeBaoBeiApp) mContext.getApplicationContext();
		group = new ArrayList<String>();
		search = new ArrayList<SearchEntry>();
		// Reuses the existing teacher list when there is one, so the same object is cleared and
		// refilled instead of replaced.
		if (teachers == null) {
			teachers = new ArrayList<Teacher>();
		} else {
			teachers.clear();
		}

		if (app != null && app.getTeachers() != null) {
			teachers.addAll(app.getTeachers());
		}
		// Flattens every class's children for search. If the application has no classes, classes
		// keeps its previous value (an empty list at first) while classmates becomes empty.
		if (app.getClasses() != null) {
			classmates = new ArrayList<Classmate>();
			for (MultipleClassEntry classEntry : app.getClasses()) {
				for (Classmate classmate : classEntry.getClassbaby()) {
					classmates.add(classmate);
				}
			}
			classes = app.getClasses();

		}
		else {
			classmates = new ArrayList<Classmate>(); 
		}

		group.add("园长");

		if (yuanzhang == null) {
			yuanzhang = new ArrayList<Teacher>();
		} else {
			yuanzhang.clear();
		}

		// Moves each "园长" out of teachers; j-- revisits the index that just shifted down. Example:
		// [A(园长), B(园长), C] removes A at j = 0, steps back, removes B at j = 0 again, then keeps
		// C.
		for (int j = 0; j < teachers.size(); j++) {
			if (teachers.get(j).getTitle().equals("园长")) {
				yuanzhang.add(teachers.get(j));
				teachers.remove(j);
				j--;
			}

		}
		group.add("教师列表");

		// Class groups follow the two fixed groups in the same order as classes, which keeps the
		// groupPosition - 2 lookups elsewhere aligned.
		for (MultipleClassEntry multipleClassEntry : classes) {
			group.add(multipleClassEntry.getClassname());
		}

	}

	/*
	 * 子布局的点击事件
	 * 
	 * @see
	 * android.widget.ExpandableListView.OnChildClickListener#onChildClick(android
	 * .widget.ExpandableListView, android.view.View, int, int, long)
	 */

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Returning false leaves the click unconsumed by this listener.
		openActivity(groupPosition, childPosition);
		return false;
	}

	private void openActivity(int groupPosition, int childPosition) {
		// For the two staff groups, a contact whose uid equals the user's own opens the profile
		// screen, and anyone else opens a chat. The chat gets "rid" (uid) and "rn" (display name)
		// as extras.
		if (groupPosition == 0) {
			if (yuanzhang.get(childPosition).getUid().equals(app.getUid())) {
				Intent intent = new Intent(getActivity(), MeInformation.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			} else {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("rid", yuanzhang.get(childPosition).getUid());
				intent.putExtra("rn", yuanzhang.get(childPosition)
						.getTruename());
				startActivity(intent);
			}
		} else if (groupPosition == 1) {
			if (teachers.get(childPosition).getUid().equals(app.getUid())) {
				Intent intent = new Intent(getActivity(), MeInformation.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			} else {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("rid", teachers.get(childPosition).getUid());
				intent.putExtra("rn", teachers.get(childPosition)
						.getTruename());
				startActivity(intent);
			}
		} else {
			// Class groups always open a chat, using the child's uid and name; the class index is
			// groupPosition - 2.
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("rid", classes.get(groupPosition - 2)
					.getClassbaby().get(childPosition).getUid());
			intent.putExtra("rn", classes.get(groupPosition - 2)
					.getClassbaby().get(childPosition).getBabyname());
			startActivity(intent);
		}

		// Applies the slide transition after whichever screen was started.
		getActivity().overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	@Override
	public View getPinnedHeader() {
		// Builds a fresh header from the group row layout, stretched to the full width, for the
		// list to pin at the top.
		View headerView = null;
		headerView = View.inflate(getActivity(),
				R.layout.layout_me_contacts_group, null);
		headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return headerView;

	}

	/*
	 * 悬浮条头数据的获取
	 */
	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		TextView group_text = (TextView) headerView
				.findViewById(R.id.group_text);
		// Title plus member count. Example: with two entries in group 0 the header reads "园长(2)".
		// A class header always gets a count here, even "(0)".
		group_text.setText(group.get(firstVisibleGroupPos));
		if (firstVisibleGroupPos == 0) {
			group_text.append("(" + yuanzhang.size() + ")");
		} else if (firstVisibleGroupPos == 1) {
			group_text.append("(" + teachers.size() + ")");
		} else {
			group_text.append("("
					+ classes.get(firstVisibleGroupPos - 2).getClassbaby()
							.size() + ")");
		}

	}

	/**
	 * 设置适配器
	 */
	private class MyExpandableAdapter extends BaseExpandableListAdapter {
		/**
		 * Adapter over the fields group, yuanzhang, teachers and classes; the group-to-list
		 * mapping must match setDate's order.
		 */
		private LayoutInflater mInflater;

		public MyExpandableAdapter(Context context) {
			// 初始化 mInflater
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Items and ids are not provided; rows are built from positions alone.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated and its views are cached in a ViewHolder in the tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.layout_me_contacts_child, null);
				holder = new ViewHolder();
				holder.image = (CircleImageView) convertView
						.findViewById(R.id.child_pro);
				holder.phonebutton = (Button) convertView
						.findViewById(R.id.phonebutton);

				// 设置控件大小

				ViewGroup.LayoutParams params = holder.image
						.getLayoutParams();
				DisplayMetrics dm = new DisplayMetrics();
				Display display = getActivity().getWindowManager()
						.getDefaultDisplay();
				display.getMetrics(dm);
				// Converts 45 dp by the screen density for both sides of the avatar.
				params.width = (int) DisplayUtil.dip2px(45, dm.density);
				params.height = (int) DisplayUtil.dip2px(45, dm.density);
				holder.name = (TextView) convertView
						.findViewById(R.id.child_name);
				holder.tv_zhicheng = (TextView) convertView
						.findViewById(R.id.tv_zhicheng);
				holder.tv_haoma = (TextView) convertView
						.findViewById(R.id.tv_haoma);

				// 保存在tag中
				convertView.setTag(holder);

			}

			// 取出

			holder = (ViewHolder) convertView.getTag();

			// Each branch reads the same fields from its source: phone number, avatar URL and
			// display name, plus a fixed role label.
			if (groupPosition == 0) {
				if (yuanzhang != null) {
					final String fmobile = yuanzhang.get(childPosition)
							.getFmobile();
					// Numbers longer than 10 characters are grouped 3-4-rest, e.g. "13812345678"
					// becomes "138 1234 5678". An empty number stays empty, and 1 to 10 characters
					// leave the text null, which clears the field.
					String fmobileformat = null;
					if (fmobile.isEmpty()) {
						fmobileformat = fmobile;
					} else if (fmobile.length() > 10) {
						fmobileformat = fmobile.substring(0, 3) + " "
								+ fmobile.substring(3, 7) + " "
								+ fmobile.substring(7);
					}

					holder.tv_haoma.setText(fmobileformat);
					// Validity is checked once per bind and captured with the number by the click
					// listener. The dialog shows the number when it is valid and a format message
					// otherwise, and its call button dials "tel:" plus the raw number either way.
					final Boolean ifphone = isMobileNO(fmobile);
					holder.phonebutton
							.setOnClickListener(new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setTitle("提示");
									builder.setMessage(fmobile);
									if (ifphone) {
										builder.setMessage(fmobile);
									} else {
										builder.setMessage("号码格式不正确");
									}
									builder.setPositiveButton("呼叫",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															"android.intent.action.CALL", Uri
																	.parse("tel:"
																			+ fmobile));
													// This branch alone also starts the call in a new
													// task.
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(intent);

												}

											});
									builder.setNegativeButton("取消", null);
									builder.show();
								}
							});
					imageLoader.displayImage(
							yuanzhang.get(childPosition).getImageurl(),
							holder.image, options);
					holder.name.setText(yuanzhang.get(childPosition)
							.getTruename());
					holder.tv_zhicheng.setText("(园长)");
				}
			}

			else if (groupPosition == 1) {
				// Group 1 binds only when teachers is non-empty; otherwise the recycled row keeps
				// its old content.
				if (teachers.size() > 0) {
					final String fmobile = teachers.get(childPosition)
							.getFmobile();

					String fmobileformat = null;
					if (fmobile.isEmpty()) {
						fmobileformat = fmobile;
					} else if (fmobile.length() > 10) {
						fmobileformat = fmobile.substring(0, 3) + " "
								+ fmobile.substring(3, 7) + " "
								+ fmobile.substring(7);
					}
					holder.tv_haoma.setText(fmobileformat);

					final Boolean ifphone = isMobileNO(fmobile);
					holder.phonebutton
							.setOnClickListener(new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setTitle("提示");
									builder.setMessage(fmobile);
									if (ifphone) {
										builder.setMessage(fmobile);
									} else {
										builder.setMessage("号码格式不正确");
									}
									builder.setPositiveButton("呼叫",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															"android.intent.action.CALL", Uri
																	.parse("tel:"
																			+ fmobile));
													startActivity(intent);

												}

											});
									builder.setNegativeButton("取消", null);
									builder.show();
								}
							});
					imageLoader.displayImage(teachers.get(childPosition)
							.getImageurl(), holder.image, options);
					holder.name.setText(teachers.get(childPosition)
							.getTruename());
					holder.tv_zhicheng.setText("(教师)");
				}
			} else {
				// Class rows look up the child at classes[groupPosition - 2], using the same
				// 3-4-rest number formatting and dialog as the staff rows.
				if (classes.size() > 0) {
					final String fmobile = classes.get(groupPosition - 2).getClassbaby()
							.get(childPosition).getFmobile();

					String fmobileformat = null;
					if (fmobile.isEmpty()) {
						fmobileformat = fmobile;
					} else if (fmobile.length() > 10) {
						fmobileformat = fmobile.substring(0, 3) + " "
								+ fmobile.substring(3, 7) + " "
								+ fmobile.substring(7);
					}
					holder.tv_haoma.setText(fmobileformat);

					final Boolean ifphone = isMobileNO(fmobile);
					holder.phonebutton
							.setOnClickListener(new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setTitle("提示");
									builder.setMessage(fmobile);
									if (ifphone) {
										builder.setMessage(fmobile);
									} else {
										builder.setMessage("号码格式不正确");
									}
									builder.setPositiveButton("呼叫",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															"android.intent.action.CALL", Uri
																	.parse("tel:"
																			+ fmobile));
													startActivity(intent);

												}

											});
									builder.setNegativeButton("取消", null);
									builder.show();
								}
							});

					imageLoader.displayImage(classes.get(groupPosition - 2).getClassbaby()
							.get(childPosition).getImageurl(), holder.image,
							options);
					holder.name.setText(classes.get(groupPosition - 2).getClassbaby()
							.get(childPosition).getBabyname());
					holder.tv_zhicheng.setText("(学生)");
				}
			}

			return convertView;

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Child counts come from the same lists getChildView indexes, so the two must stay in
			// step with setDate.
			if (groupPosition == 0) {
				return yuanzhang.size();

			} else if (groupPosition == 1) {
				return teachers.size();
			} else {
				// A class with no entry, a null child list or an empty child list reports 0
				// children.
				if (classes != null && classes.size()>0 && classes.get(groupPosition-2)!= null && classes.get(groupPosition-2).getClassbaby() != null && classes.get(groupPosition-2).getClassbaby().size() > 0 ){
   
                return classes.get(groupPosition-2).getClassbaby().size();
				}else{
					return 0;
				}
			}
		}

		@Override
		public Object getGroup(int groupPosition) {

			return group.get(groupPosition);
		}

		@Override
		public int getGroupCount() {

			return group.size();
		}

		@Override
		public long getGroupId(int groupPosition) {

			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.layout_me_contacts_group, null);
			}
			TextView group_text = (TextView) convertView
					.findViewById(R.id.group_text);
			group_text.setText(group.get(groupPosition));
			if (groupPosition == 0) {
				group_text.append("(" + yuanzhang.size() + ")");
			} else if (groupPosition == 1) {
				group_text.append("(" + teachers.size() + ")");
			} else {
				// Unlike the pinned header, an empty class shows its name with no count suffix.
				if (classes != null && classes.size()>0 && classes.get(groupPosition-2)!=null && classes.get(groupPosition-2).getClassbaby()!= null && classes.get(groupPosition-2).getClassbaby().size() > 0 ){
				group_text.append("("
						+ classes.get(groupPosition-2)
								.getClassbaby().size() + ")");
			}
			}
			return convertView;

		}

		@Override
		public boolean hasStableIds() {
			// Ids are all 0, so they are declared unstable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * 存放控件
		 */
		class ViewHolder {
			/**
			 * Cached views of one contact row: avatar, name, role label, number and call button.
			 */
			CircleImageView image;
			TextView name;
			TextView tv_zhicheng;
			TextView tv_haoma;
			Button phonebutton;
		}
	}

	// 搜索监听
	@Override
	public void onClick(View v) {
		// Cancelling only clears the field's focus; onFocusChange then runs cancleSearch.
		switch (v.getId()) {
		case R.id.cancleserch:
			searchEdittext.clearFocus();
			break;
		default:
			break;

		}
	}

	/**
	 * 取消搜索
	 */
	public void cancleSearch() {
		// Hides the keyboard, broadcasts "showtopandbottom" so listeners can restore their bars,
		// empties and unfocuses the field, and hides the cancel button and the results overlay.
		SoftUtils.hideSoft(searchEdittext, getActivity());
		getActivity().sendBroadcast(new Intent("showtopandbottom"));
		clearSearchFocus();
		cancleSearchBt.setVisibility(View.GONE);
		searchResultlayout.setVisibility(View.GONE);
	}

	/**
	 * 开始搜索
	 */
	private void showSearch() {
		// Counterpart of cancleSearch: broadcasts "hidetopandbottom" and shows the cancel button
		// and the results overlay.
		getActivity().sendBroadcast(new Intent("hidetopandbottom"));
		cancleSearchBt.setVisibility(View.VISIBLE);
		searchResultlayout.setVisibility(View.VISIBLE);

	}

	/**
	 * 搜索编辑框字符搜索，实现边搜边显示结果
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Empty text clears the results, and any other text rebuilds them; the results list is redrawn
	 * in both cases.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// 判断是否为空
		if (TextUtils.isEmpty(s) && search != null) {
			search.clear();
		} else {
			setSearchDate(s);
		}
		searchAdapter.notifyDataSetChanged();

	}

	/**
	 * 设置搜索结果适配器内容
	 */
	private void setSearchDate(Editable s) {
		// Results are gathered in order: staff, then teachers, then children. contains is a
		// case-sensitive substring test, so "an" matches "Dan" but not "AN".
		if (search != null) {
			search.clear();
		}
		for (int i = 0; i < yuanzhang.size(); i++) {
			// Staff entries carry their title, which the result row shows as the role.
			if (yuanzhang.get(i).getTruename().contains(s)) {
				SearchEntry sen = new SearchEntry();
				sen.setId(yuanzhang.get(i).getUid());
				sen.setImgurl(yuanzhang.get(i).getImageurl());
				sen.setName(yuanzhang.get(i).getTruename());
				sen.setTitle(yuanzhang.get(i).getTitle());
				sen.setFmobile(yuanzhang.get(i).getFmobile());
				search.add(sen);
			}
		}

		for (int i = 0; i < teachers.size(); i++) {
			if (teachers.get(i).getTruename().contains(s)) {
				SearchEntry sen = new SearchEntry();
				sen.setId(teachers.get(i).getUid());
				sen.setImgurl(teachers.get(i).getImageurl());
				sen.setName(teachers.get(i).getTruename());
				sen.setTitle(teachers.get(i).getTitle());
				sen.setFmobile(teachers.get(i).getFmobile());
				search.add(sen);
			}
		}
		// Children get no title, so SearchAdapter labels them "学生".
		for (int i = 0; i < classmates.size(); i++) {
			if (classmates.get(i).getBabyname().contains(s)) {

				SearchEntry sen = new SearchEntry();
				sen.setId(classmates.get(i).getUid());
				sen.setImgurl(classmates.get(i).getImageurl());
				sen.setName(classmates.get(i).getBabyname());
				sen.setFmobile(classmates.get(i).getFmobile());
				search.add(sen);
			}
		}

	}

	/**
	 * 搜索结果适配器
	 */
	class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the shared search list, so it is only current after notifyDataSetChanged.
			return search.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.layout_me_contacts_child, null);
				holder = new ViewHolder();
				holder.image = (CircleImageView) convertView
						.findViewById(R.id.child_pro);
				ViewGroup.LayoutParams params = holder.image
						.getLayoutParams();
				// The avatar size here comes from the application value rather than the 45 dp used
				// in the contact list.
				params.height = app.gethWidth();
				params.width = app.gethWidth();
				holder.image.setLayoutParams(params);

				holder.name = (TextView) convertView
						.findViewById(R.id.child_name);
				holder.tv_zhicheng = (TextView) convertView
						.findViewById(R.id.tv_zhicheng);
				holder.phonebutton = (Button) convertView
						.findViewById(R.id.phonebutton);

				// 保存在tag中
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Records the row position on the call button.
			holder.phonebutton.setTag(new Integer(position));

			final String fmobile = search.get(position).getFmobile();

			final Boolean ifphone = isMobileNO(fmobile);
			holder.phonebutton
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle("提示");
							if (ifphone) {
								builder.setMessage(fmobile);
							} else {
								builder.setMessage("号码格式不正确");
							}
							builder.setPositiveButton("呼叫",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													"android.intent.action.CALL", Uri
															.parse("tel:"
																	+ fmobile));
											startActivity(intent);

										}

									});
							builder.setNegativeButton("取消", null);
							builder.show();
						}
					});
			imageLoader.displayImage(search.get(position).getImgurl(),
					holder.image, options);
			holder.name.setText(search.get(position).getName());
			// A null title marks a child entry.
			if (search.get(position).getTitle() == null) {
				holder.tv_zhicheng.setText("学生");
			} else {
				holder.tv_zhicheng.setText(search.get(position).getTitle());
			}
			return convertView;
		}

		/**
		 * 存放控件
		 */
		class ViewHolder {
			CircleImageView image;
			TextView name;
			TextView tv_zhicheng;
			Button phonebutton;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Mirrors openActivity: the user's own entry opens the profile, and anyone else opens a
		// chat with the result's id and name.
		if (search.get(position).getId().equals(app.getUid())) {
			Intent intent = new Intent(getActivity(), MeInformation.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		} else {
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("rid", search.get(position).getId());
			intent.putExtra("rn", search.get(position).getName());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back closes an open search, which is shown by the visible cancel button, and consumes
		// the key; otherwise it passes through.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& cancleSearchBt.getVisibility() == View.VISIBLE) {
			// 取消搜索
			cancleSearch();
			flag = true;
		}
		return flag;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus on the search field opens the search overlay, and losing focus closes it.
		if (v.getId() == R.id.me_contacts_search) {
			if (hasFocus) {
				showSearch();
			} else {
				cancleSearch();
			}
		}

	}

	@Override
	public void onStop() {
		// Cancelling on stop keeps the overlay and hidden bars from persisting after the fragment
		// leaves the screen.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mBroadcastReceiver);
		cancleSearch();
		super.onStop();
	}

	private void clearSearchFocus() {
		// Clearing the text runs afterTextChanged and empties the results. Turning focusability
		// off drops the field's focus, and turning it back on lets the next touch focus it again.
		searchEdittext.setText("");
		searchEdittext.setFocusable(false);
		searchEdittext.setFocusableInTouchMode(false);
		searchEdittext.setFocusable(true);
		searchEdittext.setFocusableInTouchMode(true);
	}

	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		// Null or empty input is rejected before matching. matches must cover the whole string, so
		// 11 digits are required; e.g. "13812345678" passes and "12812345678" fails on its second
		// digit.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the support Fragment's private mChildFragmentManager field to null by reflection
		// after detach. If the field is missing or cannot be accessed, the exception is ignored
		// and detach proceeds as usual.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}

}
