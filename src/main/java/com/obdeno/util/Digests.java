package com.obdeno.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digests {
	// MD5 of the text as 32 hex digits.
	public static String digest(String s) throws NoSuchAlgorithmException {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes());
		return String.format("%032x", new BigInteger(1, md5));
	}
}
