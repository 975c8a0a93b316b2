/*
 * Holds one suggested search word, written only through setTvName.
 */
package com.privilin.cnrvideo.model;

/**
 * @Description: 搜索联想词
 */
public class SuggestWd {
	private String tvName;

	public void setTvName(String tvName) {
		this.tvName = tvName;
	}
}
