/*
 * Static helpers with no shared state: an MD5 hex digest, an email pattern check, and a measuring
 * pass that sizes a ListView to show every row inside an outer scrolling view.
 */
package com.obdeno.leha.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * 通用方法
 */
public class Common {

	/** 32 位小写十六进制 MD5 */
	public static String MD5(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				// %02x keeps each byte's leading zero, so 0x0a becomes "0a" and the result is
				// always 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Wraps the checked digest and encoding exceptions, so callers need no try.
			throw new RuntimeException(e);
		}
	}

	public static boolean checkEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** 把 ListView 的高度设为全部行的高度之和，使它在外层滚动视图里完整显示 */
	public static void setListViewHeightToSaleProduct(ListView listView, Adapter adapter) {
		// Before layout the width is 0, so rows are measured with no width limit.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 100 with a divider of 2 give 304, and an empty
		// adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
