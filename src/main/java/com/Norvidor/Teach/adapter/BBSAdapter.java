/*
 * Binds a forum topic's replies to list rows, each showing a floor number, the replier's name, the
 * text and the time. Each row is inflated once, and its four text views are cached in a ViewHolder
 * kept as the row's tag. The adapter keeps the caller's list itself, so the caller changes that
 * list and calls notifyDataSetChanged to refresh.
 */
package com.Norvidor.Teach.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.Comment;

import java.util.ArrayList;

/**
 * 论坛主题的回复列表：楼层、回复人、内容和时间
 */
public class BBSAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Comment> replies;

	public BBSAdapter(Context context, ArrayList<Comment> replies) {
		this.context = context;
		this.replies = replies;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return replies == null ? 0 : replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_bbs_reply, null);
			holder = new ViewHolder();
			holder.floor = (TextView) convertView.findViewById(R.id.bbs_reply_floor);
			holder.author = (TextView) convertView.findViewById(R.id.bbs_reply_author);
			holder.content = (TextView) convertView.findViewById(R.id.bbs_reply_content);
			holder.time = (TextView) convertView.findViewById(R.id.bbs_reply_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Floors count from one: position 0 shows "1楼" and position 4 shows "5楼".
		holder.floor.setText((position + 1) + "楼");
		holder.author.setText("回复人：" + replies.get(position).getAdduname());
		holder.content.setText(replies.get(position).getContent());
		holder.time.setText(replies.get(position).getAddtime());
		return convertView;
	}

	class ViewHolder {
		TextView floor;
		TextView author;
		TextView content;
		TextView time;
	}
}
