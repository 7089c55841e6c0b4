/*
 * Contribution screen whose onCreate only calls the superclass and sets no layout.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.os.Bundle;

/**
 * 类名：ContributActivity.java 类含义：投稿界面
 */
public class ContributActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
