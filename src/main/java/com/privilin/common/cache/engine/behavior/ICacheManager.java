package com.privilin.common.cache.engine.behavior;

/**
 * 用于管理引擎的东西的
 */
public interface ICacheManager
{
    /**
     * 获取指定区域的缓存
     */
    ICache getCache( String cacheName );
}
