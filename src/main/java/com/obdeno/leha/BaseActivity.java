/*
 * Sets up the process-wide database, image loader and display options once, and gives every
 * activity that extends it a sliding side menu filled by LeftCategoryFragment. The static fields
 * are read elsewhere, so init must have run before any of them is used.
 */
package com.obdeno.leha;

import android.content.Context;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdeno.leha.db.LeHaDB;
import com.obdeno.leha.fragments.LeftCategoryFragment;

/**
 * 带左侧菜单（LeftCategoryFragment）的界面；持有全局的数据库和图片加载器
 */
public class BaseActivity extends SlidingFragmentActivity {
	public static LeHaDB leHaDB;
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static DisplayImageOptions options;

	/** 由 MyApplication.onCreate 调用，先于任何界面和服务 */
	public static void init(Context context) {
		leHaDB = new LeHaDB(context);
		// The database is opened here, so users of leHaDB get an already opened instance.
		leHaDB.open();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_frame);
		// Only on a fresh start: after a restore the fragment manager brings the menu fragment
		// back itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new LeftCategoryFragment())
					.commit();
		}
	}
}
