/*
 * Describes one live stream entry by string id, name and time, plus a play flag held as a Boolean
 * object; toString prints all four.
 */
package com.privilin.cnrvideo.model;

/**
 * @Description: 直播
 */
public class LiveVideo {
    private String liveId;
    private String liveName;
    /**
     * A Boolean object, so it stays null until setIsPlay is called, and unboxing getIsPlay() into
     * a boolean would then throw NullPointerException.
     */
    private Boolean isPlay;
    private String liveTime;
    
    public String getLiveName() {
        return liveName;
    }
    
    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }
    
    public Boolean getIsPlay() {
        return isPlay;
    }
    
    public void setIsPlay(Boolean isPlay) {
        this.isPlay = isPlay;
    }
    
    public String getLiveTime() {
        return liveTime;
    }
    
    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }
    
    public String getLiveId() {
        return liveId;
    }
    
    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
    
    /**
     * Prints name, play flag, time, then id, in that order; null fields appear as "null".
     */
    @Override
    public String toString() {
        return "LiveVideo [liveName=" + liveName + ", isPlay=" + isPlay + ", liveTime=" + liveTime + ", liveId="
                + liveId + "]";
    }
    
    
}
