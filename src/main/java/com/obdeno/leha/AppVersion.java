/*
 * Plain bean for one app version: its code, name, label and download path. The static version
 * holds the installed version name apart from any instance, so code can read it without an
 * AppVersion object.
 */
package com.obdeno.leha;

/**
 * 版本信息：MyApplication.localVersion 为已安装的版本，MyApplication.newVersion 为服务器上的版本
 */
public class AppVersion {
	/** 已安装的版本名（UpdateManager 用来比较） */
	public static String version;
	private int versionCode;
	/**
	 * Text fields start as an empty string rather than null, so they can be concatenated before
	 * any setter runs.
	 */
	private String versionName = "";
	private String appName = "";
	private String appPath = "";

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}
}
