/*
 * Works out the paths of the video cache folders and creates them on demand. One folder is on the
 * primary external storage; the other is under the SECONDARY_STORAGE variable, or a fixed fallback
 * root.
 */
package com.privilin.cnrvideo.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/**
 * Folders of the offline cache: one on the primary storage (闪存) and one on a second SD card.
 * The second card's root ends with "/", so it is never a prefix of a primary storage path.
 */
public class SdCard {
	private static final String VIDEO_DIR = "cnrvideo/video";
	private static final String DEFAULT_EX_SDCARD_ROOT = "/mnt/extSdCard";

	/** 闪存上的缓存视频目录, 不存在时创建 */
	public static String getTestVideoPath(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), VIDEO_DIR);
		if (!dir.isDirectory()) {
			// The result of mkdirs is not checked, so the path is returned even when creating the
			// folder failed.
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/** 外置SD卡的根目录 (SECONDARY_STORAGE 的第一项) */
	public static String getExSdCardRoot() {
		String root = System.getenv("SECONDARY_STORAGE");
		if (root == null || root.trim().length() == 0) {
			root = DEFAULT_EX_SDCARD_ROOT;
		}
		// SECONDARY_STORAGE may list several roots separated by colons, and only the first is
		// kept. For example, "/a:/b" gives "/a/".
		root = root.split(":")[0];
		return root.endsWith("/") ? root : root + "/";
	}

	/** 外置SD卡上的缓存视频目录; 卡在时创建 */
	public static String getTestExVideoPath() {
		String root = getExSdCardRoot();
		File dir = new File(root + VIDEO_DIR);
		// The folder is created only when the card root already exists. With no card nothing is
		// created, but the path is still returned.
		if (new File(root).isDirectory() && !dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}
}
