/*
 * Holds the saved state of one played item: subject id, title, play order, record id, video and
 * play ids, current index and position, an end flag, old duration and milli values, an MP4 address
 * and zongJiShu. Every field is a boxed type or String, so each starts null and any getter can
 * return null until its setter runs.
 */
package com.privilin.cnrvideo.model;

public class PlayHistory 
{
	
	public String getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	public String getPlayTitle() {
		return playTitle;
	}
	public void setPlayTitle(String playTitle) {
		this.playTitle = playTitle;
	}
	/**
	 * Callers unboxing this into an int must handle null first.
	 */
	public Integer getPlayOrder()
	{
		return playOrder;
	}
	public void setPlayOrder(Integer playOrder)
	{
		this.playOrder = playOrder;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	
	public Long getTvVideoId() {
		return tvVideoId;
	}
	public void setTvVideoId(Long tvVideoId) {
		this.tvVideoId = tvVideoId;
	}
	
	public Long getPlayId()
	{
		return playId;
	}
	public void setPlayId(Long playId) {
		this.playId = playId;
	}
	/**
	 * Fields are declared after the accessors that use them, which Java allows; each is null by
	 * default.
	 */
	private String subjectId;
	private String playTitle;
	private Integer playOrder;
	private Integer id;
	private Long tvVideoId;
	private Long playId;
	private Integer currentIndex;
	private Integer currentPostion;
	/**
	 * An Integer rather than a boolean; no values are checked or interpreted here.
	 */
	private Integer isover;
	public Integer getCurrentIndex() {
		return currentIndex;
	}
	public void setCurrentIndex(Integer currentIndex) {
		this.currentIndex = currentIndex;
	}
	public Integer getCurrentPostion() {
		return currentPostion;
	}
	public void setCurrentPostion(Integer currentPostion) {
		this.currentPostion = currentPostion;
	}
	public Integer getIsover() {
		return isover;
	}
	public void setIsover(Integer isover) {
		this.isover = isover;
	}
	
	/**
	 * oldDuration and oldMili are stored as given; nothing here relates them to currentPostion or
	 * to each other.
	 */
	private Integer oldDuration;
	
	private Integer oldMili;
	
	private String playMp4;
	private Integer zongJiShu;
	

	public Integer getOldDuration() {
		return oldDuration;
	}
	public void setOldDuration(Integer oldDuration) {
		this.oldDuration = oldDuration;
	}
	public Integer getOldMili() {
		return oldMili;
	}
	public void setOldMili(Integer oldMili) {
		this.oldMili = oldMili;
	}
	
	public String getPlayMp4() {
		return playMp4;
	}
	public void setPlayMp4(String playMp4) {
		this.playMp4 = playMp4;
	}
	public Integer getZongJiShu() {
		return zongJiShu;
	}
	public void setZongJiShu(Integer zongJiShu) {
		this.zongJiShu = zongJiShu;
	}
}
