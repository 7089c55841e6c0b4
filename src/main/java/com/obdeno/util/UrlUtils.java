/*
 * Null-tolerant string helpers: null becomes empty, a failed or null decode returns its input, and
 * text that does not parse becomes 0.
 */
package com.obdeno.util;

import java.net.URLDecoder;

public class UrlUtils {
	public static String normalize(String s) {
		return s == null ? "" : s;
	}

	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static int toInt(String s) {
		try {
			// Trimmed first, so " 12 " gives 12; null fails inside the try and also gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
