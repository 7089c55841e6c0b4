package com.obdeno.leha.common;

/**
 * @ClassName: ActivityForResultUtil
 * @Description: 相机拍照后 返回的 请求码常量
 */
public class ActivityForResultUtil {
	/**
	 * 1 系统相机标志
	 */
	public static final int SYSTEM_CAMERA = 8193;
	/**
	 * 2自定义相机标志
	 */
	public static final int CUSTOM_CAMERA = 8194;
	/**
	 * 3打开系统相册
	 */
	public static final int SYSTEM_ALBUM = 8195;

	/**
	 * 打开系统裁剪
	 */
	public static final int SYSTEM_CROP = 8196;
}
