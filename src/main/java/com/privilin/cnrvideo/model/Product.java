/*
 * Plain data holder for a recommended product: its id, name, icon URL, description and download
 * URL, each with a getter and setter and no checks, so any of them may be null.
 */
package com.privilin.cnrvideo.model;

/**
 * @Description: 合作产品 (推荐应用)
 */
public class Product {
	private String product_id;
	private String product_name;
	// 图标
	private String imgUrl;
	// 说明
	private String note;
	// 下载地址
	private String downUrl;

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
}
