package com.privilin.common.cache.engine.behavior;

import java.io.Serializable;

/**
 * 缓存属性
 */
public interface ICacheAttributes extends Serializable
{
    /**
     * 拷贝
     */
    ICacheAttributes copy();

    /**
     * 设置name
     */
    void setCacheName( String cacheName );

    /**
     * 获取name
     */
    String getCacheName();

    
    /**
     * 设置缓存实现的类名字
     */
    String setCacheClassName( String cacheClassName );

    /**
     * 获取类名字
     */
    String getCacheClassName();

    /**
     * 配置一下最多保存多少对象
     */
    void setMaxObjects( int maxObjects );

    /**
     * 获取最多保存多少对象
     */
    int getMaxObjects();
}
