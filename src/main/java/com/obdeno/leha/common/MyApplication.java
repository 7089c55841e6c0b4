/*
 * Runs once per process, before any activity or service. It opens the database and image loader,
 * sets up preferences, records the network state, reads the installed version into localVersion
 * and AppVersion.version, then starts GetMsgService. The static fields are shared state that the
 * rest of the app reads and writes.
 */
package com.obdeno.leha.common;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.obdeno.leha.AppVersion;
import com.obdeno.leha.BaseActivity;
import com.obdeno.leha.entity.UserInfo;
import com.obdeno.leha.http.NetWork;
import com.obdeno.leha.service.GetMsgService;
import com.obdeno.util.PrefsManager;

/**
 * 应用全局状态；启动时准备数据库和图片加载，读出已安装的版本，启动推送服务
 */
public class MyApplication extends Application {
	public static boolean isLoginFlag = false;
	public static boolean netWork_flag = false;
	public static UserInfo userInfo = new UserInfo();
	/** 已安装的版本 */
	public static AppVersion localVersion = new AppVersion();
	/** 服务器上的最新版本（ApkUtils.checkVersionUpdate 填写） */
	public static AppVersion newVersion = new AppVersion();
	/**
	 * Set by ApkUtils.checkVersionUpdate when the server's version code is higher than the
	 * installed one.
	 */
	public static boolean isUpdateVersion = false;

	@Override
	public void onCreate() {
		super.onCreate();
		BaseActivity.init(this);
		PrefsManager.init(this);
		// Only the side effect is wanted here: the result is stored in netWork_flag.
		NetWork.isNetworkAvailable(this);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersion.setVersionCode(info.versionCode);
			localVersion.setVersionName(info.versionName);
			localVersion.setAppName(info.applicationInfo.loadLabel(getPackageManager()).toString());
			AppVersion.version = info.versionName;
		} catch (Exception e) {
			// If the lookup fails, localVersion keeps code 0 and an empty name, and the service
			// still starts.
			e.printStackTrace();
		}
		startService(new Intent(this, GetMsgService.class));
	}
}
