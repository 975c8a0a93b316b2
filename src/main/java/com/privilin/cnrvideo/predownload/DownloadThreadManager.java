/*
 * Keeps one static registry of download threads so that all of them can be told to stop and then
 * forgotten in a single call.
 */
package com.privilin.cnrvideo.predownload;

import java.util.ArrayList;

public class DownloadThreadManager {

	private static ArrayList<DownloadThread> threadList = new ArrayList<DownloadThread>();

	/**
	 * 添加线程
	 * 
	 * @param t
	 */
	public static void addThread(DownloadThread t) {
		threadList.add(t);
	}

	/**
	 * 清除所有线程
	 */
	public static void clearThread() {
		if(threadList == null ||threadList.isEmpty()){
			return;
		}
		for(DownloadThread t : threadList){
			if(t != null){
				t.setStop(true);
			}
		}
		// The list is emptied after signalling, so threads already stopped are not signalled again
		// by a later call.
		threadList.clear();
	}

}
