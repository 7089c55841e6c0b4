/*
 * Hosts the main content screen inside the sliding menu provided by BaseActivity. One fragment
 * fills R.id.content, and the header shows a title and icon chosen by a numeric type. onCreate
 * takes the fragment saved by onSaveInstanceState, or builds a new TabViewPagerFragment, then
 * calls switchContent. switchContent sets the header through baseOnTypeDate, adds or replaces the
 * fragment and shows the content pane. Quitting takes two back presses within two seconds. The
 * right header button opens the publishing screen only when MyApplication.isLoginFlag is set.
 */
package com.obdeno.leha;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.fragments.TabViewPagerFragment;
import com.obdeno.leha.tool.DebugLog;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	public static int THEME = R.style.Theme_Sherlock;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	/** 当前显示的 Fragment **/
	private Fragment myContent;
	TextView content_Title;
	ImageView content_TitleImg;
	
	Bundle saveBundle = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		
		LinearLayout content_leftLv = (LinearLayout)findViewById(R.id.content_leftLv);
		LinearLayout content_RightLv = (LinearLayout)findViewById(R.id.content_RightLv);
		content_RightLv.setOnClickListener(this);
		content_leftLv.setOnClickListener(this);
		
		content_Title = (TextView)findViewById(R.id.content_Title);
		content_TitleImg = (ImageView)findViewById(R.id.content_TitleImg);
		
		DebugLog.d("Constant.arctypes.size()=", Constant.arctypes.size()+"");
		
		// After recreation the fragment saved under "myContent" is looked up. If none was saved,
		// getFragment returns null, and switchContent then only shows the content pane.
		if(savedInstanceState != null){
			myContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "myContent");
			saveBundle = savedInstanceState;
		} else {
			//预先加入Fragment
			myContent = new TabViewPagerFragment(Constant.SORY_TYPE_2);
		}

	    // The header title and icon come from the numeric value of Constant.SORY_TYPE_2, whether
	    // the fragment was restored or newly built.
	    switchContent(myContent, Integer.valueOf(Constant.SORY_TYPE_2));
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves whatever fragment currently fills the container, not myContent, and writes no key
		// when the container is empty.
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content);
		if (shown != null) {
			getSupportFragmentManager().putFragment(outState, "myContent", shown);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void switchContent(Fragment fragment, int type){
		if(fragment == null){
			getSlidingMenu().showContent();
		} else{
			baseOnTypeDate(type);
			
			// Insert the fragment by replacing any existing fragment
            FragmentManager fm = getSupportFragmentManager();
            // An empty container gets add and a filled one gets replace, so exactly one fragment
            // stays in R.id.content.
            if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
				fm.beginTransaction()
						.add(R.id.content, fragment)// 布局中还没有fragment时先添加
						.commit();
			} else {
				fm.beginTransaction().replace(R.id.content, fragment).commit();// 已有fragment时替换为新的fragment
			}
            
			getSlidingMenu().showContent();
		}
	}
	
	private void baseOnTypeDate(int type){
		// Type 3 and any value not listed leave the current title and icon unchanged.
		switch (type) {
			case 2:
				content_Title.setText("图片笑话");
				content_TitleImg.setBackgroundResource(R.drawable.menu_img_grey);
				break;
			case 1:
				content_Title.setText("文字笑话");
				content_TitleImg.setBackgroundResource(R.drawable.menu_text_grey);
				break;
			case 4:
				content_Title.setText("最好笑话");
				content_TitleImg.setBackgroundResource(R.drawable.menu_most_grey);
				break;
			case 5:
				content_Title.setText("最热闹");
				content_TitleImg.setBackgroundResource(R.drawable.menu_goodpost_grey);
				break;
			case 6:
				content_Title.setText("我收藏的");
				content_TitleImg.setBackgroundResource(R.drawable.menu_collect_grey);
				break;
			case 7:
				content_Title.setText("我评论的");
				content_TitleImg.setBackgroundResource(R.drawable.menu_comment_grey);
				break;
			case 8:
				content_Title.setText("我发表的");
				content_TitleImg.setBackgroundResource(R.drawable.menu_publish_grey);
				break;

			default:
				break;
		}
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false after exit() keeps the default back handling from finishing the
			// activity.
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exit() {
		// Example: a press at 10,000 ms shows the toast and records the time. A second press at
		// 11,500 ms, 1,500 ms later, quits. One at 12,500 ms, 2,500 ms later, shows the toast
		// again and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_leftLv:
			toggle();
			break;
		case R.id.content_RightLv:
			// Publishing stays blocked until a login has set the shared flag, as LoginActivity
			// does on success.
			if(!MyApplication.isLoginFlag){
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			} else{
				startActivity(new Intent(this, PublishJokeActivity.class));
			}
			break;

		default:
			break;
		}
	}

}
