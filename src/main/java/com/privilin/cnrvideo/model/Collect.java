/*
 * Holds one saved favourite as plain fields: a category id, a video id, a title and a date kept as
 * a string, all stored as given with no checks.
 */
package com.privilin.cnrvideo.model;

import java.io.Serializable;

/**
 * @Description:收藏信息 
 */
public class Collect implements Serializable {

	private static final long serialVersionUID = -882033935725308147L;
	
	private int categoryId;
	private int tvVideoId;
    private String title;
    private String collectDate;
    
    
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public int getTvVideoId() {
		return tvVideoId;
	}
	public void setTvVideoId(int tvVideoId) {
		this.tvVideoId = tvVideoId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCollectDate() {
		return collectDate;
	}
	/**
	 * Stored as given; no date format is enforced here.
	 */
	public void setCollectDate(String collectDate) {
		this.collectDate = collectDate;
	}
    
    
}
