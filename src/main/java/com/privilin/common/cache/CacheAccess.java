/*
 * Maps region names to cache wrappers in a static map. The first getInstance for a name sets the
 * name on the attributes, creates the named cache class by reflection, hands it both attribute
 * objects and calls init. Later calls for that name return the stored wrapper and ignore the
 * attributes they pass. get unwraps values and put wraps them in elements with fresh timestamps.
 */
package com.privilin.common.cache;

import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.common.cache.engine.CacheElement;
import com.privilin.common.cache.engine.ElementAttributes;
import com.privilin.common.cache.engine.behavior.ICache;
import com.privilin.common.cache.engine.behavior.ICacheAttributes;
import com.privilin.common.cache.engine.behavior.ICacheElement;
import com.privilin.common.cache.engine.behavior.IElementAttributes;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 缓存区域的访问入口；每个区域名只建一个缓存，实现类由 attr 的类名字指定
 */
public class CacheAccess {

	/**
	 * Read and written only inside the static synchronized getInstance, so all region lookups and
	 * creations are serialized.
	 */
	private static final HashMap<String, CacheAccess> regions = new HashMap<String, CacheAccess>();

	private final ICache cache;

	private CacheAccess(ICache cache) {
		this.cache = cache;
	}

	public static CacheAccess getInstance(String cacheName,
			ICacheAttributes cattr) throws Exception {
		// Uses a new ElementAttributes whose maxLifeSeconds is -1, so elements in this region
		// never expire.
		return getInstance(cacheName, cattr, new ElementAttributes());
	}

	/**
	 * 区域已存在时直接返回，否则按 cattr.getCacheClassName() 反射建缓存并初始化
	 */
	public static synchronized CacheAccess getInstance(String cacheName,
			ICacheAttributes cattr, IElementAttributes attr) throws Exception {
		CacheAccess access = regions.get(cacheName);
		if (access == null) {
			cattr.setCacheName(cacheName);
			// The class must have a public no-arg constructor and implement ICache. Otherwise the
			// reflection or cast exception propagates and nothing is stored for this name, so a
			// later call tries again.
			ICache cache = (ICache) Class.forName(cattr.getCacheClassName())
					.newInstance();
			cache.setCacheAttributes(cattr);
			cache.setElementAttributes(attr);
			// init runs after both attribute objects are set, because a disk cache reads its
			// folder and limits from them in init.
			cache.init();
			access = new CacheAccess(cache);
			regions.put(cacheName, access);
		}
		return access;
	}

	/**
	 * 取值，没有或已过期时为 null
	 */
	public Object get(Serializable key) {
		try {
			ICacheElement element = cache.get(key);
			return element == null ? null : element.getVal();
		} catch (IOException e) {
			// A read failure is logged and reported as a miss, so callers see only null.
			LogUtil.e("CacheAccess", e.toString());
			return null;
		}
	}

	/**
	 * 存值，元素属性为区域默认属性的拷贝
	 */
	public void put(Serializable key, Serializable value) throws IOException {
		// copy gives each element its own creation time, so expiry is counted from this put.
		cache.update(new CacheElement(cache.getCacheName(), key, value, cache
				.getElementAttributes().copy()));
	}
}
