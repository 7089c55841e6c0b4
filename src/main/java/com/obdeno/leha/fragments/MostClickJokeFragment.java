/*
 * Shows a paged, pull-to-load list of jokes, fetched from the click endpoint when
 * MyApplication.netWork_flag is set or read from the local database otherwise. Each load advances
 * the page field with page++ and appends to the shared jokes list. Message 1 to the handler pushes
 * that list into the adapter, while any other message steps page back and stops the load spinner.
 * Tapping a row opens JokeDetailActivity with the joke, its index and the whole list.
 */
package com.obdeno.leha.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.obdeno.leha.BaseActivity;
import com.obdeno.leha.JokeDetailActivity;
import com.obdeno.leha.R;
import com.obdeno.leha.adapter.ImgListAdapter;
import com.obdeno.leha.common.CommonLeHa;
import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.entity.Arctype;
import com.obdeno.leha.entity.JokeInfo;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.http.NetWork;
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class MostClickJokeFragment extends SherlockFragment
implements XListView.IXListViewListener{
	private  static final String KEY_CONTENT = "MostClickJokeFragment:Content";
	private String sort="";
	private Arctype arctype;
	private XListView xListView;
	private ImgListAdapter imgListAdapter;
	private ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
	/**
	 * Next page to fetch, starting at 1. It is advanced before a request is answered, so a failed
	 * network page (message 0) must step it back for the retry to ask for the same page.
	 */
	private int page=1;
	private String mContent = "???";
	/**
	 * Sets sort and arctype as plain fields rather than arguments, so they hold only on this
	 * instance.
	 */
	public static MostClickJokeFragment newInstance(String sort,Arctype arctype,
			ArrayList<JokeInfo> jokes) {
		MostClickJokeFragment f = new MostClickJokeFragment();
		f.sort=sort;
		f.arctype = arctype;
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}		
		NetWork.isNetworkAvailable(getActivity());
		// The offline branch fills jokes synchronously. Whether its message 1 arrives before or
		// after onCreateView, the adapter created there wraps this same list, so the first page
		// shows.
		if(MyApplication.netWork_flag){
			getListJoke(getActivity(),page++);
		}else{
		        	BaseActivity.leHaDB.open();
					jokes.addAll(BaseActivity.leHaDB.getClickJokesPage(page++, Constant.PAGE_SIZE));
					BaseActivity.leHaDB.close();
			handler.sendEmptyMessage(1);
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.xlistview_layout, null);//加载包含XListView的布局
		imgListAdapter =new ImgListAdapter(getActivity(),jokes);
		xListView = (XListView) layout.findViewById(R.id.xListView_layout);//得到布局中的XListView控件
		xListView.setPullLoadEnable(true);//设置是否可以加载更多
		xListView.setPullRefreshEnable(true);//设置是否可以刷新
		xListView.setXListViewListener(this);//设置XListView监听类型
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
             public void onItemClick(AdapterView<?> parent, View view, int position,
                     long id) {
				
				    Intent detailInent=new Intent(getActivity(),JokeDetailActivity.class);
				    // XListView positions are one ahead of the list index, so a tap on row 3 opens
				    // jokes.get(2).
				    JokeInfo dj=jokes.get(position-1);
				    detailInent.putExtra("joke", (Serializable) dj);
	                detailInent.putExtra("position", position-1);
	                detailInent.putExtra("jokes", jokes);
	                startActivity(detailInent);
			
			}
		});
		if (xListView != null) {
			xListView.setAdapter(imgListAdapter);
		}
		
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
	private void getListJoke(final Context ctx,int page) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();

		paramMap.put("page", page);
		paramMap.put("pageSize",Constant.PAGE_SIZE);
		Http.request("http://app.jokes.example/app/click.php", paramMap,
				new Http.JsonHttpEventHandler() {
					@Override
					public void onSuccess(JSONObject data) {
						try {
					
							String ok = data.get("status").toString();
							String msg = data.get("msg").toString();
							if ("200".equals(ok)) {
								jokes.addAll(CommonLeHa.parseJokeJson(data));
								// A page shorter than PAGE_SIZE is taken as the last one and
								// disables load-more.
								if(CommonLeHa.parseJokeJson(data).size()<Constant.PAGE_SIZE){
									 xListView.setPullLoadEnable(false);
								}
								xListView.stopLoadMore();
								
								handler.sendEmptyMessage(1);
							} else {
								// Any non-200 status is treated as the end of data: message 0
								// steps page back and stops the spinner.
								handler.sendEmptyMessage(0);
								Toast.makeText(ctx, "数据已加载完", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(imgListAdapter!=null){
					DebugLog.d("jokes.size()=", jokes.size()+"");
				imgListAdapter.setJokes(jokes);
				}
				break;
			default:
				page-=1;
				xListView.stopLoadMore();
				break;
			}
		};
	};
	/**
	 * Pull-to-refresh only hides the indicator; the loaded list is kept as it is.
	 */
	@Override
	public void onRefresh() {
		//刷新
		xListView.stopRefresh();
	}
	@Override
	public void onLoadMore() {
		//加载更多调用的方法
		if (MyApplication.netWork_flag) {
			getListJoke(getActivity(),page++);
		}else{
			// The size before the read measures how many rows the database page added; fewer than
			// PAGE_SIZE ends loading.
			int before = jokes.size();
			BaseActivity.leHaDB.open();
		jokes.addAll(BaseActivity.leHaDB.getClickJokesPage(page++, Constant.PAGE_SIZE));
		BaseActivity.leHaDB.close();
		if (jokes.size() - before < Constant.PAGE_SIZE) {
			xListView.setPullLoadEnable(false);
		}
		xListView.stopLoadMore();
		handler.sendEmptyMessage(1);
		}
	}
	@Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the adapter's current data each time the fragment returns to the
        // front.
        if(imgListAdapter!=null){
        imgListAdapter.notifyDataSetChanged();
        }
    }
}
