/*
 * Shows the jokes the current user has commented on, in pages. Pages come from the feedback API
 * when MyApplication.netWork_flag is set and from a local LeHaDB otherwise, with the user id read
 * from SPUtils under "mid" and "0" as the fallback. The first load runs in onCreateView, after the
 * adapter exists, so the offline path can hand rows to the adapter directly. After each successful
 * network page, the handler refreshes the adapter and records every listed joke id against the
 * user id in the local database, skipping pairs already stored. Failed or unparsable replies send
 * what 0, which steps the page counter back.
 */
package com.obdeno.leha.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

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
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.tool.SPUtils;
import com.obdeno.leha.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class MyCommentJokeFragment extends Fragment implements XListView.IXListViewListener {
	
	@SuppressWarnings("unused")
	private Arctype arctype;
	private XListView xListView;
	private ImgListAdapter imgListAdapter;
	private ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
	private String sort = "";
	/**
	 * Next page to request; the value is passed first and then incremented, so the first call asks
	 * for page 1.
	 */
	private int page = 1;
	
	public static MyCommentJokeFragment newInstance(String sort, Arctype arctype, ArrayList<JokeInfo> jokes) {
		MyCommentJokeFragment fragment = new MyCommentJokeFragment();
		fragment.sort = sort;
		fragment.arctype = arctype;
		return fragment;
	}

	private String mContent = "???";
	private final static String KEY_CONTENT = "MyCommentJokeFragment:Content";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.xlistview_layout, null);
		imgListAdapter = new ImgListAdapter(getActivity(), jokes);
		xListView = (XListView) rootView.findViewById(R.id.xListView_layout);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent jokeDetailActivity = new Intent(getActivity(), JokeDetailActivity.class);
				// Row positions run one ahead of jokes indices: position 1 is jokes.get(0).
				jokeDetailActivity.putExtra("joke", (Serializable) jokes.get(position - 1));
				jokeDetailActivity.putExtra("position", position - 1);
				jokeDetailActivity.putExtra("jokes", jokes);
				startActivity(jokeDetailActivity);
			}
		});

		if (null != xListView) {
			xListView.setAdapter(imgListAdapter);
		}
		// Loading here rather than in onCreate means imgListAdapter and xListView already exist
		// when offline rows arrive or the reply handler runs.
		if(MyApplication.netWork_flag){
			getListJoke(getActivity(),page++);
		} else {
			// A new LeHaDB is opened for each offline read and closed right after it.
			LeHaDB leHaDB = new LeHaDB(getActivity());
			leHaDB.open();
			jokes.addAll(leHaDB.getUserCommentJokesPage(page++, Constant.PAGE_SIZE, (String) SPUtils.getParam(getActivity(), "mid", "0")));
			imgListAdapter.setJokes(jokes);
			leHaDB.close();
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
	
	private void getListJoke(final Context ctx,int page){
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("page", page);
		paramMap.put("pageSize", Constant.PAGE_SIZE);
		// The same "mid" value, defaulting to "0", is used for this request, for the offline
		// queries and for the local records, so all three refer to one user.
		paramMap.put("userId", SPUtils.getParam(getActivity(), "mid", "0"));
		
		Http.request("http://api.example/app/myFeedback.php", paramMap, new Http.JsonHttpEventHandler() {

			@Override
			public void onSuccess(JSONObject data) {
				try {
					String sta = data.get("status").toString();
					// Reading msg makes a reply that lacks the key throw JSONException and take
					// the failure path.
					data.get("msg").toString();
					DebugLog.d("data----", data.toString());
					if("200".equals(sta)){
						jokes.addAll(CommonLeHa.parseJokeJson(data));
						// A page with fewer rows than PAGE_SIZE is the last one, so pull-to-load
						// is switched off; the JSON is parsed again only for this count.
						if(CommonLeHa.parseJokeJson(data).size() < Constant.PAGE_SIZE){
							xListView.setPullLoadEnable(false);
						}
						xListView.stopLoadMore();
						handler.sendEmptyMessage(1);
					}else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {  
					e.printStackTrace();
					// Parse errors also send what 0, so the page number is rolled back just as it
					// is for a non-"200" status.
					handler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Refresh only hides the pull indicator and reloads nothing.
		xListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		if(MyApplication.netWork_flag){
			getListJoke(getActivity(),page++);
		} else {
			int before = jokes.size();
			LeHaDB leHaDB = new LeHaDB(getActivity());
			leHaDB.open();
			jokes.addAll(leHaDB.getUserCommentJokesPage(page++, Constant.PAGE_SIZE, (String) SPUtils.getParam(getActivity(), "mid", "0")));
			imgListAdapter.notifyDataSetChanged();
			leHaDB.close();
			// Counts the rows this query added: going from 20 to 23 jokes adds 3, and any count
			// under PAGE_SIZE disables further loading.
			if (jokes.size() - before < Constant.PAGE_SIZE) {
				xListView.setPullLoadEnable(false);
			}
			xListView.stopLoadMore();
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A reply that comes after the fragment has left its screen is dropped.
				if (null != imgListAdapter && null != getActivity()) {
					DebugLog.d("jokes.size()=", jokes.size()
							+ "");
					imgListAdapter.setJokes(jokes);
					// remember locally which jokes this user has commented on
					LeHaDB leHaDB = new LeHaDB(getActivity());
					leHaDB.open();
					// Walks the whole list, not just the new page, so ids from earlier pages are
					// checked again on every load; searchJokeComment keeps each joke/user pair
					// from being saved twice.
					for(int i= 0;i<jokes.size();i++){
						if(!leHaDB.searchJokeComment(jokes.get(i).getId(), (String) SPUtils.getParam(getActivity(), "mid", "0"))){
							leHaDB.saveJokeComment(jokes.get(i).getId(), (String) SPUtils.getParam(getActivity(), "mid", "0"));
						}
					}
					leHaDB.close();
				}
				break;
			// Example: after page 2 was requested the field holds 3; stepping back to 2 makes the
			// next pull ask for page 2 again.
			default:
				// load failed: step the page counter back
				page=page-1;
				xListView.stopLoadMore();
				break;
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows when the fragment resumes, for example after coming back from
		// JokeDetailActivity.
		if (null != imgListAdapter) {
			imgListAdapter.notifyDataSetChanged();
		}
	}
}
