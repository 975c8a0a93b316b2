/*
 * Tracks one pre-download: the owning play id and title, current and total duration in seconds,
 * current and total bytes, source URL, local path, finish and in-progress flags, a new position,
 * and a previous byte count. Boxed fields start null, while oldCurrentByte is a primitive starting
 * at 0. Progress is left to callers to derive, e.g. 512000 of 2048000 bytes gives 25%; nothing
 * here computes it.
 */
package com.privilin.cnrvideo.model;

import java.io.Serializable;

/**
 * @Description: 预下载相关信息
 */
public class Preload implements Serializable {
    
    private static final long serialVersionUID = -1845746219839416258L;
    private Long _id;
    private Long loadPlayId;    //下载视频所属Id
    private String loadPlayTitle;  //下载视频所属标题
    private Integer loadCurrentDuration;    //当前下载时长（时间，按秒算）
    private Integer loadSumDuration;    //视频总时长（时间，按秒算）
    /**
     * Byte counts are Integer, so sizes above 2147483647 bytes (about 2 GiB) cannot be held.
     */
    private Integer loadCurrentByte;    //当前下载字节
    private Integer loadSumByte;       //视频总字节
    private String loadUrl;        //下载地址
    private String loadLocalPath;  //下载存储地址
    /**
     * Both flags are Integer and start null, so a check such as getLoadFinish() == 1 throws
     * NullPointerException on unboxing until the flag is set.
     */
    private Integer loadFinish;    //1为下载完成
    private Integer loading;    //1为下载中
    /**
     * Stored and returned unchanged; null until set.
     */
    private Integer newPostion;
    /**
     * Public as well as having accessors, so it can be changed directly without going through
     * setOldCurrentByte; as a primitive int it is 0, never null, before any update.
     */
    public int oldCurrentByte=0;
    
    
    public int getOldCurrentByte() {
		return oldCurrentByte;
	}

	public void setOldCurrentByte(int oldCurrentByte) {
		this.oldCurrentByte = oldCurrentByte;
	}

	public Integer getNewPostion() {
		return newPostion;
	}

	public void setNewPostion(Integer newPostion) {
		this.newPostion = newPostion;
	}

	public Integer getLoading() {
		return loading;
	}

	public void setLoading(Integer loading) {
		this.loading = loading;
	}

	public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public Long getLoadPlayId() {
        return loadPlayId;
    }

    public void setLoadPlayId(Long loadPlayId) {
        this.loadPlayId = loadPlayId;
    }

    public String getLoadPlayTitle() {
        return loadPlayTitle;
    }

    public void setLoadPlayTitle(String loadPlayTitle) {
        this.loadPlayTitle = loadPlayTitle;
    }

    public Integer getLoadCurrentDuration() {
        return loadCurrentDuration;
    }

    public void setLoadCurrentDuration(Integer loadCurrentDuration) {
        this.loadCurrentDuration = loadCurrentDuration;
    }

    public Integer getLoadSumDuration() {
        return loadSumDuration;
    }

    public void setLoadSumDuration(Integer loadSumDuration) {
        this.loadSumDuration = loadSumDuration;
    }

    public Integer getLoadCurrentByte() {
        return loadCurrentByte;
    }

    public void setLoadCurrentByte(Integer loadCurrentByte) {
        this.loadCurrentByte = loadCurrentByte;
    }

    public Integer getLoadSumByte() {
        return loadSumByte;
    }

    public void setLoadSumByte(Integer loadSumByte) {
        this.loadSumByte = loadSumByte;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public String getLoadLocalPath() {
        return loadLocalPath;
    }

    public void setLoadLocalPath(String loadLocalPath) {
        this.loadLocalPath = loadLocalPath;
    }

    public Integer getLoadFinish() {
        return loadFinish;
    }

    public void setLoadFinish(Integer loadFinish) {
        this.loadFinish = loadFinish;
    }
    
    
}
