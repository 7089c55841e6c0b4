/*
 * Shows the signed-in user's name, email and picture from values stored through SPUtils, and
 * offers a sign-out button. onCreate fills these views and registers click listeners on the
 * picture row, four account rows and the exit button. onClick reacts only to the exit button. It
 * deletes the stored user's joke counts from LeHaDB, clears the stored values, resets the
 * application's login state and closes the screen.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.db.LeHaDB;
import com.obdeno.leha.entity.UserInfo;
import com.obdeno.leha.tool.SPUtils;
import com.obdeno.leha.widget.TopView;

public class UserInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Account name and arrow views found in onCreate; nothing else in this class changes them.
	 */
	TextView user_infoQQName;
	ImageView user_infoQQToRight;
	TextView user_infoRenRenName;
	ImageView user_infoRenRenToRight;
	TextView user_infoSinaName;
	ImageView user_infoSinaToRight;
	TextView user_infoWeiXinName;
	ImageView user_infoWeiXinToRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		TopView topView = (TopView) findViewById(R.id.user_info_topView);
		topView.setTitle("个人资料");
		topView.setRightLv(false);
		topView.setOnBtnClickListener(backClickListener);

		ImageView user_infoIcon = (ImageView) findViewById(R.id.user_infoIcon);
		LinearLayout user_infoIconLv = (LinearLayout) findViewById(R.id.user_infoIconLv);
		user_infoIconLv.setOnClickListener(this);
		TextView user_infoName = (TextView) findViewById(R.id.user_infoName);
		// An empty string is shown when nothing is stored under the key.
		user_infoName.setText((String) SPUtils.getParam(this, "uname", ""));
		TextView user_infoEmail = (TextView) findViewById(R.id.user_infoEmail);
		user_infoEmail.setText((String) SPUtils.getParam(this, "email", ""));
		Button user_infoExit = (Button) findViewById(R.id.user_infoExit);
		user_infoExit.setOnClickListener(this);

		BaseActivity.imageLoader.displayImage(
				(String) SPUtils.getParam(this, "face", ""), user_infoIcon);

		RelativeLayout user_infoSinaRe = (RelativeLayout) findViewById(R.id.user_infoSinaRe);
		RelativeLayout user_infoWeiXinRe = (RelativeLayout) findViewById(R.id.user_infoWeiXinRe);
		RelativeLayout user_infoQQRe = (RelativeLayout) findViewById(R.id.user_infoQQRe);
		RelativeLayout user_infoRenRenRe = (RelativeLayout) findViewById(R.id.user_infoRenRenRe);

		// These rows reach onClick but match no case, so nothing happens.
		user_infoSinaRe.setOnClickListener(this);
		user_infoWeiXinRe.setOnClickListener(this);
		user_infoQQRe.setOnClickListener(this);
		user_infoRenRenRe.setOnClickListener(this);
		
		user_infoSinaName = (TextView) findViewById(R.id.user_infoSinaName);
		user_infoWeiXinName = (TextView) findViewById(R.id.user_infoWeiXinName);
		user_infoQQName = (TextView) findViewById(R.id.user_infoQQName);
		user_infoRenRenName = (TextView) findViewById(R.id.user_infoRenRenName);
		
		user_infoSinaToRight = (ImageView) findViewById(R.id.user_infoSinaToRight);
		user_infoWeiXinToRight = (ImageView) findViewById(R.id.user_infoWeiXinToRight);
		user_infoQQToRight = (ImageView) findViewById(R.id.user_infoQQToRight);
		user_infoRenRenToRight = (ImageView) findViewById(R.id.user_infoRenRenToRight);
		
	}

	TopView.OnBtnClickListener backClickListener = new TopView.OnBtnClickListener() {

		public void OnClick(LinearLayout liner) {
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_infoExit:
			// The joke counts are deleted before SPUtils.clear, because clear also wipes "mid" and
			// the lookup would then fall back to "0".
			MyApplication.isLoginFlag = false;

			LeHaDB leHaDB = new LeHaDB(UserInfoActivity.this);
			leHaDB.open();
			leHaDB.delUserJokeNum((String) SPUtils.getParam(this, "mid", "0"));
			SPUtils.clear(UserInfoActivity.this);
			MyApplication.userInfo = new UserInfo();
			// Written after clear so the stored value is false; WelcomeActivity reads this key on
			// start and leaves the login flag off.
			SPUtils.setParam(this, "autoLogin", false);
			leHaDB.close();

			finish();
			break;

		}
	}
}
