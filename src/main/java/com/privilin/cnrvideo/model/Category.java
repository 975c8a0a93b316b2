/*
 * Holds a category's id and name, written through setters only; no getters are provided.
 */
package com.privilin.cnrvideo.model;

/**
 * @Description: 分类
 */
public class Category {
	private int typeId;
	private String typeName;

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
