/*
 * Shows a list of approval entries and opens an apply screen when any row is tapped. The approval
 * type comes from the fragment arguments and sets the row count: type 1 gives ten rows of one
 * fixed string, anything else five rows of another. The inner adapter reads the shared myList
 * field, so the list is filled before the adapter is attached.
 */
package com.Norvidor.Teach.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.R;
import com.Norvidor.Teach.activitys.VariousApplyActivity;
import com.Norvidor.Teach.customer.HeightFixGridView;

import java.util.ArrayList;
import java.util.List;

public class AproveManageFragment extends Fragment {
	private ListView aprovemanage_lv;
	private MyAdapter adapter;
	private int aprovetype;
	private List<String> myList=new ArrayList<String>();

	public AproveManageFragment() {
	}

	/**
	 * Keeps the type in the arguments bundle rather than a field, so it comes back when the system
	 * recreates the fragment through the empty constructor.
	 */
	public AproveManageFragment(int aprovetype) {
		Bundle args=new Bundle();
		args.putInt("aprovetype", aprovetype);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aprove_manage_fragment, null);
		// Missing arguments, as with the empty constructor, fall back to type 0 and so to the
		// five-row list.
		aprovetype=getArguments()!=null?getArguments().getInt("aprovetype"):0;
		aprovemanage_lv=(ListView) view.findViewById(R.id.aprovemanage_lv);
		aprovemanage_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(getActivity(),VariousApplyActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			}});
		adapter=new MyAdapter();
		// Clearing first keeps a rebuilt view from appending to the old rows; without it, a second
		// call for type 1 would show twenty rows.
		if (myList!=null) {
			myList.clear();
		}
		if (aprovetype==1) {
			for (int i = 0; i < 10; i++) {
				myList.add("衣带渐宽终不悔");
			}
		}else {
			for (int i = 0; i < 5; i++) {
				myList.add("为伊消的人憔悴");
			}
		}
		if (aprovemanage_lv!=null) {
			aprovemanage_lv.setAdapter(adapter);
		}
		return view;
	}
	
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return myList!=null?myList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their holder in the view tag, so only new rows inflate the item
			// layout.
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.myaproveactivity_item, null);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView tixing,jiejue;
			ImageView userheader;
			TextView username,repiartitle;
			TextView repiar_content;
			HeightFixGridView image_gridview;
			ImageView single_image;
			TextView tijiao_time,finish_time;
		}
		
	}
	
}
