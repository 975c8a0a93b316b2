/*
 * Carries one video programme item: cover image, title, duration, play count, upload time, two
 * category names, MP4 and media addresses, a numeric video id, a category id, a description, a
 * free flag and three oms ids. Most string fields start as empty strings, while _cmsId, des and
 * the oms ids start null. Two fields are primitives behind boxed accessors, so their getters never
 * return null while the matching setters reject null.
 */
package com.privilin.cnrvideo.model;

import java.io.Serializable;

/**
 * @Description:视频节目
 */
public class NewsVideo implements Serializable 
{
	private static final long serialVersionUID = -6394295426821990877L;

	//封面图片
	private String _smallPic = "";
	public String get_smallPic() {
		return _smallPic;
	}

	public void set_smallPic(String _val) {
		this._smallPic = _val;
	}
	
	//时长
	private int _timeLength;
	public int get_timeLength() {
		return _timeLength;
	}

	public void set_timeLength(int _timeLength) {
		this._timeLength = _timeLength;
	}
	
	//名称
	private String _videoTitle = "";
	public String get_videoTitle() {
		return _videoTitle;
	}

	public void set_videoTitle(String _val) {
		this._videoTitle = _val;
	}
	
	//播放次数
	private int _playNum = 0;
	public int get_playNum() {
		return _playNum;
	}

	public void set_playNum(int _val) {
		this._playNum = _val;
	}
	
	
	/**
	 * Unlike the neighbouring strings, _cmsId has no initial value and stays null until set.
	 */
	private String _cmsId;
	public String get_cmsId() {
		return _cmsId;
	}

	public void set_cmsId(String _cmsId) {
		this._cmsId = _cmsId;
	}

	//上传时间
	private String _upTime ="";
	public String get_upTime() {
		return _upTime;
	}
	
	public void set_upTime(String _val) {
		this._upTime = _val;
	}
	
	//分类名称
	private String _kindName ="";
	public String get_kindName() {
		return _kindName;
	}
	
	public void set_kindName(String _val) {
		this._kindName = _val;
	}
	
	//分类名称
	private String _kindNames ="";
	/**
	 * Kept apart from _kindName; the two are stored and read independently with no link between
	 * them.
	 */
	public String get_kindNames() {
		return _kindNames;
	}
	
	public void set_kindNames(String _kindNames) {
		this._kindNames = _kindNames;
	}
	
	//MP4地址
	private String _mp4Url ="";
	public String get_mp4Url() {
		return _mp4Url;
	}
	
	public void set_mp4Url(String _val) {
		this._mp4Url = _val;
	}
	//视频url
	private String _media ="";
	public String get_media() {
		return _media;
	}
	
	public void set_media(String _val) {
		this._media = _val;
	}

	//播放视频对象ID
	private long _videoId = 0;
	/**
	 * The Long argument is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void set_videoId(Long _videoId) {
		this._videoId = _videoId;
	}
	/**
	 * Boxes the stored primitive, so the result is never null and is 0 before any set.
	 */
	public Long get_videoId() {
		return _videoId;
	}
	
	public NewsVideo() {
		super();
	}
	

	private int categoryId;
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	
	private String des;
	/**
	 * A primitive boolean behind Boolean accessors: getIsFree returns false by default, and
	 * setIsFree(null) throws NullPointerException on unboxing.
	 */
	private boolean isFree;
	private String omsChannelId;//oms栏目号
	private String omsNodeId;//oms节目单
	private String omsContentId;//oms节目id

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

	public Boolean getIsFree() {
		return isFree;
	}
	public void setIsFree(Boolean isFree) {
		this.isFree = isFree;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	
}
