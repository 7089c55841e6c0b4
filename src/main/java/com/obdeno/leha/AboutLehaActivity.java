/*
 * Shows the about screen: onCreate inflates the layout, titles its TopView from a string resource
 * and hands it a listener whose click ends the activity.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.obdeno.leha.widget.TopView;

/**
 *
 * 类名：AboutLehaActivity.java
 * 类含义：关于使用界面
 */
public class AboutLehaActivity extends Activity {
	/**
	 * Any click the title bar reports finishes this screen, whichever of its views is passed in.
	 */
	TopView.OnBtnClickListener onBtnClickListener = new TopView.OnBtnClickListener() {
		@Override
		public void OnClick(LinearLayout view) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_leha);
		TopView topView=(TopView) this.findViewById(R.id.about_topView);
		topView.setTitle(this.getResources().getString(R.string.about_leha));
		topView.setRightLv(false);
		topView.setOnBtnClickListener(onBtnClickListener);
	}
}
