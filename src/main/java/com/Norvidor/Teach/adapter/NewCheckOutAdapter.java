/*
 * Backs an expandable list in which each group is one class entry and each child row shows a
 * child's photo, name and a check box recording when that child left. Group titles come from the
 * group string list, while child rows read from the entry list at the same index, so both lists
 * must line up by position. Ticking a box writes the current time into that child's entry, sets
 * its type to "pm" and adds a Student to a list that is then stored in the application object.
 * Unticking clears the time and type and removes the Student. notifyDataSetChanged(List) swaps in
 * a new entry list and redraws.
 */
package com.Norvidor.Teach.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.Student;
import com.Norvidor.Teach.customer.CircleImageView;
import com.Norvidor.Teach.entrys.MultipleClassEntryCheck;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewCheckOutAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Per-group entries; the child at (g, c) is checkrolllist.get(g).getBaby().get(c), and rows
	 * edit these objects in place so their state outlives view recycling.
	 */
	private List<MultipleClassEntryCheck> checkrolllist;
	/**
	 * Group titles; their count drives getGroupCount, so checkrolllist must have at least as many
	 * entries or child lookups at those indexes throw.
	 */
	private ArrayList<String> group;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Students ticked through this adapter, starting empty and handed to the application object
	 * after every click.
	 */
	private List<Student> studentList = new ArrayList<Student>();
	private LeBaoBeiApp app;


	public NewCheckOutAdapter(Context context,
			List<MultipleClassEntryCheck> checkrolllist, ArrayList<String> group) {
		this.context = context;
		this.checkrolllist = checkrolllist;
		this.group = group;
		app = (LeBaoBeiApp) context.getApplicationContext();

	}

	// 初始化Imageloader
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// Shows ic_default while loading and ic_empty for an empty URI or a failed load, caches in
		// memory and on disk, and decodes as RGB_565, which uses half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Child rows look up their data by position directly, so no child object or id is returned.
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
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no view to recycle, caches the child views in a ViewHolder
		// tag, and sizes the header square to the width stored in the application object.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_check_out, null);
			holder.header = (CircleImageView) convertView
					.findViewById(R.id.checkroll_headPortrait);
			holder.name = (TextView) convertView
					.findViewById(R.id.checkroll_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.checkroll_time);
			holder.cbQianDao = (CheckBox) convertView
					.findViewById(R.id.checkroll_qiandao);
			LeBaoBeiApp app = (LeBaoBeiApp) context.getApplicationContext();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.header
					.getLayoutParams();
			params.height = app.gethWidth();
			params.width = app.gethWidth();
			holder.header.setLayoutParams(params);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every shown field is reset on each bind because a recycled row still shows the previous
		// child; the default head image stays until the loader replaces it.
		holder.time.setText("离园时间  未离园");
		holder.header.setImageResource(R.drawable.consthead);
		initImageLoader();
		imageLoader.displayImage(checkrolllist.get(groupPosition).getBaby()
				.get(childPosition).getImageurl(), holder.header, options);

		holder.name.setText(checkrolllist.get(groupPosition).getBaby()
				.get(childPosition).getBabyname());
		// The stored day string decides the box: empty means not yet left, so pm is cleared; any
		// value ticks the box, sets pm to "pm" and shows that time, e.g. day "16:05:00" is
		// appended to the leave-time label.
		if (checkrolllist.get(groupPosition).getBaby().get(childPosition)
				.getDay().isEmpty()) {
			holder.cbQianDao.setChecked(false);
			checkrolllist.get(groupPosition).getBaby().get(childPosition)
					.setPm("");
		} else {
			holder.cbQianDao.setChecked(true);
			checkrolllist.get(groupPosition).getBaby().get(childPosition)
					.setPm("pm");

		}
		if (holder.cbQianDao.isChecked()) {
			holder.time.setText("离园时间:"
					+ checkrolllist.get(groupPosition).getBaby()
							.get(childPosition).getDay());
		}

		// A new listener on each bind captures this row's positions and views, so a recycled row
		// acts on the child it now shows.
		holder.cbQianDao
				.setOnClickListener(new OnRadioButtonClickListener(
						groupPosition, childPosition, holder.time,
						holder.cbQianDao));

		return convertView;
	}

	class ViewHolder {
		CircleImageView header;
		TextView name;
		TextView time;
		CheckBox cbQianDao;
	}

	// 按钮点击事件对应的监听器
	class OnRadioButtonClickListener implements View.OnClickListener {
		TextView checkTime;
		CheckBox cbQianDao;
		int groupPosition;
		int childPosition;
		

		public OnRadioButtonClickListener(int groupPosition,
				int childPosition, TextView time, CheckBox qiandao) {
			this.checkTime = time;
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			this.cbQianDao = qiandao;
		}

		/**
		 * A CheckBox toggles before its click listener runs, so isChecked here already reads the
		 * new state.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.checkroll_qiandao:
				// Builds a new Student from the child's uid and name and from the group's class id
				// and name; removal finds a match only through Student.equals.
				Student student = new Student();
				student.setBid(checkrolllist.get(groupPosition).getBaby()
						.get(childPosition).getUid());
				student.setBname(checkrolllist.get(groupPosition).getBaby()
						.get(childPosition).getBabyname());
				student.setClassid(checkrolllist.get(groupPosition)
						.getClassid());
				student.setClassname(checkrolllist.get(groupPosition)
						.getClassname());
				student.setType("pm");
				if (cbQianDao.isChecked()) {
					studentList.add(student);
				} else {
					studentList.remove(student);
				}
				app.setStudentList(studentList);

				// Flips the entry's own checked flag on each click, separately from the day string
				// that getChildView reads.
				checkrolllist.get(groupPosition).getBaby().get(childPosition)
						.setChecked(checkrolllist.get(groupPosition).getBaby().get(childPosition).isChecked() ? false: true);
				if (cbQianDao.isChecked()) {

					// Stores the current time as HH:mm:ss, e.g. 16:05:00; getChildView later reads
					// this back to keep the box ticked after scrolling.
					Date date = new Date(System.currentTimeMillis());
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

					checkrolllist.get(groupPosition).getBaby().get(childPosition).setDay(sdf.format(date));
					checkTime.setText("离园时间:"
							+ checkrolllist.get(groupPosition).getBaby().get(childPosition).getDay());
					checkrolllist.get(groupPosition).getBaby().get(childPosition).setPm("pm");
				} else {

					checkrolllist.get(groupPosition).getBaby().get(childPosition).setDay("");
					checkTime.setText("离园时间:未离园");
					checkrolllist.get(groupPosition).getBaby().get(childPosition).setPm("");
				}
				break;
			default:
				break;
			}
		}
	}

	// 统计孩子数量
	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the list is null or empty or when this group or its child list is null or
		// empty; otherwise returns the child list size.
		return checkrolllist != null && checkrolllist.size() > 0
				&& checkrolllist.get(groupPosition) != null
				&& checkrolllist.get(groupPosition).getBaby() != null
				&& checkrolllist.get(groupPosition).getBaby().size() > 0 ? checkrolllist
				.get(groupPosition).getBaby().size()
				: 0;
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
			convertView = View.inflate(context,
					R.layout.layout_me_contacts_group, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.group_text);
		tv.setText(group.get(groupPosition));
		// Appends the child count in brackets, so a group with 12 children reads title(12);
		// nothing is appended when there are none.
		if (checkrolllist != null && checkrolllist.size() > 0
				&& checkrolllist.get(groupPosition) != null
				&& checkrolllist.get(groupPosition).getBaby() != null
				&& checkrolllist.get(groupPosition).getBaby().size() > 0) {
			tv.append("("
					+ checkrolllist.get(groupPosition).getBaby().size() + ")");
		}

		return convertView;
	}

	/**
	 * All ids are 0, so stable ids are not claimed.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Rows are not selectable; only the check box reacts to taps.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Replaces only the entry list; the group titles stay, so the new list must match their count
	 * and order.
	 */
	public void notifyDataSetChanged(List<MultipleClassEntryCheck> checkrolllist) {
		this.checkrolllist = checkrolllist;
		super.notifyDataSetChanged();
	}
}
