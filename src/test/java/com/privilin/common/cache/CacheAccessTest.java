/*
 * Each test builds a region through CacheAccess.getInstance with CreateTimeDiskCacheAttributes and
 * checks it only through put and get, where a missing or expired key reads as null.
 */
package com.privilin.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.privilin.common.cache.diskcache.createtime.CreateTimeDiskCacheAttributes;
import com.privilin.common.cache.engine.ElementAttributes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The create-time disk cache behind CacheAccess: limit, oldest-created first out, expiry, disk. */
public class CacheAccessTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every region gets the same tmp/c/ disk path, which is what lets the last test read one
	 * region's entry from another.
	 */
	private CreateTimeDiskCacheAttributes attributes(int maxObjects) {
		CreateTimeDiskCacheAttributes a = new CreateTimeDiskCacheAttributes();
		a.setCacheClassName("com.privilin.common.cache.diskcache.createtime.CreateTimeDiskCache");
		a.setMaxObjects(maxObjects);
		a.setDiskPath(tmp.getRoot() + "/c/");
		return a;
	}

	@Test
	public void holdsAtMostMaxObjectsDroppingTheOldestCreated() throws Exception {
		// Each region name is the temporary root plus a suffix, so every test names its own
		// region.
		CacheAccess cache = CacheAccess.getInstance(tmp.getRoot() + "limit", attributes(2));
		cache.put(1, "a");
		cache.put(2, "b");
		cache.put(3, "c");
		// With a limit of two, the third put pushes out key 1, the first one created.
		assertNull(cache.get(1));
		assertEquals("b", cache.get(2));
		// writing 2 again makes it the newest, so 3 goes next
		cache.put(2, "b2");
		cache.put(4, "d");
		assertNull(cache.get(3));
		assertEquals("b2", cache.get(2));
		assertEquals("d", cache.get(4));
	}

	@Test
	public void expiredEntryIsNotReturned() throws Exception {
		ElementAttributes life = new ElementAttributes();
		life.setMaxLifeSeconds(1);
		CacheAccess cache = CacheAccess.getInstance(tmp.getRoot() + "life", attributes(5), life);
		cache.put(1, "a");
		assertEquals("a", cache.get(1));
		// 1100 ms passes the one-second life set above, with 100 ms to spare.
		Thread.sleep(1100);
		assertNull(cache.get(1));
	}

	@Test
	public void regionIsBuiltOnceAndEntriesOutliveIt() throws Exception {
		String name = tmp.getRoot() + "disk";
		CacheAccess cache = CacheAccess.getInstance(name, attributes(5));
		// The same name gives back the same instance, even when a fresh attributes object is
		// passed.
		assertSame(cache, CacheAccess.getInstance(name, attributes(5)));
		cache.put(7, "seven");
		// another region on the same folder, as after a restart
		assertEquals("seven", CacheAccess.getInstance(name + "2", attributes(5)).get(7));
	}
}
