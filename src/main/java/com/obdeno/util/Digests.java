/*
 * Passes text unchanged to Common.MD5; any NoSuchAlgorithmException reaches the caller.
 */
package com.obdeno.util;

import com.obdeno.leha.common.Common;

import java.security.NoSuchAlgorithmException;

public class Digests {
	// MD5 of the text as 32 hex digits.
	public static String digest(String s) throws NoSuchAlgorithmException {
		return Common.MD5(s);
	}
}
