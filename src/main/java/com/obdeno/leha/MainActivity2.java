/*
 * Runs the main screen: a splash image, a three-page guide pager and a WebView that shows the home
 * site or a URL passed in the launching intent. onCreate initialises push, prepares a log file,
 * builds the views in splash, guide, web order, and then starts an update check. The back handling
 * in onBackPressed and onKeyDown shares lastBackPressTime, so a second press within two seconds
 * exits. onNewIntent reloads the WebView from the new intent's "url" extra and syncs the app
 * cookie again.
 */
package com.obdeno.leha;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.obdeno.util.CookieLogger;
import com.obdeno.util.PrefsManager;
import com.obdeno.util.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MainActivity2 extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	/**
	 * There are three guide images; onPageSelected treats position 2 as the last page, so that
	 * check depends on this array's length.
	 */
	private static final int[] GUIDE_IMAGES = new int[] {R.drawable.guide_512_853_1 , R.drawable.guide_512_853_2, R.drawable.guide_512_853_3};
	private boolean loaded = false;
	
	private WebView webView;
	private CookieManager cookieManager;

	private List<View> pageViews;
	private GuidePagerAdapter pagerAdapter;
	ImageView splashView;
	ViewPager guidePager;
	Button skipButton;
	
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and shows the
	 * toast instead of exiting.
	 */
	private long lastBackPressTime;
	String currentUrl = "";
	
	// Shows the skip button on the last guide page and fades it out elsewhere.
	@Override
	public void onPageSelected(int position) {
		if (position == 2) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				skipButton.setVisibility(View.VISIBLE);
				// Fades in only from fully transparent, so reselecting the last page while the
				// button is already visible starts no animation.
				if (skipButton.getAlpha() == 0) {
					ObjectAnimator.ofFloat(skipButton, "alpha", 0f, 1f)
					.setDuration(200).start();
				}
			} else
				skipButton.setVisibility(View.VISIBLE);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Fades out only from full opacity; FadeOutListener handles the end of the
				// animation.
				if (skipButton.getAlpha() == 1) {
					ObjectAnimator obAni = ObjectAnimator.ofFloat(skipButton, "alpha", 1f, 0f).setDuration(200);
					obAni.addListener(new FadeOutListener(this));
					obAni.start();
				}
			} else
				skipButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			// A second press within 2000 ms of the toast exits; a later press shows the toast
			// again and resets the timer.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        // Push is initialised with the application context before the layout is set.
        PushManager.getInstance().initialize(this.getApplicationContext());     
        
        
        setContentView(R.layout.activity_splash_main);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        
        ensureTbsLogFile();
        
        // initViews also creates the WebView, and the back and new-intent handlers dereference it,
        // so it must run before they can.
        initViews();
        
		UpdateManager manager = new UpdateManager(this);
		// 检查软件更新
		manager.update();
    }
	
	private void ensureTbsLogFile() {
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Creates tbslog.txt and its parent directories under external storage only if it is
		// missing; the mkdirs result is ignored, and an IOException is printed and ignored.
		File file = new File(dirPath + "/TBS/tbslog/tbslog.txt");
		if(!file.exists()) {
			file.getParentFile().mkdirs();
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
	     }
	}

	private void initViews() {
		initSplash();
		initGuide();
		loadHomePage();
	}

	@SuppressLint("NewApi")
	private void initSplash() {
		splashView = (ImageView) findViewById(R.id.splash_view);
		Timer clean = new Timer();
		// SplashTimerTask runs once after 3000 ms on the Timer's own background thread, not on the
		// UI thread.
		clean.schedule(new SplashTimerTask(this), 3000);
	}

	@SuppressLint("NewApi")
	private void initGuide() {
		skipButton = (Button) findViewById(R.id.btn_skip);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Starting at alpha 0 lets the alpha == 0 check in onPageSelected trigger the first
			// fade-in.
			skipButton.setAlpha(0.0f);
			skipButton.setVisibility(View.GONE);
		} else {
			skipButton.setVisibility(View.GONE);
		}
		skipButton.setOnClickListener(new SkipClickListener(this));

		guidePager = (ViewPager) findViewById(R.id.guide_page);
		
		// When the "doit" preference is true, the guide and skip button stay hidden and no adapter
		// is set; otherwise one full-size, center-cropped ImageView is built per guide image.
		if (PrefsManager.getInstance().getBoolean("doit")) {
			skipButton.setVisibility(View.GONE);
			guidePager.setVisibility(View.GONE);
		} else {
			pageViews = new ArrayList<View>();
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			for (int i = 0; i < GUIDE_IMAGES.length; i++) {
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(mParams);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageResource(GUIDE_IMAGES[i]);
				pageViews.add(iv);
			}

			guidePager = (ViewPager) findViewById(R.id.guide_page);
			pagerAdapter = new GuidePagerAdapter(pageViews);
			guidePager.setAdapter(pagerAdapter);
			guidePager.setOnPageChangeListener(this);
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void loadHomePage() {
		webView = (WebView) findViewById(R.id.webview);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new HomeWebViewClient(this));

		String url = UrlUtils.normalize(getIntent().getStringExtra("url"));
		if ((!url.startsWith("http://")) && (!url.startsWith("https://"))) {
			webView.loadUrl("http://m.portal.example/");
			currentUrl = "http://m.portal.example/";
		} else {
			webView.loadUrl(url);
			currentUrl = url;
		}
		
		// The sync manager instance is created before the cookie manager is used, then the app
		// cookie is checked.
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		syncAppCookie();
	}
	
	// Makes sure the site cookie carries the "app=1" marker.
	private void syncAppCookie() {
		String cookieStr = cookieManager.getCookie("m.portal.example");
		if (cookieStr == null) {
			cookieManager.setCookie("m.portal.example", "app=1;");
		} else {
			boolean hasAppCookie = false;
			// Each piece between semicolons must equal "app=1" exactly. For "app=1; x=2" the
			// pieces are "app=1" and " x=2", so the marker is found and nothing is written.
			String[] cookies = cookieStr.split(";");
			for (String cookie : cookies) {
				if (cookie.equals("app=1")) {
					hasAppCookie = true;
				}
			}
			if (!hasAppCookie) {
				cookieManager.setCookie("m.portal.example", "app=1;");
			}
		}
		// Logs the cookie string as it stands after any write.
		CookieLogger.log(cookieManager.getCookie("m.portal.example"));
	}

	 @Override
	 public void onPageScrollStateChanged(int state) {}

	 @Override
	 public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // The WebView is destroyed after super.onDestroy; onDestroy then requests a garbage
	    // collection.
	    webView.destroy();
	    System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		// Only the back key with WebView history is handled here; every other key, and back with
		// no history, goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// On the top-level sections, back asks for a second press to exit.
			if (!currentUrl.equals("http://m.portal.example/") && !currentUrl.equals("http://m.portal.example//")
					&& !currentUrl.equals("http://m.portal.example/health") && !currentUrl.equals("http://m.portal.example/health/")
					&& !currentUrl.equals("http://m.portal.example/zhishi") && !currentUrl.equals("http://m.portal.example/zhishi/")
					&& !currentUrl.equals("http://m.portal.example/wenda") && !currentUrl.equals("http://m.portal.example/wenda/")
					&& !currentUrl.equals("http://m.portal.example/news") && !currentUrl.equals("http://m.portal.example/news/")) {
				// Pages that are not one of the listed top-level section URLs simply go back in
				// WebView history.
				webView.goBack();
			} else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
	    return consumed;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// onPause and onResume pair the analytics session calls with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so the "url" extra read next comes from
		// it.
		setIntent(intent);
		String url = UrlUtils.normalize(getIntent().getStringExtra("url"));
		if ((!url.startsWith("http://")) && (!url.startsWith("https://")))
		{
			webView.loadUrl("http://m.portal.example/");
			currentUrl = "http://m.portal.example/";
		}
		else
		{
			webView.loadUrl(url);
			currentUrl = url;
		}
		
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		syncAppCookie();
	}
}
