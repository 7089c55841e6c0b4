/*
 * Shows one category's jokes in a pull-to-load list. Rows come from the server when the network
 * flag is set, otherwise from the shared BaseActivity.leHaDB database. onCreate sets up the QQ and
 * Weibo sharing SDKs and loads page 1, and onLoadMore loads each later page through the
 * post-incremented page counter. Both paths append to the jokes list, which the adapter built in
 * onCreateView also holds, then post message 1 so the handler hands the list to the adapter. The
 * adapter also gets this handler, which the share codes use to deliver the chosen joke.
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

import com.obdeno.leha.BaseActivity;
import com.obdeno.leha.JokeDetailActivity;
import com.obdeno.leha.R;
import com.obdeno.leha.adapter.ImgListAdapter;
import com.obdeno.leha.common.CommonLeHa;
import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.common.QQShare;
import com.obdeno.leha.common.SinaShare;
import com.obdeno.leha.entity.Arctype;
import com.obdeno.leha.entity.JokeInfo;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.http.NetWork;
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.tool.ShareSPUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class TestFragment extends Fragment implements com.obdeno.leha.widget.XListView.IXListViewListener {
 
	private final static String KEY_CONTENT = "TestFragment:Content";
	private ImgListAdapter imgListAdapter;
	private ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
	private Arctype arctype;
	private String sort = "";
	private com.obdeno.leha.widget.XListView xListView;
	private int page = 1;
	private String mContent = "???"; 
	/**
	 * Last joke carried by a share message; kept so that the OBTAIN_TOKEN branch can share it
	 * after authorization finishes.
	 */
	JokeInfo jokeInfo;
	
	/**
	 * Message codes: 1 page added, 0 undo page++, SinaShare.OBTAIN_TOKEN and 36992 to 36995 share actions. For share actions,
	 * msg.obj carries the JokeInfo when present.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
 
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (null != imgListAdapter) {
						
						DebugLog.d("handler--jokes.size()=",String.valueOf(jokes.size()));
						imgListAdapter.setJokes(jokes);
						
					}
					break;
				case 0:
					// Rolls back the page++ of a request whose reply was not status "200", so the
					// next pull asks for that page again.
					page--;
					xListView.stopLoadMore();
					break;

					// Sina authorization finished: share the current joke
					case SinaShare.OBTAIN_TOKEN:
						// Read from the share preferences under "sina_access_token", with an empty
						// string when none is stored.
						String accessToken=(String) ShareSPUtils.getParam(getActivity(), "sina_access_token", "");
						if (null != jokeInfo) {
							SinaShare.shareSinaText(jokeInfo.getDescription(),accessToken, getActivity());
						}


						break;
				// Sina share button: authorize first
				case 36992:
					if (null != msg.obj) {
						jokeInfo=(JokeInfo) msg.obj;
					}
					// The listener gets this handler, so the OBTAIN_TOKEN message comes back here;
					// jokeInfo is set first so it is ready then.
					SinaShare.mWeibo.anthorize(getActivity(), new SinaShare.AhareListener(getActivity(), handler));
					break;
				// QQ share button
				case 36993:
					if (null != msg.obj) {
						jokeInfo=(JokeInfo) msg.obj;
						// With no joke attached, nothing is shared.
						QQShare.doShareToQQ(getActivity(),jokeInfo);
					}
					break;

				case 36994:
					if (null != msg.obj) {
						jokeInfo=(JokeInfo) msg.obj;
					}

					break;
				// message button
				case 36995:
					if (null != msg.obj) {
						jokeInfo=(JokeInfo) msg.obj;
						CommonLeHa.sendMsg(getActivity(),jokeInfo);
					}
					break;
				default:
					break;
			}

		}

	};

	public static TestFragment newInstance(String sort, Arctype type, ArrayList<JokeInfo> jokes) {
		TestFragment f = new TestFragment();
		f.sort = sort;
		f.arctype = type;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// Both SDKs are set up on every onCreate, before any row can post a share message.
		QQShare.initQQSdk(getActivity());
		SinaShare.ininWeiboSDK(getActivity());
		NetWork.isNetworkAvailable(getActivity());
		if (MyApplication.netWork_flag) {
			getListJoke(getActivity(), page++);
		} else {

			BaseActivity.leHaDB.open();
			// Category id "15" is queried as "-1" and any other id passes unchanged. This offline
			// path reads arctype without a null check, unlike the network path.
			jokes.addAll(BaseActivity.leHaDB.getJokesPage(page++, Constant.PAGE_SIZE, "15".equals(arctype.getId()) ? "-1" : arctype.getId(), sort));
			BaseActivity.leHaDB.close();
			// If the message runs before onCreateView, case 1 skips the null adapter, and the
			// adapter built later still wraps the same list.
			handler.sendEmptyMessage(1);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.xlistview_layout, null);

		imgListAdapter = new ImgListAdapter(getActivity(), jokes);
		imgListAdapter.setItemOnClickListener(CommonLeHa.imgCS);
		imgListAdapter.setHandler(handler);
		xListView = (com.obdeno.leha.widget.XListView) layout.findViewById(R.id.xListView_layout);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), JokeDetailActivity.class);
				// List positions are one ahead of list indexes, so position 1 opens jokes.get(0).
				intent.putExtra("joke", (Serializable) jokes.get(position - 1));
				intent.putExtra("position", position - 1);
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

	// 网络获取笑话
	private void getListJoke(final Context ctx, final int pager) {

			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("sort", sort);
			// With no arctype no request is sent, and the page counter stays advanced.
			if (null != arctype) {
				paramMap.put("typeId", "15".equals(arctype.getId()) ? "-1" : arctype.getId());
				paramMap.put("page", pager);
				paramMap.put("pageSize", Constant.PAGE_SIZE);
				DebugLog.d("typeId", "typeId=" + ("15".equals(arctype.getId()) ? "-1" : arctype.getId()));
				

				Http.request("http://jokes.example/app/archivesArctype.php", paramMap, new Http.JsonHttpEventHandler() {

					@Override
					public void onSuccess(JSONObject data) {

						try {

							String status = data.get("status").toString();
							data.get("msg").toString();
							if ("200".equals(status)) {
								jokes.addAll(CommonLeHa.parseJokeJson(data));

								// Fewer rows than PAGE_SIZE marks the last page; with a PAGE_SIZE
								// of 10, a reply of 7 rows disables pull-load.
								if (CommonLeHa.parseJokeJson(data).size() < Constant.PAGE_SIZE) {
									xListView.setPullLoadEnable(false);
								}
								xListView.stopLoadMore();
								handler.sendEmptyMessage(1);

							} else {

								// The handler's case 0 undoes the page increment for this request.
								handler.sendEmptyMessage(0);
							}

						} catch (Exception e) {
							// A reply without "status" or "msg" throws, and the exception is only
							// printed.
							e.printStackTrace();
						}
					
					}
					
				});
			}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh only hides its indicator and reloads nothing.
		xListView.stopRefresh();

	}

	@Override
	public void onLoadMore() {

		// Uses the flag from the last check instead of testing the network again.
		if(MyApplication.netWork_flag){
			getListJoke(getActivity(), page++);
		}else{
			// The size before the load gives the rows this page added; for example, 20 before and
			// 25 after is 5, below a PAGE_SIZE of 10, so pull-load stops.
			int before = jokes.size();
			BaseActivity.leHaDB.open();
			jokes.addAll(BaseActivity.leHaDB.getJokesPage(page++, Constant.PAGE_SIZE, "15".equals(arctype.getId()) ? "-1" : arctype.getId(), sort));
			BaseActivity.leHaDB.close();
			if (jokes.size() - before < Constant.PAGE_SIZE) {
				xListView.setPullLoadEnable(false);
			}
			xListView.stopLoadMore();
			// The offline rows reach the adapter through the same message 1 the network path
			// posts.
			handler.sendEmptyMessage(1);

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
