package com.privilin.common.cache.engine.behavior;

import java.io.IOException;
import java.io.Serializable;

/**
 * 缓存
 */
public interface ICache extends Serializable
{
    /**
     * 初始化
     */
    public void init();

    /**
     * 获取某个缓存元素
     */
    public ICacheElement get( Serializable name ) throws IOException;

    /**
     * 更新值
     */
    public void update( ICacheElement cacheElement ) throws IOException;

    /**
     * 删除一个缓存元素
     */
    public boolean remove( Serializable name ) throws IOException;

    /**
     * 清空缓存，注意是删除对象
     */
    public void removeAll() throws IOException;

    /**
     * 释放缓存
     */
    public void dispose() throws IOException;

    /**
     * 获取缓存名字
     */
    public String getCacheName();

    /**
     * 获取状态
     */
    public int getStatus();

    /**
     * 获取缓存size
     */
    public int getSize();

    /**
     * 获取缓存属性
     */
    public ICacheAttributes getCacheAttributes();

    /**
     * 设置缓存属性
     */
    public void setCacheAttributes( ICacheAttributes cattr );

    /**
     * 获取默认的元素属性
     */
    public IElementAttributes getElementAttributes();

    /**
     * 设置默认的元素属性
     */
    public void setElementAttributes( IElementAttributes attr );
}
