/*
 * Static helpers that talk to the joke server through Http.request and mirror the results into the
 * local LeHaDB store. The parsers turn response JSON into JokeInfo and UserInfo objects, and
 * parseJokeJson writes each joke to the store as it goes. The request methods send parameter maps
 * and report back later through asynchronous callbacks that touch Views, show Toasts or post
 * Handler messages, rather than returning data. Several methods share BaseActivity.leHaDB, the
 * Constant.arctypes cache and the "mid" preference saved by thirdPartyLogin. Until a mid is
 * stored, collect and vote calls record the user as "0".
 */
package com.obdeno.leha.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obdeno.leha.BaseActivity;
import com.obdeno.leha.R;
import com.obdeno.leha.adapter.ImgListAdapter;
import com.obdeno.leha.db.LeHaDB;
import com.obdeno.leha.entity.Arctype;
import com.obdeno.leha.entity.JokeInfo;
import com.obdeno.leha.entity.UserInfo;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.tool.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CommonLeHa
 * @Description:LeHa封装接口
 */
public class CommonLeHa {

	/**
	 * 1普通解析JSON数据
	 * 
	 * @param data
	 * @return
	 */
	public static final ArrayList<JokeInfo> parseJokeJson(JSONObject data) {
		// Items are appended in response order. If a JSONException occurs part-way, the loop stops
		// and the jokes parsed so far are still returned, so an absent "list" or a bad first item
		// both give an empty list.
		ArrayList<JokeInfo> datas = new ArrayList<JokeInfo>();
		try {
			if (!data.isNull("list")) {
				JSONArray jsons = data.getJSONArray("list");
				JSONObject json;
				for (int i = 0; i < jsons.length(); i++) {
					json = jsons.getJSONObject(i);

					JokeInfo jokeInfo = new JokeInfo();
					jokeInfo.setId(json.getString("id"));
					DebugLog.d("jokeInfo.id=",
							json.getString("id") + "==" + json.getString("title"));
					jokeInfo.setTypeId(json.getString("typeId"));
					jokeInfo.setClick(json.getString("click"));
					jokeInfo.setTitle(json.getString("title"));
					jokeInfo.setWriter(json.getString("writer"));
					jokeInfo.setMid(json.getString("mid"));
					jokeInfo.setKeywords(json.getString("keywords"));
					jokeInfo.setPubdate(json.getString("pubdate"));
					jokeInfo.setLitpic(json.getString("litpic"));
					jokeInfo.setSort(json.getString("jsort"));
					jokeInfo.setDescription(json.getString("description"));
					// A null or absent goodPost counts as 0; otherwise its string is converted, so
					// "12" becomes 12. badPost below follows the same rule.
					if (json.isNull("goodPost")) {
						jokeInfo.setGoodPost(0);
					} else {
						jokeInfo.setGoodPost(Integer.valueOf(json
								.getString("goodPost")));
					}

					if (json.isNull("badPost")) {
						jokeInfo.setBadPost(0);
					} else {
						jokeInfo.setBadPost(Integer.valueOf(json
								.getString("badPost")));
					}
					jokeInfo.setBody(json.getString("body"));
					datas.add(jokeInfo);

					// Each joke goes through the shared BaseActivity.leHaDB, opened and closed
					// around a single item. It is inserted when searchJokeId finds nothing and
					// overwritten otherwise, so fetching a page again refreshes the stored rows
					// instead of duplicating them.
					BaseActivity.leHaDB.open();
					if (BaseActivity.leHaDB.searchJokeId(jokeInfo.getId()) == null) {
						BaseActivity.leHaDB.saveJokes(jokeInfo);
					} else {
						BaseActivity.leHaDB.updateJokes(jokeInfo);
					}
					BaseActivity.leHaDB.close();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}

	/***
	 * 普通解析JSON用户数据
	 * 
	 * @param data
	 * @return
	 */
	public static final UserInfo parseUserJson(JSONObject data) {
		// All six keys are required. If any is missing, the whole result becomes null, so callers
		// must check for null rather than for empty fields.
		UserInfo userInfo = new UserInfo();
		try {
			userInfo.setId(data.getString("id"));
			userInfo.setIcon(data.getString("face"));
			userInfo.setName(data.getString("name"));
			userInfo.setPwd(data.getString("pwd"));
			userInfo.setSex(data.getString("sex"));
			userInfo.setEmail(data.getString("email"));
		} catch (Exception e) {
			userInfo = null;
		}
		return userInfo;
	}

	/**
	 * 获得栏目信息
	 */
	public static void getArctype(final Context ctx) {
		// The request is sent only while the cache is empty. Once a response has added entries,
		// later calls do nothing.
		if (Constant.arctypes.size() <= 0) {
			Http.request(Constant.arctype, null,
					new Http.JsonHttpEventHandler() {
						@Override
						public void onSuccess(JSONObject data) {
							super.onSuccess(data);
							try {
								String status = data.getString("status");
								if (Constant.Net.JSON_STATUS_200.equals(status)) {
									JSONArray josns = data.getJSONArray("list");
									JSONObject arch;
									for (int i = 0; i < josns.length(); i++) {
										arch = josns.getJSONObject(i);
										Arctype arctype = new Arctype();
										arctype.setId(arch.getString("id"));
										arctype.setSortrank(
												arch.getString("sortRank"));
										arctype.setTypeName(
												arch.getString("typeName"));
										arctype.setReid(arch.getString("reid"));
										// The directory is cut down by praseArctypePath, so
										// "abc/jokes" is stored as "/jokes".
										arctype.setTypeDir(praseArctypePath(
												arch.getString("typeDir")));
										// Only entries whose reid is "0" are cached and stored;
										// the rest are parsed and dropped. The store lookup
										// chooses between insert and update: a lookup result with
										// an empty id is inserted, and any other result is
										// updated.
										if (!arch.isNull("reid") && ("0"
												.equals(arch.getString("reid")))) {
											Constant.arctypes.add(arctype);
											LeHaDB leHaDB = new LeHaDB(ctx);
											leHaDB.open();
											if (leHaDB.searchArctype(
													arctype.getId()).getId()
													.equals("")) {
												leHaDB.saveArctype(arctype);
											} else {
												leHaDB.updateArctype(arctype);
											}
											leHaDB.close();
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 获得用户信息
	 * 
	 * @param mid
	 */
	public static UserInfo getUser(String mid, final Handler handler) {
		// The object returned here is still empty, because the request completes later. Its fields
		// are filled inside onSuccess, and the same instance is then posted to handler with what =
		// 3, which is the point where it can be used.
		final UserInfo userInfo = new UserInfo();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", mid);
		Http.request(Constant.GET_USERINFO, paramMap,
				new Http.JsonHttpEventHandler() {
					@Override
					public void onFail(Exception ex) {
						ex.printStackTrace();
						super.onFail(ex);
					}

					@Override
					public void onSuccess(JSONObject data) {
						super.onSuccess(data);
						try {
							String status = data.getString("status");
							if (Constant.Net.JSON_STATUS_200.equals(status)) {
								JSONObject userJson = data.getJSONObject("user");
								userInfo.setName(userJson.getString("uname"));
								userInfo.setId(userJson.getString("mid"));
								userInfo.setEmail(userJson.getString("email"));
								userInfo.setSex(userJson.getString("sex"));
								String icon = userJson.getString("face");
								// Relative face paths get the server host prepended, so
								// "/uploads/a.jpg" becomes HOST_NAME + "/uploads/a.jpg". Values
								// that already start with "http" are kept as they are.
								if (!userJson.isNull("face")
										&& !icon.startsWith("http")) {
									icon = Constant.Net.HOST_NAME + icon;
								}
								userInfo.setIcon(icon);
								Message msg = new Message();
								msg.obj = userInfo;
								msg.what = 3;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		return userInfo;

	}

	// 第三方登录
	public static void thirdPartyLogin(UserInfo userInfo, final Handler handler,
			final Context ctx) {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("uname", userInfo.getName());
		// The password sent is a fresh random UUID hashed with Common.MD5 and upper-cased, so it
		// differs on every call. The pwd returned by the server is the one stored locally.
		requestMap.put("pwd", Common.MD5(UUID.randomUUID().toString()).toUpperCase());
		requestMap.put("icon", userInfo.getIcon());
		DebugLog.d("thirdPartyLoginicon=", "" + userInfo.getIcon());
		requestMap.put("sex", "保密");
		requestMap.put("time", System.currentTimeMillis() / 1000);
		Http.request(Constant.thirdPartyLogin, requestMap,
				new Http.ProgressableJsonHttpEventHandler(ctx, R.string.login,
						R.string.logining, R.string.login_failed) {
					@Override
					public void onSuccess(JSONObject data) {
						try {
							String ok = data.get("status").toString();
							data.get("msg").toString();
							Log.e("register___JSONObject", "" + ok);
							// Status 200 saves the returned profile to preferences, marks
							// MyApplication as logged in and posts message 1. Status 400 posts 0.
							// Any other status, or a body that fails to parse, posts nothing, so
							// the caller's handler may never hear back.
							if (Constant.Net.JSON_STATUS_200.equals(ok)) {
								JSONObject userJson = (JSONObject) data
										.get("user");
								String uname = userJson.getString("uname");
								String pwd = userJson.getString("pwd");
								String mid = userJson.getString("mid");
								String email = userJson.getString("email");
								String sex = userJson.getString("sex");
								String face = userJson.getString("face");
								if (!userJson.isNull("face")
										&& !face.startsWith("http")) {
									face = Constant.Net.HOST_NAME + face;
								}
								SPUtils.setParam(ctx, "uname", uname);
								SPUtils.setParam(ctx, "pwd", pwd);
								SPUtils.setParam(ctx, "mid", mid);
								SPUtils.setParam(ctx, "email", email);
								SPUtils.setParam(ctx, "sex", sex);
								SPUtils.setParam(ctx, "face", face);
								MyApplication.isLoginFlag = true;
								handler.sendEmptyMessage(1);
							} else if (Constant.Net.JSON_STATUS_400.equals(ok)) {
								handler.sendEmptyMessage(0);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 收藏
	 * 
	 * @param userId
	 * @param jokeId
	 * @param time
	 */
	public static void addCollectJoke(final Context ctx, final String userId,
			final String jokeId, String time, final View view) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("jokeId", jokeId);
		paramMap.put("userId", userId);
		paramMap.put("addtime", time);
		Http.request(Constant.addStow, paramMap,
				new Http.JsonHttpEventHandler() {
					@Override
					public void onSuccess(JSONObject data) {
						super.onSuccess(data);
						try {
							String status = data.getString("status");
							// 200 means newly collected. The view is selected, status U_J_STATUS_2
							// is recorded for the current mid, and the collect count is rewritten
							// as one more than MyApplication.userInfo holds, so "4" becomes "5".
							if ("200".equals(status)) {
								Toast.makeText(ctx, "收藏成功",
										Toast.LENGTH_SHORT).show();
								view.setSelected(true);
								BaseActivity.leHaDB.open();
								BaseActivity.leHaDB.saveJokeStatus(
										(String) SPUtils.getParam(ctx, "mid",
												"0"),
										jokeId, Constant.U_J_STATUS_2);
								BaseActivity.leHaDB.searchUserJokeNum(
										(String) SPUtils.getParam(ctx, "mid",
												"0"));
								BaseActivity.leHaDB.upDataUserJokeNum(
										(String) SPUtils.getParam(ctx, "mid",
												"0"),
										Constant.U_J_STATUS_collect,
										String.valueOf(Integer.valueOf(
												MyApplication.userInfo
														.getCollectNum())
												+ 1));
								BaseActivity.leHaDB.close();
							} else if ("300".equals(status)) {
								Toast.makeText(ctx, "已经收藏", Toast.LENGTH_SHORT)
										.show();
								BaseActivity.leHaDB.open();
								BaseActivity.leHaDB.saveJokeStatus(
										(String) SPUtils.getParam(ctx, "mid",
												"0"),
										jokeId, Constant.U_J_STATUS_2);
								BaseActivity.leHaDB.close();
								view.setSelected(true);
							} else {
								view.setSelected(false);
								Toast.makeText(ctx, "收藏失败", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Keeps the path from the first "/" onward, so "abc/jokes" gives "/jokes". typedir must
	 * contain a "/".
	 */
	static String praseArctypePath(String typedir) {
		return typedir.substring(typedir.indexOf("/"));
	}

	/**
	 * Shared click listener for list items that dispatches by view id. Collect sends the stored
	 * mid and the current time in seconds, and share hands the joke to the share dialog with
	 * message code 0x9081. The good and bad buttons vote with U_J_STATUS_1 and U_J_STATUS_0.
	 */
	public static ImgListAdapter.ItemOnClickListener imgCS = new ImgListAdapter.ItemOnClickListener() {
		@Override
		public void onClick(Context ctx, View v, JokeInfo jokeInfo,
				Handler handler) {
			if (v.getId() == R.id.item_imgCollect) {
				addCollectJoke(ctx,
						(String) SPUtils.getParam(ctx, "mid", "0"),
						jokeInfo.getId(),
						System.currentTimeMillis() / 1000 + "", v);
			} else if (v.getId() == R.id.item_imgShare) {
				Message msg = new Message();
				msg.obj = jokeInfo;
				msg.what = 0x9081;
				DialogTool.openShareDialog(ctx, handler, msg);
			} else if (v.getId() == R.id.item_imgGood) {
				addGoodBad(jokeInfo, Constant.U_J_STATUS_1, v, ctx);
			} else if (v.getId() == R.id.item_imgBad) {
				addGoodBad(jokeInfo, Constant.U_J_STATUS_0, v, ctx);
			}

		}
	};

	/**
	 * Sends the vote type for one joke. Only a 200 reply selects the view and records the type,
	 * both as the user's status for the joke and in the joke's stored good/bad data; other replies
	 * leave the view and store unchanged. It opens its own LeHaDB on ctx rather than the shared
	 * instance.
	 */
	public static void addGoodBad(final JokeInfo jokeInfo, final String type,
			final View v, final Context ctx) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("jokeId", jokeInfo.getId());
		paramMap.put("type", type);
		Http.request(Constant.addGoodBad, paramMap,
				new Http.JsonHttpEventHandler() {
					@Override
					public void onSuccess(JSONObject data) {
						super.onSuccess(data);
						try {
							String status = data.getString("status");
							if ("200".equals(status)) {
								v.setSelected(true);
								LeHaDB leHaDB = new LeHaDB(ctx);
								leHaDB.open();
								leHaDB.saveJokeStatus((String) SPUtils
										.getParam(ctx, "mid", "0"),
										jokeInfo.getId(), type + "");
								leHaDB.updateJokeGoodBad(jokeInfo.getId(), type);
								leHaDB.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Opens the SMS composer with the joke's description prefilled as the message body.
	 */
	public static void sendMsg(final Activity act, JokeInfo jokeInfo) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");
		intent.putExtra("sms_body", jokeInfo.getDescription());
		act.startActivity(intent);
	}
}
