/*
 * Shows one joke from a list passed in the launching intent: its HTML body in a WebView, its
 * title, vote counts, author and comments. onCreate reads the list and index and wires the click
 * listeners, then initViewData fills every view for the current jokeInfo. Previous and next clicks
 * post messages 2 and 1 to the handler, which moves position and reruns initViewData. Vote and
 * collect state comes from LeHaDB, keyed by joke id and the stored "mid" preference, and each
 * lookup is wrapped in open and close. The comment request appends results to jokeCommentInfos and
 * posts message 0, so the list is refreshed inside the handler.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdeno.leha.adapter.JokeCommentAdapter;
import com.obdeno.leha.common.Common;
import com.obdeno.leha.common.CommonLeHa;
import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.DialogTool;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.common.QQShare;
import com.obdeno.leha.common.SinaShare;
import com.obdeno.leha.db.LeHaDB;
import com.obdeno.leha.entity.JokeCommentInfo;
import com.obdeno.leha.entity.JokeInfo;
import com.obdeno.leha.entity.UserInfo;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.tool.SPUtils;
import com.obdeno.leha.tool.ShareSPUtils;
import com.obdeno.leha.widget.XListView;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWeiboHandler.Response so that onResponse can report Weibo share results as toasts.
 */
public class JokeDetailActivity extends Activity implements View.OnClickListener,IWeiboHandler.Response
{
	/**
	 * The joke on screen; once a list is present it is the same object as jokes.get(position), so
	 * count changes made through either reference stay with the list entry.
	 */
	private JokeInfo jokeInfo = new JokeInfo();
	WebView detail_jokeWebView;
	private LinearLayout detail_jokeBad;
	private ImageView detail_jokeIcon;
	private TextView detail_jokeName;
	private LinearLayout detail_jokeGood;
	private LinearLayout detail_jokeCollect;
	private TextView detail_jokeBadText;
	private TextView detail_jokeGoodText;
	private XListView detail_jokeListView;
	private JokeCommentAdapter jokeCommentAdapter;
	private ArrayList<JokeCommentInfo> jokeCommentInfos = new ArrayList<JokeCommentInfo>();
	/**
	 * Comment page to request; in this class it is only ever set to 1, and pull-to-load is turned
	 * off.
	 */
	private int page = 1;
	/**
	 * Request code for CommentJokeActivity; onActivityResult matches it before reloading comments.
	 */
	public static final int joke_commentTAG =36865;
	ArrayList<JokeInfo> jokes;
	TextView detail_jokeTitle;
	LeHaDB leHaDB;
	private UserInfo userInfo;
	/**
	 * Index into jokes; the handler moves it by one and moves it back if it leaves the list
	 * bounds.
	 */
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_joke);
		leHaDB = new LeHaDB(this);
		QQShare.initQQSdk(this);
		SinaShare.ininWeiboSDK(this);
		if(getIntent()!=null)
		{
			jokes = (ArrayList<JokeInfo>)getIntent().getSerializableExtra("jokes");
			// Falls back to index 0 when the extra is absent.
			position = getIntent().getIntExtra("position", 0);
			if(jokes!=null)
			{
				jokeInfo=jokes.get(position);
			}
			DebugLog.d("jokes.getBody()=",jokeInfo.getBody()+"");
		}
		
		detail_jokeIcon =(ImageView)findViewById(R.id.detail_jokeIcon);
		detail_jokeIcon.setOnClickListener(this);
		detail_jokeName =(TextView)findViewById(R.id.detail_jokeName);
		detail_jokeTitle =(TextView)findViewById(R.id.detail_jokeTitle);
		detail_jokeBadText =(TextView)findViewById(R.id.detail_jokeBadText);
		detail_jokeGoodText=(TextView)findViewById(R.id.detail_jokeGoodText);
		detail_jokeBad =(LinearLayout)findViewById(R.id.detail_jokeBad);
		detail_jokeGood=(LinearLayout)findViewById(R.id.detail_jokeGood);
		detail_jokeCollect=(LinearLayout)findViewById(R.id.detail_jokeCollect);
		LinearLayout detail_jokeShare =(LinearLayout)findViewById(R.id.detail_jokeShare);
		ImageView detail_jokeLast =(ImageView)findViewById(R.id.detail_jokeLast);
		ImageView detail_jokeNext =(ImageView)findViewById(R.id.detail_jokeNext);
		detail_jokeLast.setOnClickListener(this);
		detail_jokeNext.setOnClickListener(this);
		detail_jokeBad.setOnClickListener(this);
		detail_jokeGood.setOnClickListener(this);
		detail_jokeCollect.setOnClickListener(this);
		detail_jokeShare.setOnClickListener(this);
		LinearLayout detail_jokeLeftLv =(LinearLayout)findViewById(R.id.detail_jokeLeftLv);
		detail_jokeLeftLv.setOnClickListener(this);
		LinearLayout detail_jokeRightLv =(LinearLayout)findViewById(R.id.detail_jokeRightLv);
		detail_jokeRightLv.setOnClickListener(this);
		TextView detail_jokeTvComment =(TextView)findViewById(R.id.detail_jokeTvComment);
		detail_jokeTvComment.setOnClickListener(this);
		detail_jokeListView =(XListView)findViewById(R.id.detail_jokeListView);
		// With pull refresh and pull load both disabled, the list shows only what getJokeComments
		// loads.
		detail_jokeListView.setPullRefreshEnable(false);
		detail_jokeListView.setPullLoadEnable(false);
		initViewData();
	}
	/**
	 * Rebinds every view to jokeInfo; it runs at creation and again on each navigation, so it also
	 * resets the comment list and fetches comments again.
	 */
	private void initViewData()
	{
		detail_jokeWebView =(WebView)findViewById(R.id.detail_jokeWebView);
		/**
		 * auto width
		 */
		detail_jokeWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		detail_jokeWebView.getSettings().setJavaScriptEnabled(true);
		detail_jokeWebView.requestLayout();
		detail_jokeWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  //优先使用缓存数据
		// The body is loaded as an HTML string, with a base URL so that relative references in it
		// resolve against that host.
		detail_jokeWebView.loadDataWithBaseURL("http://app.example", jokeInfo.getBody(),"text/html", "utf-8", null);
		detail_jokeWebView.getSettings().setBuiltInZoomControls(false);  //不显示webview缩放按钮  
		detail_jokeWebView.requestLayout();
		// An alpha of 1 out of 255 makes the background almost fully transparent.
		detail_jokeWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));   //webview背景透明 ;
		detail_jokeWebView.getSettings().setLoadWithOverviewMode(true);
		detail_jokeWebView.getSettings().setDefaultFontSize(30);

		// Both lookups use the joke id and the stored mid, which defaults to "0" when no mid is
		// saved.
		leHaDB.open();
		String type =leHaDB.searchGoodBad(jokeInfo.getId().toString(),(String)SPUtils.getParam(this, "mid", "0"));
		String typeCollect =leHaDB.searchIsCollect(jokeInfo.getId().toString(),(String)SPUtils.getParam(this, "mid", "0"));
		
		// The collect button is highlighted only when the stored status equals U_J_STATUS_2.
		if(Constant.U_J_STATUS_2.equals(typeCollect))
		{
			detail_jokeCollect.setSelected(true);
		}else
		{
			detail_jokeCollect.setSelected(false);
		}
		leHaDB.close();
		// DEFAULT means no vote was recorded. STATUS_0 selects bad and STATUS_1 selects good. Any
		// other value leaves both selections as they were for the previously shown joke.
		if(!Constant.U_J_STATUS_DEFAULT.equals(type))
		{
			if(Constant.U_J_STATUS_0.equals(type))
			{
				detail_jokeBad.setSelected(true);
				detail_jokeGood.setSelected(false);
			}else if(Constant.U_J_STATUS_1.equals(type))
			{
				detail_jokeGood.setSelected(true);
				detail_jokeBad.setSelected(false);
			}
		}else
		{
			detail_jokeGood.setSelected(false);
			detail_jokeBad.setSelected(false);
		}
		detail_jokeTitle.setText(jokeInfo.getTitle());
		detail_jokeBadText.setText("("+jokeInfo.getBadPost()+")");
		detail_jokeGoodText.setText("("+jokeInfo.getGoodPost()+")");
		// Clearing the list before attaching a new adapter stops comments from the previous joke
		// from mixing into this one.
		jokeCommentInfos.clear();
		jokeCommentAdapter = new JokeCommentAdapter(jokeCommentInfos, this);
		detail_jokeListView.setAdapter(jokeCommentAdapter);
		getJokeComments(page);
		// Case 3 in the handler expects a UserInfo in msg.obj and fills the author name and icon
		// from it.
		CommonLeHa.getUser(jokeInfo.getMid(), handler);
	}
	/**
	 * All share, comment-refresh, navigation and author-display work is routed through this
	 * handler by message code.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 36993:
				QQShare.doShareToQQ(JokeDetailActivity.this,jokeInfo);
				break;
			case 36992:
				String token = (String)ShareSPUtils.getParam(JokeDetailActivity.this, "sina_access_token", "");
				SinaShare.shareSinaText(jokeInfo.getDescription(), token,JokeDetailActivity.this);
				break;
			case SinaShare.OBTAIN_TOKEN:
				// Reads the stored Sina token again at this point, since it has only just been
				// obtained.
				SinaShare.shareSinaText(jokes.get(position).getBody(), (String)ShareSPUtils.getParam(JokeDetailActivity.this, "sina_access_token", ""),JokeDetailActivity.this);
				break;
			case 36995:
				CommonLeHa.sendMsg(JokeDetailActivity.this, jokeInfo);
				break;
			case 0:// 评论加载完成
				if(jokeCommentAdapter!=null)
				{
					jokeCommentAdapter.notifyDataSetChanged();
					// Resizes the list to its content after the refresh.
					Common.setListViewHeightToSaleProduct(detail_jokeListView, jokeCommentAdapter);
				}
				break;
			case 1://下一条
				// Example: with 5 jokes at position 4, position becomes 5, which is not below 5,
				// so it goes back to 4 and the toast is shown.
				position=position+1;
				if(position<jokes.size())
				{
					jokeInfo =jokes.get(position);
					initViewData();
				}else
				{
					position=position-1;
					Toast.makeText(JokeDetailActivity.this, "数据全部加载完了，亲", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 上一条
				// Example: at position 0 this gives -1, so position goes back to 0 and the toast
				// is shown.
				position=position-1;
				if(position>=0)
				{
					jokeInfo =jokes.get(position);
					initViewData();
				}else
				{
					position=position+1;
					Toast.makeText(JokeDetailActivity.this, "没有数据啦，亲", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:// 作者信息
				userInfo = (UserInfo)msg.obj;
				detail_jokeName.setText(userInfo.getName());
				BaseActivity.imageLoader.displayImage(userInfo.getIcon(), detail_jokeIcon);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v)
	{
		// Loaded on every click but used only by the previous and next buttons.
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);  //加载动画资源文件
		switch (v.getId())
		{
		case R.id.detail_jokeLeftLv:
			finish();
			break;
		case R.id.detail_jokeRightLv:
		// Both the right header area and the comment label open the comment screen for a result.
		case R.id.detail_jokeTvComment:
			Intent intent =new Intent(this,CommentJokeActivity.class);
			intent.putExtra("joke", jokeInfo);
			startActivityForResult(intent, joke_commentTAG);
			break;
		case R.id.detail_jokeGood:
			leHaDB.open();
			// The vote state is read from the database, not from the view's selection, so any vote
			// already recorded blocks a second one.
			String typeG =leHaDB.searchGoodBad(jokeInfo.getId().toString(),(String)SPUtils.getParam(this, "mid", "0"));
			leHaDB.close();
			if(!Constant.U_J_STATUS_DEFAULT.equals(typeG))
			{
				Toast.makeText(this, "亲，您已经评过了哦！", Toast.LENGTH_SHORT).show();
			}else {
				v.setSelected(true);
				CommonLeHa.addGoodBad(jokeInfo,Constant.U_J_STATUS_1,v,this);
				// Raises the count on the list entry, which keeps it if the user navigates away
				// and back. Example: a goodPost of 10 becomes 11 and shows "(11)".
				jokes.get(position).setGoodPost(jokeInfo.getGoodPost() + 1);
				detail_jokeGoodText.setText("(" + jokes.get(position).getGoodPost() + ")");
			}
			break;
		case R.id.detail_jokeBad:
			leHaDB.open();
			String typeB =leHaDB.searchGoodBad(jokeInfo.getId().toString(),(String)SPUtils.getParam(this, "mid", "0"));
			leHaDB.close();
			if(!Constant.U_J_STATUS_DEFAULT.equals(typeB))
			{
				Toast.makeText(this, "亲，您已经评过了哦！", Toast.LENGTH_SHORT).show();
			}else 
			{
				v.setSelected(true);
				CommonLeHa.addGoodBad(jokeInfo,Constant.U_J_STATUS_0,v,this);
				jokes.get(position).setBadPost(jokeInfo.getBadPost() + 1);
				detail_jokeBadText.setText("(" + jokes.get(position).getBadPost() + ")");
			}
			break;
		case R.id.detail_jokeShare:
			DialogTool.openShareDialog(this,handler,null);
			break;
		case R.id.detail_jokeIcon:
			Intent user =new Intent(this,UserActivity.class);
			user.putExtra("mid", jokeInfo.getMid());
			startActivity(user);
			break;
		case R.id.detail_jokeLast://上一条
			v.startAnimation(shake);
			handler.sendEmptyMessage(2);
			break;
		case R.id.detail_jokeNext://下一条
			v.startAnimation(shake);
			handler.sendEmptyMessage(1);
			break;
		case R.id.detail_jokeCollect:
			// Collecting requires the login flag; the id looked up is that of jokes.get(position),
			// which is the same entry as jokeInfo.
			if(MyApplication.isLoginFlag)
			{
				leHaDB.open();
				String typeCollect =leHaDB.searchIsCollect(jokes.get(position).getId().toString(),(String)SPUtils.getParam(this, "mid", "0"));
				if(Constant.U_J_STATUS_2.equals(typeCollect))
				{
					Toast.makeText(this, "亲，您已经收藏了哦!", Toast.LENGTH_SHORT).show();
				}else 
				{
					// The timestamp is passed in whole seconds.
					CommonLeHa.addCollectJoke(this, (String)SPUtils.getParam(this, "mid", "0"),jokeInfo.getId(),System.currentTimeMillis()/1000+"",detail_jokeCollect);
				}
				
				leHaDB.close();
			}else 
			{
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * call the super Activity onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the comment screen reloads comments from page 1; a cancel
		// keeps the current list.
		if(resultCode==RESULT_OK && requestCode ==joke_commentTAG )
		{
			jokeCommentInfos.clear();
			page = 1;
			getJokeComments(page);
		}
	}
	/**
	 * Posts jokeId, page and pageSize. On status "200" it appends each list entry to
	 * jokeCommentInfos and posts message 0, even when "list" is null, so the adapter still
	 * refreshes. Any other status leaves the list unchanged. A missing field makes getString
	 * throw: entries already added stay in the list, but message 0 is not sent.
	 */
	private void getJokeComments(int page)
	{
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("jokeId", jokeInfo.getId());
		paramMap.put("page", page);
		paramMap.put("pageSize", Constant.PAGE_SIZE);
		
		Http.request("http://app.example/app/jokeComment.php", paramMap,new Http.JsonHttpEventHandler(){

			@Override
			public void onSuccess(JSONObject data)
			{
				super.onSuccess(data);
				try
				{
					String status = data.getString("status");
					if("200".equals(status))
					{
						if(!data.isNull("list"))
						{
							JSONArray listA = data.getJSONArray("list");
							for(int i=0;i<listA.length();i++)
							{
								JSONObject jObj = listA.getJSONObject(i);
								JokeCommentInfo jokeComnetInfo = new JokeCommentInfo();
								jokeComnetInfo.setId(jObj.getString("id"));
								jokeComnetInfo.setAid(jObj.getString("aid"));
								jokeComnetInfo.setBad(jObj.getString("bad"));
								jokeComnetInfo.setGood(jObj.getString("good"));
								jokeComnetInfo.setDtime(jObj.getString("dtime"));
								jokeComnetInfo.setMid(jObj.getString("mid"));
								jokeComnetInfo.setUserName(jObj.getString("userName"));
								jokeComnetInfo.setMsg(jObj.getString("msg"));
								jokeCommentInfos.add(jokeComnetInfo);
							}
						}
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Shows a toast for errCode 0, 1 and 2 (success, cancel, failure); any other code is ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp)
	{
		switch (baseResp.errCode)
		{
		case 0:// 成功
			Toast.makeText(this, "成功！！", Toast.LENGTH_LONG).show();
			break;
		case 1:// 取消
			Toast.makeText(this, "用户取消！！", Toast.LENGTH_LONG).show();
			break;
		case 2:// 失败
			Toast.makeText(this, baseResp.errMsg + ":失败！！", Toast.LENGTH_LONG)
					.show();
			break;
		default:
			break;
		}
	}
}
