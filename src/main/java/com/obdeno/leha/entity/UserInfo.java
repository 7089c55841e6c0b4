/*
 * Plain bean for the user's profile. Text fields start empty and the three counters start as the
 * text "0", so they can be shown or parsed before any data arrives.
 */
package com.obdeno.leha.entity;

/**
 * 用户资料；收藏/评论/发表数为数字文本，默认 "0"
 */
public class UserInfo {
	private String id = "";
	private String icon = "";
	private String name = "";
	private String pwd = "";
	private String sex = "";
	private String email = "";
	/**
	 * Counters are strings, so arithmetic needs Integer.parseInt, which accepts the "0" default.
	 */
	private String collectNum = "0";
	private String commentNum = "0";
	private String publishNum = "0";

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(String collectNum) {
		this.collectNum = collectNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getPublishNum() {
		return publishNum;
	}

	public void setPublishNum(String publishNum) {
		this.publishNum = publishNum;
	}
}
