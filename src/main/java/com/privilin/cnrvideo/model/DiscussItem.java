/*
 * Holds a single user comment as body text, creation time and nickname strings, each starting as
 * an empty string rather than null, plus a long topic id that starts at 0.
 */
package com.privilin.cnrvideo.model;

/**
 * @Description:评论
 */
public class DiscussItem
{
	//正文	
	private String _content = "";
	public String get_content() {
		return _content;
	}
	
	public void set_content(String _val) {
		this._content = _val;
	}
	
	//上传时间
	private String _createtime ="";
	public String get_createtime() {
		return _createtime;
		
	}
	
	public void set_createtime(String _val) {
		this._createtime = _val;
	}
	
	//用户昵称
	private String _nickname = "";
	public String get_nickname() {
		return _nickname;
	}
	
	public void set_nickname(String _val) {
		this._nickname = _val;
	}
	
	//评论对应的话题ID
	private long _topicId = 0 ;
	/**
	 * Returns 0 until set_topicId is called.
	 */
	public long get_topicId() {
		return _topicId;
	}
	
	public void set_topicId(long _val) {
		this._topicId = _val;
	}
	
	public DiscussItem()
	{
		super();
	}
}
