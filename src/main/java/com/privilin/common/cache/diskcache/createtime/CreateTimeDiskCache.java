/*
 * Disk cache with one file per element, where the file name is the key's hashCode. An in-memory
 * index keeps file names in order of creation time and is rebuilt from file modification times in
 * init. update writes the file and moves its name to the newest end; trim then deletes from the
 * oldest end until the count fits maxObjects. get reads the file back, drops it if expired, and
 * checks the stored key against the one asked for. init must run before any other call, since dir
 * is set there.
 */
package com.privilin.common.cache.diskcache.createtime;

import com.privilin.common.cache.diskcache.behavior.IDiskCacheAttributes;
import com.privilin.common.cache.engine.CacheConstants;
import com.privilin.common.cache.engine.ElementAttributes;
import com.privilin.common.cache.engine.ElementSerializer;
import com.privilin.common.cache.engine.behavior.ICache;
import com.privilin.common.cache.engine.behavior.ICacheAttributes;
import com.privilin.common.cache.engine.behavior.ICacheElement;
import com.privilin.common.cache.engine.behavior.IElementAttributes;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 根据创建时间清理的磁盘缓存：每个元素一个文件（Java 序列化），放在 attr 的磁盘路径下；
 * 超过 maxObjects 时先删除最早创建的元素，过期的元素不再返回
 */
public class CreateTimeDiskCache implements ICache {

	private static final long serialVersionUID = -4494420986716839839L;

	private ICacheAttributes cacheAttributes;
	private IElementAttributes elementAttributes = new ElementAttributes();
	/**
	 * Stays at the error status until init succeeds in listing the folder.
	 */
	private int status = CacheConstants.STATUS_ERROR;
	private transient File dir;
	private transient ElementSerializer serializer = new ElementSerializer();
	/** 文件名 -> 创建时间，按创建先后排列 */
	private transient LinkedHashMap<String, Long> index = new LinkedHashMap<String, Long>();

	/**
	 * 建目录，按文件修改时间（即创建时间）重建索引
	 */
	public synchronized void init() {
		// The attributes must also implement IDiskCacheAttributes, or this cast throws.
		dir = new File(((IDiskCacheAttributes) cacheAttributes).getDiskPath());
		dir.mkdirs();
		File[] files = dir.listFiles();
		// listFiles returns null when the path is not a readable directory, so the cache stays in
		// the error status.
		if (files == null) {
			status = CacheConstants.STATUS_ERROR;
			return;
		}
		// Files are sorted oldest first, so the LinkedHashMap's insertion order becomes oldest
		// first, which trim relies on.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		index.clear();
		for (File f : files) {
			index.put(f.getName(), f.lastModified());
		}
		status = CacheConstants.STATUS_ALIVE;
		// Applies the limit to files left from earlier runs as well.
		trim();
	}

	public synchronized ICacheElement get(Serializable name) throws IOException {
		File f = fileOf(name);
		// A file not in the index, or an indexed name whose file is gone, counts as a miss.
		if (!index.containsKey(f.getName()) || !f.exists()) {
			return null;
		}
		ICacheElement element = (ICacheElement) serializer.deSerialize(f);
		if (element.isExpired()) {
			remove(name);
			return null;
		}
		// Two keys with the same hashCode share one file, so the stored key is compared and a
		// mismatch counts as a miss.
		if (!name.equals(element.getKey())) {
			return null;
		}
		// The access time is changed only on the returned object and is never written back to the
		// file.
		element.getElementAttributes().setLastAccessTimeNow();
		return element;
	}

	public synchronized void update(ICacheElement cacheElement) throws IOException {
		File f = fileOf(cacheElement.getKey());
		// 系统可能清掉了缓存目录
		dir.mkdirs();
		serializer.serialize(cacheElement, f);
		// Re-putting an existing key in a LinkedHashMap keeps its old position, so the name is
		// removed first to move it to the newest end.
		index.remove(f.getName());
		index.put(f.getName(), cacheElement.getElementAttributes().getCreateTime());
		trim();
	}

	public synchronized boolean remove(Serializable name) throws IOException {
		File f = fileOf(name);
		index.remove(f.getName());
		// Returns false when there was no file to delete.
		return f.delete();
	}

	public synchronized void removeAll() throws IOException {
		// Only names in the index are deleted; other files in the folder are left.
		for (String fileName : index.keySet()) {
			new File(dir, fileName).delete();
		}
		index.clear();
	}

	public synchronized void dispose() throws IOException {
		// Only forgets the index; the files stay on disk.
		index.clear();
		status = CacheConstants.STATUS_DISPOSED;
	}

	public String getCacheName() {
		return cacheAttributes.getCacheName();
	}

	public int getStatus() {
		return status;
	}

	public synchronized int getSize() {
		return index.size();
	}

	public ICacheAttributes getCacheAttributes() {
		return cacheAttributes;
	}

	public void setCacheAttributes(ICacheAttributes cattr) {
		this.cacheAttributes = cattr;
	}

	public IElementAttributes getElementAttributes() {
		return elementAttributes;
	}

	public void setElementAttributes(IElementAttributes attr) {
		this.elementAttributes = attr;
	}

	private File fileOf(Serializable key) {
		// The file name is the decimal hashCode. For example, key "abc" has hashCode 96354, so it
		// is stored in the file "96354".
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/**
	 * 超过 maxObjects 时删除最早创建的元素
	 */
	private void trim() {
		Iterator<String> it = index.keySet().iterator();
		// For example, with maxObjects 2 and three entries, the first (oldest) file is deleted.
		// hasNext stops the loop when the limit is negative.
		while (index.size() > cacheAttributes.getMaxObjects() && it.hasNext()) {
			new File(dir, it.next()).delete();
			it.remove();
		}
	}
}
