/*
 * Mutable holder that stores and returns the caller's list reference as it is, without copying it.
 */
package com.privilin.cnrvideo.util;

import java.util.ArrayList;

/**
 * 搜索热词: MobileVideoFactory.getHotWordList fills it. The list stays null until set.
 */
public class SearchUtils {
	private String hotKey;
	private ArrayList<String> hotNameArrayList;

	public void setHotKey(String hotKey) {
		this.hotKey = hotKey;
	}

	public ArrayList<String> getHotNameArrayList() {
		// Returns null until setHotNameArrayList is called, so callers must check before
		// iterating.
		return hotNameArrayList;
	}

	public void setHotNameArrayList(ArrayList<String> hotNameArrayList) {
		this.hotNameArrayList = hotNameArrayList;
	}
}
