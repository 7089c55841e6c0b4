/*
 * Serializable holder for one category record: five string fields that start empty (id, sortrank,
 * typeName, reid, typeDir) and an isParent flag. Each field is read and set through plain
 * accessors with no checks.
 */
package com.obdeno.leha.entity;

import java.io.Serializable;

public class Arctype implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String sortrank = "";
	private String typeName = "";
	private String reid = "";
	private String typeDir = "";
	/**
	 * Starts true, so a new record counts as a parent until setParent(false) is called.
	 */
	private boolean isParent = true;
	public boolean isParent() {
		return isParent;
	}

	public void setParent(boolean isParent) {
		this.isParent = isParent;
	}

	public String getTypeDir()
	{
		return typeDir;
	}

	public void setTypeDir(String typeDir)
	{
		this.typeDir = typeDir;
	}

	public String getReid()
	{
		return reid;
	}

	public void setReid(String reid)
	{
		this.reid = reid;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getSortrank()
	{
		return sortrank;
	}

	public void setSortrank(String sortrank)
	{
		this.sortrank = sortrank;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}
}
