/*
 * Immutable key and value plus replaceable attributes for one cached entry. Whether an entry has
 * expired is decided from the remaining life reported by its attributes.
 */
package com.privilin.common.cache.engine;

import com.privilin.common.cache.engine.behavior.ICacheElement;
import com.privilin.common.cache.engine.behavior.IElementAttributes;

import java.io.Serializable;

/**
 * 缓存元素：区域名、key、value 和元素属性
 */
public class CacheElement implements ICacheElement {

	private static final long serialVersionUID = 2803520137412417374L;

	private final String cacheName;
	private final Serializable key;
	private final Serializable val;
	/**
	 * Not final, so a cache can swap the attributes after the element is built.
	 */
	private IElementAttributes attributes;

	public CacheElement(String cacheName, Serializable key, Serializable val,
			IElementAttributes attributes) {
		this.cacheName = cacheName;
		this.key = key;
		this.val = val;
		this.attributes = attributes;
	}

	public String getCacheName() {
		return cacheName;
	}

	public Serializable getKey() {
		return key;
	}

	public Serializable getVal() {
		return val;
	}

	public void setElementAttributes(IElementAttributes attributes) {
		this.attributes = attributes;
	}

	public IElementAttributes getElementAttributes() {
		return attributes;
	}

	/**
	 * 存活时间用完即过期；maxLifeSeconds 为 -1 时永不过期
	 */
	public boolean isExpired() {
		// For example, maxLifeSeconds 60 and 61 s since creation give 60 - 61 = -1, which means
		// expired. The -1 that means "never expires" is excluded by the first test.
		return attributes.getMaxLifeSeconds() != -1
				&& attributes.getTimeToLiveSeconds() <= 0;
	}
}
