/*
 * Describes one TV channel: name, id, logo address, current and next content, and three oms ids.
 * setLogo turns a relative path into a full address, and isOmsContent reports whether the oms node
 * and content ids are both present.
 */
package com.privilin.cnrvideo.model;

/**
 * @Description:电视台视频
 */
public class TvVideo {

    private String name;
    /**
     * 标识频道的ID
     */
    private String id;
    /**
     * 台标图片地址
     */
    private String logo;
    /**
     * 当前播出内容
     */
    private String curContent;
    private String nextContent;
    private String omsChannelId;//oms栏目号
    private String omsNodeId;//oms节目单
    private String omsContentId;//oms节目id

    public String getCurContent() {
        return curContent;
    }

    public void setCurContent(String now) {
        this.curContent = now;
    }

    public String getNextContent() {
        return nextContent;
    }

    public void setNextContent(String next) {
        this.nextContent = next;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * Prefixes the given path with a fixed server base and adds no separator, so the path should
     * start with "/"; a null path yields the base followed by "null". getLogo returns the prefixed
     * value, so passing it back into setLogo would prefix it twice.
     */
    public void setLogo(String logoPath) {
        this.logo = "http://203.0.113.10:8080/VideoStore" + logoPath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOmsChannelId() {
        return omsChannelId;
    }

    public void setOmsChannelId(String omsChannelId) {
        this.omsChannelId = omsChannelId;
    }

    public String getOmsNodeId() {
        return omsNodeId;
    }

    public void setOmsNodeId(String omsNodeId) {
        this.omsNodeId = omsNodeId;
    }

    public String getOmsContentId() {
        return omsContentId;
    }

    public void setOmsContentId(String omsContentId) {
        this.omsContentId = omsContentId;
    }

    /**
     * True only when both omsContentId and omsNodeId are non-null; omsChannelId is not checked,
     * and empty strings count as present.
     */
    public boolean isOmsContent() {
        return omsContentId != null && omsNodeId != null;
    }
}
