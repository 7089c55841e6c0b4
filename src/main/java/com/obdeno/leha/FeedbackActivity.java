/*
 * Sends user feedback: onCreate wires the title bar so its left view closes the screen and its
 * right view calls publish(), which posts the contact and content fields to Constant.guestbook. A
 * "200" status shows a success toast and finishes; any other status shows a network-error toast
 * and stays open so the text can be sent again.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdeno.leha.common.Constant;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.widget.TopView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 类名：FeedbackActivity.java 类含义：反馈界面
 */
public class FeedbackActivity extends Activity {
	TopView topView;
	/**
	 * Its text is sent under the key "contact".
	 */
	EditText feedback_title;
	EditText feedback_content;
	
	TopView.OnBtnClickListener onBtnClickListener = new TopView.OnBtnClickListener() {
		@Override
		public void OnClick(LinearLayout view) {
			int id = view.getId();
			switch (id) {
			case R.id.top_viewLeftLv:
				finish();
				break;
			case R.id.top_viewRightLv:
				publish();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		topView = (TopView) this.findViewById(R.id.feedback_topVIew);
		topView.setTitle(this.getResources().getString(R.string.feedback_title));
		topView.setRightLv(true);
		topView.setRightImg(R.drawable.fb_btn_style);
		topView.setOnBtnClickListener(onBtnClickListener);
		
		feedback_title = (EditText) this.findViewById(R.id.feedback_title);
		feedback_content = (EditText) this.findViewById(R.id.feedback_content);
	}
	private void publish() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String content = feedback_content.getText().toString().trim();
		// True only for empty trimmed content, so whitespace-only text is rejected.
		if ("".endsWith(content)) {
			Toast.makeText(this, "请先填写内容", Toast.LENGTH_SHORT).show();
		} else {
			// Contact is optional: it is sent trimmed even when empty, and only the content is
			// checked.
			params.put("contact", feedback_title.getText().toString().trim());
			params.put("content", content);
			Http.request(Constant.guestbook, params, new Http.JsonHttpEventHandler() {
				@Override
				public void onSuccess(JSONObject data) {
					super.onSuccess(data);
					try {
						// getString also turns a numeric 200 into "200", so either form counts as
						// success.
						String status = data.getString("status");
						if ("200".equals(status)) {
							Toast.makeText(FeedbackActivity.this, "反馈成功",
									Toast.LENGTH_SHORT).show();
							FeedbackActivity.this.finish();
						} else {
							Toast.makeText(FeedbackActivity.this, "网络错误",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {

					}
				}
			});
		}
	}
}
