/*
 * Builds the slide-out menu as nine icon-and-title rows and routes taps on them. Some rows swap
 * the main screen through MainActivity.switchContent with a type constant, others start
 * activities, and several need the static login flag. On resume it shows the user name and fills
 * the collect, comment and publish counts, either from a cached database row or, when none exists,
 * from three server requests. Each count update ends by posting message 0, whose handler copies
 * the counts into the rows.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.obdeno.leha.BaseActivity;
import com.obdeno.leha.BindingShareActivity;
import com.obdeno.leha.LoginActivity;
import com.obdeno.leha.MainActivity;
import com.obdeno.leha.R;
import com.obdeno.leha.SetActivity;
import com.obdeno.leha.UserInfoActivity;
import com.obdeno.leha.adapter.LeftMenuAdapter;
import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.entity.LeftMenuItem;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.http.NetWork;
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.tool.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftCategoryFragment extends SherlockFragment implements
		View.OnClickListener {
	private ListView left_menu_listView;
	private Context mContext;
	private View mView;
	private List<LeftMenuItem> mLists;
	private String[] menu_title;
	private Integer[] menu_img;
	private LeftMenuAdapter mAdapter;
	private Fragment fragment = null;
	TextView left_menuLogoTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once per fragment instance and handed back when the view is
		// recreated, so the rows, adapter and listeners set up in initValidata keep their state.
		if (mView == null) {
			mView = inflater.inflate(R.layout.left_menu, container, false);
			initValidata();
		}
		return mView;
	}

	private void initValidata() {
		 left_menuLogoTitle = (TextView) mView
				.findViewById(R.id.left_menuLogoTitle);
		ImageView left_menuLogo = (ImageView) mView
				.findViewById(R.id.left_menu_logo);
		RelativeLayout left_menuLoginRe = (RelativeLayout) mView
				.findViewById(R.id.left_menuLoginRe);
		left_menuLoginRe.setOnClickListener(this);
		LinearLayout left_menu_setLv = (LinearLayout) mView
				.findViewById(R.id.left_menu_setLv);
		left_menu_setLv.setOnClickListener(this);
		
		left_menu_listView = (ListView) mView
				.findViewById(R.id.left_menu_listView);
		mContext = mView.getContext();
		// The category string array must hold at least as many titles as there are icons below, or
		// the loop throws; the order of both arrays fixes the positions used in onItemClick and in
		// the handler.
		menu_title = mContext.getResources().getStringArray(R.array.category);
		menu_img = new Integer[] { R.drawable.menu_img, R.drawable.menu_text,
				R.drawable.menu_most, R.drawable.menu_goodpost,
				R.drawable.menu_user, R.drawable.menu_collect,
				R.drawable.menu_comment, R.drawable.menu_publish ,R.drawable.menu_share};

		mLists = new ArrayList<LeftMenuItem>();
		// Nine rows, one per icon; any titles beyond the ninth are ignored.
		for (int i = 0; i < menu_img.length; i++) {
			mLists.add(new LeftMenuItem(menu_img[i], menu_title[i], ""));
		}
		mAdapter = new LeftMenuAdapter(mContext, this.mLists);
		left_menu_listView.setAdapter(mAdapter);
		left_menu_listView.setOnItemClickListener(new MyOnItemClickListener());

	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NetWork.isNetworkAvailable(getActivity());
			// The row is highlighted before the login checks, so a rejected tap still moves the
			// highlight.
			mAdapter.setSelected(position);
			fragment = null;
			Integer type;
			// Positions 0 and 1 open the tabbed pager with two different sort types, while
			// positions 4 and 8 start activities and return without touching the main content.
			if (position == 0) {
				fragment = new TabViewPagerFragment(Constant.SORY_TYPE_2);
				type = Integer.valueOf(Constant.SORY_TYPE_2);
			} else if (position == 1) {
				fragment = new TabViewPagerFragment(Constant.SORY_TYPE_1);
				type = Integer.valueOf(Constant.SORY_TYPE_1);
			} else if (position == 4) {
				// When logged out, a tap on a gated row (4, 5, 6 or 7) only shows a toast and
				// returns.
				if (!MyApplication.isLoginFlag) {
					Toast toast = Toast.makeText(getActivity(), "您还没有登录哦",
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				startActivity(new Intent(getActivity(), UserInfoActivity.class));
				return;

			} else if(position == 8) {
				startActivity(new Intent(getActivity(),BindingShareActivity.class));
				return;
			} else {
				if (position == 2) {
					fragment = new MostGoodJokeFragment();
					type = Integer.valueOf(Constant.SORY_TYPE_4);

				} else if (position == 3) {
					fragment = new MostClickJokeFragment();
					type = Integer.valueOf(Constant.SORY_TYPE_5);

				} else if (position == 5) {
					if (!MyApplication.isLoginFlag) {
						Toast toast = Toast.makeText(getActivity(), "您还没有登录哦",
								Toast.LENGTH_SHORT);
						toast.show();
						return;
					}
					fragment = new MyStowJokeFragment();
					type = Integer.valueOf(Constant.SORY_TYPE_6);
				} else if (position == 6) {
					if (!MyApplication.isLoginFlag) {
						Toast toast = Toast.makeText(getActivity(), "您还没有登录哦",
								Toast.LENGTH_SHORT);
						toast.show();
						return;
					}
					fragment = new MyCommentJokeFragment();
					type = Integer.valueOf(Constant.SORY_TYPE_7);
				} else if (position == 7) {
					if (!MyApplication.isLoginFlag) {
						Toast toast = Toast.makeText(getActivity(), "您还没有登录哦",
								Toast.LENGTH_SHORT);
						toast.show();
						return;
					}
					fragment = new MyPublishJokeFragment();
					type = Integer.valueOf(Constant.SORY_TYPE_8);
				} else {
					return;
				}

			}
			// Only reached from branches that set both fragment and type; for example, a tap on
			// row 2 passes a MostGoodJokeFragment with SORY_TYPE_4.
			switchFragment(fragment, type);

		}

	}

	/**
	 * Hands the new content to the host only when the fragment is attached to a MainActivity;
	 * otherwise the tap is dropped silently.
	 */
	private void switchFragment(Fragment fragment, int type) {
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity mainA = (MainActivity) getActivity();
			mainA.switchContent(fragment, type);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_menu_setLv) {
			startActivity(new Intent(getActivity(), SetActivity.class));
		} else if (v.getId() == R.id.left_menuLoginRe) {
			// When already logged in, a tap on the login header does nothing.
			if (!MyApplication.isLoginFlag) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(MyApplication.isLoginFlag){
			left_menuLogoTitle.setText((String) SPUtils.getParam(getActivity(),
					"uname", ""));
			// Open is paired with close around each use of the shared database object, here and in
			// the reply handlers.
			BaseActivity.leHaDB.open();
			boolean hasJokeNum=BaseActivity.leHaDB.searchUserJokeNum((String) SPUtils.getParam(getActivity(),
					"mid", "0"));
			// A cached row means no server request: the list is refreshed from whatever
			// MyApplication.userInfo already holds.
			if(hasJokeNum){
				handler.sendEmptyMessage(0);
			}else{
				// Saving a zero row first gives the three replies below a row to update, and lets
				// the next search for this user find it.
				BaseActivity.leHaDB.savaUserJokeNum("0", "0", "0", (String) SPUtils.getParam(getActivity(),
						"mid", "0"));
				// The three requests run independently and each reply refreshes the list on its
				// own, so counts can appear one at a time.
				getUserJokeNum(Constant.SORY_TYPE_6);
				getUserJokeNum(Constant.SORY_TYPE_7);
				getUserJokeNum(Constant.SORY_TYPE_8);
			}
			
			BaseActivity.leHaDB.close();
		}else{
			// When logged out, the rows still show whatever counts MyApplication.userInfo holds,
			// and the header shows the login prompt.
			handler.sendEmptyMessage(0);
			left_menuLogoTitle.setText(getActivity().getResources().getString(R.string.login_leha));
		}
		
	}

	/**
	 * Posts the user key and a type to the status endpoint. On status "200" it stores the returned
	 * count in the database column and the userInfo field matching the type (6 collect, 7 comment,
	 * 8 publish), then posts message 0. Other statuses, other types and malformed JSON leave
	 * everything unchanged.
	 */
	private void getUserJokeNum(final String type) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Read now: the reply may come after the fragment has left its activity.
		final String mid = (String) SPUtils.getParam(getActivity(), "mid", "0");
		paramMap.put("userId", mid);
		paramMap.put("type", type);

		Http.request("http://app.jokes.example/app/userJokeStatus.php", paramMap,
				new Http.JsonHttpEventHandler() {
					@Override
					public void onSuccess(JSONObject data) {
						super.onSuccess(data);
						try {
							String status = data.getString("status");
							if ("200".equals(status)) {
								String num = data.getString("count");
								DebugLog.d("type=" + type, num);
								if (Constant.SORY_TYPE_8
										.equals(type)) {
									BaseActivity.leHaDB.open();
									BaseActivity.leHaDB.upDataUserJokeNum(mid, Constant.U_J_STATUS_publish, num);
									BaseActivity.leHaDB.close();
									MyApplication.userInfo.setPublishNum(num);
									handler.sendEmptyMessage(0);
								} else if (Constant.SORY_TYPE_6
										.equals(type)) {
									MyApplication.userInfo
											.setCollectNum(num);
									BaseActivity.leHaDB.open();
									BaseActivity.leHaDB.upDataUserJokeNum(mid, Constant.U_J_STATUS_collect, num);
									BaseActivity.leHaDB.close();
									handler.sendEmptyMessage(0);
								} else if (Constant.SORY_TYPE_7
										.equals(type)) {
									MyApplication.userInfo
											.setCommentNum(num);
									BaseActivity.leHaDB.open();
									BaseActivity.leHaDB.upDataUserJokeNum(mid, Constant.U_J_STATUS_comment, num);
									BaseActivity.leHaDB.close();
									handler.sendEmptyMessage(0);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the list; it relies on
	 * initValidata having built mLists with at least eight rows.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Rows 5, 6 and 7 are the collect, comment and publish entries, matching the
				// fragments opened for those positions.
				mLists.get(5).setNum(MyApplication.userInfo.getCollectNum());
				mLists.get(6).setNum(MyApplication.userInfo.getCommentNum());
				mLists.get(7).setNum(MyApplication.userInfo.getPublishNum());
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}

				break;

			default:
				break;
			}
		};
	};

}
