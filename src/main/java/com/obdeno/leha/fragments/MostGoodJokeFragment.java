/*
 * Shows a paged list of jokes from the good-post source in an XListView. Pages come from the HTTP
 * API when MyApplication.netWork_flag is set and from the shared BaseActivity.leHaDB database
 * otherwise. The page counter moves forward as each request is made. The handler then either
 * pushes the shared jokes list into the adapter (what 1) or steps the counter back after a failed
 * load (any other what). onCreate starts the first load, onLoadMore fetches each following page,
 * and tapping a row opens JokeDetailActivity with that joke, its index and the whole list.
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
import android.widget.Toast;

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
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class MostGoodJokeFragment extends Fragment implements XListView.IXListViewListener {
	
	@SuppressWarnings("unused")
	private Arctype arctype;
	private XListView xListView;
	private ImgListAdapter imgListAdapter;
	/**
	 * The single list that both loaders append to, that the adapter displays and that is sent
	 * whole to the detail screen.
	 */
	private ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
	private String sort = "";
	/**
	 * Next page number to fetch; it is post-incremented on each request, so page 1 is asked for
	 * first and the field then holds 2.
	 */
	private int page = 1;

	/**
	 * Only sort and arctype are stored on the new fragment; the jokes argument is not copied into
	 * the fragment's own list.
	 */
	public static MostGoodJokeFragment newInstance(String sort, Arctype arctype, ArrayList<JokeInfo> jokes) {
		MostGoodJokeFragment fragment = new MostGoodJokeFragment();
		fragment.sort = sort;
		fragment.arctype = arctype;
		return fragment;
	}

	private String mContent = "???";
	private final static String KEY_CONTENT = "MostGoodJokeFragment:Content";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContent is restored here and written back in onSaveInstanceState, so it round-trips
		// through the saved-state bundle.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// This runs before onCreateView, so imgListAdapter is still null here; the list filled now
		// is the same one the adapter is built around later.
		if(MyApplication.netWork_flag){
			getListJoke(getActivity(),page++);
		} else {
			BaseActivity.leHaDB.open();
			jokes.addAll(BaseActivity.leHaDB.getGoodPostJokesPage(page++, Constant.PAGE_SIZE));
			BaseActivity.leHaDB.close();
			// Posts what 1 so the adapter refresh runs later on the handler's looper; if the
			// adapter does not exist yet, the handler skips the refresh.
			handler.sendEmptyMessage(1);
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
				// The click position is one greater than the joke's index, so row position 1 maps
				// to jokes.get(0).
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
		Http.request("http://api.example/app/goodpost.php", paramMap, new Http.JsonHttpEventHandler() {

			@Override
			public void onSuccess(JSONObject data) {
				try {
					// data.get throws JSONException when a key is missing, so a reply without
					// status or msg goes to the catch block, which only prints the trace and
					// leaves page advanced.
					String sta = data.get("status").toString();
					data.get("msg").toString();
					if("200".equals(sta)){
						jokes.addAll(CommonLeHa.parseJokeJson(data));
						// A page shorter than PAGE_SIZE is taken as the last one and turns off
						// pull-to-load; the reply is parsed a second time just to count its rows.
						if(CommonLeHa.parseJokeJson(data).size() < Constant.PAGE_SIZE){
							xListView.setPullLoadEnable(false);
						}
						xListView.stopLoadMore();
						handler.sendEmptyMessage(1);
					}else {
						// Any status other than "200" sends what 0, which rolls the page counter
						// back, and shows a short toast.
						handler.sendEmptyMessage(0);
						Toast.makeText(ctx, "数据已加载完",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {  
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Refresh only hides the pull indicator; no data is reloaded.
		xListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		if(MyApplication.netWork_flag){
			getListJoke(getActivity(),page++);
		} else {
			// Offline, the rows added are counted against the size before the query; fewer than
			// PAGE_SIZE new rows marks the end of the data.
			int before = jokes.size();
			BaseActivity.leHaDB.open();
			jokes.addAll(BaseActivity.leHaDB.getGoodPostJokesPage(page++, Constant.PAGE_SIZE));
			BaseActivity.leHaDB.close();
			if (jokes.size() - before < Constant.PAGE_SIZE) {
				xListView.setPullLoadEnable(false);
			}
			xListView.stopLoadMore();
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Built with the no-argument constructor, the handler binds to the looper of the thread that
	 * constructs the fragment; adapter updates from both the network and offline paths go through
	 * it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (null != imgListAdapter) {
					DebugLog.d("jokes.size()=", jokes.size()
							+ "");
					imgListAdapter.setJokes(jokes);
				}
				break;
			// Example: requesting page 3 left the field at 4; stepping back to 3 makes the next
			// pull ask for page 3 again.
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
		if (null != imgListAdapter) {
			// Redraws the rows when the fragment comes back to the front, for example after
			// returning from JokeDetailActivity.
			imgListAdapter.notifyDataSetChanged();
		}
	}
}
