/*
 * Creates and upgrades the app's local SQLite database of jokes, categories and per-user records.
 * onCreate builds seven tables, each with an autoincrement _id and every other column declared
 * TEXT, so counts, dates and flags are stored as strings. The table name constants are public so
 * other code can address the same tables. The constructor hands SQLiteOpenHelper the application
 * context rather than the Context it was given.
 */
package com.obdeno.leha.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "leha.db";
    /**
     * When this number is higher than the version stored on the device, SQLiteOpenHelper calls
     * onUpgrade with both numbers on the next open.
     */
    private static final int DB_VERSION = 6;
    /** 内涵段子*/
    public static final String TABLE_JOKE = "joke";
    /**在用户活动(获赞，收藏等)*/
    public static final String TABLE_JOKE_USER = "user_joke";
    /**在用户活动(获赞，收藏等)数量*/
    public static final String TABLE_JOKE_USER_NUM = "user_joke_num";
    /**段子分类*/
    public static final String TABLE_ARCTYPE = "arctype";
    /**段子收藏*/
    public static final String TABLE_JOKE_COLLECT = "joke_collect";
    /**段子评论*/
    public static final String TABLE_JOKE_COMMENT = "joke_comment";
    /**段子发布*/
    public static final String TABLE_JOKE_PUBLISH = "joke_publish";
    public DBHelper(Context context) {
        // Passing null as the cursor factory makes SQLite use its default cursors.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// IF NOT EXISTS means a table that is already there is left as it is rather than raising
    	// an error.
    	db.execSQL("CREATE table IF NOT EXISTS " + TABLE_JOKE + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "jid TEXT," +//内涵段子id
                "body TEXT," +//段子内容
                "typeid TEXT," +//1文字，2图片
                "click TEXT," +//点击量
                "title TEXT," +//段子标题
                "writer TEXT," +//发表人
                "mid TEXT," +//用户id
                "keywords TEXT," +//标签
                "pubdate TEXT," +//发布时间
                "goodpost TEXT," +//赞帖数
                "badpost TEXT," +//踩帖数
                "sort TEXT,"+//热度：好评数与差评数之间的差
                "litpic TEXT)");//图片地址
    	db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_JOKE_USER + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "jid TEXT," +//内涵段子id
                "mid TEXT," +//用户id
                "type TEXT)");//1:赞，2收藏
    	// Each row holds one user's publish, collect and comment totals, all stored as text.
    	db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_JOKE_USER_NUM + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "mid TEXT," +//用户id
                "publish TEXT," +
                "collect TEXT," +
                "comment TEXT)");
    	// id holds the category's own identifier, which is kept separate from the local
    	// autoincrement _id.
    	db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ARCTYPE + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "sortrank TEXT," +
                "typename TEXT," +
                "typedir TEXT," +
                "reid TEXT)");
    	db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_JOKE_COLLECT + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "jid TEXT," +//内涵段子id
                "mid TEXT," +//用户id
                "type TEXT)");//1收藏，2删除
    	db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_JOKE_COMMENT + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "jid TEXT," +//内涵段子id
                "mid TEXT," +//用户id
                "type TEXT)");
    	db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_JOKE_PUBLISH + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "jid TEXT," +//内涵段子id
                "mid TEXT," +//用户id
                "type TEXT)");//标志位：0，未审核；1，审核通过；2，审核为通过
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The column other came with version 6: an install already at 6 or later has it, and SQLite
        // rejects ADD COLUMN for a column the table already has.
        if (oldVersion >= 6) {
            return;
        }
        // This runs for any older version below 6. For example, going from 5 to 6 adds other to
        // all seven tables in this order. SQLiteOpenHelper runs the upgrade in a transaction, so
        // if one statement fails, the whole upgrade is rolled back and the stored version stays
        // the same.
        db.execSQL("ALTER TABLE " + TABLE_JOKE + " ADD COLUMN other TEXT");
        db.execSQL("ALTER TABLE " + TABLE_JOKE_USER + " ADD COLUMN other TEXT");
        db.execSQL("ALTER TABLE " + TABLE_JOKE_USER_NUM + " ADD COLUMN other TEXT");
        db.execSQL("ALTER TABLE " + TABLE_ARCTYPE + " ADD COLUMN other TEXT");
        db.execSQL("ALTER TABLE " + TABLE_JOKE_COLLECT + " ADD COLUMN other TEXT");
        db.execSQL("ALTER TABLE " + TABLE_JOKE_COMMENT + " ADD COLUMN other TEXT");
        db.execSQL("ALTER TABLE " + TABLE_JOKE_PUBLISH + " ADD COLUMN other TEXT");
    }
}
