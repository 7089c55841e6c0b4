/*
 * Wraps one SQLite database that holds cached jokes, joke categories and per-user records. It
 * turns entity objects into ContentValues rows, and turns cursor rows back into JokeInfo and
 * Arctype objects. Callers must call open() before anything else, because every query and write
 * goes through the db field it sets, and call close() when done. The single lookup, the full list
 * and every paged query all map joke rows through one shared helper, getJokesCursor. Per-user data
 * is keyed by mid: counters live in user_joke_num, status in user_joke, and joke lists in
 * joke_collect, joke_comment and joke_publish, which the paged user queries join to joke by jid.
 */
package com.obdeno.leha.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.entity.Arctype;
import com.obdeno.leha.entity.JokeInfo;

import java.util.ArrayList;

public class LeHaDB {
	/**
	 * Stays null until open() succeeds. If opening fails it stays null, and any later query or
	 * write throws NullPointerException.
	 */
	private SQLiteDatabase db = null;
	/**
	 * A new helper is built on each open(). close() closes only db, not this helper.
	 */
	private DBHelper databaseHelper = null;
	private Context context;

	public LeHaDB(Context context) {
		this.context = context;
	}

	/**
	 * 打开数据库
	 */
	public void open() {
		// A SQLiteException is caught and logged rather than rethrown, so the caller's only sign
		// of failure is that db is still null.
		try {
			databaseHelper = new DBHelper(context);
			db = databaseHelper.getWritableDatabase();
		} catch (SQLiteException sqliteEx) {
			Log.e("open()------>", "databaseHelper open failed");
			sqliteEx.printStackTrace();
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// The null check lets close() run even when open() was never called or failed.
		if (db != null)
			db.close();
	}

	/* user_joke_num */
	public long savaUserJokeNum(String publish, String collect, String comment,
			String mid) {
		ContentValues cv = new ContentValues();
		cv.put("publish", publish);
		cv.put("collect", collect);
		cv.put("comment", comment);
		cv.put("mid", mid);
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails. Nothing here checks for
		// an existing row with the same mid.
		return db.insert("user_joke_num", null, cv);
	}

	/**
	 * key names the column to change. For example, upDataUserJokeNum("7", "collect", "5") sets
	 * collect to "5" on the rows whose mid is "7". Returns the number of rows updated, which is 0
	 * when mid has no row.
	 */
	public long upDataUserJokeNum(String mid, String key, String num) {
		ContentValues cv = new ContentValues();
		cv.put(key, num);
		return db.update("user_joke_num", cv, "mid=?", new String[] { mid });
	}

	/**
	 * When a row exists, copies mid and the three counters into the shared MyApplication.userInfo
	 * and returns true. Otherwise returns false and leaves userInfo untouched. Only the first
	 * matching row is read.
	 */
	public boolean searchUserJokeNum(String mid) {
		boolean flag = true;
		Cursor cursor = db.rawQuery("SELECT * from user_joke_num where mid=?",
				new String[] { mid });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				MyApplication.userInfo
						.setId(cursor.getString(cursor.getColumnIndex("mid")));
				MyApplication.userInfo.setCollectNum(cursor.getString(cursor
						.getColumnIndex("collect")));
				MyApplication.userInfo
						.setCommentNum(cursor.getString(cursor
								.getColumnIndex("comment")));
				MyApplication.userInfo
						.setPublishNum(cursor.getString(cursor
								.getColumnIndex("publish")));
			} else {
				flag = false;
			}
			cursor.close();
		} else {
			flag = false;
		}
		return flag;
	}

	public int delUserJokeNum(String mid) {
		return db.delete("user_joke_num", "mid=?", new String[] { mid });
	}

	/* joke_status */
	public long saveJokeStatus(String mid, String jid, String type) {
		ContentValues cv = new ContentValues();
		cv.put("jid", jid);
		cv.put("type", type);
		cv.put("mid", mid);
		// The row goes into user_joke, the same table that searchGoodBad and searchIsCollect read.
		return db.insert("user_joke", null, cv);
	}

	/**
	 * Returns the type of the first row for this joke and user, or "-1" when none exists, so "-1"
	 * means no recorded status.
	 */
	public String searchGoodBad(String jid, String mid) {
		Cursor cursor = db.rawQuery("SELECT * from user_joke where jid=? and mid=?",
				new String[] { jid, mid });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String type = cursor.getString(cursor.getColumnIndex("type"));
				cursor.close();
				return type;
			} else {
				cursor.close();
				return "-1";
			}
		}
		return "-1";
	}

	public String searchIsCollect(String jid, String mid) {
		// The status constant is concatenated into the SQL rather than bound, so only rows whose
		// type equals U_J_STATUS_2 match. The result is that type when such a row exists, else
		// U_J_STATUS_DEFAULT.
		Cursor cursor = db.rawQuery("SELECT * from user_joke where jid=? and mid=? and type ="
				+ Constant.U_J_STATUS_2, new String[] { jid, mid });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String type = cursor.getString(cursor.getColumnIndex("type"));
				cursor.close();
				return type;
			} else {
				cursor.close();
				return Constant.U_J_STATUS_DEFAULT;
			}
		}
		return Constant.U_J_STATUS_DEFAULT;
	}

	/* joke */
	public long saveJokes(JokeInfo jokeInfo) {
		ContentValues cv = new ContentValues();
		cv.put("jid", jokeInfo.getId());
		cv.put("body", jokeInfo.getBody());
		cv.put("typeid", jokeInfo.getTypeId());
		cv.put("click", jokeInfo.getClick());
		cv.put("title", jokeInfo.getTitle());
		cv.put("writer", jokeInfo.getWriter());
		cv.put("mid", jokeInfo.getMid());
		cv.put("keywords", jokeInfo.getKeywords());
		cv.put("pubdate", jokeInfo.getPubdate());
		cv.put("goodpost", jokeInfo.getGoodPost());
		cv.put("badpost", jokeInfo.getBadPost());
		cv.put("sort", jokeInfo.getSort());
		cv.put("litpic", jokeInfo.getLitpic());
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails. Nothing here checks
		// whether a row with the same jid is already stored.
		return db.insert("joke", null, cv);
	}

	/**
	 * Matches on jid and rewrites every column, including jid itself with the same value. Returns
	 * the number of rows changed, which is 0 when the joke is not stored yet.
	 */
	public long updateJokes(JokeInfo jokeInfo) {
		ContentValues cv = new ContentValues();
		cv.put("jid", jokeInfo.getId());
		cv.put("body", jokeInfo.getBody());
		cv.put("typeid", jokeInfo.getTypeId());
		cv.put("click", jokeInfo.getClick());
		cv.put("title", jokeInfo.getTitle());
		cv.put("writer", jokeInfo.getWriter());
		cv.put("mid", jokeInfo.getMid());
		cv.put("keywords", jokeInfo.getKeywords());
		cv.put("pubdate", jokeInfo.getPubdate());
		cv.put("goodpost", jokeInfo.getGoodPost());
		cv.put("badpost", jokeInfo.getBadPost());
		cv.put("litpic", jokeInfo.getLitpic());
		cv.put("sort", jokeInfo.getSort());
		return db.update("joke", cv, "jid=?",
				new String[] { jokeInfo.getId() });
	}

	/**
	 * Returns null when no row has this jid. When several rows share the jid, only the first is
	 * mapped.
	 */
	public JokeInfo searchJokeId(String jid) {
		Cursor cursor = db.rawQuery("SELECT * from joke where jid=? ",
				new String[] { jid });
		JokeInfo jokeInfo = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				jokeInfo = getJokesCursor(cursor);
			}
			cursor.close();
		}
		return jokeInfo;
	}

	/**
	 * Reads the whole table in no set order. Returns an empty list, not null, when the table is
	 * empty.
	 */
	public ArrayList<JokeInfo> getJokes() {
		ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
		Cursor cursor = db.rawQuery("SELECT * from joke", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					jokes.add(getJokesCursor(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return jokes;
	}

	/* 获取分页数据 */
	public ArrayList<JokeInfo> getJokesPage(int page, int size, String typeId,
			String sort) {
		ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
		// Pages start at 1. For example, page 3 with size 10 gives index 20, so the query skips 20
		// rows and returns rows 21 to 30 of the ordered result.
		int index = (page - 1) * size;
		// Only rows that match both typeid and sort are returned (typeId "-1", every category: sort
		// alone), newest pubdate first; an empty list means no match or a page past the end.
		Cursor cursor;
		if ("-1".equals(typeId)) {
			// LIMIT and OFFSET are bound as strings built from the int values.
			cursor = db.rawQuery("SELECT * from joke where sort=? order by pubdate desc LIMIT ? offset ?",
					new String[] { sort, size + "", index + "" });
		} else {
			cursor = db
				.rawQuery(
						"SELECT * from joke where typeid=? and sort=? order by pubdate desc "
								+ " LIMIT  ? offset ?", new String[] { typeId,
								sort, +size + "", +index + "" });
		}
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					jokes.add(getJokesCursor(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return jokes;
	}

	/* 获取排行分页数据 */
	public ArrayList<JokeInfo> getGoodPostJokesPage(int page, int size) {
		ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
		int index = (page - 1) * size;
		// Ranks jokes from all categories together by goodpost, highest first, with the same
		// page-to-offset rule as getJokesPage.
		Cursor cursor = db.rawQuery("SELECT * from joke order by goodpost desc "
				+ " LIMIT  ? offset ?", new String[] { +size + "", +index + "" });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					jokes.add(getJokesCursor(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return jokes;
	}

	/* 获取排行分页数据 */
	public ArrayList<JokeInfo> getClickJokesPage(int page, int size) {
		ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
		int index = (page - 1) * size;
		// Works like the goodpost ranking, but orders by click, highest first.
		Cursor cursor = db.rawQuery("SELECT * from joke order by click desc "
				+ " LIMIT  ? offset ?", new String[] { +size + "", +index + "" });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					jokes.add(getJokesCursor(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return jokes;
	}

	/**
	 * Expects the cursor to be on a row already and neither moves nor closes it, so the caller
	 * owns the cursor. goodpost and badpost must hold integer text, because Integer.valueOf throws
	 * NumberFormatException on null or non-numeric values.
	 */
	private JokeInfo getJokesCursor(Cursor cursor) {
		JokeInfo jokeInfo = new JokeInfo();
		jokeInfo.setId(cursor.getString(cursor.getColumnIndex("jid")));
		jokeInfo.setBody(cursor.getString(cursor.getColumnIndex("body")));
		jokeInfo.setTypeId(cursor.getString(cursor.getColumnIndex("typeid")));
		jokeInfo.setClick(cursor.getString(cursor.getColumnIndex("click")));
		jokeInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		jokeInfo.setWriter(cursor.getString(cursor.getColumnIndex("writer")));
		jokeInfo.setMid(cursor.getString(cursor.getColumnIndex("mid")));
		jokeInfo.setKeywords(cursor.getString(cursor.getColumnIndex("keywords")));
		jokeInfo.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));
		jokeInfo.setGoodPost(Integer.valueOf(cursor.getString(cursor
				.getColumnIndex("goodpost"))));
		jokeInfo.setBadPost(Integer.valueOf(cursor.getString(cursor
				.getColumnIndex("badpost"))));
		jokeInfo.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
		jokeInfo.setSort(cursor.getString(cursor.getColumnIndex("sort")));
		return jokeInfo;
	}

	/* arctype */
	public long saveArctype(Arctype arctype) {
		ContentValues cv = new ContentValues();
		cv.put("id", arctype.getId());
		cv.put("sortrank", arctype.getSortrank());
		cv.put("typename", arctype.getTypeName());
		cv.put("reid", arctype.getReid());
		cv.put("typedir", arctype.getTypeDir());
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return db.insert("arctype", null, cv);
	}

	/**
	 * Matches on id and returns the number of rows changed, which is 0 when no category has this
	 * id.
	 */
	public long updateArctype(Arctype arctype) {
		ContentValues cv = new ContentValues();
		cv.put("id", arctype.getId());
		cv.put("sortrank", arctype.getSortrank());
		cv.put("typename", arctype.getTypeName());
		cv.put("reid", arctype.getReid());
		cv.put("typedir", arctype.getTypeDir());
		return db.update("arctype", cv, "id=?",
				new String[] { arctype.getId() });
	}

	/**
	 * U_J_STATUS_0 adds one to badpost and U_J_STATUS_1 adds one to goodpost. The increment is
	 * done in SQL, so the current count is never read into Java.
	 */
	public long updateJokeGoodBad(String jid, String value) {
		ContentValues cv = new ContentValues();
		cv.put("jid", jid);
		cv.put("type", value);
		String temp = "";
		if (Constant.U_J_STATUS_0.equals(value)) {
			temp = "badpost=badpost+1";
		} else if (Constant.U_J_STATUS_1.equals(value)) {
			temp = "goodpost=goodpost+1";
		}
		String sql = "update joke set " + temp + " where jid=?";
		db.execSQL(sql, new Object[] { jid });
		// Returns 1 whatever execSQL did, so the result does not show whether a joke row with this
		// jid exists.
		return 1l;
	}

	/**
	 * Never returns null. With no matching row the caller gets a new Arctype with no fields set.
	 */
	public Arctype searchArctype(String id) {
		Cursor cursor = db.rawQuery("SELECT * from arctype where id=? ",
				new String[] { id });
		Arctype arctype = new Arctype();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				arctype.setId(cursor.getString(cursor.getColumnIndex("id")));
				arctype.setReid(cursor.getString(cursor.getColumnIndex("reid")));
				arctype.setSortrank(cursor.getString(cursor
						.getColumnIndex("sortrank")));
				arctype.setTypeName(cursor.getString(cursor
						.getColumnIndex("typename")));
				arctype.setTypeDir(cursor.getString(cursor
						.getColumnIndex("typedir")));
			}
			cursor.close();
		}
		return arctype;
	}

	/**
	 * Each row becomes a new Arctype with id, reid, sortrank and typename set. An empty table
	 * gives an empty list.
	 */
	public ArrayList<Arctype> getArctypes() {
		ArrayList<Arctype> arctypes = new ArrayList<Arctype>();
		Cursor cursor = db.rawQuery("SELECT * from arctype", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Arctype arctype = new Arctype();
					arctype.setId(cursor.getString(cursor.getColumnIndex("id")));
					arctype.setReid(cursor.getString(cursor
							.getColumnIndex("reid")));
					arctype.setSortrank(cursor.getString(cursor
							.getColumnIndex("sortrank")));
					arctype.setTypeName(cursor.getString(cursor
							.getColumnIndex("typename")));
					arctypes.add(arctype);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return arctypes;
	}

	/* joke_collect */
	public long saveJokeCollect(String jid, String mid) {
		ContentValues cv = new ContentValues();
		cv.put("jid", jid);
		cv.put("mid", mid);
		// type is stored as an empty string. The lookups and paged lists for this table select
		// only by jid and mid.
		cv.put("type", "");
		return db.insert("joke_collect", null, cv);
	}

	public ArrayList<JokeInfo> getUserCollectJokesPage(int page, int size,
			String mid) {
		ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
		int index = (page - 1) * size;
		// Selects the user's collected jokes through the jid subquery. A collect row whose joke is
		// not in the joke table yields nothing, and duplicate collect rows do not repeat a joke.
		// Results are newest first, with the same 1-based paging as getJokesPage.
		Cursor cursor = db
				.rawQuery(
						"SELECT * from joke WHERE jid IN(select jid from joke_collect where mid=?) "
								+ " order by pubdate desc  LIMIT  ? offset ?",
						new String[] { mid, +size + "", +index + "" });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					jokes.add(getJokesCursor(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return jokes;
	}

	/**
	 * Returns true when at least one collect row exists for this joke and user. Only the first row
	 * is checked.
	 */
	public boolean searchJokeCollect(String jid, String mid) {
		Cursor cursor = db.rawQuery(
				"SELECT * from joke_collect where jid=? and mid=?",
				new String[] { jid, mid });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cursor.close();
				return true;
			} else {
				cursor.close();
				return false;
			}
		}
		return false;
	}

	/* joke_comment */
	public long saveJokeComment(String jid, String mid) {
		ContentValues cv = new ContentValues();
		cv.put("jid", jid);
		cv.put("mid", mid);
		// Same layout as the collect rows: the type column is left empty.
		cv.put("type", "");
		return db.insert("joke_comment", null, cv);
	}

	public ArrayList<JokeInfo> getUserCommentJokesPage(int page, int size,
			String mid) {
		ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
		int index = (page - 1) * size;
		// Same subquery paging as the collected list, but over joke_comment, so it returns the
		// jokes this user commented on, newest first.
		Cursor cursor = db
				.rawQuery(
						"SELECT * from joke WHERE jid IN(select jid from joke_comment where mid=?) "
								+ " order by pubdate desc  LIMIT  ? offset ?",
						new String[] { mid, +size + "", +index + "" });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					jokes.add(getJokesCursor(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return jokes;
	}

	/**
	 * Returns true when at least one comment row links this joke and user.
	 */
	public boolean searchJokeComment(String jid, String mid) {
		Cursor cursor = db.rawQuery(
				"SELECT * from joke_comment where jid=? and mid=?",
				new String[] { jid, mid });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cursor.close();
				return true;
			} else {
				cursor.close();
				return false;
			}
		}
		return false;
	}

	/* joke_publish */
	public long saveJokePublish(String jid, String mid) {
		ContentValues cv = new ContentValues();
		cv.put("jid", jid);
		cv.put("mid", mid);
		// Same layout as the collect rows: the type column is left empty.
		cv.put("type", "");
		return db.insert("joke_publish", null, cv);
	}

	public ArrayList<JokeInfo> getUserPublishJokesPage(int page, int size,
			String mid) {
		ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
		int index = (page - 1) * size;
		// Same subquery paging as the collected list, but over joke_publish, giving the user's
		// published jokes newest first.
		Cursor cursor = db
				.rawQuery(
						"SELECT * from joke WHERE jid IN(select jid from joke_publish where mid=?) "
								+ " order by pubdate desc  LIMIT  ? offset ?",
						new String[] { mid, +size + "", +index + "" });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					jokes.add(getJokesCursor(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return jokes;
	}

	/**
	 * Returns true when at least one publish row links this joke and user.
	 */
	public boolean searchJokePublish(String jid, String mid) {
		Cursor cursor = db.rawQuery(
				"SELECT * from joke_publish where jid=? and mid=?",
				new String[] { jid, mid });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cursor.close();
				return true;
			} else {
				cursor.close();
				return false;
			}
		}
		return false;
	}

}
