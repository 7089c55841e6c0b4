/*
 * Reports how much memory the device currently has free, as a size string ready for display.
 */
package com.obdeno.leha.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

public class MemoryManager {
	public static String getAvailMemory(Context context) {// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Fills mi in place; availMem is a byte count, which formatFileSize turns into text with a
		// unit such as MB.
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
	}
}
