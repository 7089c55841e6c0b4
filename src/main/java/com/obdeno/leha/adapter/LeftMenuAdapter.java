/*
 * Fills the left menu from a list of LeftMenuItem, showing each item's icon, title and number and
 * highlighting the row whose index matches selected. setSelected changes that index and redraws
 * every row. Rows 5, 6 and 7 replace the item's number with the collect, comment and publish
 * counts from MyApplication.userInfo.
 */
package com.obdeno.leha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdeno.leha.R;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.entity.LeftMenuItem;

import java.util.List;

public class LeftMenuAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<LeftMenuItem> mLists;
	
	private LayoutInflater mLayoutInflater;
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is highlighted until
	 * setSelected is called.
	 */
	private int selected = 0;
	public LeftMenuAdapter(Context pContext,List<LeftMenuItem> pLists){
		this.mContext = pContext;
		this.mLists = pLists;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mLists != null ? mLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if(view == null){
			holder = new Holder();
			view = mLayoutInflater.inflate(R.layout.left_menu_item, null);
			holder.icon = (ImageView)view.findViewById(R.id.left_menu_item_img);
			holder.title = (TextView)view.findViewById(R.id.left_menu_item_title);
			holder.num = (TextView)view.findViewById(R.id.left_menu_item_num);
			holder.left_menu_itemRe = (RelativeLayout)view.findViewById(R.id.left_menu_itemRe);
			view.setTag(holder);
		}else{
			holder = (Holder)view.getTag();
		}
		// getId is used as a drawable resource id for the icon.
		holder.icon.setImageResource(mLists.get(position).getId());
		holder.title.setText(mLists.get(position).getTitle());
		holder.num.setText(mLists.get(position).getNum());
		// Both branches set a background, so a recycled row never keeps another row's highlight.
		if(selected == position){
			holder.left_menu_itemRe.setBackgroundResource(R.drawable.left_menu_item_selected);
		}else{
			holder.left_menu_itemRe.setBackgroundResource(R.drawable.left_menu_item_style);
		}
		// These counts overwrite the number set above, for these three fixed positions only.
		if(position == 5){
			holder.num.setText(MyApplication.userInfo.getCollectNum());
		}else if(position == 6){
			holder.num.setText(MyApplication.userInfo.getCommentNum());
		}else if(position == 7){
			holder.num.setText(MyApplication.userInfo.getPublishNum());
		}
		 return view;  
	}

	private static class Holder{
		ImageView icon;
		TextView title,num;
		RelativeLayout left_menu_itemRe;
	}
	public void setSelected(int selected){
		this.selected = selected;
		notifyDataSetChanged();
	}
}
