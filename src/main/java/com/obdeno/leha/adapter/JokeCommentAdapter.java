/*
 * Shows a list of JokeCommentInfo as joke_comment_item rows, each with the commenter's user name,
 * a floor number and the message text. setList swaps in a new list and redraws, and getView reuses
 * the Holder kept in a recycled row's tag.
 */
package com.obdeno.leha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeno.leha.R;
import com.obdeno.leha.entity.JokeCommentInfo;

import java.util.ArrayList;

public class JokeCommentAdapter extends BaseAdapter {
	private Context ctx;

	/**
	 * The constructor and setList replace this list, and getView indexes it directly by position.
	 */
	private ArrayList<JokeCommentInfo> jokeComments = new ArrayList<JokeCommentInfo>();

	public JokeCommentAdapter(ArrayList<JokeCommentInfo> jokeComments,
			Context ctx) {
		this.jokeComments = jokeComments;
		this.ctx = ctx;
	}

	public void setList(ArrayList<JokeCommentInfo> jokeComments) {
		this.jokeComments = jokeComments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jokeComments.size();
	}

	@Override
	public JokeCommentInfo getItem(int position) {
		return jokeComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.joke_comment_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.joke_commen_itemName);
			holder.num = (TextView) convertView
					.findViewById(R.id.joke_commen_itemNum);
			holder.content = (TextView) convertView
					.findViewById(R.id.joke_commen_itemContent);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		JokeCommentInfo jokeComnetInfo = jokeComments.get(position);
		holder.name.setText(jokeComnetInfo.getUserName());
		// position + 1 is added as an int before the string is appended, so position 0 reads "1楼"
		// and position 4 reads "5楼".
		holder.num.setText(position + 1 + "楼");
		holder.content.setText(jokeComnetInfo.getMsg());

		return convertView;
	}

	class Holder {
		TextView name, num, content;

	}
}
