/*
 * Records one played video by its int id, title and a play date held as a String; all three start
 * unset (0 or null) and change only through the setters.
 */
package com.privilin.cnrvideo.model;

import java.io.Serializable;

/**
 * @Description:历史播放记录
 */
public class History implements Serializable {
    private static final long serialVersionUID = 2383133277941853186L;
    
    private int tvVideoId;
    private String title;
    private String historyDate;
    
    public int getTvVideoId() {
        return tvVideoId;
    }
    
    public void setTvVideoId(int tvVideoId) {
        this.tvVideoId = tvVideoId;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * Returned exactly as stored; no date format is checked or applied here.
     */
    public String getHistoryDate() {
        return historyDate;
    }
    
    public void setHistoryDate(String historyDate) {
        this.historyDate = historyDate;
    }
    
    
}
