package com.privilin.common.cache.engine.behavior;

import java.io.Serializable;

/**
 * 元素属性
 */
public interface IElementAttributes extends Serializable
{
    /**
     * 拷贝
     */
    IElementAttributes copy();

    /**
     * 获取最大生命时间
     */
    long getMaxLifeSeconds();

    /**
     * 设置最大生命时间
     */
    void setMaxLifeSeconds( long maxLifeSeconds );

    /**
     * 获取剩余存活时间
     */
    long getTimeToLiveSeconds();

    /**
     * 获取最近的被访问的时间
     */
    long getLastAccessTime();

    /**
     * 设置当前访问时间
     */
    void setLastAccessTimeNow();

    /**
     *这个是创建时间 
     */
    long getCreateTime();
    
}
