/*
 * Binds the comments on news details and photos to rows showing the commenter, the text and the
 * time. Each row is inflated once and reused through a ViewHolder stored as its tag. The list
 * given to the constructor is read directly, so changes to it appear after notifyDataSetChanged.
 */
package com.Norvidor.Teach.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.BBSComment;

import java.util.List;

/**
 * 新闻详情和照片评论页的评论列表：评论人、内容、时间
 */
public class ClassNewsCommentAdapter extends BaseAdapter {
	private Context context;
	private List<BBSComment> comments;

	public ClassNewsCommentAdapter(Context context, List<BBSComment> comments) {
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than an error.
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_classnews_comment, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BBSComment comment = comments.get(position);
		// A full-width colon follows the name, so the name reads as a label before the content.
		holder.name.setText(comment.getCommentuname() + "：");
		holder.content.setText(comment.getContent());
		holder.time.setText(comment.getCommenttime());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView content;
		TextView time;
	}
}
