/*
 * One side-menu row: id and title are fixed at construction, and num is text that setNum can
 * change later.
 */
package com.obdeno.leha.entity;

/**
 * 左侧菜单的一行：图标、标题、数量
 */
public class LeftMenuItem {
	private int id;
	private String title;
	private String num;

	public LeftMenuItem(int id, String title, String num) {
		this.id = id;
		this.title = title;
		this.num = num;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
