/*
 * Opens the downloaded apk if the file exists, then closes without showing a screen.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.os.Bundle;

import com.obdeno.leha.common.Constant;
import com.obdeno.leha.tool.ApkUtils;

import java.io.File;

/**
 * 点击下载通知：安装下载好的 apk
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(Constant.SDCARDROOT + "leha/" + getString(R.string.app_name_apk));
		if (file.exists()) {
			ApkUtils.openFile(this, file);
		}
		// finish runs either way, so a missing file just closes the activity.
		finish();
	}
}
