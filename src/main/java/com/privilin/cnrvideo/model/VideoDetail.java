/*
 * Holds the details of one video episode: ids for the record, play entry, TV video and owning
 * subject, play order and sort order, title, length, play count, a free flag, a mobile URL, three
 * oms ids and a file size. Boxed fields start null, while free is a primitive boolean that starts
 * false. The flag can be set directly or from an int code through the setFree overload.
 */
package com.privilin.cnrvideo.model;

import java.io.Serializable;

/**
 * @Description:视频详细
 */
public class VideoDetail implements Serializable {

    private static final long serialVersionUID = -1466277393375999799L;

    private Long id;
    private Long playId;
    private Long tvVideoId;
    private Integer playOrder;
    private Integer vorder;//排序
    private String videoTitle;
    /**
     * timeLength, playNum and fileSize are Long, so their getters may return null and unboxing
     * that result throws NullPointerException.
     */
    private Long timeLength;
    private Long playNum;
    private boolean free;
    private Long detailsubjectId;//记录该内容的总集id
    /**
     * The explicit null only restates the default.
     */
    private String mobileUrl = null;
    //oms id
    private String omsChannelId;//oms栏目号
    private String omsNodeId;//oms节目单
    private String omsContentId;//oms节目id
    private Long fileSize;//文件大小

    public Long getDetailsubjectId() {
        return detailsubjectId;
    }

    public void setDetailsubjectId(Long detailsubjectId) {
        this.detailsubjectId = detailsubjectId;
    }

    public Integer getVorder() {
        return vorder;
    }

    public void setVorder(Integer vorder) {
        this.vorder = vorder;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }


    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getPlayId() {
        return playId;
    }

    public void setPlayId(Long playId) {
        this.playId = playId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTvVideoId() {
        return tvVideoId;
    }

    public void setTvVideoId(Long tvVideoId) {
        this.tvVideoId = tvVideoId;
    }

    public Integer getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(Integer playOrder) {
        this.playOrder = playOrder;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public Long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(Long timeLength) {
        this.timeLength = timeLength;
    }

    public Long getPlayNum() {
        return playNum;
    }

    public void setPlayNum(Long playNum) {
        this.playNum = playNum;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    /**
     * Maps an int code to the flag with 1 meaning not free: setFree(1) makes isFree() false, while
     * setFree(0), setFree(2) or any negative value makes it true.
     */
    public void setFree(int free) {
        if (free == 1) {
            this.free = false;
        } else {
            this.free = true;
        }
    }

    public String getOmsChannelId() {
        return omsChannelId;
    }

    public void setOmsChannelId(String omsChannelId) {
        this.omsChannelId = omsChannelId;
    }

    public String getOmsContentId() {
        return omsContentId;
    }

    public void setOmsContentId(String omsContentId) {
        this.omsContentId = omsContentId;
    }

    public String getOmsNodeId() {
        return omsNodeId;
    }

    public void setOmsNodeId(String omsNodeId) {
        this.omsNodeId = omsNodeId;
    }
}
