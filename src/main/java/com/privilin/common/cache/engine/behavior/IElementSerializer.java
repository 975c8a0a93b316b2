package com.privilin.common.cache.engine.behavior;

import java.io.IOException;
import java.io.Serializable;

/**
 * 元素序列化
 */
public interface IElementSerializer
{
    /**
     * 序列化
     */
    boolean serialize(Serializable obj, Object streamHolder)throws IOException;

    /**
     * 反序列化
     */
    Object deSerialize(Object streamHolder) throws IOException;
}
