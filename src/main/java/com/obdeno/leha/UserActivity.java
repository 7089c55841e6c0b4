/*
 * Shows one user's profile and a paged list of that user's jokes under three tabs, each tab
 * loading from its own server endpoint. onCreate builds the list, reads "mid" from the intent and
 * asks CommonLeHa.getUser for the profile; the handler's case 3 stores the UserInfo and calls
 * initView, which loads page 1 of the current tab. Tab clicks reset the list and page, and
 * onLoadMore asks for the next page. Every reply comes back through the handler, which appends a
 * page (what=1) or steps page back (what=0). The fields page, url and jokes are shared by all
 * these paths, and the handler changes them on the main thread.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdeno.leha.adapter.ImgListAdapter;
import com.obdeno.leha.common.CommonLeHa;
import com.obdeno.leha.common.Constant;
import com.obdeno.leha.entity.JokeInfo;
import com.obdeno.leha.entity.UserInfo;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.widget.TopView;
import com.obdeno.leha.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserActivity extends Activity implements XListView.IXListViewListener,
		View.OnClickListener {

	TopView topView;
	XListView xListView;
	private UserInfo userInfo;
	/**
	 * Replaced in onCreate by the "mid" extra, which is null when the intent carries no such
	 * extra.
	 */
	String mid = "0";
	private TextView userName;
	private ImageView userIcon;
	private FrameLayout user_collectFr;
	private FrameLayout user_commentFr;
	private FrameLayout user_publishFr;
	private ImgListAdapter imgListAdapter;
	/**
	 * Starts on the published tab, so the first list shown once the profile arrives is the
	 * published one.
	 */
	private String type = Constant.SORY_TYPE_8; // 当前标签：收藏、评论或发布
	/**
	 * One list object shared with imgListAdapter and sent whole to the detail screen on a row
	 * click.
	 */
	ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
	/**
	 * Page numbers start at 1; switchButtom puts page back to 1 and onLoadMore raises it.
	 */
	private int page = 1;
	/**
	 * Endpoint of the current tab; the handler drops any page reply whose stored url differs from
	 * it.
	 */
	private String url = "";

	TopView.OnBtnClickListener backClickListener = new TopView.OnBtnClickListener() {

		public void OnClick(LinearLayout liner) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);

		imgListAdapter = new ImgListAdapter(UserActivity.this, jokes);
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout userLayout = (RelativeLayout) this
				.findViewById(R.id.user_listLayout);
		// Inflated without a parent and added to user_listLayout by hand; pull-to-refresh is off
		// and load-more is on.
		xListView = (XListView) inflater.inflate(R.layout.xlistview, null);
		this.xListView.setPullRefreshEnable(false);
		this.xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setAdapter(imgListAdapter);
		userLayout.addView(xListView);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(UserActivity.this,
						JokeDetailActivity.class);
				// Row positions run one ahead of jokes indices here, so position 1 opens
				// jokes.get(0).
				intent.putExtra("joke", jokes.get(position - 1));
				intent.putExtra("position", position - 1);
				intent.putExtra("jokes", jokes);
				startActivity(intent);

			}
		});

		user_collectFr = (FrameLayout) findViewById(R.id.user_collectFr);
		user_commentFr = (FrameLayout) findViewById(R.id.user_commentFr);
		user_publishFr = (FrameLayout) findViewById(R.id.user_publishFr);

		user_collectFr.setOnClickListener(this);
		user_commentFr.setOnClickListener(this);
		user_publishFr.setOnClickListener(this);

		userName = (TextView) findViewById(R.id.userName);
		userIcon = (ImageView) findViewById(R.id.userIcon);
		topView = (TopView) findViewById(R.id.user_topView);
		topView.setRightLv(false);
		topView.setOnBtnClickListener(backClickListener);
		if (getIntent() != null)
			mid = getIntent().getStringExtra("mid");
		// The profile reply reaches the handler as what=3, and that starts the first list load.
		CommonLeHa.getUser(mid, handler);
	}

	/**
	 * Resets paging, marks exactly one tab frame selected and points url at that tab's endpoint
	 * before asking for page 1; a type other than 6, 7 or 8 keeps the previous url.
	 */
	private void switchButtom(String type) {
		page = 1;
		// The old tab's rows are dropped here, but the adapter only sees the change when the next
		// page arrives through setJokes.
		jokes.clear();
		xListView.setPullLoadEnable(true);
		if (Constant.SORY_TYPE_6.equals(type)) { // 收藏
			user_collectFr.setSelected(true);
			user_commentFr.setSelected(false);
			user_publishFr.setSelected(false);
			url = "http://api.example/app/myStow.php";
		} else if (Constant.SORY_TYPE_7.equals(type)) { // 评论
			user_collectFr.setSelected(false);
			user_commentFr.setSelected(true);
			user_publishFr.setSelected(false);
			url = "http://api.example/app/myFeedback.php";
		} else if (Constant.SORY_TYPE_8.equals(type)) { // 发布
			user_collectFr.setSelected(false);
			user_commentFr.setSelected(false);
			user_publishFr.setSelected(true);
			url = "http://api.example/app/myPublish.php";
		}
		getListJoke(UserActivity.this, mid, page, url, handler);
	}

	/**
	 * Needs userInfo set, so only case 3 of the handler calls it.
	 */
	private void initView() {
		topView.setTitle(userInfo.getName());
		userName.setText(userInfo.getName());
		BaseActivity.imageLoader.displayImage(userInfo.getIcon(), userIcon);
		switchButtom(type);
	}

	/**
	 * Empty because pull-to-refresh is disabled in onCreate.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() { // 加载更多
		// Raised before the request; a failed reply lowers it again, e.g. page 2 becomes 3 for the
		// request and returns to 2 on what=0.
		page++;
		getListJoke(UserActivity.this, mid, page, url, handler);
	}

	/**
	 * Sends what=1 with the parsed list and the url asked when status is "200", and what=0
	 * otherwise or when the reply can't be read; on 0 the handler steps the page back.
	 */
	public static void getListJoke(Context ctx, String mid, int page,
			final String url, final Handler handler) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("page", page);
		paramMap.put("pageSize", Constant.PAGE_SIZE);
		paramMap.put("userId", mid);
		DebugLog.d("getListJoke=", page + "=" + mid);
		Http.request(url, paramMap,
				new Http.JsonHttpEventHandler() {

					@Override
					public void onSuccess(JSONObject data) {
						try {
							
							// Status is compared as text, so a numeric 200 and the string "200"
							// both pass.
							String ok = data.get("status").toString();
							DebugLog.d("JSONObjectstJoke=", "=" + data.toString());
							if ("200".equals(ok)) {
								Message msg = new Message();
								msg.obj = CommonLeHa.parseJokeJson(data);
								msg.what = 1;
								// The url travels with the page so the handler can tell which tab
								// asked for it.
								msg.getData().putString("url", url);
								handler.sendMessage(msg);
							} else {
								// No url is attached to a failure, so the handler lowers page for
								// whichever tab is current.
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(0);
						}
					}
				});
	}

	/**
	 * Created on the main thread as a field, so its messages are handled there.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				page--;
				xListView.stopLoadMore();
				break;
			case 1:
				// A page of a tab left before it came is dropped.
				if (!url.equals(msg.getData().getString("url"))) {
					break;
				}
				ArrayList<JokeInfo> jokeArray = (ArrayList<JokeInfo>) msg.obj;
				// A null list changes nothing; a list shorter than PAGE_SIZE is taken as the last
				// page and turns load-more off.
				if (null != jokeArray) {
					if (jokeArray.size() < Constant.PAGE_SIZE) {
						xListView.setPullLoadEnable(false);
					}
					xListView.stopLoadMore();
					if (imgListAdapter != null) {
						jokes.addAll(jokeArray);
						// The adapter is handed the same jokes list, now holding every page loaded
						// so far.
						imgListAdapter.setJokes(jokes);
					}
				}
				break;
			case 3:
				userInfo = (UserInfo) msg.obj;
				initView();
				break;
			default:
				break;
			}
		};

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_collectFr:
			// Clicking the tab already shown does nothing; switchButtom receives the new type
			// before the type field is updated.
			if (!type.equals(Constant.SORY_TYPE_6)) {
				switchButtom(Constant.SORY_TYPE_6);
				type = Constant.SORY_TYPE_6;
			}
			break;
		case R.id.user_commentFr:
			if (!type.equals(Constant.SORY_TYPE_7)) {
				switchButtom(Constant.SORY_TYPE_7);
				type = Constant.SORY_TYPE_7;
			}
			break;
		case R.id.user_publishFr:
			if (!type.equals(Constant.SORY_TYPE_8)) {
				switchButtom(Constant.SORY_TYPE_8);
				type = Constant.SORY_TYPE_8;
			}
			break;

		}
	}

}
