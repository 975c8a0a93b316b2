/*
 * Lazily creates and holds three disk-backed caches under one base directory: first-page images,
 * other-page images and strings. Each getter builds its cache on first use, with a 500-object
 * limit in its own subdirectory. If creation throws, the error is logged, null is returned and the
 * next call tries again. cacheDir is read only at creation, so setCacheDir affects only caches not
 * yet built.
 */
package com.privilin.cnrvideo.medium;

import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.common.cache.CacheAccess;
import com.privilin.common.cache.diskcache.createtime.CreateTimeDiskCacheAttributes;
import com.privilin.common.cache.engine.ElementAttributes;

public class SohuVideoPhoneCache {

	private static String cacheDir = "/mnt/sdcard/sohu/";

	private static CacheAccess firstPageImageCache;
	private static CacheAccess otherPageImageCache;

	public static CacheAccess getFirstPageImageCache() {
		if (firstPageImageCache == null) {
			CreateTimeDiskCacheAttributes ctdca = new CreateTimeDiskCacheAttributes();
			ctdca.setCacheClassName("com.privilin.common.cache.diskcache.createtime.CreateTimeDiskCache");
			
			ctdca.setMaxObjects(500);
			ctdca.setDiskPath(cacheDir + "imageCache/firstPageImageCache/");
			// If creation fails, the exception is logged and null is returned. The field stays
			// null, so the next call tries again.
			try {
				firstPageImageCache = CacheAccess.getInstance(
						"firstPageImageCache", ctdca);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			}
		}

		return firstPageImageCache;
	}

	/**
	 * Same settings as the first-page cache but with its own name and subdirectory, so the two
	 * pages' images are stored apart.
	 */
	public static CacheAccess getOtherPageImageCache() {
		if (otherPageImageCache == null) {
			CreateTimeDiskCacheAttributes ctdca = new CreateTimeDiskCacheAttributes();
			ctdca.setCacheClassName("com.privilin.common.cache.diskcache.createtime.CreateTimeDiskCache");
			
			ctdca.setMaxObjects(500);
			ctdca.setDiskPath(cacheDir + "imageCache/otherPageImageCache/");
			try {
				otherPageImageCache = CacheAccess.getInstance(
						"otherPageImageCache", ctdca);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			}
		}
		return otherPageImageCache;
	}

	private static CacheAccess stringCache;

	public static CacheAccess getStringCache() {
		if (stringCache == null) {
			CreateTimeDiskCacheAttributes ctdca = new CreateTimeDiskCacheAttributes();
			ctdca.setCacheClassName("com.privilin.common.cache.diskcache.createtime.CreateTimeDiskCache");
			
			ctdca.setMaxObjects(500);
			ctdca.setDiskPath(cacheDir + "stringCache" + "/");
			// Only the string cache sets an element lifetime here: 600 seconds, which is ten
			// minutes.
			ElementAttributes ea = new ElementAttributes();
			ea.setMaxLifeSeconds(600);
			try {
				stringCache = CacheAccess.getInstance("stringCache", ctdca, ea);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			}
		}
		return stringCache;
	}

	/**
	 * The value should end with a separator, because subdirectory names are appended directly. For
	 * example, "/data/x/" gives "/data/x/stringCache/".
	 */
	public static void setCacheDir(String cacheDir) {
		SohuVideoPhoneCache.cacheDir = cacheDir;
	}

	public static String getCacheDir() {
		return cacheDir;
	}

}
