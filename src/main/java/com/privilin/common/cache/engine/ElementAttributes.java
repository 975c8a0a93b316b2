/*
 * Holds the life limit and timestamps of one element. copy lets a region's template attributes
 * start a fresh clock for every new element.
 */
package com.privilin.common.cache.engine;

import com.privilin.common.cache.engine.behavior.IElementAttributes;

/**
 * 元素属性；maxLifeSeconds 为 -1 时永不过期
 */
public class ElementAttributes implements IElementAttributes, Cloneable {

	private static final long serialVersionUID = -6263924720441931393L;

	private long maxLifeSeconds = -1;
	/**
	 * Set when the object is built, so a template's createTime is replaced by copy.
	 */
	private long createTime = System.currentTimeMillis();
	private long lastAccessTime = createTime;

	/**
	 * 拷贝给一个新元素：创建时间和访问时间都是现在
	 */
	public IElementAttributes copy() {
		try {
			// The clone is shallow, but every field is a primitive, so the copy is fully
			// independent.
			ElementAttributes attr = (ElementAttributes) this.clone();
			attr.createTime = System.currentTimeMillis();
			attr.lastAccessTime = attr.createTime;
			return attr;
		} catch (CloneNotSupportedException e) {
			// If cloning fails, the template itself is shared and its timestamps are not reset.
			return this;
		}
	}

	public long getMaxLifeSeconds() {
		return maxLifeSeconds;
	}

	public void setMaxLifeSeconds(long maxLifeSeconds) {
		this.maxLifeSeconds = maxLifeSeconds;
	}

	/**
	 * 剩余存活秒数，永不过期时为 -1
	 */
	public long getTimeToLiveSeconds() {
		if (maxLifeSeconds == -1) {
			return -1;
		}
		// Elapsed time is in whole seconds. For example, max 60 after 59.9 s gives 60 - 59 = 1, so
		// the element expires at 60 s.
		return maxLifeSeconds
				- (System.currentTimeMillis() - createTime) / 1000;
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTimeNow() {
		lastAccessTime = System.currentTimeMillis();
	}

	public long getCreateTime() {
		return createTime;
	}
}
