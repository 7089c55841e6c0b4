/*
 * Shows the current user's collected jokes in a pull-to-load list. Pages come from a server
 * request, or from the local database when the network flag is off. onCreate loads the first page
 * and onLoadMore each later one, both through the shared page counter, whose post-increment leaves
 * it naming the next page to fetch. Network replies append to the shared jokes list inside the
 * HTTP callback and post message 1, so the handler pushes the list to the adapter and records each
 * loaded joke id as collected for the user stored under "mid". Any other message code rolls the
 * counter back.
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
import com.obdeno.leha.JokeDetailActivity;
import com.obdeno.leha.R;
import com.obdeno.leha.adapter.ImgListAdapter;
import com.obdeno.leha.common.CommonLeHa;
import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.db.LeHaDB;
import com.obdeno.leha.entity.Arctype;
import com.obdeno.leha.entity.JokeInfo;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.http.NetWork;
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.tool.SPUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class MyStowJokeFragment extends SherlockFragment implements com.obdeno.leha.widget.XListView.IXListViewListener {

	private final static String KEY_CONTENT = "MyStowJokeFragment:Content";
	private ImgListAdapter imgListAdapter;
	/**
	 * Shared by both load paths and the adapter built in onCreateView, so rows appended before the
	 * view exists still appear once it is created.
	 */
	private ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
	private Arctype arctype;
	private String sort = "";
	private com.obdeno.leha.widget.XListView xListView;
	/**
	 * Next page to request: onCreate asks for 1 and leaves 2, and each load-more advances it by
	 * one.
	 */
	private int page = 1;
	private String mContent = "???";


	public static MyStowJokeFragment  newInstance(String sort, Arctype arctype,  ArrayList<JokeInfo>  jokes) {
		MyStowJokeFragment f = new MyStowJokeFragment();
		f.sort=sort;
		f.arctype = arctype;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)){
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

		// The returned value is ignored; the branch below reads MyApplication.netWork_flag.
		NetWork.isNetworkAvailable(getActivity());
		if (MyApplication.netWork_flag) {

			getListJoke(getActivity(), page++);

		}else{
			LeHaDB leHaDB=new LeHaDB(getActivity());
			leHaDB.open();
			// Offline rows go straight into jokes with no handler message, because the adapter
			// made in onCreateView wraps this same list.
			jokes.addAll(leHaDB.getUserCollectJokesPage(page++,Constant.PAGE_SIZE, (String) SPUtils.getParam(getActivity(), "mid", "0")));
			leHaDB.close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.xlistview_layout, null);

		imgListAdapter = new ImgListAdapter(getActivity(), jokes);

		xListView = (com.obdeno.leha.widget.XListView) layout.findViewById(R.id.xListView_layout);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);


		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(getActivity(), JokeDetailActivity.class);
				// List positions are one ahead of list indexes, so position 1 opens jokes.get(0).
				intent.putExtra("joke", (Serializable)jokes.get(position-1));
				intent.putExtra("position", position-1);
				intent.putExtra("jokes", jokes);
				startActivity(intent);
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

	/**
	 * The handler is bound to the looper of the thread that creates the fragment, so list updates
	 * started from the HTTP callback reach the adapter on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// A reply that comes after the fragment has left its screen is dropped.
					if (null != imgListAdapter && null != getActivity()) {

						DebugLog.d("jokes.size()=",String.valueOf(jokes.size()));
						imgListAdapter.setJokes(jokes);

						// 收藏到本地
						LeHaDB leHaDB=new LeHaDB(getActivity());
						leHaDB.open();
						for (int i=0;i<jokes.size();i++){

							// A collect record is written only when none exists for this id and
							// user, so rows seen on earlier pages are not saved twice even though
							// the whole list is scanned on every page.
							if(!leHaDB.searchJokeCollect(jokes.get(i).getId(), (String)SPUtils.getParam(getActivity(), "mid", "0"))){
								leHaDB.saveJokeCollect(jokes.get(i).getId(), (String)SPUtils.getParam(getActivity(), "mid", "0"));
							}

						}
						leHaDB.close();


					}
					break;

				default:
					// Undoes the page++ of the load that failed, so the next pull asks for the
					// same page again.
					page--;
					xListView.stopLoadMore();
					break;
			}

		}

	};

	// 网络获取自己收藏的笑话
	private void getListJoke(final Context ctx, final int page) {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("page", page);
		paramMap.put("pageSize", Constant.PAGE_SIZE);
		// The user id comes from preferences under "mid", with "0" when none is stored.
		paramMap.put("userId", SPUtils.getParam(getActivity(), "mid", "0"));

		Http.request("http://jokes.example/app/myStow.php", paramMap, new Http.JsonHttpEventHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					String status = jsonObject.get("status").toString();
					jsonObject.get("msg").toString();
					if ("200".equals(status)) {
						jokes.addAll(CommonLeHa.parseJokeJson(jsonObject));
						handler.sendEmptyMessage(1);

						// 当返回的数据条数小于每页加载的条数
						if(CommonLeHa.parseJokeJson(jsonObject).size()<Constant.PAGE_SIZE){
							xListView.setPullLoadEnable(false);
						}
						xListView.stopLoadMore();

					} else {
						// Any status other than "200" reaches the handler's default branch as a
						// failed page.
						handler.sendEmptyMessage(0);
						Toast.makeText(ctx, "数据已加载完", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// A reply missing "status" or "msg" throws, and the exception is only printed
					// here.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh only hides its indicator and loads nothing.
		xListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Reuses the flag from the last check instead of testing the network again.
		if(MyApplication.netWork_flag){
			getListJoke(getActivity(), page++);
		}else{
			// The size before the load measures how many rows this page added, and fewer than
			// PAGE_SIZE disables further pull-loads.
			int before = jokes.size();
			LeHaDB leHaDB=new LeHaDB(getActivity());
			leHaDB.open();
			jokes.addAll(leHaDB.getUserCollectJokesPage(page++,Constant.PAGE_SIZE, (String) SPUtils.getParam(getActivity(), "mid", "0")));
			// The offline path bypasses the handler, so the adapter is told about the new rows
			// directly.
			imgListAdapter.notifyDataSetChanged();
			leHaDB.close();
			if (jokes.size() - before < Constant.PAGE_SIZE) {
				xListView.setPullLoadEnable(false);
			}
			xListView.stopLoadMore();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the current list each time the screen returns; the adapter is null
		// until onCreateView has run.
		if(null!=imgListAdapter){
			imgListAdapter.notifyDataSetChanged();
		}
	}


}
