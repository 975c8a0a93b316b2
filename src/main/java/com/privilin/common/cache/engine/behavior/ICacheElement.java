package com.privilin.common.cache.engine.behavior;

import java.io.Serializable;

/**
 * 装到缓存里的东西
 */
public interface ICacheElement extends Serializable
{
    /**
     * 获取区域名字
     */
    String getCacheName();

    /**
     * 获取key
     */
    Serializable getKey();

    /**
     * 获取value
     */
    Serializable getVal();
    
    
    /**
     * 设置元素属性
     */
    void setElementAttributes( IElementAttributes attributes );

    /**
     * 获取元素属性
     */
    IElementAttributes getElementAttributes();
    
    
    /**
     * 是否已过期
     */
    boolean isExpired();

}
