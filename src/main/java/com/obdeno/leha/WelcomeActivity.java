/*
 * Splash screen. It waits three seconds on a worker thread while onCreate prepares shared startup
 * state, then opens MainActivity. onCreate records the device id and screen size in Constant and
 * the network state in MyApplication. When online it loads the category list through CommonLeHa;
 * when offline it loads Constant.arctypes from LeHaDB. It turns the login flag on if "autoLogin"
 * is stored as true. The worker thread posts what=1 to the handler, which starts MainActivity and
 * finishes the splash.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdeno.leha.common.CommonLeHa;
import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.db.LeHaDB;
import com.obdeno.leha.http.NetWork;
import com.obdeno.leha.tool.SPUtils;

public class WelcomeActivity extends Activity {

	private ViewPager welcomePager;
	private WelcomeAdapter welcomeAdapter;
	int[] imageInt = { R.drawable.ic_launcher, R.drawable.ic_launcher };
	/**
	 * Milliseconds the worker thread sleeps before posting the message that leaves the splash.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 3000;
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.welcome);
		// Started first so the wait overlaps the setup below.
		new Thread(new StarRun()).start();
		Constant.IMEI = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constant.WINDOW_HEIGHT = dm.heightPixels;
		Constant.WINDOW_WIDTH = dm.widthPixels;
		MyApplication.netWork_flag = NetWork.isNetworkAvailable(this);
		if (!MyApplication.netWork_flag) {
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
		if (MyApplication.netWork_flag) {
			CommonLeHa.getArctype(this);
		} else {
			LeHaDB leHaDB = new LeHaDB(this);
			leHaDB.open();
			Constant.arctypes = leHaDB.getArctypes();
			leHaDB.close();
		}
		// Only ever sets the flag to true; a missing or false value leaves it as it was.
		if ((Boolean) SPUtils.getParam(this, "autoLogin", false)) {
			MyApplication.isLoginFlag = true;
		}
	}

	/**
	 * Created as a field on the main thread, so the worker thread's message is handled on the UI
	 * thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Left with Back during the splash: the main screen does not open.
				if (isFinishing()) {
					break;
				}
				Intent intent = new Intent(WelcomeActivity.this,
						MainActivity.class);
				WelcomeActivity.this.startActivity(intent);
				Toast.makeText(WelcomeActivity.this, "欢迎进入",
						2).show();
				WelcomeActivity.this.finish();
				break;

			}

		};
	};

	class StarRun implements Runnable {
		public void run() {
			Looper.prepare();
			try {
				// An interruption is only logged; the message is still sent, just sooner.
				Thread.sleep(SPLASH_DISPLAY_LENGHT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Pager adapter with one page per entry in imageInt, each page inflated from welcome_page.
	 */
	private class WelcomeAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageInt.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = getLayoutInflater()
					.inflate(R.layout.welcome_page, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.welcome_page_imageId);
			imageView.setImageResource(imageInt[position]);
			((ViewPager) container).addView(view, 0);
			// Only the page at position 4 gets a click that opens BaseActivity and closes the
			// splash.
			if (position == 4) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(WelcomeActivity.this,
								BaseActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view serves as its own key object.
			return view == (View) object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returns no state and restoreState ignores what it is given, so the pager keeps
			// nothing across restarts.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
