/*
 * Posts a comment on one joke: onCreate reads the JokeInfo passed under the "joke" extra and wires
 * the title bar, whose right view calls comment(). comment() sends the text, joke id, time and
 * stored user fields to the server; on status "200" it records the comment in BaseActivity.leHaDB,
 * returns RESULT_OK and closes.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.entity.JokeInfo;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.tool.SPUtils;
import com.obdeno.leha.widget.TopView;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentJokeActivity extends Activity {
	TopView topView;
	EditText comment_content;
	JokeInfo jokeInfo;
	
	TopView.OnBtnClickListener onBtnClickListener = new TopView.OnBtnClickListener() {
		@Override
		public void OnClick(LinearLayout view) {
			// The left view closes the screen and the right view submits; other ids are ignored.
			int id = view.getId();
			switch (id) {
			case R.id.top_viewLeftLv:
				finish();
				break;
			case R.id.top_viewRightLv:
				comment();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_joke);
		if (getIntent() != null) {
			// comment() later reads jokeInfo.getId(), so callers must put a JokeInfo under "joke".
			jokeInfo = (JokeInfo) getIntent().getSerializableExtra("joke");
		}
		topView = (TopView) this.findViewById(R.id.comment_joke_topVIew);
		topView.setTitle("添加评论");
		topView.setRightLv(true);
		topView.setRightImg(R.drawable.fb_btn_style);
		topView.setOnBtnClickListener(onBtnClickListener);
		
		comment_content = (EditText) this.findViewById(R.id.comment_joke_content);
	}
	private void comment() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String content = comment_content.getText().toString().trim();
		// True only when the trimmed text is empty, so whitespace-only input is rejected before
		// any request.
		if ("".endsWith(content)) {
			Toast.makeText(this, "请先填评论内容", Toast.LENGTH_SHORT).show();
		} else {
			params.put("jokeId",jokeInfo.getId());
			params.put("content", content);
			// Time is sent in whole seconds: 1700000000123 ms becomes 1700000000.
			params.put("time", System.currentTimeMillis()/1000);
			// "0" and "游客" are the defaults handed to SPUtils for a user without a stored "mid" or
			// "uname".
			params.put("userId", SPUtils.getParam(this, "mid", "0"));
			params.put("uname",SPUtils.getParam(this, "uname", "游客"));
			Http.request("http://api.example/app/addFeedback.php", params, new Http.JsonHttpEventHandler() {
				@Override
				public void onSuccess(JSONObject data) {
					super.onSuccess(data);
					try {
						String status = data.getString("status");
						// Status is compared as a string; a response without it makes getString
						// throw, which lands in the catch below.
						if ("200".equals(status)) {
							Toast.makeText(CommentJokeActivity.this, "评论成功",
									Toast.LENGTH_SHORT).show();
							
							// Marks the joke with U_J_STATUS_1 for the current user id, then
							// updates the stored comment count, all between this open() and the
							// close() below.
							BaseActivity.leHaDB.open();
							BaseActivity.leHaDB.saveJokeStatus((String)SPUtils.getParam(CommentJokeActivity.this, "mid", "0"), 
																jokeInfo.getId(), Constant.U_J_STATUS_1);
							
							BaseActivity.leHaDB.searchUserJokeNum((String)SPUtils.getParam(CommentJokeActivity.this, "mid", "0"));
							// The new count is the in-memory userInfo comment count plus one, so
							// "4" becomes "5"; a non-numeric value throws and shows the
							// network-error toast.
							BaseActivity.leHaDB.upDataUserJokeNum((String) SPUtils
									.getParam(CommentJokeActivity.this, "mid",
											"0"),
									Constant.U_J_STATUS_comment, ((Integer.valueOf(MyApplication.userInfo.getCommentNum()))+1)+"");
							
							BaseActivity.leHaDB.close();

							// Setting RESULT_OK before finish() lets the launching activity see
							// that a comment was added.
							CommentJokeActivity.this.setResult(Activity.RESULT_OK);
							CommentJokeActivity.this.finish();
						} else {
							Toast.makeText(CommentJokeActivity.this, "网络错误",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(CommentJokeActivity.this, "网络错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
}
