/*
 * A settings screen. The push toggle is persisted as "is_open" in CommonSPUtils. The version label
 * gets an update marker when MyApplication.isUpdateVersion is set. A background DataThread
 * measures the leha folder on the SD root and posts the size as what 1. The version row calls
 * ApkUtils with the handler, and the handler's case 0 refreshes the label and shows the
 * new-version dialog. Clearing the cache deletes the internal files folder and the leha folder,
 * then shows "0" without measuring again.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.DialogTool;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.tool.ApkUtils;
import com.obdeno.leha.tool.CommonSPUtils;
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.tool.FileUtils;
import com.obdeno.leha.tool.LeHaCacheManager;
import com.obdeno.leha.widget.SegmentedRadioGroup;
import com.obdeno.leha.widget.TopView;

public class SetActivity extends Activity implements View.OnClickListener , RadioGroup.OnCheckedChangeListener {
	
	private TopView topView;
	
	private SegmentedRadioGroup ctbPush;
	private TextView set_cacheSize,set_versionText;
	TopView.OnBtnClickListener onBtnClickListener = new TopView.OnBtnClickListener() {
		
		@Override
		public void OnClick(LinearLayout ll) {
			switch (ll.getId()) {
			case R.id.top_viewLeftLv:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
	
		ctbPush =  (SegmentedRadioGroup) findViewById(R.id.set_pushToggle);
		
		ctbPush.setOnCheckedChangeListener(this);

		// When the key has never been written, the default is true, so push starts switched on.
		if((Boolean) CommonSPUtils.getParam(SetActivity.this,"is_open",true)){
			ctbPush.initView(true);
		}else{
			ctbPush.initView(false);
		}
		
		topView = (TopView) findViewById(R.id.set_topView);
		topView.setTitle(getResources().getString(R.string.set));
		topView.setOnBtnClickListener(onBtnClickListener);
		topView.setRightLv(false);

		RelativeLayout set_shareRe = (RelativeLayout) findViewById(R.id.set_shareRe);
		RelativeLayout set_feedbackRe = (RelativeLayout) findViewById(R.id.set_feedbackRe);
		RelativeLayout set_versionRe = (RelativeLayout) findViewById(R.id.set_versionRe);
		RelativeLayout set_aboutRe = (RelativeLayout) findViewById(R.id.set_aboutRe);
		
		set_shareRe.setOnClickListener(this);
		set_feedbackRe.setOnClickListener(this);
		set_versionRe.setOnClickListener(this);
		set_aboutRe.setOnClickListener(this);
		
		RelativeLayout set_clearCacheRe = (RelativeLayout) findViewById(R.id.set_clearCacheRe);
		
		set_clearCacheRe.setOnClickListener(this);
		
		set_cacheSize =  (TextView) findViewById(R.id.set_cacheSize);
		set_versionText =  (TextView) findViewById(R.id.set_versionText);
		if(MyApplication.isUpdateVersion){
			set_versionText.setText(MyApplication.localVersion.getVersionName()+"(需要更新)");
		}else{
			set_versionText.setText(MyApplication.localVersion.getVersionName());
		}
		// Started after set_cacheSize is bound, because the handler's case 1 writes the result
		// into it.
		new DataThread(SetActivity.this).start();
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.set_shareRe:
			
			break;
		case R.id.set_feedbackRe:
			
			startActivity(new Intent(SetActivity.this,FeedbackActivity.class));
		
			break;
		case R.id.set_clearCacheRe:
			
			FileUtils.delFolder(getFilesDir()+"");//data/data
			// This folder also holds the temp.png that PublishJokeActivity uses as uploadImgPath,
			// so a pending photo there is deleted too.
			FileUtils.delFolder(Constant.SDCARDROOT+"leha/");
		
			set_cacheSize.setText("0");
			
			break;
		case R.id.set_aboutRe:
			startActivity(new Intent(SetActivity.this,AboutLehaActivity.class));
			
			break;
			
		case R.id.set_versionRe:
			
			// The handler and 0 are passed along. The handler's case 0 recomputes the version
			// label and shows the update dialog.
			ApkUtils.checkVersionUpdate(SetActivity.this, handler,0);

			
			break;

		default:
			break;
		}
	
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group == ctbPush){
			if (checkedId == R.id.set_pushToggleOpen) {
				Toast.makeText(SetActivity.this, "打开接收笑话", Toast.LENGTH_SHORT).show();
				CommonSPUtils.setParam(SetActivity.this,"is_open",true);
			} else if (checkedId == R.id.set_pushToggleClose) {
				CommonSPUtils.setParam(SetActivity.this,"is_open",false);
  
				Toast.makeText(SetActivity.this, "关闭接收笑话", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	/**
	 * Created during field initialisation on the main thread, so its messages run on the UI thread
	 * and may touch views.
	 */
	Handler  handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DebugLog.d("MyApplication.localVersion.getAppName()=", MyApplication.localVersion.getAppName());
				
				if(MyApplication.isUpdateVersion){
					set_versionText.setText(MyApplication.localVersion.getVersionName()+"(需要更新)");
				}else{
					set_versionText.setText(MyApplication.localVersion.getVersionName());
				}
				
				DialogTool.showDialogNewVersion(SetActivity.this);
				break;
			case 1:
				
				set_cacheSize.setText((String)msg.obj);
				
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Logs the sizes of both the internal files folder and the SD leha folder, but sends only the
	 * leha size. The handler casts msg.obj to String.
	 */
	class DataThread extends Thread{
		private Context ctx;
		public DataThread(Context ctx) {
			this.ctx = ctx;
		}
		@Override
		public void run() {
			//app脏文件
			DebugLog.d("", ctx.getFilesDir()+"");
			DebugLog.d("", LeHaCacheManager.getPathSize(ctx.getFilesDir()+"")+"");
			//缓存
			DebugLog.d("", LeHaCacheManager.getPathSize(Constant.SDCARDROOT+"leha/")+"");
			
			Looper.prepare();
			Message msg = handler.obtainMessage();
			msg.obj =LeHaCacheManager.getPathSize(Constant.SDCARDROOT+"leha/");
			msg.what=1;
			handler.sendMessage(msg);
			
		}	
	}

}
