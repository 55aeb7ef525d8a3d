/*
 * Binds a post's comments to rows, with top-level comments and replies mixed in one flat list. The
 * left padding, the colon after the name and whether the time shows all depend on whether the
 * comment has a commentid, so they are set again on every bind. The content is Base64-decoded
 * before it is shown.
 */
package com.Norvidor.Teach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.BBSComment;
import com.Norvidor.Teach.utils.Base64Util;

import java.util.ArrayList;

/**
 * 动态详情的评论列表：评论显示姓名、内容、时间；
 * 回复（commentid 不为空）缩进显示在所回复的评论下面，没有时间。
 */
public class CommentAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<BBSComment> comments;

	public CommentAdapter(Context context, ArrayList<BBSComment> comments)
	{
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount()
	{
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position)
	{
		return comments.get(position);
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
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_comment, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		BBSComment comment = comments.get(position);
		// Any non-null commentid, even an empty string, marks the row as a reply.
		boolean isReply = comment.getCommentid() != null;
		// The indent is converted from dp to pixels: at density 2.0 a reply gets 96 px and a
		// top-level comment 24 px. It is set on every bind because a recycled row may still carry
		// the other kind's padding.
		int left = (int) ((isReply ? 48 : 12) * context.getResources().getDisplayMetrics().density);
		convertView.setPadding(left, convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
		holder.name.setText(comment.getCommentuname() + (isReply ? "：" : ""));
		holder.content.setText(Base64Util.decodeBase64(comment.getContent()));
		// Replies never show a time, and a comment without a time hides the view; VISIBLE is set
		// back explicitly because rows are recycled.
		if (isReply || comment.getCommenttime() == null)
		{
			holder.time.setVisibility(View.GONE);
		}
		else
		{
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(comment.getCommenttime());
		}
		return convertView;
	}

	class ViewHolder
	{
		TextView name;
		TextView content;
		TextView time;
	}
}
