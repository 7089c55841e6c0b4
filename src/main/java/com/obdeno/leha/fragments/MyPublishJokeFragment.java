/*
 * Shows the jokes the current user has published, as a SherlockFragment, in pages. Pages come from
 * the publish API when MyApplication.netWork_flag is set and from a local LeHaDB otherwise, keyed
 * by the "mid" user id from SPUtils with "0" as the fallback. The first page is requested in
 * onCreate, before onCreateView builds the adapter and list, and later pages come from onLoadMore.
 * A successful network page goes through the handler, which hands the shared jokes list to the
 * adapter and saves each joke id with the user id locally unless the pair is already stored.
 * Failures send what 0 and step the page counter back.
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
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.tool.SPUtils;
import com.obdeno.leha.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class MyPublishJokeFragment extends SherlockFragment implements XListView.IXListViewListener {
	
	@SuppressWarnings("unused")
	private Arctype arctype;
	private XListView xListView;
	private ImgListAdapter imgListAdapter;
	private ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
	private String sort = "";
	/**
	 * Next page to request; it is passed and then incremented, so page 1 goes out first and the
	 * field then holds 2.
	 */
	private int page = 1;

	public static MyPublishJokeFragment newInstance(String sort, Arctype arctype, ArrayList<JokeInfo> jokes) {
		MyPublishJokeFragment fragment = new MyPublishJokeFragment();
		fragment.sort = sort;
		fragment.arctype = arctype;
		return fragment;
	}

	private String mContent = "???";
	private final static String KEY_CONTENT = "MyPublishJokeFragment:Content";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		
		// This runs before onCreateView; offline rows land in jokes, which the adapter built in
		// onCreateView then receives, and no handler message is sent for them.
		if(MyApplication.netWork_flag){
			getListJoke(getActivity(),page++);
		} else {
			LeHaDB leHaDB = new LeHaDB(getActivity());
			leHaDB.open();
			jokes.addAll(leHaDB.getUserPublishJokesPage(page++, Constant.PAGE_SIZE, (String) SPUtils.getParam(getActivity(), "mid", "0")));
			leHaDB.close();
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
				// Row positions run one ahead of jokes indices, so position 1 opens jokes.get(0).
				jokeDetailActivity.putExtra("joke", (Serializable) jokes.get(position - 1));
				jokeDetailActivity.putExtra("position", position - 1);
				jokeDetailActivity.putExtra("jokes", jokes);
				startActivity(jokeDetailActivity);
			}
		});

		if (null != xListView) {
			xListView.setAdapter(imgListAdapter);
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
		// The same "mid" id, defaulting to "0", keys this request, the offline queries and the
		// locally saved publish records.
		paramMap.put("userId", SPUtils.getParam(getActivity(), "mid", "0"));
		Http.request("http://api.example/app/myPublish.php", paramMap, new Http.JsonHttpEventHandler() {

			@Override
			public void onSuccess(JSONObject data) {
				try {
					String sta = data.get("status").toString();
					// Reading msg makes a reply without that key throw JSONException and fall into
					// the failure path.
					data.get("msg").toString();
					if("200".equals(sta)){
						jokes.addAll(CommonLeHa.parseJokeJson(data));
						// A reply shorter than PAGE_SIZE marks the last page and turns off
						// pull-to-load; the JSON is parsed a second time only to count it.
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
					// Parse errors send what 0 too, so the page counter is stepped back as it is
					// for a non-"200" status.
					handler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Refresh only hides the pull indicator; nothing is fetched again.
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
			jokes.addAll(leHaDB.getUserPublishJokesPage(page++, Constant.PAGE_SIZE, (String) SPUtils.getParam(getActivity(), "mid", "0")));
			imgListAdapter.notifyDataSetChanged();
			leHaDB.close();
			// Counts the rows this query added: going from 20 to 23 jokes adds 3, and any count
			// under PAGE_SIZE ends further loading.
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

					// remember locally which jokes this user has published
					LeHaDB leHaDB = new LeHaDB(getActivity());
					leHaDB.open();
					// Walks the whole list, not only the newest page, so earlier ids are checked
					// again on every load; searchJokePublish keeps each joke/user pair from being
					// stored twice.
					for(int i= 0;i<jokes.size();i++){
						if(!leHaDB.searchJokePublish(jokes.get(i).getId(), (String) SPUtils.getParam(getActivity(), "mid", "0"))){
							leHaDB.saveJokePublish(jokes.get(i).getId(), (String) SPUtils.getParam(getActivity(), "mid", "0"));
						}
					}
					leHaDB.close();
				}
				break;
			// Example: after page 3 was requested the field holds 4; stepping back to 3 makes the
			// next pull ask for page 3 again.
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
		// Redraws the rows when the fragment resumes, for example after returning from
		// JokeDetailActivity.
		if (null != imgListAdapter) {
			imgListAdapter.notifyDataSetChanged();
		}
	}
	
	
	
}
