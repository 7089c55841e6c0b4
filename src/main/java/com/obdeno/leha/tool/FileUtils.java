/*
 * Static file helpers: an external storage check, recursive delete, directory and file creation,
 * and file size.
 */
package com.obdeno.leha.tool;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作
 */
public class FileUtils {

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 删除文件夹及其中的全部文件 */
	public static void delFolder(String path) {
		File file = new File(path);
		// listFiles is null for a plain file or a missing path, so the recursion stops there and
		// only that entry is deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delFolder(f.getPath());
			}
		}
		file.delete();
	}

	public static File createSDCardDir(String path) {
		File dir = new File(path);
		dir.mkdirs();
		return dir;
	}

	public static File createSDCardFile(String fileName) throws IOException {
		File file = new File(fileName);
		// Parents are created first because createNewFile fails when the folder is missing; an
		// existing file is left as it is.
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/** 已下载文件的大小（字节），文件不存在时为 0 */
	public static int getApkFile(String path) {
		// length() is 0 for a missing file.
		return (int) new File(path).length();
	}
}
