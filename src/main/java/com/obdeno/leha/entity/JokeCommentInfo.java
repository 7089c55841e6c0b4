/*
 * Plain bean for one comment; every field is text and starts as an empty string until a setter
 * runs. Only userName and msg can be read back through this class.
 */
package com.obdeno.leha.entity;

/**
 * 笑话的一条评论（jokeComment.php 的 list 项）
 */
public class JokeCommentInfo {
	private String id = "";
	private String aid = "";
	private String bad = "";
	private String good = "";
	private String dtime = "";
	private String mid = "";
	private String userName = "";
	private String msg = "";

	public void setId(String id) {
		this.id = id;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setBad(String bad) {
		this.bad = bad;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
