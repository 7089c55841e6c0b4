/*
 * Binds a list of JokeInfo items to item_img rows. Each row shows a title, good and bad counts,
 * and either an HTML body in a WebView or a picture in an ImageView, chosen by the item's sort.
 * Each row is refreshed from LeHaDB: a stored copy of the joke, if one is found, replaces the list
 * entry, and the current user's vote and collect status set the selected state of the buttons. The
 * four buttons share this adapter as their click listener and carry their row position as a tag.
 * onClick uses that tag to find the joke, block repeat votes or collects, and pass the click on to
 * an ItemOnClickListener together with the Handler from setHandler.
 */
package com.obdeno.leha.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdeno.leha.BaseActivity;
import com.obdeno.leha.R;
import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.db.LeHaDB;
import com.obdeno.leha.entity.JokeInfo;
import com.obdeno.leha.tool.SPUtils;

import java.util.ArrayList;

/***
 * 图片列表
 *
 */
public class ImgListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	/**
	 * The constructor and setJokes replace this list, and onClick indexes it by the tag position,
	 * so it must be the list the rows were built from.
	 */
	ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
	private LeHaDB leHaDB;
	private Handler handler;
	/**
	 * Maximum number of body characters handed to the WebView; longer bodies are cut to this
	 * length.
	 */
	public static final int webSize = 160;

	public ImgListAdapter(Context context, ArrayList<JokeInfo> jokes) {
		this.jokes = jokes;
		this.context = context;
		leHaDB = new LeHaDB(context);
	}

	/**
	 * The handler is only passed through to the ItemOnClickListener and stays null until this is
	 * called.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return jokes.size();
	}

	@Override
	public JokeInfo getItem(int position) {
		return jokes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		// Only a freshly inflated row looks up its views, wires the click listeners and gets its
		// WebView settings; a recycled row reuses the Holder saved in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_img, null);
			holder.item_imgWeb = (WebView) convertView
					.findViewById(R.id.item_imgWeb);
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.item_imgView);
			holder.item_imgTitle = (TextView) convertView
					.findViewById(R.id.item_imgTitle);
			holder.item_imgGoodText = (TextView) convertView
					.findViewById(R.id.item_imgGoodText);
			holder.item_imgBadText = (TextView) convertView
					.findViewById(R.id.item_imgBadText);
			holder.item_imgShare = (LinearLayout) convertView
					.findViewById(R.id.item_imgShare);
			holder.item_imgCollect = (LinearLayout) convertView
					.findViewById(R.id.item_imgCollect);
			holder.item_imgGood = (LinearLayout) convertView
					.findViewById(R.id.item_imgGood);
			holder.item_imgBad = (LinearLayout) convertView
					.findViewById(R.id.item_imgBad);
			holder.item_imgGood.setOnClickListener(this);
			holder.item_imgBad.setOnClickListener(this);
			holder.item_imgShare.setOnClickListener(this);
			holder.item_imgCollect.setOnClickListener(this);
			// The WebView is made non-focusable and non-clickable, so it does not take focus or
			// click events on its own.
			holder.item_imgWeb.setFocusable(false);
			holder.item_imgWeb.setClickable(false);
			holder.item_imgWeb.setLongClickable(false);
			holder.item_imgWeb.setFocusableInTouchMode(false);
			holder.item_imgWeb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			holder.item_imgWeb.getSettings().setJavaScriptEnabled(true);
			holder.item_imgWeb.requestLayout();
			// With this cache mode, cached content is used whenever it is present, even if
			// expired, and the network is used only otherwise.
			holder.item_imgWeb.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
			holder.item_imgWeb.getSettings().setDefaultFontSize(30);
			holder.item_imgWeb.getSettings().setLoadWithOverviewMode(true);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The database stays open for the three lookups below and is closed again before the tags
		// are set.
		leHaDB.open();
		JokeInfo jokeInfo1 = jokes.get(position);
		// A stored copy of the joke takes the place of the list entry, so the counts shown come
		// from the database whenever the joke is found there.
		JokeInfo jokeInfo = leHaDB.searchJokeId(jokeInfo1.getId());
		if (jokeInfo == null) {
			jokeInfo = jokeInfo1;
		}
		holder.item_imgBadText.setText("(" + jokeInfo.getBadPost() + ")");
		holder.item_imgGoodText.setText("(" + jokeInfo.getGoodPost() + ")");
		holder.item_imgTitle.setText(jokeInfo.getTitle());
		// Sort type 1 shows the body as HTML; sort type 2 loads the litpic path, appended to the
		// same host, into the ImageView. For any other sort neither branch runs and visibility is
		// not changed.
		if (Constant.SORY_TYPE_1.equals(jokeInfo.getSort())) {
			try {
				// Example: a 200-character body is loaded as its first 160 characters, while a
				// body of 160 or fewer characters is loaded whole.
				if (jokeInfo.getBody().length() > webSize) {
					holder.item_imgWeb.loadDataWithBaseURL("http://xh.jokes.example",
							jokeInfo.getBody().substring(0, webSize),
							"text/html", "utf-8", null);
				} else {
					holder.item_imgWeb.loadDataWithBaseURL("http://xh.jokes.example",
							jokeInfo.getBody(), "text/html", "utf-8", null);
				}
				// This size replaces the 30 set when the row was inflated.
				holder.item_imgWeb.getSettings().setDefaultFontSize(25);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The touch listener consumes up, move, cancel and scroll events; see
			// WebViewClickListener.
			holder.item_imgWeb.setOnTouchListener(new WebViewClickListener());
			holder.item_imgWeb.setVisibility(View.VISIBLE);
			holder.imgView.setVisibility(View.GONE);
		} else if (Constant.SORY_TYPE_2.equals(jokeInfo.getSort())) {
			BaseActivity.imageLoader.displayImage("http://xh.jokes.example" + jokeInfo.getLitpic(),
					holder.imgView, BaseActivity.options);
			holder.item_imgWeb.setVisibility(View.GONE);
			holder.imgView.setVisibility(View.VISIBLE);
		}
		// The lookup is keyed by joke id and the "mid" preference, which defaults to "0". The
		// default status clears both buttons, status 0 selects bad and status 1 selects good.
		String type = leHaDB.searchGoodBad(jokeInfo.getId().toString(),
				(String) SPUtils.getParam(context, "mid", "0"));
		if (!Constant.U_J_STATUS_DEFAULT.equals(type)) {
			if (Constant.U_J_STATUS_0.equals(type)) {
				holder.item_imgBad.setSelected(true);
				holder.item_imgGood.setSelected(false);
			} else if (Constant.U_J_STATUS_1.equals(type)) {
				holder.item_imgGood.setSelected(true);
				holder.item_imgBad.setSelected(false);
			}
		} else {
			holder.item_imgBad.setSelected(false);
			holder.item_imgGood.setSelected(false);
		}
		String typeCollect = leHaDB.searchIsCollect(jokeInfo.getId().toString(),
				(String) SPUtils.getParam(context, "mid", "0"));
		// Status 2 marks the joke as collected by this user.
		if(Constant.U_J_STATUS_2.equals(typeCollect)){
			holder.item_imgCollect.setSelected(true);
		}else{
			holder.item_imgCollect.setSelected(false);
		}
		leHaDB.close();
		// Positions are stored as Integer tags, and onClick casts them back to find the joke.
		holder.item_imgGood.setTag(position);
		holder.item_imgBad.setTag(position);
		holder.item_imgShare.setTag(position);
		holder.item_imgCollect.setTag(position);
		return convertView;
	}

	class Holder {
		private TextView item_imgTitle, item_imgGoodText, item_imgBadText;
		private LinearLayout item_imgShare, item_imgCollect, item_imgGood,
				item_imgBad;
		private WebView item_imgWeb;
		private ImageView imgView;
	}

	public void setJokes(ArrayList<JokeInfo> jokes) {
		this.jokes = jokes;
		notifyDataSetChanged();
	}

	public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
		this.itemOnClickListener = itemOnClickListener;
	}

	private ItemOnClickListener itemOnClickListener;

	/**
	 * Receives share clicks, collect clicks and first-time vote clicks, with the clicked button
	 * view, the joke at its row and the adapter's handler.
	 */
	public interface ItemOnClickListener {
		public void onClick(Context context, View view, JokeInfo jokeInfo,
				Handler handler);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The tag holds the row position that getView set.
		int position = (Integer) v.getTag();
		// Bad and good votes are accepted only while the database holds the default status for
		// this user; otherwise a toast says the joke was already rated.
		if (id == R.id.item_imgBad) {
			leHaDB.open();
			String type = leHaDB.searchGoodBad(jokes.get(position).getId()
					.toString(), (String) SPUtils.getParam(context, "mid", "0"));
			leHaDB.close();
			if (!Constant.U_J_STATUS_DEFAULT.equals(type)) {
				Toast.makeText(context, "亲，您已经评论过了哦!", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context, "亲,感谢哦！", Toast.LENGTH_SHORT).show();
				v.setSelected(true);
				// Only the in-memory count is raised and the label inside the clicked button
				// updated; this method writes nothing to the database.
				jokes.get(position).setBadPost(
						jokes.get(position).getBadPost() + 1);
				((TextView) v.findViewById(R.id.item_imgBadText))
						.setText("(" + jokes.get(position).getBadPost() + ")");
				if (itemOnClickListener != null) {
					itemOnClickListener.onClick(context, v,
							jokes.get(position), handler);
				}

			}

		} else if (id == R.id.item_imgGood) {
			leHaDB.open();
			String type = leHaDB.searchGoodBad(jokes.get(position).getId()
					.toString(), (String) SPUtils.getParam(context, "mid", "0"));
			leHaDB.close();
			if (!Constant.U_J_STATUS_DEFAULT.equals(type)) {
				Toast.makeText(context, "亲，您已经评论过了哦!", Toast.LENGTH_SHORT)
						.show();
			} else {
				v.setSelected(true);
				Toast.makeText(context, "亲,感谢哦！", Toast.LENGTH_SHORT).show();
				jokes.get(position).setGoodPost(
						jokes.get(position).getGoodPost() + 1);
				((TextView) v.findViewById(R.id.item_imgGoodText))
						.setText("(" + jokes.get(position).getGoodPost() + ")");
				if (itemOnClickListener != null) {
					itemOnClickListener.onClick(context, v,
							jokes.get(position), handler);
				}
			}
		} else if (id == R.id.item_imgShare) {
			if (itemOnClickListener != null) {
				itemOnClickListener.onClick(context, v,
						jokes.get(position), handler);
			}
		} else if (id == R.id.item_imgCollect) {
			// Collecting needs a login. An already collected joke only gets a toast, and without a
			// listener the click does nothing.
			if (MyApplication.isLoginFlag) {
			leHaDB.open();
			String typeCollect = leHaDB.searchIsCollect(jokes.get(position).getId().toString(),
					(String) SPUtils.getParam(context, "mid", "0"));
			if(Constant.U_J_STATUS_2.equals(typeCollect)){
				Toast.makeText(context, "亲，您已经收藏了哦!", Toast.LENGTH_SHORT).show();
			}else if (itemOnClickListener != null) {
				v.setSelected(true);
				itemOnClickListener.onClick(context, v,
						jokes.get(position), handler);
			}
			leHaDB.close();
			}else{
				Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Returning true for up, move, cancel and scroll keeps those events from the WebView; down and
	 * all other actions return false and still reach it.
	 */
	private class WebViewClickListener implements View.OnTouchListener {
		@SuppressWarnings("deprecation")
		public WebViewClickListener() {

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 抬起、移动、取消和滚动事件由此消费，不交给 WebView 处理
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_SCROLL:
				return true;
			default:
				return false;
			}
		}
	}

}
