/*
 * Holds the settings shared by disk caches: region name, the cache class to create, object limit,
 * map size and folder. CacheAccess sets the name and reads the class name; the disk cache reads
 * the folder and the object limit.
 */
package com.privilin.common.cache.diskcache;

import com.privilin.common.cache.diskcache.behavior.IDiskCacheAttributes;
import com.privilin.common.cache.engine.behavior.ICacheAttributes;

/**
 * disk缓存attr的公共部分，copy 由子类实现
 */
public abstract class AbstractDiskCacheAttributes implements ICacheAttributes,
		IDiskCacheAttributes, Cloneable {

	private static final long serialVersionUID = 5519347406624470154L;

	private String cacheName;
	private String cacheClassName;
	/**
	 * Defaults to 0. CreateTimeDiskCache trims down to this count, so leaving it unset removes
	 * every element after each update.
	 */
	private int maxObjects;
	private int maxMapSize;
	private String diskPath;

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public String getCacheName() {
		return cacheName;
	}

	/**
	 * 返回原来的类名字
	 */
	public String setCacheClassName(String cacheClassName) {
		// Returns the previous name, or null the first time it is set.
		String old = this.cacheClassName;
		this.cacheClassName = cacheClassName;
		return old;
	}

	public String getCacheClassName() {
		return cacheClassName;
	}

	public void setMaxObjects(int maxObjects) {
		this.maxObjects = maxObjects;
	}

	public int getMaxObjects() {
		return maxObjects;
	}

	public void setMaxMapSize(int maxMapSize) {
		this.maxMapSize = maxMapSize;
	}

	public int getMaxMapSize() {
		return maxMapSize;
	}

	public void setDiskPath(String diskPath) {
		this.diskPath = diskPath;
	}

	public String getDiskPath() {
		return diskPath;
	}
}
