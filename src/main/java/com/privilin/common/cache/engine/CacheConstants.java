/*
 * Integer status codes for a cache: alive, disposed, or in error.
 */
package com.privilin.common.cache.engine;

public interface CacheConstants
{
    /** 缓存是活跃的 */
    public static final int STATUS_ALIVE = 1;

    /** dispose过，不能使用了 */
    public static final int STATUS_DISPOSED = 2;
    
    /** 缓存出错 */
    public static final int STATUS_ERROR = 3;

}
