/*
 * Disk cache attributes whose copy() returns a clone, with all other state inherited from
 * AbstractDiskCacheAttributes.
 */
package com.privilin.common.cache.diskcache.createtime;

import com.privilin.common.cache.diskcache.AbstractDiskCacheAttributes;

/**
 * 根据创建时间清理的缓存attr
 */
public class CreateTimeDiskCacheAttributes extends AbstractDiskCacheAttributes
{

    private static final long serialVersionUID = -2326960367988044740L;

    /**
     * 克隆，失败时返回自身
     */
    @Override
    public CreateTimeDiskCacheAttributes copy()
    {
        CreateTimeDiskCacheAttributes attributes = this;
        try
        {
            attributes = (CreateTimeDiskCacheAttributes) this.clone();
        }
        catch (Exception e)
        {
            // If clone() throws, the caller gets this same instance, so changes made to the "copy"
            // also change the original.
            attributes = this;
        }
        return attributes;
    }

}
