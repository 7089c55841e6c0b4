/*
 * Central configuration for the app, held in static fields. It covers app and preference names,
 * runtime values shared across screens, storage folder names, joke category and user-joke status
 * codes, and every server endpoint. Each endpoint is built by appending a script name to one base
 * URL. The nested Net interface holds the host, the response status strings and the HTTP method
 * names that request code compares against. Many fields are non-final statics, so any class can
 * change them at runtime.
 */
package com.obdeno.leha.common;

import android.os.Environment;

import com.obdeno.leha.entity.Arctype;

import java.io.File;
import java.util.ArrayList;

/**
 * @ClassName: Constant
 * @Description: 常量配置
 */
public class Constant {

	public static final String APP_NAME = "乐哈";
	public static final String PREF_FILE_NAME = "pref_leha";
	public static final String APP_PACKAGE = "com.obdeno.leha/";

	// 应用程序 IMEI
	public static String IMEI = "";
	public static int WINDOW_HEIGHT = 0;
	public static int WINDOW_WIDTH = 0;
	public static boolean SDCardState = false;

	/**
	 * Both storage values are read once, when the class loads, so a later change in external
	 * storage state is not reflected here.
	 */
	public static String SDCARDROOT = Environment.getExternalStorageDirectory()
			+ File.separator;
	public static String SDSTATUS = Environment.getExternalStorageState();
	public static int PAGE_SIZE = 10;
	/**
	 * Shared cache filled by CommonLeHa.getArctype, which requests from the server only while this
	 * list is empty.
	 */
	public static ArrayList<Arctype> arctypes = new ArrayList<Arctype>();

	// 笑话分类
	public static String SORY_TYPE_1 = "1";
	public static String SORY_TYPE_2 = "2";
	public static String SORY_TYPE_3 = "3";
	public static String SORY_TYPE_4 = "4";
	public static String SORY_TYPE_5 = "5";
	public static String SORY_TYPE_6 = "6";
	public static String SORY_TYPE_7 = "7";
	public static String SORY_TYPE_8 = "8";

	/**
	 * Per-user joke status codes stored in LeHaDB. "1" and "0" are the vote types sent by the good
	 * and bad buttons, and "2" marks a collected joke. The word values name count columns; for
	 * example, collect is passed when the collect total is raised.
	 */
	public static String U_J_STATUS_0 = "0";
	public static String U_J_STATUS_1 = "1";
	public static String U_J_STATUS_DEFAULT = "-1";
	public static String U_J_STATUS_2 = "2";
	public static String U_J_STATUS_publish = "publish";
	public static String U_J_STATUS_collect = "collect";
	public static String U_J_STATUS_comment = "comment";
	public static int systemNum = 1;

	/**
	 * Base of every endpoint below, so changing it moves all requests at once. HOST_NAME in Net is
	 * kept separately and is the prefix for relative image and link paths.
	 */
	private static final String JOKE_PATH = "http://jokes.example/app/";
	// 文件夹路径
	public static final String FOLDER_BASE = "leha/";

	// 配置文件文件夹
	public static final String FOLDER_CONFIG = FOLDER_BASE + "conf/";

	// 数据文件夹
	public static final String FOLDER_DATA = FOLDER_BASE + "data/";

	// SDCard中的图片文件夹
	public static final String FOLDER_SDCARD_IMAGE = FOLDER_BASE + "image/";

	// SDCard中的视频文件夹
	public static final String FOLDER_SDCARD_VIDEO = FOLDER_BASE + "video/";

	// SDCard中的文档文件夹
	public static final String FOLDER_SDCARD_DOCUMENT = FOLDER_BASE
			+ "document/";

	/**
	 * Folder paths here are relative and carry no storage root; for example, FOLDER_CACHE is
	 * "leha/.cache/".
	 */
	public static final String FOLDER = FOLDER_BASE;

	// 缓存文件夹
	public static final String FOLDER_CACHE = FOLDER_BASE + ".cache/";
	public static final String APP_APK_NAME = "leha.apk";
	// 请求地址
	/***
	 * 登录请求
	 */
	public static final String LOGIN = JOKE_PATH + "login.php";
	/**
	 * 注册
	 */
	public static final String REGISTER = JOKE_PATH + "register.php";
	/**
	 * 获取用户信息
	 */
	public static final String GET_USERINFO = JOKE_PATH + "userInfo.php";
	/**
	 * 第三方登录
	 */
	public static final String thirdPartyLogin = JOKE_PATH
			+ "thirdPartyLogin.php";
	/**
	 * 发表框的数据接口
	 */
	public static final String addPublish = JOKE_PATH + "addPublish.php";
	/**
	 * 我发表的笑话
	 */
	public static final String myPublish = JOKE_PATH + "myPublish.php";
	/**
	 * 栏目列表
	 */
	public static final String arctype = JOKE_PATH + "arctype.php";

	/**
	 * 赞踩的接口
	 */
	public static final String addGoodBad = JOKE_PATH + "addGoodBad.php";
	/**
	 * 收藏的接口
	 */
	public static final String addStow = JOKE_PATH + "addStow.php";
	/**
	 * 封装后的所有冷笑话列表接口
	 */
	public static final String archivesType = JOKE_PATH + "archivesType.php";

	/**
	 * 栏目下的冷笑话列表页
	 */

	public static final String archivesArctype = JOKE_PATH
			+ "archivesArctype.php";

	/**
	 * 搜索接口
	 */
	public static final String search_archives = JOKE_PATH
			+ "search_archives.php";
	/**
	 * 点击量
	 */
	public static final String click = JOKE_PATH + "click.php";
	/**
	 * 精华的
	 */
	public static final String goodpost = JOKE_PATH + "goodpost.php";

	/***
	 * 获得评论接口
	 */
	public static final String jokeComment = JOKE_PATH + "jokeComment.php";

	/***
	 * 我收藏的冷笑话
	 */
	public static final String MY_STOW = JOKE_PATH + "myStow.php";
	/***
	 * 留言接口
	 */
	public static final String guestbook = JOKE_PATH + "guestbook.php";
	/***
	 * 更新
	 */
	public static final String UPDATE = JOKE_PATH + "checkVersion.php";

	/***
	 * 获取用户数据各种笑话条数
	 */
	public static final String getUserJokeStatusData = JOKE_PATH
			+ "userJokeStatusData.php";
	/**
	 * 获得用户对笑话的状态 赞、踩、收藏
	 */
	public static final String userJokeStatus = JOKE_PATH + "userJokeStatus.php";

	/***
	 * 发送反馈
	 */
	public static final String addFeedback = JOKE_PATH + "addFeedback.php";

	/**
	 * 我的反馈列表
	 */
	public static final String myFeedback = JOKE_PATH + "myFeedback.php";
	/**
	 * 更新
	 */
	public static final String appVersion = JOKE_PATH
			+ "appVersion.php?type=1";
	/**
	 * 推送乐哈
	 */
	public static final String PUSH_LEHA_MSG = JOKE_PATH + "pushJoke.php";
	/****
	 * 基本参数
	 */
	public interface Net {
		/***
		 * 域名
		 */
		public static final String HOST_NAME = "http://jokes.example";
		/**
		 * Statuses are kept as strings and compared with equals against the reply's status field
		 * read as text. CommonLeHa acts on 200, 300 and 400.
		 */
		public static final String JSON_STATUS_200 = "200";
		public static final String JSON_STATUS_201 = "201";
		public static final String JSON_STATUS_202 = "202";
		public static final String JSON_STATUS_300 = "300";
		public static final String JSON_STATUS_400 = "400";
		public static final String JSON_STATUS_401 = "401";
		public static final String JSON_STATUS_403 = "403";
		public static final String JSON_STATUS_404 = "404";
		public static final String JSON_STATUS_500 = "500";

		public static final String HTTP_METHOD_GET = "GET";
		public static final String HTTP_METHOD_POST = "POST";
	}
}
