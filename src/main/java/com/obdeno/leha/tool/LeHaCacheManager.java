/*
 * Adds up the bytes in a folder tree and formats the total in B, KB or MB with at most one
 * decimal.
 */
package com.obdeno.leha.tool;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小
 */
public class LeHaCacheManager {

	/** 文件夹（含子文件夹）的大小，如 "0B"、"12.5KB"、"3.2MB" */
	public static String getPathSize(String path) {
		long size = getSize(new File(path));
		DecimalFormat df = new DecimalFormat("#.#");
		// Example: 1536 bytes gives 1.5KB, and 1048576 crosses into MB and gives 1MB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		}
		return df.format(size / 1048576.0) + "MB";
	}

	private static long getSize(File file) {
		File[] files = file.listFiles();
		// A plain file returns its own length, and a missing path gives 0.
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getSize(f);
		}
		return size;
	}
}
