/*
 * Settings of a disk cache: the maximum map size and the disk path.
 */
package com.privilin.common.cache.diskcache.behavior;

/**
 * disk缓存attr
 */
public interface IDiskCacheAttributes
{
    /**
     * 设置最大map大小
     */
    void setMaxMapSize(int maxMapSize);

    /**
     * 获取最大map大小
     */
    int getMaxMapSize();
    void setDiskPath(String diskPath);

    /**
     * 磁盘路径
     */
    String getDiskPath();

}
