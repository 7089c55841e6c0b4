/*
 * Plain serializable bean for one joke. String fields start empty and the two vote counts start at
 * 0, so a newly made object has no null fields. Being Serializable, it can be passed whole in an
 * Intent or Bundle extra.
 */
package com.obdeno.leha.entity;

import java.io.Serializable;

/**
 * 笑话：列表接口、本地 joke 表和推送共用；赞/踩数为整数，其余为文本，默认 ""
 */
public class JokeInfo implements Serializable {
	/**
	 * Keeping this value fixed lets serialized copies be read back after compatible field changes;
	 * a different value makes older copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String typeId = "";
	/**
	 * click stays text, unlike the int vote counts, so callers must parse it before doing
	 * arithmetic.
	 */
	private String click = "";
	private String title = "";
	private String writer = "";
	private String mid = "";
	private String keywords = "";
	private String pubdate = "";
	private String litpic = "";
	private String sort = "";
	private String description = "";
	private int goodPost;
	private int badPost;
	private String body = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getGoodPost() {
		return goodPost;
	}

	public void setGoodPost(int goodPost) {
		this.goodPost = goodPost;
	}

	public int getBadPost() {
		return badPost;
	}

	public void setBadPost(int badPost) {
		this.badPost = badPost;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
